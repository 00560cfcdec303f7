package com.prireRel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * App settings: the language. The choice is stored under PREFERENCES_LOCATION_KEY and applied by
 * Gen_OnCreate when the home screen is created again.
 */
public class AppSettingsActivity extends GeneralActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gen_SetMainLayout(R.layout.activity_app_settings);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.settings), null);

		// spinner_languages and locals are parallel arrays: a name and its language code.
		final String[] locals = getResources().getStringArray(R.array.locals);
		ListView list = (ListView) findViewById(R.id.listLanguages);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.spinner_languages)));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(Arrays.asList(locals).indexOf(mPrefs_CA_1510.getString(PREFERENCES_LOCATION_KEY, "")), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPrefs_CA_1510.edit().putString(PREFERENCES_LOCATION_KEY, locals[position]).commit();
				Gen_GoHome();
			}
		});
	}

	/**
	 * The settings are local: no device is needed.
	 */
	@Override
	public void onCommunicationServiceConnected() {
	}
}

/*
 * Wraps AlertDialog around a custom layout with a title row, an icon, a content area, a list area,
 * a reminder checkbox and ok, yes and cancel buttons. The single-argument constructor inflates
 * that layout and binds the child views to public fields. The setters then replace the content
 * area's children or show and wire the buttons, and onCreate installs the content view without a
 * system title. The two-argument constructor only stores a ready view, as CustomDialogFragment
 * uses it, and leaves the child fields unbound, so the setters depend on the single-argument form.
 */
package com.prireRel.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.GeneralActivity;
import com.prireRel.PopupAdapter;
import com.prireRel.R;

public class CustomDialogClass extends AlertDialog
{
	public LinearLayout Layout;
	public LinearLayout reminderlayout;
	public TextView Title;
	public ImageView Icon;
	public Activity c;
	public Dialog d;
	final AlertDialog.Builder alert;
	public Button yes, cancel, ok;
	public View mContentView;
	/**
	 * Static, so each call to setListView replaces the adapter shared by every dialog instance.
	 */
	public static PopupAdapter adapter;
	public Context mContext;
	public CheckBox reminder;
	
	public CustomDialogClass(Context context) 
	{
		super(context);


		mContext = context;
		alert = new AlertDialog.Builder(mContext);

		mContentView = getLayoutInflater().inflate(R.layout.activity_custom_dialog_class, null);
				
		Layout = (LinearLayout)mContentView.findViewById(R.id.menu);
		reminderlayout = (LinearLayout)mContentView.findViewById(R.id.reminderoption);
		Title = (TextView) mContentView.findViewById(R.id.title);
		Icon = (ImageView) mContentView.findViewById(R.id.iconDialog);
		reminder = (CheckBox) mContentView.findViewById(R.id.reminder);
		ok = (Button) mContentView.findViewById(R.id.btn_ok);
		yes = (Button) mContentView.findViewById(R.id.btn_yes);
		// The ok button starts hidden; only setButtonOk makes it visible.
		ok.setVisibility(View.GONE);
		cancel = (Button) mContentView.findViewById(R.id.btn_cancel);
		
			// Keeps the soft keyboard hidden when the dialog opens. Clearing these flags lets the
			// window take focus, so text fields in the content can still receive input.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		

	}
	
	public CustomDialogClass(Context context, View view) 
	{
		super(context);
		
		
		mContext = context;
		alert = new AlertDialog.Builder(mContext);
		mContentView = view;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before any content view is set, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(new LinearLayout(mContext));
		setContentView(mContentView);	
	}


	@Override
	public void setMessage(CharSequence message)
	{
		// Every content setter clears the content area first, so each call replaces the previous
		// message or view instead of stacking on it.
		Layout.removeAllViews();
		FontableTextView tv = (FontableTextView) getLayoutInflater().inflate(R.layout.popup_msg, null);
		tv.setText(message);
		Layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));		
	}
	
	@Override
	public void setView(View view) 
	{
		Layout.removeAllViews();
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
	
	public void setViews(View view) 
	{
		Layout.removeAllViews();
		// Unlike setView, this gives the view a fixed height of 300 pixels instead of wrapping its
		// content.
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300, 1));
		
	}
	
	public void setView(int v) {
		Layout.removeAllViews();
		Layout.addView(getLayoutInflater().inflate(v, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void hideTitle()
	{
		// Hides the whole title row, icon included, not just the title text.
		mContentView.findViewById(R.id.layoutTitle).setVisibility(View.GONE);
	}
	
	@Override
	public void setTitle(int title) {
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(mContext.getResources().getString(title));
	}
	
	
	@Override
	public void setTitle(CharSequence title) {
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(title);
	}

	@Override
	public void setIcon(int icon) {
		Icon.setImageResource(icon);
	}
	
	
	public void setButtonOk(String text, final android.view.View.OnClickListener onClickListener) 
	{
		ok.setVisibility(View.VISIBLE);
		ok.setText(text);
		ok.setOnClickListener(onClickListener);
	}
	public void setButtonYes(String text, final android.view.View.OnClickListener onClickListener) 
	{
		yes.setVisibility(View.VISIBLE);
		yes.setText(text);
		yes.setOnClickListener(onClickListener);
	}
	
	public void setButtonCancel(String text, final android.view.View.OnClickListener onClickListener) 
	{
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(text);
		cancel.setOnClickListener(onClickListener);
	}
	
	/**
	 * Builds a PopupAdapter over the given strings with one row marked as selected, puts it in a
	 * newly inflated ListView and swaps that into the list container. The SMenu section is hidden
	 * while the list is shown.
	 */
	public void setListView(String[] list, int selectedItem, AdapterView.OnItemClickListener listener) 
	{
		adapter = new PopupAdapter(mContext, list);
		adapter.setSelectedItem(selectedItem);
		ListView view  = (ListView)getLayoutInflater().inflate(R.layout.list, null);
		view.setAdapter(adapter);
		view.setOnItemClickListener(listener);
				
		mContentView.findViewById(R.id.SMenu).setVisibility(View.GONE);
		((LinearLayout) mContentView.findViewById(R.id.list)).removeAllViews();
		((LinearLayout) mContentView.findViewById(R.id.list)).addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * Reveals the reminder row and stores each checkbox change as a boolean under the given key in
	 * GeneralActivity's shared preferences; commit writes synchronously on the calling thread.
	 */
	public void setReminder(final String flag)
	{
	
		 reminderlayout.setVisibility(View.VISIBLE);
		 reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		 {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                GeneralActivity.mPrefs_CA_1510.edit().putBoolean(flag, isChecked).commit();
	            }
	        });
		
	}
	
	
}

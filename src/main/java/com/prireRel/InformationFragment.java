package com.prireRel;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Information screen shown over the home screen: the app title and version. It hides the home
 * title bar, which CA1510Activity.onBackPressed shows again when the fragment is popped.
 */
public class InformationFragment extends Fragment {

	/**
	 * Implemented by the host activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(String uri);
	}

	public static InformationFragment getInstance() {
		return new InformationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information, container, false);
		String text = getString(R.string.title);
		try {
			text += " " + requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.txtInformation)).setText(text);
		requireActivity().findViewById(R.id.layoutTopBarMain).setVisibility(View.GONE);
		return view;
	}
}

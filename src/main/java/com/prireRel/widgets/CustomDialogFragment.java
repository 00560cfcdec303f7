/*
 * Offers the same custom dialog layout and setters as CustomDialogClass, but as a retained
 * DialogFragment managed by a fragment manager. The context constructor inflates the layout from
 * the activity and binds the child views. Callers configure the dialog through the setters and
 * then call show, which adds the fragment; onCreateDialog later wraps the stored content view in a
 * CustomDialogClass. Because the instance is retained, the same content view and listeners are
 * reused when the dialog is rebuilt, and onDestroyView keeps that rebuild from reaching the
 * fragment as a dismissal.
 */
package com.prireRel.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prireRel.GeneralActivity;
import com.prireRel.PopupAdapter;
import com.prireRel.R;

@SuppressLint("ValidFragment")
public class CustomDialogFragment  extends DialogFragment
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
	public static PopupAdapter adapter;
	public Context mContext;
	public CheckBox reminder;
	


	/**
	 * Used only by the fragment manager, which rebuilds a shown dialog after the process was
	 * killed. Its content and listeners are gone, so onCreate closes it.
	 */
	public CustomDialogFragment()
	{
		alert = null;
	}

	public CustomDialogFragment(Context context)
	{	
		mContext = context;
		alert = new AlertDialog.Builder(mContext);

		// The context must be an Activity, because the inflater is taken from it through a cast.
		mContentView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.activity_custom_dialog_class, null);

		Layout = (LinearLayout)mContentView.findViewById(R.id.menu);
		reminderlayout= (LinearLayout)mContentView.findViewById(R.id.reminderoption);
		Title = (TextView) mContentView.findViewById(R.id.title);
		Icon = (ImageView) mContentView.findViewById(R.id.iconDialog);
		reminder = (CheckBox) mContentView.findViewById(R.id.reminder);
		ok = (Button) mContentView.findViewById(R.id.btn_ok);
		yes = (Button) mContentView.findViewById(R.id.btn_yes);
		ok.setVisibility(View.GONE);
		cancel = (Button) mContentView.findViewById(R.id.btn_cancel);
		
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fields, including the built content view and its
		// listeners, across activity recreation.
		setRetainInstance(true);
		// A null content view means the no-argument constructor built this fragment, so there is
		// nothing to show and the fragment removes itself without a dialog.
		if (mContentView == null)
		{
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A retained content view may still sit inside the previous dialog's window. It must be
		// detached before it becomes the new dialog's content, because a view can have only one
		// parent.
		if(mContentView.getParent()!=null) {
			 ((FrameLayout)mContentView.getParent()).removeAllViews();
		}
		
		final CustomDialogClass dialog = new CustomDialogClass(getActivity(),mContentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface) 
			{
				// Forces the keyboard to stay hidden as the dialog goes away.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		// Opens with the keyboard hidden, and pans the window instead of resizing it if the
		// keyboard does appear.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		return dialog;
	}

	public void setMessage(CharSequence message)
	{
		Layout.removeAllViews();
		FontableTextView tv = (FontableTextView) ((Activity)mContext).getLayoutInflater().inflate(R.layout.popup_msg, null);
		tv.setText(message);
		Layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));		
	}

	public void setView(View view) 
	{
		Layout.removeAllViews();
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Fixes the SMenu section at 300 pixels high before placing the view in the content area.
	 */
	public void setViews(View view) 
	{
		mContentView.findViewById(R.id.SMenu).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
		setView(view);
	}

	public void hideTitle()
	{
		// Hides only the title text; the icon and the rest of the title row stay visible.
		Title.setVisibility(View.GONE);
	}

	public void setTitle(int title) {
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(mContext.getResources().getString(title));
	}

	public void setTitle(CharSequence title) {
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(title);
	}

	public void setIcon(int icon) {
		Icon.setImageResource(icon);
	}
	
	public void setButtonYesEnabled(boolean enabled) 
	{
		yes.setEnabled(enabled);
	}
	
	public void setButtonOkEnabled(boolean enabled) 
	{
		ok.setEnabled(enabled);
	}
	public void setButtonOk(String text, final android.view.View.OnClickListener onClickListener) {
		ok.setVisibility(View.VISIBLE);
		ok.setText(text);
		ok.setOnClickListener(onClickListener);
	}
	public void setButtonYes(String text, final android.view.View.OnClickListener onClickListener){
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
	 * adapter is static, so the latest list replaces the adapter held for every instance.
	 */
	public void setListView(String[] list, int selectedItem, AdapterView.OnItemClickListener listener) 
	{
		adapter = new PopupAdapter(mContext, list);
		adapter.setSelectedItem(selectedItem);
		ListView view  = (ListView)((Activity)mContext).getLayoutInflater().inflate(R.layout.list, null);
		view.setAdapter(adapter);
		view.setOnItemClickListener(listener);
		mContentView.findViewById(R.id.SMenu).setVisibility(View.GONE);
		((LinearLayout) mContentView.findViewById(R.id.list)).removeAllViews();
		((LinearLayout) mContentView.findViewById(R.id.list)).addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void onDestroyView()
	{
		// For a retained fragment the old dialog is torn down along with the view. Clearing its
		// dismiss listener first keeps that teardown from reaching the fragment as a dismissal.
		if (getDialog() != null && getRetainInstance())
		{
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	@Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment in its own transaction and commits allowing state loss, so showing
        // after the activity has saved its state does not throw. Any other failure is logged and
        // the dialog is simply not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("CustomDialogFragment",
                    "error while showing dialog ", e);
        }
    }
	/**
	 * Works as in CustomDialogClass: shows the reminder row and saves each toggle under the given
	 * key.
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

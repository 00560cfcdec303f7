package com.prireRel;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import communication.InstanceCommunicationCallBack;

/**
 * 
 * Class used to create the Snapshot Comment Activity
 * 
 *
 */
public class SnapshotCommentActivity extends GeneralActivity{

	//Extra key holding the path of the image in the SDCard
	public static final String SNAPSHOT_PATH = "path";
	//Path of the image to save as the snapshot
	String imagePath = "";
	//Comment introduced by the user
	String comment = "";
	//Edit text
	EditText editComment; 
	//Handler
	Handler handler = new Handler();

	/**
	 * Restores the comment kept across rotation, hides the camera button and opens the keyboard on
	 * the comment field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//First get the image extra
		imagePath = getIntent().getExtras().getString(SNAPSHOT_PATH);

		//Set layout
		Gen_SetMainLayout(R.layout.layout_camera);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.save_snapshot), null);	
		Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);

		//Hide the camera icon
		View btnPhoto = findViewById(R.id.btnTakePicture);
		btnPhoto.setVisibility(View.GONE);

		//Set the text
		((EditText)findViewById(R.id.editTextDialogUserInput)).addTextChangedListener(mTextWatcher);
		this.editComment = (EditText)findViewById(R.id.editTextDialogUserInput);

		//Restore comment
		comment = (String)getLastCustomNonConfigurationInstance();
		// Null on a fresh start; only after a configuration change does this hold the text from
		// onRetainCustomNonConfigurationInstance.
		if(comment != null)
		{
			this.editComment.setText(comment);
			// Puts the cursor after the restored text so typing continues at the end.
			this.editComment.setSelection(this.editComment.length());
		}
		
		//MAKE SURE KEYBOARD IS OPEN
		handler.postDelayed(mShowImeRunnable, 150);
		
	}


	//Text watcher to the comment
	TextWatcher mTextWatcher = new TextWatcher() {
		// Keeps comment in step with every edit.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//Update the comment
			comment = ((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {			}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}	
	};

	/**
	 * Simulates a touch on the comment field so the keyboard is shown,
	 * then moves the cursor to the end of the text
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		// Runs 150 ms after onCreate. A synthetic down/up pair at (0,0) gives the field focus and
		// opens the keyboard as a real tap would.
		public void run() {
			//Force click to show the keyboard

			editComment.dispatchTouchEvent(
					MotionEvent.obtain(SystemClock.uptimeMillis(), 
							SystemClock.uptimeMillis(), 
							MotionEvent.ACTION_DOWN, 
							0, 
							0, 
							0));
			editComment.dispatchTouchEvent(
					MotionEvent.obtain(SystemClock.uptimeMillis(), 
							SystemClock.uptimeMillis(), 
							MotionEvent.ACTION_UP, 
							0, 
							0, 
							0));

			// The fake tap can leave the cursor at the tapped point, so it is moved back to the
			// end.
			editComment.setSelection(editComment.length());
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return this.mCallback;
	}

	/**
	 * Action button to save the comment of the image on the database
	 */
	public View.OnClickListener mSaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		

			//First get the string from the EditText
			comment = ((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString();

			// imagePath doubles as the screenshot ID. If no row matches, nothing is saved, but the
			// activity still closes.
			TableScreenshot tableScreenshot = BDDManager.BDDManager_GetScreenshotWithID(imagePath);

			if(tableScreenshot != null)
			{
				tableScreenshot.setComment(comment);
				BDDManager.BDDManager_UpdateScreenshot(imagePath, comment);
			}
			
			finish();
		}
	};
	
	/**
	 * Function called to restore the comment after the rotation
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String strComment = savedInstanceState.getString("Comment");
		((EditText)findViewById(R.id.editTextDialogUserInput)).setText(strComment);
	}
	
	/**
	 * Function called to save the comment when the rotation occurs
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The key "Comment" must match the one read in onRestoreInstanceState.
		savedInstanceState.putString("Comment", ((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Function called when the rotation occurs
	 */
	@Override 
	public Object onRetainCustomNonConfigurationInstance() {
	    // Read back by getLastCustomNonConfigurationInstance in onCreate.
	    return editComment.getText().toString();
	}
}

/*
 * Serves as the base activity that the app's screens extend. It builds a shared frame of top
 * action bar, main area and bottom bar from activity_general. It binds to CommunicationService in
 * onStart, unbinds in onStop, and turns service notifications into dialogs. Connection-loss
 * notices can arrive off the main thread, so the Gen_* entry points post a code to mhandler, which
 * runs the matching generic_* method on the main thread. Dialog helpers dismiss whatever dialog is
 * open before building a new one, but leave showing it to the caller. Screenshots go through
 * SaveSnapshot, which reports its result in a PopupWindow that closes itself after a delay.
 */
package com.prireRel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;
import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CampaignsAdapter;
import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.CustomPagerAdapter;
import com.prireRel.widgets.FontableTextView;
import com.prireRel.widgets.NonSwipeableViewPager;
import com.prireRel.widgets.WaitingDialog;
import com.viewpagerindicator.TabPageIndicator;

import communication.CommunicationInterface;
import communication.CommunicationService;
import communication.Device;
import communication.ICommunicationService;
import communication.InstanceCommunicationCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint warning covers mhandler, an inner Handler subclass that holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class GeneralActivity extends FragmentActivity implements WaitingDialog.onTimeOutListener {

	public static final String EXTRA_DEVICE_NAME = "deviceName";
	public static final String EXTRA_DEVICE_ADDRESS = "deviceAddress";
	public static final String INTENT_RECORDING = "intent_recording";
	public static final String INTENT_INITIAL_PROGRESS = "intent_progress";
	/**
	 * Name of the SharedPreferences file that Gen_OnCreate opens in private mode into
	 * mPrefs_CA_1510.
	 */
	public static String sharedPreferencesApp = "F407_F607_pref";

	/**
	 * Gen_SetTabsLayout declares a local of the same name, so that method leaves this static field
	 * unset.
	 */
	public static TabPageIndicator indicator;
	/**
	 * Static, so one value is shared by every instance and subclass and it survives screen
	 * changes; only mPlayPauseClickListener changes it, and only after the remote call returns.
	 */
	public static boolean isPaused = false;
	public static boolean fragment_attached = false;
	public static boolean isMinMax = true;
	/**
	 * Format codes for Gen_SetDisplayedValueOfText; each one picks a formatter name there.
	 */
	static final byte DISPLAY_DATE = 1;
	static final byte DISPLAY_TIME = 2;
	static final byte DISPLAY_DATE_TIME = 3;
	static final String PLOT_SETTINGS_TIME_KEY = "time";
	public final boolean DEBUG = false;
	/**
	 * True from a successful onServiceConnected until unbind; Gen_BindToService and
	 * Gen_UnbindFromService check it so that neither acts twice.
	 */
	boolean isBound = false;
	/**
	 * Stands in for this inside the anonymous listener classes below, where this would mean the
	 * listener.
	 */
	public Context mContext = this;
	public int currentTab = 0;
	/**
	 * Passed through getTYPE_SCREENSHOT into each saved screenshot record; a subclass can set its
	 * own value.
	 */
	public int TYPE_SCREENSHOT = -1;
	public int third_tab = 2;
	public int fourth_tab = 3;
	protected CampaignsAdapter adapter;
	protected WaitingDialog mWaitingDialog;
	public CustomDialogFragment mDialogFragment;
	/**
	 * Static, so the first visible row recorded by the scroll listener in setListView outlives
	 * this instance.
	 */
	protected static int lastPosition;
	protected ListView list;
	/**
	 * Counts service connections since creation; onCreate and onDestroy reset it and
	 * Gen_IsFirstTime reads it.
	 */
	public int nbrCnx = 0;
	public boolean ConnectionLostDisplayed = false;
	/**
	 * These are final with constant initializers, so they are compile-time constants and can serve
	 * as case labels in Gen_SetBottombar.
	 */
	public final byte BOTTOMBAR_NORMAL = 1;
	public final byte BOTTOMBAR_LIST = 2;
	public final byte BOTTOMBAR_DETAILS = 3;
	public boolean connectionLostStayHere = false;
	boolean popupDisplayed = false;
	boolean lastHold = false;
	boolean lastTriPhase = false;
	/**
	 * Two separate lists, both created empty in onCreate: getDeviceWithAddress searches
	 * listActiveDevice, while Gen_addSnapshot reads listActiveDevices.
	 */
	List<Device> listActiveDevice;
	List<Device> listActiveDevices;
	/**
	 * Message codes for mhandler; each selects one generic_* connection-lost handler.
	 */
	static final int POPUP_CONNECTION_LOST = 1;
	static final int POPUP_CONNECTION_LOST_STAY_HERE = 2;
	static final int POPUP_CONNECTION_GO_HOME_IF_NOT_ACTIVE = 3;
	/**
	 * Set by the go-home connection-lost handlers and cleared in onServiceConnected; while it is
	 * true, Gen_ShowWaiting shows nothing.
	 */
	private volatile boolean ConnectionIsLost;

	
	public GeneralActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TAG is static, so each onCreate overwrites it with the newest activity's class name, and
		// the static helpers log under whichever name was set last.
		TAG = this.getClass().getSimpleName();
		super.onCreate(savedInstanceState);
		// Every screen starts here, so the database and the image loader are opened once per process.
		if (BDDManager.myDatabase == null)
			BDDManager.BDDManager_Init(getApplicationContext());
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		nbrCnx = 0; // default value
		// Gen_OnCreate calls setContentView, so a subclass must let this onCreate run before it
		// uses any Gen_Set* helper that calls findViewById.
		Gen_OnCreate();

		// These are created after Gen_OnCreate returns, so nothing reached from Gen_OnCreate may
		// use them.
		listActiveDevice = new ArrayList<Device>(); 
		listActiveDevices = new ArrayList<Device>();
		mWaitingDialog = new WaitingDialog();
	}

	/**
	 * Runs a linear, case-sensitive scan of locals. It needs locals loaded first, and Gen_OnCreate
	 * loads it only when a location is stored.
	 */
	public boolean isLocationInListlocation(String location) {
		for (int i = 0; i < locals.length; i++) {
			if (locals[i].equals(location))
				return true;
		}
		return false;
	}

	SharedPreferences.Editor edit_Prefs_CA_1510;

	public static String PATH = "/TEST/"; 
	/**
	 * Stays null unless Gen_OnCreate finds a stored location.
	 */
	String [] locals;
	public static String PREFERENCES_LOCATION_KEY = "location";
	// SharedPreferences for remind
	public static SharedPreferences mPrefs_CA_1510;
	
	public static String TEMPRERATURE_UNIT = "tempreratureunit";
	public static String KEY_MAIL_ADRESS="emailAddress";
	public static String TAG = "GeneralActivity";
	public static final int SHORT_DELAY = 2000; // 2 seconds
	public static final int LONG_DELAY = 3500; // 3.5 seconds
	/**
	 * Assigned only in onServiceConnected. Many methods below call it without a null check, so
	 * they need the service to have connected at least once.
	 */
	public ICommunicationService remoteICommunicationService; 

	/**
	 * Each successful bind increments nbrCnx and clears ConnectionIsLost.
	 * onCommunicationServiceConnected runs only after the callback is registered. If registration
	 * fails, the service is unbound at once and isBound stays false.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// After creation the first connection makes this 1, so Gen_IsFirstTime is true; a
			// reconnection makes it 2 or more.
			nbrCnx++;
			ConnectionIsLost = false;
			remoteICommunicationService = ICommunicationService.Stub.asInterface(service);
			isBound = true;
			try {
				// The callback is registered before the subclass hook runs, so the hook can rely
				// on receiving notifications.
				remoteICommunicationService.registerCallBack(getmCallback());
				onCommunicationServiceConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.i(TAG, "Problem when registerCallBack  " + getClass().getName());
				// A connection without a registered callback is dropped at once rather than kept
				// half set up.
				unbindService(mConnection);
				isBound = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// onServiceDisconnected comes when the service process is gone, so unregistering
			// usually fails with a RemoteException, which is caught here.
			if (isBound) {
				try {
					remoteICommunicationService.unregisterCallBack(getmCallback());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			isBound = false;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop keeps the service connection tied to the time the
		// activity is visible.
		Gen_BindToService();
	}

	@Override
	protected void onDestroy() {
		nbrCnx = 0;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onStop() {
		// The callback is unregistered and the service unbound first. Then the open dialog and
		// popup are closed, and the pending auto-dismiss is cancelled so it cannot run after the
		// stop.
		Gen_UnbindFromService();

		if (customDialog != null && customDialog.isShowing())
			customDialog.dismiss();

		if (popUp != null) {
			if (popUp.isShowing())
				popUp.dismiss();
		}
		popUpHandler.removeCallbacks(popUpRunnable);

		super.onStop();
	}

	public boolean Gen_IsFirstTime() {
		// nbrCnx is 1 after the first connection since creation, so this returns true; after a
		// reconnection it is 2 and returns false. It also returns true before any connection, when
		// the count is 0.
		return (nbrCnx <= 1);
	}

	public void Gen_OnCreate() {

		// The Handler is created during onCreate on the main thread, so it posts popUpRunnable to
		// the main looper.
		popUpHandler = new Handler();
		popUpRunnable = new Runnable() {    

			@Override    
			public void run() {
				if (popUp != null && popUp.isShowing()) {
					popUp.dismiss();
					// popUp is cleared so the next showPopupWindow builds a fresh window.
					popUp = null;
				}
			}
		};

		setContentView(R.layout.activity_general);
		try {
			// Any exception from building the bottom bar is ignored, and the screen then has no
			// bottom bar.
			Gen_SetBottombar(BOTTOMBAR_NORMAL);
		} catch (Exception e) {
		}

		connectionLostStayHere = false;

		mPrefs_CA_1510 = getApplicationContext().getSharedPreferences(
				sharedPreferencesApp, Context.MODE_PRIVATE);

		// An empty default means nothing is stored. The locale is changed only when the stored
		// value also appears in R.array.locals.
		String location = mPrefs_CA_1510.getString(PREFERENCES_LOCATION_KEY,
				localsDefValue);
		if (!location.equals(localsDefValue)) {
			locals = getResources().getStringArray(R.array.locals);
			if (isLocationInListlocation(location)) {
				Locale locale;
				Resources res = mContext.getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				locale = new Locale(location);
				conf.locale = locale;
				// Updating the resources' configuration makes later string and layout lookups use
				// the stored language.
				res.updateConfiguration(conf, dm);
			}
		}

	}

	String localsDefValue = "";

	public void Gen_ShowWaiting(int title, int description, int timeToWait) {

		// title and description do not reach the dialog. It cannot be cancelled and closes when
		// Gen_HideWaiting runs or when the timer fires after timeToWait milliseconds. A negative
		// timeToWait makes Timer.schedule throw IllegalArgumentException.
		if (!ConnectionIsLost) {
			CharSequence msgDialog = getResources().getText(R.string.waiting_msg);
			final ProgressDialog progressDoalog = new ProgressDialog(this, R.style.CustomPTheme);
			progressDoalog.setMessage(msgDialog);
			progressDoalog.setTitle(null);
			progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDoalog.setIndeterminate(true);
			progressDoalog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.animation_loading));
			progressDoalog.setCancelable(false);
			progressDoalog.show();
			// Only the newest dialog is tracked, so Gen_HideWaiting closes only that one; each
			// timer closes the dialog it was created with.
			mProgressDialog = progressDoalog;

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					progressDoalog.dismiss();
				}
			}, timeToWait);

		}

	}

	/**
	 * Closes the dialog of the last Gen_ShowWaiting, and mWaitingDialog when its inner dialog exists.
	 */
	public void Gen_HideWaiting() {

		// hideWidget is called only when the WaitingDialog has built its inner dialog.
		if ((mWaitingDialog.getmWaitingDialog() != null))
				mWaitingDialog.hideWidget();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	private ProgressDialog mProgressDialog;
	public void onCommunicationServiceDisconnected() {
	}
	public void onCommunicationServiceConnected() {
		// Gen_NumberOfConnectedDevice returns the count reached so far when the service throws, so
		// a RemoteException before any device is counted gives 0 and shows the go-home popup.
		// Subclasses can override this hook.
		if (Gen_NumberOfConnectedDevice() <= 0)
			showPopupNoDeviceConnected_GoHome();
	}

	public void Gen_SetActionbarTitle(String title,
			android.view.View.OnClickListener ListenerTitle) {
		findViewById(R.id.txtActionTitle).setVisibility(View.VISIBLE);
		// The title is upper-cased with the current configuration's locale, so it follows the
		// language applied in Gen_OnCreate.
		Configuration config = mContext.getResources().getConfiguration();
		((TextView) findViewById(R.id.txtActionTitle)).setText(title
				.toUpperCase(config.locale));
		((TextView) findViewById(R.id.txtActionTitle)).setTextColor(getResources().getColor(R.color.text_header));
		findViewById(R.id.txtActionTitle).setOnClickListener(ListenerTitle);
	}

	public void Gen_SetActionbarFirstIcon() {
		findViewById(R.id.btn_first).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_first))
				.setImageResource(R.drawable.home_blanc);
		// The first icon is always the home image and always goes home through mHomeButton.
		findViewById(R.id.btn_first).setOnClickListener(mHomeButton);
	}

	public void Gen_SetActionbarSecondIcon(int icon,
			android.view.View.OnClickListener Listener) {

		findViewById(R.id.layout_second).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_second).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_second)).setImageResource(icon);
		findViewById(R.id.btn_second).setOnClickListener(Listener);
	}

	public void Gen_SetActionbarThirdIcon(int icon,
			android.view.View.OnClickListener Listener) {

		findViewById(R.id.layout_third).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_third).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_third)).setImageResource(icon);
		findViewById(R.id.btn_third).setOnClickListener(Listener);
	}

	public void Gen_SetActionbarFourthIcon(int icon,
			android.view.View.OnClickListener Listener) {

		findViewById(R.id.btn_fourth).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_fourth)).setImageResource(icon);
		findViewById(R.id.btn_fourth).setOnClickListener(Listener);
	}

	public void Gen_SetActionbarCenteredIcon(int icon,
			android.view.View.OnClickListener Listener) {

		findViewById(R.id.iconCentered).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_centered)).setImageResource(icon);
		findViewById(R.id.btn_centered).setOnClickListener(Listener);
	}

	public void Gen_HideActionbar() {
		findViewById(R.id.layoutTopBar).setVisibility(View.GONE);
	}

	public View.OnClickListener mHomeButton = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Gen_GoHome();

		}
	};

	/**
	 * The fourth action-bar button becomes the screenshot button: a short press saves at once, and
	 * a long press also opens the comment screen.
	 */
	public void Gen_SetSnapshotIcon(int icon) {
		((ImageView) findViewById(R.id.btn_fourth)).setImageResource(icon);
		findViewById(R.id.btn_fourth).setOnClickListener(mCaptureClickListener);
		findViewById(R.id.btn_fourth).setOnLongClickListener(mCaptureLongClicListener);
		findViewById(R.id.btn_fourth).setVisibility(View.VISIBLE);
	}

	public View.OnClickListener mCaptureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Clears the button's pressed look before the dialog and the capture take over.
			findViewById(R.id.btn_fourth).setPressed(false);
			// The reminder defaults to true until the key is stored. The dialog only informs: the
			// snapshot below is taken whatever the user answers.
			if (mPrefs_CA_1510.getBoolean(SCREENSHOT_REMINDER_KEY, true)) {
				mDialogFragment = Gen_ShowMessageDialog(
						R.string.title_popup_bluetooth_disable, getString(R.string.first_capture_click),
						R.drawable.info_blanc, true);
				if (mDialogFragment != null) {
					mDialogFragment.setReminder(SCREENSHOT_REMINDER_KEY);
					mDialogFragment.setButtonOk(getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialogFragment.dismiss();

								}
							});
					mDialogFragment
							.show(getSupportFragmentManager(), TAG);
				}
			}

			// Empty comment and no comment screen afterwards.
			new SaveSnapshot("", false).execute();
		}
	};

	public View.OnLongClickListener mCaptureLongClicListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			// With the reminder on, the capture with comment waits for the dialog's Yes button;
			// with it off, the capture starts at once.
			if (mPrefs_CA_1510.getBoolean(SCREENSHOT_REMINDER_KEY, true)) {
				mDialogFragment = Gen_ShowMessageDialog(
						R.string.title_popup_bluetooth_disable, 
						getString(R.string.first_capture_click),
						R.drawable.info_blanc, true);
				if (mDialogFragment != null) {
					mDialogFragment.setReminder(SCREENSHOT_REMINDER_KEY);
					mDialogFragment
					.setButtonYes(getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialogFragment.dismiss();
									new SaveSnapshot("", true).execute();
								}
							});
					mDialogFragment
							.show(getSupportFragmentManager(), TAG);
				}
			}
			else
				new SaveSnapshot("", true).execute();
			// Consumed, so the release does not also run the click listener.
			return true;
		}
	};

	public View.OnClickListener mPlayPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// The reminder dialog does not block the toggle below, which runs at once.
			if (mPrefs_CA_1510.getBoolean(PLAY_REMINDER_KEY, true)) {
				mDialogFragment = Gen_ShowMessageDialog(
						R.string.title_popup_bluetooth_disable,
						getString(R.string.first_play_click),
						R.drawable.info_blanc,
						true);
				if (mDialogFragment != null) {
					mDialogFragment.setReminder(PLAY_REMINDER_KEY);
					mDialogFragment.setButtonOk(getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialogFragment.dismiss();

								}
							});
					mDialogFragment
							.show(getSupportFragmentManager(), TAG);
				}
			}
			// The icon and isPaused change only if the remote call returns normally; after a
			// RemoteException both stay as they were. arg0 must be the ImageView that was clicked.
			if (isPaused) {
				try {
					remoteICommunicationService.startRealTimeMeasurement(CommunicationInterface.DEFAULT_SAMPLING_PERIOD);
					((ImageView) arg0).setImageResource(R.drawable.pause_blanc);
					isPaused = false;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					remoteICommunicationService.stopRealTimeMeasurement();
					((ImageView) arg0).setImageResource(R.drawable.play_blanc);
					isPaused = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Keys for per-action reminder flags in mPrefs_CA_1510; the listeners above read them with a
	 * default of true.
	 */
	public static String PICS_REMINDER_KEY = "picsreminder";
	public static String PHOTO_REMINDER_KEY = "photoreminder";
	public static String SCREENSHOT_REMINDER_KEY = "screenshotreminder";
	public static String PLAY_REMINDER_KEY = "playreminder";
	public static String SELECT_DEVICE_REMINDER_KEY = "selectdevicereminder";
	public static String DELETE_REMINDER_KEY = "delreminder";
	public static String REPORT_REMINDER_KEY = "reportreminder";

	public void Gen_SetActionbarIconGone() {
		findViewById(R.id.layout_second).setVisibility(View.GONE);
		findViewById(R.id.layout_third).setVisibility(View.GONE);
	}

	/**
	 * findViewById returns null when the current bottom bar lacks a button, and the resulting
	 * exception is swallowed, which also skips the remaining buttons.
	 */
	public void Gen_ShowBottombarIcon() {
		try {
			findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_third).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	public void Gen_SetBottombar(byte typeLayout) {
		((LinearLayout) findViewById(R.id.layoutBottombar)).removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = null;
		// BOTTOMBAR_DETAILS (3) inflates the details bar; any other value such as 0 or 4 falls to
		// the default and gives the normal bar.
		switch (typeLayout) {
		case BOTTOMBAR_NORMAL:
			mView = mInflater.inflate(R.layout.layout_bottombar_normal,
					null);
			break;
		case BOTTOMBAR_LIST:
			mView = mInflater.inflate(R.layout.layout_bottombar_list,
					null);
			break;
		case BOTTOMBAR_DETAILS:
			mView = mInflater.inflate(R.layout.layout_bottombar_details,
					null);
			break;
		default:
			mView = mInflater.inflate(R.layout.layout_bottombar_normal,
					null);
			break;
		}
		((LinearLayout) findViewById(R.id.layoutBottombar))
				.addView(mView, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	/**
	 * The bottom-bar text and icon setters below work only when the current bar layout holds the
	 * named view; otherwise findViewById returns null and they throw.
	 */
	public void Gen_SetBottombarTitle(String title) {
		findViewById(R.id.txtBottomTitle).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtBottomTitle)).setTextColor(getResources().getColor(R.color.text_header));
		((TextView) findViewById(R.id.txtBottomTitle)).setText(title);
	}
	public void Gen_SetBottombarDetailsFirst(String title) {
		findViewById(R.id.txtBottomFirstTitle).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtBottomFirstTitle)).setTextColor(getResources().getColor(R.color.text_header));
		((TextView) findViewById(R.id.txtBottomFirstTitle)).setText(title);
	}
	public void Gen_SetBottombarDetailsThird(String title) {
		findViewById(R.id.txtBottomSecondTitle).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtBottomSecondTitle)).setTextColor(getResources().getColor(R.color.text_header));

		((TextView) findViewById(R.id.txtBottomSecondTitle)).setText(title);
	}
	public void Gen_SetBottombarDetailsFirstIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_BFirstIcon).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_BFirstIcon)).setImageResource(icon);
		findViewById(R.id.btn_BFirstIcon).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarDetailsSecondIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_BSecondIcon).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_BSecondIcon)).setImageResource(icon);
		findViewById(R.id.btn_BSecondIcon).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarFirstIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(icon);
		findViewById(R.id.btn_Bfirst).setOnClickListener(Listener);
	}
	public void Gen_ShowBottombarWaiting() {
		// Spins the loading view a full 360 degrees about its own centre (0.5 of its width and
		// height) once every 1000 ms at constant speed, repeating until clearAnimation.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		try {
			// The first bottom button gives way to the spinner and Gen_HideBottombarWaiting brings
			// it back; the try covers bars that lack it.
			findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
		} catch (Exception e) {
		}
		findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

		findViewById(R.id.loading).startAnimation(anim);
	}
	
	public void Gen_HideBottombarWaiting() {
		// One try covers all three steps, so if the loading view is missing the first button is
		// not restored.
		try {
			findViewById(R.id.loading).clearAnimation();
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	public void Gen_SetBottombarSecondIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_Bsecond).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bsecond)).setImageResource(icon);
		findViewById(R.id.btn_Bsecond).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarThirdIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_Bthird).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bthird)).setImageResource(icon);
		findViewById(R.id.btn_Bthird).setOnClickListener(Listener);
	}

	public void Gen_HideBottombarThirdIcon() {
		findViewById(R.id.btn_Bthird).setVisibility(View.GONE);
	}

	public void Gen_SetBottombarFourthIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_Bfourth).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bfourth)).setImageResource(icon);
		findViewById(R.id.btn_Bfourth).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarIndexButton(
			android.view.View.OnClickListener Listener) {
		// The index button takes the place of the third slot.
		findViewById(R.id.layout_Bthird).setVisibility(View.GONE);
		findViewById(R.id.layout_BIndex).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_BIndex).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarFifthIcon(int icon,
			android.view.View.OnClickListener Listener) {
		findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(icon);
		findViewById(R.id.btn_BFifth).setOnClickListener(Listener);
	}

	public void Gen_SetBottombarIconGone() {
		findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
		findViewById(R.id.btn_Bsecond).setVisibility(View.GONE);
		findViewById(R.id.btn_Bthird).setVisibility(View.GONE);
		findViewById(R.id.btn_Bfourth).setVisibility(View.GONE);
		// The fifth button is made INVISIBLE rather than GONE, so it keeps its space and the
		// layout does not shift.
		findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
	}

	/**
	 * Null date gives "" and a log line. The locale comes from the context's configuration, so the
	 * text follows the language applied at start-up.
	 */
	public static String Gen_GetDateFormatFromDate(Context c, Date date) {
		String dateStr = "";
		if (date == null) {
			Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
		} else {
			DateFormat dateFormat = DateFormat.getDateInstance(
					DateFormat.MEDIUM, c.getResources()
							.getConfiguration().locale);
			dateStr = dateFormat.format(date);
		}
		return dateStr;
	}

	public static String Gen_GetTimeFormatFromDate(Context c, Date date) {
		String dateStr = "";
		if (date == null) {
			Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
		} else {
			DateFormat dateFormat = DateFormat.getTimeInstance(
					DateFormat.MEDIUM, c.getResources()
							.getConfiguration().locale);
			dateStr = dateFormat.format(date);
		}
		return dateStr;
	}

	public static String Gen_GetDateTimeFormatFromDate(Context c, Date date) {
		String dateStr = "";
		if (date == null) {
			Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
		} else {
			// Short date style with medium time style.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.MEDIUM, c
							.getResources().getConfiguration().locale);
			dateStr = dateFormat.format(date);		
		}
		return dateStr;
	}

	public static String Gen_GetDateTimeFromDate(Context c, Date date) {
		String dateStr = "";
		if (date == null) {
			Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
		} else {
			// Fixed pattern that ignores locale: 5 March at 14:07 gives "05/03 14:07".
			dateStr = android.text.format.DateFormat.format("dd/MM kk:mm", date).toString();
		}
		return dateStr;
	}

	/**
	 * Replaces whatever layoutMain holds with the inflated layout, sized by weight to fill it.
	 */
	public void Gen_SetMainLayout(int layout) {
		((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(layout, null);		
		((LinearLayout) findViewById(R.id.layoutMain)).addView(mView,
				new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	protected void setListView(int id, BaseAdapter adapter) {
		list = (ListView) findViewById(id);
		// The list is set up with the scrolling cache disabled.
		list.setScrollingCacheEnabled(false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastPosition = firstVisibleItem;
			}
		});
		
		// Long presses on rows then open a context menu, which a subclass handles.
		registerForContextMenu(list);
		list.setAdapter(adapter);

	}

	/**
	 * The adapter must be a CustomPagerAdapter, since it is cast to one here and in the page
	 * listener; any other adapter throws ClassCastException.
	 */
	public void Gen_SetTabsLayout(PagerAdapter adapter, int currentItem) {
		((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout mView = (LinearLayout) mInflater.inflate(
				R.layout.layout_tabs, null);

		((LinearLayout) findViewById(R.id.layoutMain)).addView(mView,
				new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		// main pagers
		NonSwipeableViewPager pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// currentTab and the adapter's current layout are set now and again on each page
		// selection, so they stay in step with the indicator.
		currentTab = currentItem;
		((CustomPagerAdapter) adapter).setCurrentLayout(currentTab);
		indicator.setCurrentItem(currentTab);

		// Setup the tab indicator
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int currentItem) {
				currentTab = currentItem;
				((CustomPagerAdapter) adapter).setCurrentLayout(currentTab);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Only empties the main area and leaves it blank.
	 */
	public void Gen_SetLayoutsForMode() {
		((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();

	}

	public void Gen_GoHome() {
		Intent intent = new Intent(mContext, CA1510Activity.class);
		// With CLEAR_TOP, an existing home activity in the task is brought forward and the
		// activities above it are finished; finish() also closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void Gen_GoSelectDevice() {
		Intent intent = new Intent(mContext, SelectDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	// method to display a date according to the format desired
	// text is the text view that would display the value and format is one of
	// DISPLAY_..
	@SuppressWarnings({ "unused" })
	protected void Gen_SetDisplayedValueOfText(TextView text, Date date,
			byte format) {
		// if text view is null, there is nothing to do
		if (text == null)
			return;
		// otherwise, check if the date is null :
		if (date == null)
			text.setText("----");
		else {
			// find the method to call according to the requested format
			String method_name = "";
			// A format outside the three DISPLAY_ codes leaves method_name empty.
			if (format == DISPLAY_DATE)
				method_name = "Gen_GetDateFormatFromDate";
			else if (format == DISPLAY_TIME)
				method_name = "Gen_GetTimeFormatFromDate";
			else if (format == DISPLAY_DATE_TIME)
				method_name = "Gen_GetDateTimeFormatFromDate";
			Method method = null;
			try {
				// Looks up a public method by name with (Context, Date) parameters on
				// RecordedMesureSettings. It then invokes that method with this activity as
				// receiver and mContext and date as arguments. Any invocation failure leaves
				// "----" displayed.
				method = RecordedMesureSettings.class.getMethod(method_name,
						Context.class, Date.class);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// call the method on this context with the current context and date
			// as parameters
			String returnValue = "----";
			try {
				returnValue = (String) method.invoke(this, mContext, date);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				returnValue = "----";
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				returnValue = "----";
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				returnValue = "----";
			}
			text.setText(returnValue);
		}
	}

	public CustomDialogFragment Gen_ShowMessageDialog(int title, int message,
			int icon, boolean isCancelable) {
		// Resolves the message resource and delegates to the String overload.
		return Gen_ShowMessageDialog(title, getString(message), icon,
				isCancelable);
	}

	public CustomDialogClass customDialog;

	public CustomDialogFragment Gen_ShowMessageDialog(int title,
			String message, int icon, boolean isCancelable) {

		// Closes any open plain dialog and the previous fragment, then builds a new one and stores
		// it in mDialogFragment. It always returns a new fragment and never shows it, so the
		// caller must call show. Button listeners that call mDialogFragment.dismiss() close
		// whichever fragment is current when clicked.
		if (this.customDialog != null && this.customDialog.isShowing()) {
			this.customDialog.dismiss();
		}

		if ((mDialogFragment != null)) {
			mDialogFragment.dismiss();
		}
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(icon);
		mDialogFragment.setTitle(title);
		mDialogFragment.setMessage(message);
		mDialogFragment.setCancelable(isCancelable);

		return mDialogFragment;
	}

	public CustomDialogFragment Gen_ShowNewMessageDialog(int title,
			String message, int icon, boolean isCancelable) {
		if (this.customDialog != null && this.customDialog.isShowing()) {
			this.customDialog.dismiss();
		}

		if ((mDialogFragment != null)) {
			mDialogFragment.dismiss();
		}

		// The local variable hides the field, so mDialogFragment still points to the old,
		// dismissed fragment. The returned one is untracked, and the next Gen_ShowMessageDialog
		// will not close it.
		CustomDialogFragment mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(icon);
		mDialogFragment.setTitle(title);
		mDialogFragment.setMessage(message);
		mDialogFragment.setCancelable(isCancelable);

		return mDialogFragment;
	}

	public CustomDialogFragment Gen_ShowViewDialog(int title, View view,
			int icon, boolean isCancelable) {
		if (this.customDialog != null && this.customDialog.isShowing()) {
			this.customDialog.dismiss();
		}
		
		if ((mDialogFragment != null)) {
			mDialogFragment.dismiss();
		}
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(icon);
		mDialogFragment.setTitle(title);
		// Like Gen_ShowMessageDialog but with a custom view in place of a text message.
		mDialogFragment.setView(view);
		mDialogFragment.setCancelable(isCancelable);

		return mDialogFragment;
	}

	public void Gen_BindToService() {

		if (!isBound) {
			// BIND_AUTO_CREATE starts the service if needed. The result arrives later in
			// mConnection, which is where isBound becomes true.
			bindService(new Intent(this, CommunicationService.class),
					mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void Gen_UnbindFromService() {
		if (isBound) {
			try {
				// The callback is unregistered while the binding is still open, so the service
				// stops calling into this activity before the unbind.
				remoteICommunicationService.unregisterCallBack(getmCallback());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}

	public void Logging(int logLevel, String message) {

	}

	public void Gen_ShowDialog() {

	}

	public void showPopupNoDeviceConnected_GoHome() {
		// Not cancelable, so the user must press OK, which goes home.
		mDialogFragment = Gen_ShowMessageDialog(
				R.string.title_popop_device_not_connected,
				getString(R.string.msg_popop_device_not_connected),
				R.drawable.warning_blanc, false);
		if ((mDialogFragment != null)) {
			mDialogFragment.setButtonOk(getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mDialogFragment.dismiss();
							Gen_GoHome();
						}
					});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	public void showPopupNoDeviceConnected_StayHere() {
			// Unlike Gen_ShowMessageDialog, this does not close an open dialog before replacing
			// mDialogFragment.
			mDialogFragment = new CustomDialogFragment(mContext);
			mDialogFragment.setTitle(R.string.title_popop_device_not_connected);
			mDialogFragment
			.setMessage(getString(R.string.msg_popop_device_not_connected));
			mDialogFragment.setIcon(R.drawable.info_blanc);
			mDialogFragment.setButtonOk(getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mDialogFragment.dismiss();

						}
					});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
	

	}

	private Dialog mDialog;
	public void Gen_DisplayConnectionLost_GoHome(Device d) {
		// Posts to mhandler so the dialog is built on the main thread even when this is called
		// from a service callback thread.
		mhandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_LOST, d));
		
	}
	public void generic_connectionLost_GoHome(Device d) {

		// The flag is set first so that no new waiting dialog can appear over the popup.
		ConnectionIsLost = true;
		Gen_HideBottombarWaiting();
		Gen_HideWaiting();
		// With a device its name goes into the message; null gives the generic text.
		String msg = (d == null) ? getString(R.string.connection_lost) : getString(R.string.connection_lost_name, d.getName());

		mDialogFragment = Gen_ShowMessageDialog(
				R.string.title_popup_bluetooth_disable, msg,
				R.drawable.info_blanc, false);
		if ((mDialogFragment != null)) {
			mDialogFragment.setButtonOk(getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Goes home before dismissing; both happen in one click.
							Gen_GoHome();
							mDialogFragment.dismiss();

						}
					});
			mDialogFragment.show(getSupportFragmentManager(), TAG);

		}

	}

	public void Gen_connectionLostStayHere(Device device) {
		mhandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_LOST_STAY_HERE, device));
	}
	public void generic_connectionLostStayHere(Device device) {
		Gen_HideBottombarWaiting();
		Gen_HideWaiting();
		// This path leaves ConnectionIsLost false, so waiting dialogs can still appear afterwards.
		// The dialog comes from Gen_ShowNewMessageDialog and is not stored in mDialogFragment.
		connectionLostStayHere = true;
		CharSequence charSequence = (device == null) ? getString(R.string.connection_lost) : 
			getString(R.string.connection_lost_name, device.getName());
		final CustomDialogFragment dialogFragment = Gen_ShowNewMessageDialog(
				R.string.title_popup_bluetooth_disable, charSequence 
				.toString(), R.drawable.info_blanc, false);
		if ((dialogFragment != null)) {
			dialogFragment.setButtonOk(getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialogFragment.dismiss();
						}
					});
			dialogFragment.show(getSupportFragmentManager(), TAG);
		}
		

	}

	public void Gen_connectionLost_GoHomeIfNotActiveConnected(Device d) {
		mhandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_GO_HOME_IF_NOT_ACTIVE, d));
	}
	public void generic_connectionLost_GoHomeIfNotActiveConnected(Device d) {
			
		ConnectionIsLost = true;
			Gen_HideBottombarWaiting();
			Gen_HideWaiting();
			String msg = (d == null) ? getString(R.string.connection_lost) : getString(R.string.connection_lost_name, d.getName());
			mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, msg, R.drawable.info_blanc, false);
			if ((mDialogFragment != null)) {
				mDialogFragment.setButtonOk(getString(R.string.btn_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mDialogFragment.dismiss();
								// After OK the screen stays only if a device is still connected
								// and the service reports itself active. A RemoteException from
								// the service leaves isServiceActive false, which goes home.
								if (isDeviceConnected()) {
									boolean isServiceActive = false;

									try {
										isServiceActive = remoteICommunicationService.isServiceActive();
									} catch (RemoteException e) {
										e.printStackTrace();
									}

									if (!isServiceActive)
									Gen_GoHome();
								}
								else
								Gen_GoHome();

							}

						});
				mDialogFragment.show(getSupportFragmentManager(), TAG);
			}

		
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there.
	 * ConnectionLostDisplayed is set for any message, including codes that match no case.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ConnectionLostDisplayed = true;
			Device d;
			switch (msg.what){
			case POPUP_CONNECTION_LOST:
				d = (Device) msg.obj;
				generic_connectionLost_GoHome(d);
				break;
			case POPUP_CONNECTION_LOST_STAY_HERE:
				d = (Device) msg.obj;
				generic_connectionLostStayHere(d);
				break;
			case POPUP_CONNECTION_GO_HOME_IF_NOT_ACTIVE:
				d = (Device) msg.obj;
				generic_connectionLost_GoHomeIfNotActiveConnected(d);
				break;
			}
		}
	};

	protected void showRecordingSensorDialog(String sensorName) {
		mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning,
				getString(R.string.sensor_rec, sensorName),
				R.drawable.warning_blanc, true);

		if (mDialogFragment != null) {
			mDialogFragment.setButtonOk(getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mDialogFragment.dismiss();
						}
					});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	public boolean isDeviceConnected() {
		int state = -1;

		try {
			// state stays -1 after a RemoteException.
			state = remoteICommunicationService.getServiceState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return (state == Device.STATE_CONNECTED);

	}

	public Device getDeviceWithAddress(String address) {
		// Returns the first device with an equal address, or null when none matches.
		for (Device device : listActiveDevice) {
			if (device.getAddress().equals(address)) {
				return device;
			}
		}
		return null;
	}
	public List<Device> Gen_VerifyIfDevicesConnected() {
		List<Device> disconnectedDevice = new ArrayList<Device>();
		List<Device> listDevice = null;
		// A single disconnected device gets the stay-here popup for that device. Otherwise every
		// disconnected device is collected and one generic popup is shown: three devices with one
		// down return that one device. A RemoteException ends the check silently and returns what
		// was collected.
		try {
			listDevice = remoteICommunicationService.getAllConnectedDevices();

			if (listDevice.size() == 1 && !listDevice.get(0).isConnected()) {
				disconnectedDevice.add(listDevice.get(0));
				Gen_connectionLostStayHere(listDevice.get(0));
			} else {
				for (Device device : listDevice) {
					if (!device.isConnected())
						disconnectedDevice.add(device);
				}

				if (!disconnectedDevice.isEmpty()) {
					showPopupDeviceDisconneted();
				}

			}

		} catch (RemoteException e) {
		}
		return disconnectedDevice;
	}

	public void showPopupDeviceDisconneted() {
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setTitle(R.string.title_popop_device_not_connected);
		mDialogFragment.setMessage(getString(R.string.msg_popop_device_disconnected));
		mDialogFragment.setIcon(R.drawable.info_blanc);
		mDialogFragment.setButtonOk(getString(R.string.btn_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialogFragment.dismiss();
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	public int Gen_NumberOfConnectedDevice() {
		int numbre = 0;
		try {
			// Only devices that report isConnected are counted; a RemoteException returns the
			// count reached so far.
			for (Device device : remoteICommunicationService
					.getAllConnectedDevices()) {
				if (device.isConnected())

					numbre++;
			}
		} catch (RemoteException e) {
		}
		
		return numbre;
		}

	/**
	 * Every lost connection reported by the service becomes a stay-here popup. It goes through
	 * mhandler, so the notification thread never touches views.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(
			this, false) {

		@Override
		public void notificationConnectionLost(final Device d) {
				Gen_connectionLostStayHere(d);
		}

	};
	
	
	/**
	 * Registration and unregistration both use this getter. A subclass that overrides it must
	 * return the same object each time, or the unregister will not match.
	 */
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	public void Show_BluetoothTurnedOFF(final boolean isGoHome) {
		ConnectionLostDisplayed = true;
		// Stored in customDialog so that Gen_ShowMessageDialog and onStop can close it. Not
		// cancelable, so only OK closes it, and OK also goes home when isGoHome is true.
		customDialog = new CustomDialogClass(this);
		customDialog.setTitle(R.string.title_popup_bluetooth_disable);
		customDialog.setMessage(getString(R.string.msg_bluetooth_turned_off));
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setCancelable(false);
		customDialog.setButtonOk(getString(R.string.btn_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						customDialog.dismiss();
						if (isGoHome)
							Gen_GoHome();
					}
				});
		customDialog.show();

	}

	public CustomDialogFragment getmDialogFragment() {
		return mDialogFragment;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Focus is read before dispatch because dispatching the touch can move focus.
		View v = getCurrentFocus(); 
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {

			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw touch point into the focused view's parent coordinates. For a view
			// with left 20 and right 220 whose screen x is 50, a touch at raw x 300 gives 300 + 20
			// - 50 = 270, which is past 220, so it counts as outside.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// Only a finger release outside the field hides the keyboard and clears focus; touches
			// inside keep editing.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getWindow().getCurrentFocus().getWindowToken(), 0);
				v.clearFocus();
			}
		}
		return ret;
	} 


	public CustomDialogClass getCustomDialog() {
		return customDialog;
	}

	public int getTYPE_SCREENSHOT() {
		return TYPE_SCREENSHOT;
	}

	/**
	 * Campaign list passed into each screenshot record by Gen_addSnapshot.
	 */
	public List<TempCampaign> mCampaigns = new ArrayList<TempCampaign>();

	public List<TempCampaign> getmCmapign() {
		return mCampaigns;
	}

	/**
	 * onPreExecute grabs the screen on the UI thread, doInBackground saves it off that thread, and
	 * onPostExecute reports the result back on the UI thread.
	 */
	public class SaveSnapshot extends AsyncTask<Void, Void, String> {

		String comment = "";
		boolean addComment;
		Bitmap bitmap = null;

		public SaveSnapshot(String comment, boolean addComment) {
			this.comment = comment;
			this.addComment = addComment;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Writes the bitmap and its record away from the UI thread and returns a file path or
			// an SDCardManager error code.
			return Gen_addSnapshot(comment, bitmap);
		}

		@Override
		protected void onPostExecute(String path) {

			findViewById(R.id.btn_fourth).setEnabled(true);

			// Each error code maps to its message in a short popup; any other value is taken as
			// the saved file's path.
			if ((path.isEmpty()))
				showPopupWindow(
						mContext.getString(R.string.error_insert), SHORT_DELAY);
			else if ((path.equalsIgnoreCase(SDCardManager.ERROR_DATABASE)))
				showPopupWindow(
						mContext.getString(R.string.error_insert), SHORT_DELAY);
			else if ((path.equalsIgnoreCase(SDCardManager.ERROR_SDCARD_MOUNTED))) {
				showPopupWindow(
						mContext.getString(R.string.error_sdcard_mounted),
						SHORT_DELAY);
			} else if ((path.equalsIgnoreCase(SDCardManager.ERROR_SDCARD_SPACE)))
				showPopupWindow(mContext
						.getString(R.string.error_sdcard_space), SHORT_DELAY);
			else {
				// Scanning the file makes it visible to other apps through the media store.
				MediaScannerConnection.scanFile(mContext,
						new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								Log.i("ExternalStorage", "Scanned " + path
										+ ":");
								Log.i("ExternalStorage", "-> uri=" + uri);
							}
						});
				if (addComment) {
					Intent intent = new Intent(mContext,
							SnapshotCommentActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}

			}

		}

		@SuppressLint("WrongViewCast")
		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute, so a second capture cannot start
			// mid-save.
			findViewById(R.id.btn_fourth).setEnabled(false);
			findViewById(R.id.root).setDrawingCacheEnabled(true);
			findViewById(R.id.root).buildDrawingCache(true);
			// The bitmap is copied because the drawing cache is released when caching is switched
			// off on the next line.
			bitmap = Bitmap.createBitmap(findViewById(R.id.root)
					.getDrawingCache());
			findViewById(R.id.root).setDrawingCacheEnabled(false);

		}
	}

	private String Gen_addSnapshot(String comment, Bitmap mBitmap) {
		// The record's device fields come from listActiveDevices; with an empty list they stay as
		// generateScreenshotForDB set them.
		TableScreenshot mTableScreenshot = TableScreenshot.generateScreenshotForDB(listActiveDevices,
				comment, getTYPE_SCREENSHOT(), getmCmapign(), mContext);
		if (listActiveDevices.size() > 0) {
			String blName = listActiveDevices.get(0).getName();

			// Three devices with the first named X give "X(+2)", and the serial number gets the
			// same suffix.
			if (listActiveDevices.size() >= 2) {
				int diff = listActiveDevices.size() - 1;
				mTableScreenshot.setBluetoothName(blName + "(+" + diff + ")");
				mTableScreenshot.setSerialNumber(listActiveDevices.get(0)
						.getSerialNum() + "(+" + diff + ")");
			} else {
				mTableScreenshot.setBluetoothName(blName);
				mTableScreenshot.setSerialNumber(listActiveDevices.get(0).getSerialNum());
			}
		}

		return SDCardManager.snapShot(mContext, mTableScreenshot, mBitmap);

	}

	public PopupWindow popUp = null;
	
	public Handler popUpHandler = null;
	public Runnable popUpRunnable = null;


	public void createPopupWindow(String txt) {
		final LinearLayout mView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup,
				null);
		((FontableTextView) mView.findViewById(R.id.txtPopup)).setText(txt);
		((FontableTextView) mView.findViewById(R.id.txtPopup)).setTextColor(getResources().getColor(R.color.text_header));
		// Shown at the bottom of the main area, raised 100 pixels.
		popUp = new PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popUp.showAtLocation((View) findViewById(R.id.layoutMain), Gravity.BOTTOM, 0, 100);
		popUp.setAnimationStyle(android.R.style.Animation_Toast);
	}


	public void showPopupWindow(String txt, int duration) {
		createPopupWindow(txt);
		// popUpHandler is created in Gen_OnCreate, so this needs onCreate to have run; the
		// runnable closes the popup after duration milliseconds.
		if (popUp != null)
			popUpHandler.postDelayed(popUpRunnable, duration);
	}

	public static String Gen_GetStringToDisplayFromData(
			String data_to_display, String prefix) {
		// Null or empty data gives the prefix, or "----" when the prefix is null too: (null,
		// "N/A") gives "N/A".
		if ((data_to_display == null) || (data_to_display.isEmpty()))
			return prefix == null ? "----" : prefix;
		if (data_to_display.isEmpty())
			return "----";
		return data_to_display;
	}

	@Override
	public void onTimeout() {
	}

}

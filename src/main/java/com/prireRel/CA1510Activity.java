/*
 * Main menu screen that starts the communication service on create and stops it on destroy, and
 * routes each button to device selection or to measurement, campaign, snapshot and configuration
 * screens. Most buttons first require a connected device; snapshots only require a mounted SD
 * card. Device selection runs a chain of checks: location permission, then Bluetooth state, then
 * location services, and only then SelectDeviceActivity. When a check fails, the user is sent to a
 * system screen, and the answer returns through onRequestPermissionsResult or onActivityResult,
 * which re-enter the same chain. When the service connects, connected devices are marked active
 * and their count goes into the static SensorsNumber, which decides where live measurements lead.
 */
package com.prireRel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.prireRel.widgets.CustomDialogClass;

import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import utils.CheckLocation;

public class CA1510Activity extends GeneralActivity implements OnClickListener, InformationFragment.OnFragmentInteractionListener {

	/**
	 * Set in onCommunicationServiceConnected from the active device list size. The
	 * live-measurement button reads it: 1 opens ValueActivity directly, more than 1 opens
	 * SelectSensorActivity, and 0 does nothing. Being static, it keeps its last value across
	 * instances of this activity.
	 */
	public static int SensorsNumber;

	public static String TAG = "CA1510Activity";

	/**
	 * Intent extra key under which the single active device is handed to ValueActivity.
	 */
	public static String ACTIVATED_SENSOR = "Activated_sensor";
	/**
	 * Paired by index with locals; both are loaded in setViews, so they stay null until the first
	 * onResume.
	 */
	String[] choiceList;
	String[] locals;

	/**
	 * Request codes matched in onActivityResult to continue the device-selection chain.
	 */
	static final int REQUEST_ENABLE_BT = 50;
	static final int REQUEST_SELECT_DEVICE = 51;
	BluetoothAdapter mBluetoothAdapter;

	private volatile boolean Connection_Lost_Message_IsDisplayed;

	/**
	 * Set when the instance is constructed; it passes this activity as the Context to
	 * CheckLocation and CustomDialogClass.
	 */
	Context mContext = this;

	boolean isBound = false;

	/**
	 * On a lost connection it delegates to generic_connectionLostStayHere, so this screen stays
	 * open; getmCallback exposes this instance.
	 */
	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(CA1510Activity.this, false) {

		@Override
		public void notificationConnectionLost(Device device) throws RemoteException {
			generic_connectionLostStayHere(device);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Order matters: the action bar and the original bottom bar are hidden before the main
		// layout is set, and this class's Gen_SetBottombar then fills layoutBottombarMain. Buttons
		// are wired later, in setViews from onResume.
		Gen_HideActionbar();
		findViewById(R.id.layoutBottombar).setVisibility(View.GONE);
		Gen_SetMainLayout(R.layout.main);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Started here and stopped in onDestroy, so the service's run spans this activity's life.
		Intent intent = new Intent(this, CommunicationService.class);
		startService(intent);
	}

	/**
	 * Returns the first index whose locals entry equals language, or -1 when none does. For
	 * example, with locals {"en","fr"} and "fr" it returns 1. It loops over choiceList's length
	 * but reads locals, so it relies on both arrays having the same length, and it needs setViews
	 * to have run first.
	 */
	public int getSheckedPositionFromChoiceList(String language) {
		for (int i = 0; i < choiceList.length; i++) {
			if (locals[i].equals(language)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	@SuppressLint("DefaultLocale")
	private void setStrings() {

		String titleText = getString(R.string.title);
		((TextView) findViewById(R.id.txtActionTitleMain)).setText(titleText.toUpperCase());

		((Button) findViewById(R.id.btn_select_device)).setText(getString(R.string.btn_select_device));
		((Button) findViewById(R.id.btn_start_live_measurements)).setText(getString(R.string.btn_start_live_measurements));
		((Button) findViewById(R.id.btn_display_clamp_measurements)).setText(getString(R.string.btn_display_clamp_measurements));
		((Button) findViewById(R.id.btn_program_campaign)).setText(getString(R.string.btn_program_campaign));
		((Button) findViewById(R.id.btn_display_snapshots)).setText(getString(R.string.btn_display_snapshots));
		((Button) findViewById(R.id.btn_clamp_configuration)).setText(getString(R.string.btn_clamp_configuration));
	}

	/**
	 * Called from onResume and onConfigurationChanged, so the current views get listeners and
	 * labels each time; the string arrays are reread too.
	 */
	public void setViews() {
		choiceList = getResources().getStringArray(R.array.spinner_languages);
		locals = getResources().getStringArray(R.array.locals);

		findViewById(R.id.btn_select_device).setOnClickListener(this);
		findViewById(R.id.btn_start_live_measurements).setOnClickListener(this);
		findViewById(R.id.btn_display_clamp_measurements).setOnClickListener(this);
		findViewById(R.id.btn_program_campaign).setOnClickListener(this);
		findViewById(R.id.btn_display_snapshots).setOnClickListener(this);
		findViewById(R.id.btn_clamp_configuration).setOnClickListener(this);
		// Adds InformationFragment on the back stack and sets fragment_attached, so the next back
		// press pops it instead of leaving the activity.
		Gen_SetBottombarFirstIcon(R.drawable.info_blanc, new OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationFragment informationFragment = InformationFragment.getInstance();

				addFragment(informationFragment);

				fragment_attached = true;

			}
		});
		Gen_SetBottombarFifthIcon(R.drawable.settings_blanc, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CA1510Activity.this, AppSettingsActivity.class);
				startActivity(intent);
			}
		});

		setStrings();
	}


	/**
	 * The back-stack entry lets onBackPressed remove this fragment with a single popBackStack.
	 */
	protected void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.add(R.id.main,fragment);
		fragmentTransaction.addToBackStack(null).commit();

	}

	@Override
	public void onFragmentInteraction(String uri) {

		// Only a non-null, non-empty uri acts. Unlike addFragment, this replace is not put on the
		// back stack.
		if (uri != null && !uri.isEmpty()) {

			Log.e("interaction", "onFragmentInteraction: ");

			setFragment(InformationFragment.getInstance(), "Information_fragment");
		}
	}


	public void setFragment(Fragment fragment, String tag) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.main,fragment,tag);
		fragmentTransaction.commit();
	}


	@Override
	public void onBackPressed() {

		// While the info fragment is shown, back pops one back-stack entry, clears the flag and
		// shows the top bar again; otherwise it falls through to the default behaviour.
		if (fragment_attached) {

			Log.e(" detach fragment", "onBackPressed: detach fragment");

			FragmentManager fragmentManager = getSupportFragmentManager();

			fragmentManager.popBackStack();

			fragment_attached = false;

			findViewById(R.id.layoutTopBarMain).setVisibility(View.VISIBLE);
		}
		else {
			Log.e("fragment not attached", "onBackPressed: fragment");
			super.onBackPressed();
		}
	}





    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        setViews();

        isPaused = false;

        // Before the service is bound there is nothing to stop; otherwise each resume ends any
        // real-time measurement, so none keeps running while this menu is shown.
        if (remoteICommunicationService == null) {
            return;
        }

        try {
            remoteICommunicationService.stopRealTimeMeasurement();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

	@SuppressLint("InflateParams")
	@Override
	public void Gen_SetBottombar(byte whichOne) {
		LinearLayout bottombar = findViewById(R.id.layoutBottombarMain);
		// Clearing first keeps repeated calls (onCreate, then onConfigurationChanged) from
		// stacking several bars.
		bottombar.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView;

		switch (whichOne) {
		case BOTTOMBAR_NORMAL:
		default:
			// any value other than 2 or 3 falls back to the normal bottom bar
			mView = mInflater.inflate(R.layout.layout_bottombar_normal, null);
			bottombar = findViewById(R.id.layoutBottombarMain);
			// Zero size with weight 1 gives the inflated bar the whole of the remaining space in
			// the container.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			bottombar.addView(mView, params);
			break;
		case BOTTOMBAR_LIST:
			mView = mInflater.inflate(R.layout.layout_bottombar_list, null);
			bottombar = findViewById(R.id.layoutBottombarMain);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			bottombar.addView(mView, params2);

			break;
		case BOTTOMBAR_DETAILS:
			mView = mInflater.inflate(R.layout.layout_bottombar_details, null);
			bottombar = findViewById(R.id.layoutBottombarMain);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			bottombar.addView(mView, params3);
			break;
		}
	}

    @Override
    protected void onDestroy() {

        Intent intent = new Intent(this, CommunicationService.class);
        // Pairs with startService in onCreate.
        stopService(intent);

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {

        Intent intent;
		switch (v.getId()) {
		case R.id.btn_select_device:
			// Permission comes first; if it is requested, the chain continues in
			// onRequestPermissionsResult. If Bluetooth is not ready, check_BluetoothStatusOk has
			// already shown its dialog.
			if (!CheckLocation.isValidateAccessPermissions(mContext)) {
				CheckLocation.requestPermissions(CA1510Activity.this);
			} else {

				if (!check_BluetoothStatusOk()) {
					return;
				}
				startActivitySelectDevice();
			}

			break;

		case R.id.btn_start_live_measurements:

			// Each device-dependent button stops here with a popup when nothing is connected.
			if (!isDeviceConnected()) {
				showPopupNoDeviceConnected_StayHere();
				return;
			}

			if (SensorsNumber == 1) {
				intent = new Intent(this, ValueActivity.class);
				// Only reached when SensorsNumber is 1, so the first active device is the only
				// one.
				intent.putExtra(ACTIVATED_SENSOR, listActiveDevice.get(0));
				startActivity(intent);
			} else if (SensorsNumber > 1) {
				startActivity(new Intent(this, SelectSensorActivity.class));
			}

			break;

		case R.id.btn_display_clamp_measurements:

			if (!isDeviceConnected()) {
				showPopupNoDeviceConnected_StayHere();
				return;
			}

			startActivity(new Intent(this, SensorsCampaignsListActivity.class));
			break;

		case R.id.btn_program_campaign:

			if (!isDeviceConnected()) {
				showPopupNoDeviceConnected_StayHere();
				return;
			}

			startActivity(new Intent(this, ProgrammedCampaignsListActivity.class));
			break;

		case R.id.btn_display_snapshots:

			// Snapshots need no device, only a mounted card; the warning is shown only if a dialog
			// was actually returned.
			boolean isSDCardMounted = SDCardManager.isSDCardMounted(false);
			if (!isSDCardMounted) {

				mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning, getString(R.string.card_sd_unmounted), R.drawable.warning_blanc, false);
				
				if(mDialogFragment != null) {
					mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogFragment.dismiss();
						}
					});
					mDialogFragment.show(getSupportFragmentManager(), TAG);

				}

				return;
			}
			startActivity(new Intent(this, DatabaseListActivity.class));
			break;

		case R.id.btn_clamp_configuration:
			if (!isDeviceConnected()) {
				showPopupNoDeviceConnected_StayHere();
				return;
			}
			startActivity(new Intent(this, SelectSensorForConfigActivity.class));
			break;

		default:
			break;
		}

    }

    /**
	 * Is bluetooth adapter supported and enable?
	 *
	 * @return true if supported and enabled, false otherwise
	 */
	public boolean check_BluetoothStatusOk() {

		// Is Bluetooth supported on this device?
		if (mBluetoothAdapter == null) {
			// No adapter exists, so only an OK button is offered and the chain ends.
			customDialog = new CustomDialogClass(mContext);
			customDialog.setTitle(R.string.title_error);
			customDialog.setMessage(getString(R.string.bluetooth_not_supported));
			customDialog.setIcon(android.R.drawable.ic_dialog_info);

			customDialog.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
			return false;
		}

		// Is Bluetooth turned on?
		if (!mBluetoothAdapter.isEnabled()) {
			// Yes launches the system enable request; the chain resumes in onActivityResult under
			// REQUEST_ENABLE_BT. Either way the method returns false, so the caller stops here.
			customDialog = new CustomDialogClass(mContext);
			customDialog.setTitle(R.string.title_popup_bluetooth_disable);
			customDialog.setMessage(getString(R.string.bluetooth_disable));
			customDialog.setIcon(android.R.drawable.ic_dialog_info);

			customDialog.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					customDialog.dismiss();
				}
			});
			customDialog.setButtonCancel(getString(R.string.btn_no), new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();

			return false;

		}

		return true;

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_SELECT_DEVICE:
                // Only logged; nothing here reads the returned data.
                Log.d(TAG, "onActivityResult : REQUEST_SELECT_DEVICE");
                break;

            case REQUEST_ENABLE_BT:
                Log.d(TAG, "onActivityResult : REQUEST_ENABLE_BT");
                // Bluetooth was just enabled, so the chain skips the Bluetooth check and goes
                // straight to the permission check, then to startActivitySelectDevice.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "bluetooth is now enable");


                    if (!CheckLocation.isValidateAccessPermissions(mContext)) {
                        CheckLocation.requestPermissions(CA1510Activity.this);
                    } else {
                        startActivitySelectDevice();
                    }

                } else {
                    showPopupWindow(getString(R.string.problem_activating_Bluetooth), LONG_DELAY);
                }
                break;

            case 35:
                // back from the location source settings
                if (CheckLocation.isValidateAccessPermissions(mContext)) {
                    startActivitySelectDevice();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.problem_activating_gps), Toast.LENGTH_LONG).show();
                }

                break;

            default:
                break;
        }

    }

    public void startActivitySelectDevice() {
        // With location services off, OK opens the location settings under request code 35, which
        // onActivityResult handles. Otherwise the device picker opens for a result.
        if (!CheckLocation.checkLocationEnabled(CA1510Activity.this)) {
            customDialog = new CustomDialogClass(CA1510Activity.this);

            customDialog.setTitle(R.string.enable_gps);
            customDialog.setMessage(getString(R.string.gps_required));
            customDialog.setIcon(android.R.drawable.ic_dialog_info);

            customDialog.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(enableIntent, 35);
                    customDialog.dismiss();
                }
            });
            customDialog.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        } else {
            Intent intentActionSelect = new Intent(CA1510Activity.this, SelectDeviceActivity.class);
            startActivityForResult(intentActionSelect, CA1510Activity.REQUEST_SELECT_DEVICE);
        }
    }


    @Override
    public void onCommunicationServiceConnected() {

        try {
            // The connected list is cleared before the count is read. A RemoteException is only
            // printed, and the rest still runs.
            remoteICommunicationService.clearConnectedList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // With no connected device, listActiveDevice and SensorsNumber keep their previous values.
        // So does a failure in setAllConnectedDevicesActive, because the count is assigned last.
        if (Gen_NumberOfConnectedDevice() >= 1) {
            try {
                listActiveDevice = remoteICommunicationService.setAllConnectedDevicesActive();
                remoteICommunicationService.stopRealTimeMeasurement();

                // Its return value is not used here.
                remoteICommunicationService.getSerialNumber();

                SensorsNumber = listActiveDevice.size();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Repeats the onCreate layout steps, then setViews, so the rebuilt views get their
        // listeners and labels again.
        Gen_OnCreate();

        Gen_HideActionbar();
        findViewById(R.id.layoutBottombar).setVisibility(View.GONE);
        Gen_SetMainLayout(R.layout.main);
        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        setViews();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.i(TAG, "onRequestPermissionResult");

        // Only REQUEST_LOCATION_PERMISSIONS is handled. Only the first grant result decides, and an
        // empty array means the request was cancelled.
        if (requestCode == CheckLocation.REQUEST_LOCATION_PERMISSIONS) {
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// A grant still has to pass the Bluetooth check before the picker opens, the same
				// as the button path.
				if (!check_BluetoothStatusOk()) {
					return;
				}

                startActivitySelectDevice();
            } else {
                // Permission denied.

                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                snackbar.setActionTextColor(getResources().getColor(R.color.yellowaureolin));
                View sbView = snackbar.getView();

                // The Material snackbar's own text view is recoloured white to stand out against
                // the yellow action text.
                TextView textView = sbView.findViewById(R.id.snackbar_text);

                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackbar.show();

            }
        }
    }

}

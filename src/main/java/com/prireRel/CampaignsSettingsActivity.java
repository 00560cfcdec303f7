/*
 * Lets the user choose between Celsius and Fahrenheit with one switch, and stores the choice as 1
 * (Fahrenheit) or 0 (Celsius) under TEMPRERATURE_UNIT in the app's shared preferences. Any toggle
 * sets the static modified flag. The apply button, the back key and the home action then show a
 * confirmation dialog, and its yes button saves the unit and finishes with RESULT_OK. A
 * configuration change rebuilds the layout but keeps the switch position and the modified flag.
 * Once the connection-lost handler has set ConnectionLostDisplayed, the back and home
 * confirmations are skipped.
 */
package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.prireRel.widgets.CustomDialogFragment;

import communication.Device;
import communication.InstanceCommunicationCallBack;

public class CampaignsSettingsActivity extends GeneralActivity {
    /**
     * Static, so every instance shares it. It is cleared on destroy and after saving, so a new
     * screen starts with no pending change.
     */
    static boolean modified;
    Switch UnitSwitch;
    Context mContext = this;
    boolean isFAHRENHEIT = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs_CA_1510 = getApplicationContext().getSharedPreferences(sharedPreferencesApp, Context.MODE_PRIVATE);
        // Only a stored 1 means Fahrenheit. A missing key (default 0) or any other value shows
        // Celsius.
        isFAHRENHEIT = mPrefs_CA_1510.getInt(TEMPRERATURE_UNIT, 0) == 1;
        initLayouts();
    }

    private void initLayouts() {
        Gen_SetBottombar((byte) 1);
        Gen_SetMainLayout(R.layout.layout_settings_campaigns);
        Gen_SetActionbarFirstIcon();

        Gen_SetActionbarTitle(getString(R.string.configuration), null);
        // This also runs on configuration changes, which is why onConfigurationChanged saves the
        // flag first and restores it afterwards.
        setModified(false);

        UnitSwitch = (Switch) findViewById(R.id.toggleUnit);
        // The switch is set before its listener is attached, so loading the stored unit does not
        // count as a user change.
        UnitSwitch.setChecked(isFAHRENHEIT);

        UnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching back to the original unit still leaves the flag true, so the save
                // prompt still appears.
                setModified(true);

                isFAHRENHEIT = isChecked;
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(mApplyConfigListener);
    }

    @Override
    public void onCommunicationServiceConnected() {
        if (!Gen_IsFirstTime())
            Gen_VerifyIfDevicesConnected();
    }

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {

        @Override
        public void notificationConnectionLost(Device mDevice) {
            ConnectionLostDisplayed = true;
            generic_connectionLostStayHere(mDevice);
        }
    };

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    View.OnClickListener mApplyConfigListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no change, apply shows nothing and the screen stays open.
            if (modified) {// New unit
                mDialogFragment = Gen_ShowMessageDialog(R.string.save_new_unit_title, R.string.save_new_unit_msg, R.drawable.warning_blanc, true);
                mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                        // Save runs before finish so the preference is written before the caller
                        // gets RESULT_OK.
                        saveSelectedUnit();
                        returnToPreviousScreen();
                    }
                });
                mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });
                mDialogFragment.show(getSupportFragmentManager(), TAG);
            }
        }
    };

    private void setModified(boolean modified) {
        CampaignsSettingsActivity.modified = modified;
    }

    /**
     * Intercepts the back key to ask for confirmation when the unit was changed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Only key-down events are examined, so one back press opens at most one dialog. Key-up
        // events pass through unchanged.
        if (action != KeyEvent.ACTION_DOWN)
            return super.dispatchKeyEvent(event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A null result means nothing changed or a connection-lost dialog is up. Control
                // then reaches default and super, so back behaves normally.
                if (CreateConfirmationDialog() != null) {
                    mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the flag drops the change, so nothing is saved and later
                            // checks see no pending edit before the screen goes back.
                            setModified(false);
                            mDialogFragment.dismiss();
                            onBackPressed();
                        }
                    });

                    mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogFragment.dismiss();
                            saveSelectedUnit();
                            returnToPreviousScreen();
                        }
                    });
                    mDialogFragment.show(getSupportFragmentManager(), TAG);
                    // Consuming the event keeps the activity open while the dialog waits for an
                    // answer.
                    return true;
                }
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        setModified(false);
        super.onDestroy();
    }

    private void saveSelectedUnit() {
        // The value comes from the switch itself, not from isFAHRENHEIT. commit writes
        // synchronously, so the value is stored before finish runs.
        edit_Prefs_CA_1510 = mPrefs_CA_1510.edit();
        if (UnitSwitch.isChecked())
            edit_Prefs_CA_1510.putInt(TEMPRERATURE_UNIT, 1);

        else
            edit_Prefs_CA_1510.putInt(TEMPRERATURE_UNIT, 0);
        edit_Prefs_CA_1510.commit();

        setModified(false);
    }

    private void returnToPreviousScreen() {
        // The intent is empty. Callers learn only that a unit was saved and must read the
        // preference themselves.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void Gen_GoHome() {
        // Example: with a pending change, tapping No clears the flag and calls this method again.
        // CreateConfirmationDialog then returns null, so the else branch runs super.Gen_GoHome
        // without saving.
        if (CreateConfirmationDialog() != null) {
            mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setModified(false);
                    mDialogFragment.dismiss();
                    Gen_GoHome();
                }
            });

            mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogFragment.dismiss();
                    saveSelectedUnit();
                    returnToPreviousScreen();
                }
            });
            mDialogFragment.show(getSupportFragmentManager(), TAG);
        } else
            super.Gen_GoHome();
    }

    private CustomDialogFragment CreateConfirmationDialog() {
        // While the connection-lost dialog is displayed, no second dialog is stacked on top of it.
        if (ConnectionLostDisplayed)
            return null;

        // Resetting to null keeps an old dialog from being returned when nothing is modified.
        mDialogFragment = null;
        if (modified)
            mDialogFragment = Gen_ShowMessageDialog(R.string.confirmation_unit_title, R.string.confirmation_unit_msg, R.drawable.warning_blanc, true);
        return mDialogFragment;
    }

    @Override
    public CustomDialogFragment getmDialogFragment() {
        return mDialogFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initLayouts resets modified to false, so the value is kept here and restored after the
        // rebuild.
        boolean saveModifiedValue = modified;

        // The switch position is read before the views are rebuilt, so initLayouts puts it back
        // through setChecked.
        isFAHRENHEIT = UnitSwitch.isChecked();
        Gen_OnCreate();
        initLayouts();
        setModified(saveModifiedValue);
    }
}

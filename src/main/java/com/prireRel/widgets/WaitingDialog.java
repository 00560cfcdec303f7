/*
 * Shows a non-cancelable loading dialog, inflated from R.layout.layout_loading inside a retained
 * DialogFragment, and hides it on request or when a timer fires. displayWidget adds whatever
 * fragment newInstance last built, so newInstance has to run first. The isBusy flag, shared by
 * every method and both posted runnables, records whether the dialog is up; hideWidget clears it
 * and cancels both runnables. displayWidgetForFixedTime either schedules an automatic hide
 * followed by a timeout callback or, given -1, only makes the dialog cancelable after
 * DEFAULT_TIME_OUT.
 */
package com.prireRel.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prireRel.R;

public class WaitingDialog {

    public DialogFragment mWaitingDialog;
    boolean isBusy = false;
    private Handler mHandler = new Handler();
    /**
     * Auto-hide timer body: it acts only while still busy, so it does nothing if the dialog was
     * already hidden, and it calls the listener only after hiding.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isBusy) {
                hideWidget();
                if (mListener != null) mListener.onTimeout();
            }
        }
    };
    private onTimeOutListener mListener;
    private Handler mHandlerDismiss = new Handler();
    /**
     * Posted for the -1 case; after DEFAULT_TIME_OUT it lets the user dismiss the dialog, but it
     * neither hides it nor changes isBusy.
     */
    private Runnable mRunnableDismiss = new Runnable() {
        @Override
        public void run() {
            mWaitingDialog.getDialog().setCancelable(true);
        }
    };
    private static final int DEFAULT_TIME_OUT = 10000; // in ms

    public synchronized DialogFragment newInstance() {

        // Replacing a dialog still on screen clears isBusy first, so the next displayWidget adds
        // the new fragment instead of skipping it.
        if (null != mWaitingDialog && mWaitingDialog.isVisible()) {
            isBusy = false;
            mWaitingDialog.dismissAllowingStateLoss();
            // Its pending timers go too, or they would hide the next dialog early.
            mHandler.removeCallbacks(mRunnable);
            mHandlerDismiss.removeCallbacks(mRunnableDismiss);
        }
        mWaitingDialog = new DialogFragment() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Retained so the same fragment object, still referenced by mWaitingDialog,
                // survives configuration changes.
                setRetainInstance(true);
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                CustomDialogClass dialog = new CustomDialogClass(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View content = inflater.inflate(R.layout.layout_loading, null);
                dialog.setView(content);
                dialog.hideTitle();
                // Back presses and outside taps can't close it; only hideWidget, a replacement by
                // newInstance, or mRunnableDismiss change that.
                setCancelable(false);
                return dialog;
            }

            @Override
            public void onDestroyView() {
                // Clearing the dismiss listener keeps the retained fragment from being dismissed
                // when its dialog is torn down with the view during a configuration change.
                if (getDialog() != null && getRetainInstance())
                    getDialog().setOnDismissListener(null);
                super.onDestroyView();
            }
        };
        return mWaitingDialog;
    }

    public DialogFragment getmWaitingDialog() {
        return mWaitingDialog;
    }

    public synchronized void displayWidget(FragmentManager fm) {
        // Dismisses any dialog this helper shows and drops its timers; afterwards isBusy is false,
        // so the add below always runs.
        hideWidget();
        if (!isBusy) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mWaitingDialog, null);
            ft.commit();
            isBusy = true;
        }
    }

    public synchronized void displayWidgetForFixedTime(FragmentManager fm, int timeToDisplayInMillis, onTimeOutListener listener) {
        displayWidget(fm);
        mListener = listener;
        // For example, 3000 hides the dialog after 3 s and then fires onTimeout, while -1 never
        // hides it and only makes it cancelable after 10000 ms.
        if (timeToDisplayInMillis != -1)
            mHandler.postDelayed(mRunnable, timeToDisplayInMillis);
        else
            mHandlerDismiss.postDelayed(mRunnableDismiss, DEFAULT_TIME_OUT);
    }

    public synchronized void hideWidget() {
        if (isBusy) {
            isBusy = false;
            try {
                // Allows dismissal after the activity has saved its state; failures are only
                // logged, so the timers below are still cleared.
                mWaitingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.removeCallbacks(mRunnable);
            mHandlerDismiss.removeCallbacks(mRunnableDismiss);
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public onTimeOutListener getmListener() {
        return mListener;
    }

    public void setmListener(onTimeOutListener mListener) {
        this.mListener = mListener;
    }

    public interface onTimeOutListener {
        void onTimeout();
    }

}

/*
 * Abstract base for list screens backed by a GroupedAdapter, with a delete mode built around a
 * footer holding cancel, select-all and delete buttons. A short or long press on the delete
 * control shows a first-use reminder while DELETE_REMINDER_KEY is true, which is also its default.
 * Otherwise a short press enters delete mode and a long press goes straight to the delete dialog.
 * Subclasses supply the reminder, the delete dialog and the actual deletion. The adapter reports
 * selection changes back through selectionChanged, which updates the select-all label and hides
 * the waiting indicator.
 */
package com.prireRel;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prireRel.widgets.GroupedAdapter;
import com.prireRel.widgets.SelectionChangeListener;

import communication.Device;
import communication.InstanceCommunicationCallBack;

public abstract class CustomListActivity extends GeneralActivity implements SelectionChangeListener {

    /**
     * These are compared with the status the adapter passes to selectionChanged.
     */
    public static final byte SELECT_ALL = 6;
    public static final byte UNSELECT_ALL = 7;
    public byte lastSelectionMode;
    public int lastIndex = 1;
    protected int ItemsCount = 0;
    protected PullToRefreshListView mPullRefreshListView;
    LinearLayout footer;
    protected GroupedAdapter gAdapter;
    /**
     * Static, so it is shared across instances. onDestroy resets it to -1.
     */
    public static int lastPosition;

    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {
        @Override
        public void notificationConnectionLost(Device mDevice) {
            generic_connectionLostStayHere(mDevice);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        lastPosition = -1;
        Gen_HideWaiting();
        ItemsCount = 0;
        lastPosition = -1;
        // The adapter is null if a subclass never created it, so it is only cleared when present.
        if (gAdapter != null)
            gAdapter.clearContent();
        super.onDestroy();
    }

    protected void setFooterView(View.OnClickListener cancelListener) {

        footer = (LinearLayout) findViewById(R.id.layoutFooter);

        findViewById(R.id.btnCancel).setOnClickListener(cancelListener);

        findViewById(R.id.btnSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectionChanged hides this indicator once the adapter reports the new selection
                // state.
                Gen_ShowWaiting(R.string.waiting_msg, -1, 5000);
                gAdapter.selectUnselectAll();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(mDeleteSelected);
    }

    protected void DisplayFooterView(boolean enable) {

        if (enable) {
            // With an empty adapter, the footer stays hidden and btn_BFifth is left as it is.
            if (gAdapter.isEmpty())
                return;

            footer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's layout space while the footer is
            // shown.
            findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);

        }
    }

    /**
     * STATUS_DELETE enters selection mode and shows the footer. Any other mode hides it. The label
     * always resets to select_all.
     */
    protected void changeStatus(byte mode) {
        gAdapter.changeCurrentStatus(mode);
        ((TextView) findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
        DisplayFooterView(mode == GroupedAdapter.STATUS_DELETE);
    }

    abstract void deleteData(boolean isDeleteByLong);

    abstract void showDeleteDialog(boolean isDeleteByLong);

    @Override
    public void selectionChanged(byte status) {
        // The list is refreshed only when the status actually changes, so repeated reports of the
        // same status cause no redraw.
        if (lastSelectionMode != status) {
            lastSelectionMode = status;
            gAdapter.notifyDataSetChanged();
        }
        Gen_HideWaiting();

        // A SELECT_ALL status shows the select_all label. Any other status shows unselect_all.
        if (status == SELECT_ALL)
            ((TextView) findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
        else
            ((TextView) findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    abstract void showFirstClickDialog(boolean isDeleteByLong);

    View.OnClickListener mDeleteSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, the delete button does nothing.
            if (gAdapter.mSelectionList.isEmpty())
                return;
            showDeleteDialog(false);
        }
    };

    @Override
    public void onCommunicationServiceConnected() {
        if (!Gen_IsFirstTime())
            Gen_VerifyIfDevicesConnected();
    }

    View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reminder is shown until the preference is set to false. After that, a short
            // press enters delete mode, but only if the list has items.
            if (mPrefs_CA_1510.getBoolean(GeneralActivity.DELETE_REMINDER_KEY, true))
                showFirstClickDialog(false);
            else
                if (!gAdapter.isEmpty())
                    changeStatus(GroupedAdapter.STATUS_DELETE);
        }
    };

    View.OnLongClickListener mDeleteLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press returns false, leaving the event unconsumed, only when the reminder is
            // off and the list is empty. In every other case it is consumed.
            if (mPrefs_CA_1510.getBoolean(GeneralActivity.DELETE_REMINDER_KEY, true))
                showFirstClickDialog(true);
            else {
                if (gAdapter.isEmpty())
                    return false;
                showDeleteDialog(true);
            }
            return true;
        }
    };

}

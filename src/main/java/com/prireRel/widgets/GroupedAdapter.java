/*
 * Feeds an Android list with a mixed sequence of header rows and data rows (screenshots, measures,
 * periods or campaigns), choosing each row's layout from the mode byte given at construction and
 * from the current status. Content enters through setContent or addContent, and both recompute
 * count, the number of non-header rows; in snapshot mode they also insert a header before each new
 * calendar day. Checkbox rows share one listener that adds or removes the tagged object in
 * mSelectionList and reports the result to the SelectionChangeListener, which also hears about the
 * campaign cap. Changing status clears the selection and redraws every row.
 */
package com.prireRel.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireRel.CustomListActivity;
import com.prireRel.DataFormatting;
import com.prireRel.GeneralActivity;
import com.prireRel.R;
import com.prireRel.SensorsCampaignsListActivity;
import com.prireRel.database.TablePeriod;
import com.prireRel.database.TableScreenshot;
import com.prireRel.database.TempCampaign;

import communication.Measure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupedAdapter extends BaseAdapter {

	/**
	 * In snapshot mode STATUS_NORMAL picks the plain row layout and any other value picks the
	 * delete layout, while checkboxes for screenshots and periods are wired only under
	 * STATUS_DELETE.
	 */
	public static final byte STATUS_DEFAULT = 0;
	public static final byte STATUS_DELETE = 1;
	public static final byte STATUS_NORMAL = 2;

	/**
	 * Mode selectors passed as extra; they decide which model class each data row is cast to in
	 * getView and whether date headers are inserted.
	 */
	public static final byte EXTRA_SNAPSHOTS = 1;
	public static final byte EXTRA_CAMPAIGNS_LIST = 2;
	public static final byte EXTRA_CAMPAIGN_DETAILS = 3;
	public static final byte EXTRA_PERIOD = 4;
	public static final byte EXTRA_CAMPAIGNS_MANAGEMENT = 5;

	public static final byte DEFAULT_EXTRA_VALUE = 0;

	/**
	 * Notification kinds that sendNotificationToListener routes to the two listener callbacks.
	 */
	public static final byte NOTIF_SELECTION_CHANGED = 1;
	public static final byte NOTIF_MAX_SELECTION = 2;

	DisplayImageOptions options;

	/**
	 * Row marker stored in mData alongside the data objects; getItemViewType and isEnabled
	 * recognise it by type, and because equality is by name, removing or looking up a header
	 * matches any header with the same text.
	 */
	class Header {
		String name;

		public boolean equals(Object o) {
			if (o instanceof Header) {

				// A header whose name is null throws NullPointerException here when compared with
				// another header.
				return name.equals(((Header) o).name);
			}
			return super.equals(o);
		}
	}

	@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy");
	private String campaign_key;
	public ImageLoader imageLoader;

	/**
	 * Shared by every checkbox row; the row's model object is carried as the view tag, so the
	 * listener knows what to select without needing a position.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object obj = buttonView.getTag();
			// An untagged checkbox is forced back to unchecked, and since no branch below matches
			// null, nothing is selected.
			if (obj == null) {
				buttonView.setChecked(false);
			}
			
			if (obj instanceof TempCampaign) {
				// The cap applies only in EXTRA_CAMPAIGNS_LIST mode: with MAX_CAMPAIGNS_NUMBER
				// already selected, a new tick is undone and maxSelection is reported instead of
				// adding; unticking is always allowed.
				if (isChecked && mSelectionList.size() == SensorsCampaignsListActivity.MAX_CAMPAIGNS_NUMBER && mCurrentType == EXTRA_CAMPAIGNS_LIST) {
					buttonView.setChecked(false);

					sendNotificationToListener(NOTIF_MAX_SELECTION, DEFAULT_EXTRA_VALUE);
				} else {

					selectUnselectObject(obj, isChecked);
				}

			} else if (obj instanceof TableScreenshot || obj instanceof TablePeriod) {

				selectUnselectObject(obj, isChecked);
			}

		}
	};
	private long totalRowCount;

	/**
	 * Removal goes through equals, so an object equal to a selected one also deselects it; after
	 * every change the listener learns whether the toggle should now offer unselect-all or
	 * select-all.
	 */
	private void selectUnselectObject(Object object, boolean isAdd) {
		if (isAdd) {

			mSelectionList.add(object);
		} else {
			mSelectionList.remove(object);
		}
		if (isAllDataSelected()) {
			// UNSELECT_ALL is sent when every counted row is selected, SELECT_ALL otherwise;
			// selectUnselectAll() uses the same two values.
			sendNotificationToListener(NOTIF_SELECTION_CHANGED, CustomListActivity.UNSELECT_ALL);
		} else {
			sendNotificationToListener(NOTIF_SELECTION_CHANGED, CustomListActivity.SELECT_ALL);
		}
	}

	/**
	 * Does nothing without a listener; any other notification type is ignored.
	 */
	private void sendNotificationToListener(byte notificationType, byte optionalFlag) {
		if (mListener == null) {
			return;
		}
		switch (notificationType) {
		case NOTIF_SELECTION_CHANGED:
			mListener.selectionChanged(optionalFlag);
			break;

		case NOTIF_MAX_SELECTION:
			mListener.maxSelection();
			break;

		}
	}

	public static final String SEPARATOR = "\u2022";

	/**
	 * Must equal the number of distinct values getItemViewType can return (TYPE_ITEM and
	 * TYPE_SEPARATOR), because the list requires every view type to be below this count.
	 */
	private static final int TYPE_MAX_COUNT = 2;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;

	public static final String TYPE_EXTRA = "TYPE";

	/**
	 * Shown as the end date of every campaign row.
	 */
	public static final String DEFAULT_STRING = "----";

	/**
	 * Display order of all rows, with Header objects interleaved among model objects; getView and
	 * getItem index positions straight into it.
	 */
	private List mData = new ArrayList();

	/**
	 * Every Header inserted into mData; its size is subtracted from mData.size() to get count.
	 */
	private List<Header> mSeparatorsList = new ArrayList<Header>();

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Number of non-header rows as of the last initialize or clearContent; selection completeness
	 * is judged against it.
	 */
	private int count = 0;
	/**
	 * Day of the most recent date header; setContent and clearContent reset it to null so grouping
	 * starts over.
	 */
	private Date lastDate;

	/**
	 * Model objects currently ticked; changeCurrentStatus, UnselectAll and the clearing branch of
	 * selectUnselectAll empty it, while clearContent leaves it as it is.
	 */
	public List mSelectionList = new ArrayList();

	private byte mCurrentType;
	public byte mCurrentStatus;
	boolean statusChanged = false;
	SelectionChangeListener mListener;

	/**
	 * The image loader is fetched and configured here, before any row can be drawn.
	 */
	public GroupedAdapter(Context context, byte extra, byte status, SelectionChangeListener listener) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCurrentType = extra;
		mCurrentStatus = status;
		mContext = context;
		this.mListener = listener;
		initImageLoader();

	}

	/**
	 * The selection is cleared even when the status is unchanged; statusChanged is set only on a
	 * real change and is reset by setContent, addContent and clearContent.
	 */
	public void changeCurrentStatus(byte newStatus) {
		if (mCurrentStatus != newStatus) {

			statusChanged = true;
		}
		mCurrentStatus = newStatus;
		mSelectionList.clear();
		notifyDataSetChanged();

	}

	/**
	 * Uses the shared ImageLoader instance and empties its disc cache on each adapter
	 * construction; the options show the block icon while loading and for an empty URI, decode to
	 * RGB_565, reset the image view first and keep loaded bitmaps in memory.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		imageLoader.clearDiscCache();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_menu_block)
				.showImageForEmptyUri(R.drawable.ic_menu_block).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading().cacheInMemory().build();
	}

	/**
	 * Runs under the adapter's lock, as does addContent, which calls it; every mode computes count
	 * the same way, and only snapshot mode adds the date-grouping pass.
	 */
	private synchronized void initialize() {
		switch (mCurrentType) {

		case EXTRA_SNAPSHOTS:
			// count is taken before the date headers are inserted, and without the headers already
			// there, so in this mode it counts only data rows, e.g. 5 screenshots over 2 days give
			// count 5 and 7 list rows.
			count = mData.size() - mSeparatorsList.size();

			setDataWithDateSelection();

			break;

		case EXTRA_CAMPAIGN_DETAILS:
		case EXTRA_CAMPAIGNS_LIST:
		case EXTRA_PERIOD:
		case EXTRA_CAMPAIGNS_MANAGEMENT:

			count = mData.size() - mSeparatorsList.size();
			break;

		case DEFAULT_EXTRA_VALUE:

		default:

			count = mData.size() - mSeparatorsList.size();
			break;

		}
		Log.e("GroupedAdapter", "initialize " + count);

		notifyDataSetChanged();

	}

	/**
	 * Inserts a separator into the list at the given position.
	 * 
	 * @param item
	 *            the separator
	 */
	private void addSeparatorItem(final Header item, int position) {
		// Passing mData.size() appends the header; a smaller position shifts later rows down by
		// one.
		mData.add(position, item);
		mSeparatorsList.add(item);
	}

	/**
	 * With count 5, five selected objects give true; more than count also counts as all selected.
	 */
	public boolean isAllDataSelected() {

		// count is compared rather than selectable rows; header rows are not counted.
		return (mSelectionList.size() >= count);
	}

	/**
	 * Acts as a toggle: when exactly count objects are selected it clears the selection, otherwise
	 * it adds every screenshot, period or campaign in mData not yet selected, never headers or
	 * Measure rows. The listener then gets UNSELECT_ALL if everything is now selected, else
	 * SELECT_ALL. There is no notifyDataSetChanged here, so visible checkboxes change only when
	 * the caller refreshes the list.
	 */
	public void selectUnselectAll() {
		byte flag = CustomListActivity.SELECT_ALL;

		if (mSelectionList.size() == count) {
			mSelectionList.clear();
		} else {
			for (Object obj : mData) {
				if (!mSelectionList.contains(obj)) {

					if (obj instanceof TableScreenshot || obj instanceof TablePeriod || obj instanceof TempCampaign) {
						mSelectionList.add(obj);
					}

				}
			}

			if (isAllDataSelected()) {
				flag = CustomListActivity.UNSELECT_ALL;
			}
		}

		mListener.selectionChanged(flag);

	}

	/**
	 * Clears and redraws; unlike selectUnselectAll, it does not notify the listener.
	 */
	public void UnselectAll() {

		mSelectionList.clear();
		notifyDataSetChanged();

	}

	/**
	 * Replaces every row and drops the old headers before initialize, so snapshot mode regroups
	 * the new list from scratch.
	 */
	public void setContent(List list) {
		mData.clear();
		// A null list, such as a campaign file without measures, leaves the content empty.
		if (list != null)
			mData.addAll(list);

		mSeparatorsList.clear();

		lastDate = null;
		statusChanged = false;
		initialize();
		notifyDataSetChanged();
	}

	/**
	 * Appends a header with the given text followed by the list. Outside snapshot mode, on an
	 * empty adapter, addContent("A", [x, y]) then addContent("B", [z]) gives rows A, x, y, B, z
	 * and count 3. The list must not be null, since addAll(null) throws NullPointerException.
	 */
	public synchronized void addContent(String header, List list) {
		Header h = new Header();
		h.name = header;
		addSeparatorItem(h, mData.size());

		mData.addAll(list);

		statusChanged = false;
		initialize();
		notifyDataSetChanged();
	}

	/**
	 * Empties rows and headers and sets count to 0 directly, without calling initialize.
	 */
	public void clearContent() {
		mData.clear();
		mSeparatorsList.clear();

		lastDate = null;
		count = 0;
		statusChanged = false;
		notifyDataSetChanged();
	}

	/**
	 * Items are matched by equals, and count is recomputed afterwards.
	 */
	public void removeItems(List list) {
		if (mData == null)
			return;
		mData.removeAll(list);
		initialize();
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		if (mData == null)
			return;
		mData.remove(item);
		initialize();
		notifyDataSetChanged();
	}

	/**
	 * Inserts a Header before the first item and before each item whose day differs from lastDate,
	 * comparing day of month, month and year. Inserting at i pushes the item to i + 1, where the
	 * next pass sees it again with a matching day, so it gets no second header. For example, items
	 * on day 1, day 1 and day 2 become H1, a, b, H2, c. Any exception stops the walk and sets
	 * totalRowCount to 0.
	 */
	public void setDataWithDateSelection() {
		if (mData == null) {
			return;
		}
		try {

			for (int i = 0; i < mData.size(); i++) {

				Date date = null;
				if (mData.get(i) instanceof TableScreenshot) {
					date = ((TableScreenshot) mData.get(i)).date;
				}
				if (lastDate == null) {

					Header header = new Header();
					header.name = GeneralActivity.Gen_GetDateFormatFromDate(mContext, date);
					addSeparatorItem(header, i);

					lastDate = date;

				} else if (lastDate.getDate() == date.getDate() && lastDate.getMonth() == date.getMonth() && lastDate.getYear() == date.getYear()) {

				} else {

					// a new calendar day starts a new section
					Header header = new Header();
					header.name = GeneralActivity.Gen_GetDateFormatFromDate(mContext, date);
					addSeparatorItem(header, i);

					lastDate = date;

				}

			}
		} catch (Exception e) {
			totalRowCount = 0;
		}

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return (mData.get(position) instanceof Header) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData == null) ? null : mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * In snapshot mode header rows are not clickable; every other mode enables all rows, headers
	 * included.
	 */
	public boolean isEnabled(int position) {

		if (mCurrentType != EXTRA_SNAPSHOTS)
			return true;
		return (mData.get(position) instanceof Header == false);
	}

	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row is freshly inflated, and convertView is never reused. An empty list yields a plain
	 * list-item layout, and while count is below totalRowCount the last position also yields that
	 * layout instead of its data. Data rows are cast to the class of the current mode, so mData
	 * may hold only that class plus headers.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (mData.isEmpty()) {
			return mInflater.inflate(R.layout.layout_list_item, null);

		}
		int type = getItemViewType(position);
		if (position == getCount() - 1 && ((count) < totalRowCount)) {
			return mInflater.inflate(R.layout.layout_list_item, null);
		}

		switch (type) {
		case TYPE_ITEM:
			switch (mCurrentType) {

			case EXTRA_SNAPSHOTS:

				// Any status other than STATUS_NORMAL, STATUS_DEFAULT included, picks the delete
				// layout.
				view = mInflater.inflate((mCurrentStatus == STATUS_NORMAL ? R.layout.layout_list_item : R.layout.layout_delete_item), null);
				getSnapshotView(view, (TableScreenshot) mData.get(position));

				break;
			case EXTRA_CAMPAIGN_DETAILS:
				view = mInflater.inflate(R.layout.layout_item_details, null);
				getMeasureView(view, (Measure) mData.get(position));
				break;
			case EXTRA_PERIOD:
				view = mInflater.inflate(R.layout.layout_check_row, null);
				getPeriodView(view, (TablePeriod) mData.get(position));
				break;

			case EXTRA_CAMPAIGNS_LIST:
			case EXTRA_CAMPAIGNS_MANAGEMENT:
				view = mInflater.inflate(R.layout.layout_check_row, null);
				getCampaignView(view, (TempCampaign) mData.get(position));
				break;

			}
			break;
		case TYPE_SEPARATOR:
			view = mInflater.inflate(R.layout.layout_header_list, null);
			getHeaderView(view, position);
			break;
		}
		return view;
	}

	private void getHeaderView(View view, int position) {
		if (mData.get(position) instanceof Header) {
			((TextView) view.findViewById(R.id.HeaderName)).setText(((Header) mData.get(position)).name + "");
		}

	}

	private void getSnapshotView(View view, TableScreenshot screenshot) {

		view.findViewById(R.id.imgSnapshot).setVisibility(View.VISIBLE);

		imageLoader.displayImage("file://" + screenshot.getImagepath(), ((ImageView) view.findViewById(R.id.imgSnapshot)), options);
		((TextView) view.findViewById(R.id.txtContent)).setText(screenshot.getBluetoothName());
		((TextView) view.findViewById(R.id.txtLocation)).setText(DateFormat.format("kk:mm", screenshot.date));
		// The tag and checked state are set before the listener is attached, so restoring a ticked
		// row on the fresh view does not fire a selection change.
		if (mCurrentStatus == STATUS_DELETE) {
			view.findViewById(R.id.checkDelete).setTag(screenshot);
			((CheckBox) view.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(screenshot));
			((CheckBox) view.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);
		}
	}

	/**
	 * Campaign rows always carry a working checkbox, whatever the status, and the end-time column
	 * always shows DEFAULT_STRING.
	 */
	private void getCampaignView(View view, TempCampaign campaign) {
		((TextView) view.findViewById(R.id.txtName)).setText(campaign.getmCampaignHeader().getCampaignName(mContext));

		String st = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, campaign.getmCampaignHeader().generateStartDate());
		((TextView) view.findViewById(R.id.txtStartDateTime)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(st, null));
		((TextView) view.findViewById(R.id.txtEndDateTime)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DEFAULT_STRING, null));

		view.findViewById(R.id.checkDelete).setTag(campaign);
		((CheckBox) view.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(campaign));
		((CheckBox) view.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);

	}

	private void getPeriodView(View view, TablePeriod period) {
		String periodName = mContext.getString(R.string.label_period) + " " + period.getmName();

		String st = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, period.getmStartDate());
		String et = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, period.getmEndDate());

		((TextView) view.findViewById(R.id.txtName)).setText(periodName);
		((TextView) view.findViewById(R.id.txtStartDateTime)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(st, null));
		((TextView) view.findViewById(R.id.txtEndDateTime)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(et, null));

		// Outside delete status the checkbox is hidden with GONE, so it takes no space either.
		if (mCurrentStatus == STATUS_DELETE) {
			view.findViewById(R.id.checkDelete).setTag(period);
			((CheckBox) view.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(period));
			((CheckBox) view.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);
		} else {
			view.findViewById(R.id.checkDelete).setVisibility(View.GONE);
		}

	}

	private void getMeasureView(View view, Measure measure) {

		String st = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, measure.getmDate());

		((TextView) view.findViewById(R.id.txtDateTime)).setText(st);
		((TextView) view.findViewById(R.id.value_co2)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(
				DataFormatting.getCO2_ValueFormatted(measure.getCO2_value()), null));

		// The unit preference defaults to 0, which getTempUnit labels as Celsius; the same key
		// drives both the conversion and the label.
		int tempUnit = mContext.getApplicationContext().getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE)
				.getInt(GeneralActivity.TEMPRERATURE_UNIT, 0);

		float convertedT = measure.convertTemprerature(tempUnit);
		((TextView) view.findViewById(R.id.value_t)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(
				DataFormatting.getT_ValueFormatted(convertedT, getTempUnit(tempUnit)), null));
		((TextView) view.findViewById(R.id.value_hr)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(
				DataFormatting.getRH_ValueFormatted(measure.getRH_value()), null));
	}

	/**
	 * 0 gives Celsius and any other key gives Fahrenheit.
	 */
	public static String getTempUnit(int key) {

		if (key == 0)
			return "°C";
		else
			return "°F";
	}

	/**
	 * Removes by position without calling initialize, so count keeps its old value until the next
	 * content change.
	 */
	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();

	}

	/**
	 * Stored for callers; nothing in this adapter reads it.
	 */
	public String getCampaign_key() {
		return campaign_key;
	}

	public void setCampaign_key(String campaign_key) {
		this.campaign_key = campaign_key;
	}

}

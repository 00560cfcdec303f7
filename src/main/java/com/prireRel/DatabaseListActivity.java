/*
 * Shows the stored screenshots one page at a time in a pull-to-refresh list, and lets the user
 * open, delete or report on them. Loading runs in CollectFromDataBase, which fills the static
 * Content list and the total count off the main thread and then hands them to the grouped adapter.
 * Pulling from the start or end shifts lastIndex by one page and starts a new load. Deletions run
 * in DeleteFromDatabase, which removes rows, adjusts lastIndex and reloads through the same steps.
 * lastIndex, ItemsCount and lastPosition are shared across these paths and decide which page
 * indicators and bottom bar state are shown.
 */
package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;
import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.GroupedAdapter;

import java.util.ArrayList;
import java.util.List;

public class DatabaseListActivity extends CustomListActivity {

   public static final String     MODE_INT_EXTRA        = "Modeint"; 
   public static final String     CPLI_EXTRA            = "Couplage";
   public static final String     TYPE_EXTRA            = "TYPE";
   public static final String     MINMAXPEAK_EXTRA      = "MINMAXPEAK";
   public static final String     VALUES                = "VALUES";
   public static final String     CAMPAIGN              = "CAMPAIGN";
   public static final String     SCREENSHOT_NAMES      = "Screenshotsnames";
   /**
    * Sent as the CampaignsReportType extra, alongside the SCREENSHOT_NAMES list, when the report
    * screen is opened.
    */
   public static final int        SCREENSHOT_REPORT     = 7;
   
   Context       mContext  = this;
   
   /**
    * Holds the current page of TableScreenshot rows. The background tasks fill it and
    * onPostExecute passes it to the adapter; being static, it is shared by every instance of this
    * activity.
    */
   public static List        Content;
   /**
    * Most recent load task; onDestroy cancels it so its onPostExecute does not run against a
    * destroyed activity. Delete tasks are not kept here.
    */
   CollectFromDataBase       task;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      Gen_SetMainLayout(R.layout.activity_list);
      Gen_SetBottombar((byte)2);
      Content = new ArrayList();
      // -1 marks that no row has been clicked or scrolled yet.
      lastPosition = -1;      
      
      // The adapter must exist before setThePullToRefreshList runs, because that method attaches
      // gAdapter to the list view.
      gAdapter = new GroupedAdapter(mContext, GroupedAdapter.EXTRA_SNAPSHOTS, GroupedAdapter.STATUS_NORMAL, this);
      
      setThePullToRefreshList();
      setActionbar();
      
      setFooterView(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            changeStatus(GroupedAdapter.STATUS_NORMAL);   
         }
      });
      
      // Loads the page for the current lastIndex in the background; later page moves replace this
      // task.
      task = new CollectFromDataBase ();
      task.execute();
   }
   
   @Override
   protected void onDestroy () {
      if(task != null) {
         // cancel(true) also interrupts the background thread, and a cancelled AsyncTask skips
         // onPostExecute.
         task.cancel(true);
      }  
      super.onDestroy();   
   }
   
   private void setBottombar() {
      Gen_SetBottombarTitle(getString(R.string.Snapshots_Total_Number) + " " + ItemsCount);
      Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, mDeleteListener);
      findViewById(R.id.btn_BFifth).setOnLongClickListener(mDeleteLongListener);
         
      // When every screenshot fits on one page there is nothing to page through, so the pull area
      // is hidden; e.g. with a page size of 20, a count of 20 hides it and 21 shows it.
      if(ItemsCount <= BDDManager.PAGINATION_TAILLE) {
         findViewById(R.id.layoutPullToRefresh).setVisibility(View.GONE);
      }
      else {
         findViewById(R.id.layoutPullToRefresh).setVisibility(View.VISIBLE);
      }
   }
   
   private void setActionbar() {   
      Gen_SetActionbarFirstIcon();
      Gen_SetActionbarFourthIcon(R.drawable.report_blanc, mReportButton);   
      Gen_SetActionbarTitle(getString(R.string.snapshots), null);
   }
   
   public View.OnClickListener mReportButton = new View.OnClickListener() {
      ArrayList<String> screenshotNames;
      @Override
      public void onClick(View v) {
         // Nothing happens on an empty list. The names collected are the image paths of every
         // stored screenshot, not only the shown page.
         if(gAdapter.getCount() != 0) {
            screenshotNames = new ArrayList<String>();
            List <TableScreenshot> screenshots = BDDManager.BDDManager_GetAllScreenshots();
            for(int i=0; i<screenshots.size(); i++) {
               screenshotNames.add(screenshots.get(i).getImagepath());
            }
            // The explanatory dialog appears while the reminder preference is true, which is also
            // the default when it is unset. Either branch opens ReportsActivity with request code
            // 1, which onActivityResult handles in its default case.
            if(GeneralActivity.mPrefs_CA_1510.getBoolean(GeneralActivity.REPORT_REMINDER_KEY, true)) {
               customDialog = new CustomDialogClass(mContext);
               customDialog.setMessage(getString(R.string.report_click));
               customDialog.setCancelable(true);
               customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
               customDialog.setIcon(R.drawable.info_blanc);
               customDialog.setReminder(GeneralActivity.REPORT_REMINDER_KEY);
               customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     customDialog.dismiss();
                     Intent intent = new Intent(mContext, ReportsActivity.class);
                     // screenshotNames is a field of the listener that is reassigned on each
                     // click, so OK sends the list built by the click that opened the dialog.
                     intent.putStringArrayListExtra(SCREENSHOT_NAMES, screenshotNames);
                     intent.putExtra("CampaignsReportType", SCREENSHOT_REPORT);
                     startActivityForResult(intent, 1);
                  }
               });
               customDialog.show();
            }
            else {
               Intent intent = new Intent(mContext, ReportsActivity.class);
               intent.putStringArrayListExtra(SCREENSHOT_NAMES, screenshotNames);
               intent.putExtra("CampaignsReportType", SCREENSHOT_REPORT);
               startActivityForResult(intent, 1);
            }
         }
      }
   };
   
   private void setListContent() {
      // Replaces rather than appends: the list holds only the page fetched for lastIndex, and a
      // null result leaves it empty.
      Content.clear();        
      List<TableScreenshot> mScreenshot = BDDManager.BDDManager_GetScreenshots(lastIndex);
      if(mScreenshot != null) {
         Content.addAll(mScreenshot);
      }
      // The select-all mode is reset after every load.
      lastSelectionMode = SELECT_ALL;
   }
   
   @Override
   public void showDeleteDialog(final boolean all) {
      customDialog = new CustomDialogClass(mContext);
      String message = "";
      if(all) {
         message = getString(R.string.delete_all_screenshots_msg);
      }
      else {
         message = getString(R.string.delete_selected_screenshots_msg);
      }   
      customDialog.setTitle(R.string.delete_title);
      customDialog.setMessage(message);
      customDialog.setCancelable(true);      
      customDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            customDialog.dismiss();
         }
      });
      customDialog.setButtonYes(getString(R.string.btn_ok), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            deleteData(all);
            customDialog.dismiss();
         }
      });
      customDialog.show();
   }
   
   @Override
   public void deleteData(final boolean all) {
      // Deletion and the reload that follows both run off the main thread.
      new DeleteFromDatabase(all).execute();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case 0:
            // Request 0 comes from the details screen; on RESULT_OK the row removed is the
            // one clicked, recorded in lastPosition. Once the count reaches 0 the adapter is
            // cleared as well.
            if (resultCode == RESULT_OK) {
               gAdapter.remove(lastPosition);
               // The row is removed locally without a reload, so the total is decremented by hand
               // to keep the bottom bar title in step.
               ItemsCount--;
               setBottombar();
               if(ItemsCount == 0) {
                  gAdapter.clearContent();
               }
            }
            break;
         // Any other request, such as the report screen's code 1, only scrolls back to the last
         // remembered row.
         default:
            list.setSelection(lastPosition);
         break;
      }   
   }
   
   private void getDataFromDatabase() {
      setListContent();
      // Total across all pages, used for the bottom bar title and for the paging limits.
      ItemsCount = BDDManager.BDDManager_GetScreenshotsCount();      
   }   
   
   private void deleteDataFromDatabase(final boolean all) {
      if(all) {
         BDDManager.BDDManager_RemoveAllScreenshots();
         // With nothing left, paging returns to the first page.
         lastIndex = 1;
      }
      else {               
         // Only TableScreenshot entries in the selection are removed, each one by its image path.
         for(Object item : gAdapter.mSelectionList) {
            if(item instanceof TableScreenshot) {
               BDDManager.BDDManager_RemoveScreenshotWithID(((TableScreenshot)item).getImagepath());
            }
         }
         
         // If every row on a later page was deleted, that page would be empty, so lastIndex steps
         // back one page; e.g. with a page size of 20, lastIndex 41 becomes 21. The counts are
         // read before the adapter is refreshed.
         if((gAdapter.mSelectionList.size() == gAdapter.getCount()) && (lastIndex > 1)) {
            lastIndex = lastIndex - BDDManager.PAGINATION_TAILLE;
         }
      }   
   }   
   
   public class DeleteFromDatabase extends  AsyncTask<Void, Void, Void>{
      boolean all = false;
      public DeleteFromDatabase(final boolean all) {
         this.all = all;
      }
      @Override
      protected Void doInBackground(Void... p) {               
         deleteDataFromDatabase(all);
         // Reloads the page and the count after the deletion so that onPostExecute shows the new
         // state.
         getDataFromDatabase();
         return null;
      }
      @Override
      protected void onPostExecute(Void result) {
         // Unlike a load, this leaves the pull-to-refresh state as it is; it switches the adapter
         // back to normal mode.
         gAdapter.setContent(Content);
         changeStatus(GroupedAdapter.STATUS_NORMAL);
         setBottombar();
         setIndicatorLayoutVisibleView();
         Gen_HideWaiting();
      }
      @Override
      protected void onPreExecute() {
         Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
      }
   }
   
   private void setIndicatorLayoutVisibleView() {
      // Half the total, compared with the page size, decides whether the center indicator is
      // removed (GONE) or only hidden (INVISIBLE); e.g. 50 items with a page size of 20 give 25 >
      // 20, so it is INVISIBLE.
      float halfItems = ItemsCount/2.0f;
      if(lastIndex == 1) {   
         findViewById(R.id.layoutPrev).setVisibility(View.VISIBLE);
         if(halfItems <= BDDManager.PAGINATION_TAILLE) {
            findViewById(R.id.layoutCenter).setVisibility(View.GONE);
         }
         else {
            findViewById(R.id.layoutCenter).setVisibility(View.INVISIBLE); 
         }
         findViewById(R.id.layoutNext).setVisibility(View.INVISIBLE);
      }
      else if((lastIndex > 1) && (lastIndex <= (ItemsCount-BDDManager.PAGINATION_TAILLE))) {               
         findViewById(R.id.layoutPrev).setVisibility(View.INVISIBLE);
         findViewById(R.id.layoutCenter).setVisibility(View.VISIBLE);
         findViewById(R.id.layoutNext).setVisibility(View.INVISIBLE); 
      }
      else {
         findViewById(R.id.layoutPrev).setVisibility(View.INVISIBLE);
         if(halfItems <= BDDManager.PAGINATION_TAILLE) {
            findViewById(R.id.layoutCenter).setVisibility(View.GONE);
         }
         else {
            findViewById(R.id.layoutCenter).setVisibility(View.INVISIBLE); 
         }
         findViewById(R.id.layoutNext).setVisibility(View.VISIBLE);
      }
   }
   
   public class CollectFromDataBase extends  AsyncTask<Void, Void, Void>{
      @Override
      protected Void doInBackground(Void... p) {               
         // The database reads run off the main thread; views change only in onPostExecute.
         getDataFromDatabase();
         return null;
      }
      @Override
      protected void onPostExecute(Void result) {
         gAdapter.setContent(Content);
         changeStatus(GroupedAdapter.STATUS_NORMAL);
         setBottombar();
         // Ends the pull animation started by the gesture and re-enables pulling in both
         // directions, which onPreExecute disabled.
         mPullRefreshListView.onRefreshComplete();
         mPullRefreshListView.setPullToRefreshEnabled(true);
         mPullRefreshListView.setScrollEmptyView(false);
         mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
         Gen_HideWaiting();
         setIndicatorLayoutVisibleView();
         
      }
      @Override
      protected void onPreExecute() {
         mPullRefreshListView.setPullToRefreshEnabled(false);
         // The old page is cleared before the new one is read. Pulling stays disabled so that a
         // second load cannot start while this one runs.
         gAdapter.clearContent();
         Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
      }
   }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The adapter status is saved before the views are rebuilt and is used below to show the
      // footer again in delete mode. gAdapter is reused rather than recreated, and no load is
      // started.
      byte status = gAdapter.mCurrentStatus;
      Gen_OnCreate();
      Gen_SetMainLayout(R.layout.activity_list);
      Gen_SetBottombar((byte)2);
      setActionbar();
      setThePullToRefreshList();
      list.setSelection(lastPosition);
      
      setFooterView(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            changeStatus(GroupedAdapter.STATUS_NORMAL);
         }
      });
      
      setBottombar();
      DisplayFooterView(status == GroupedAdapter.STATUS_DELETE);
      // The select-all button label follows the adapter's current selection.
      if (!gAdapter.isAllDataSelected()) {
         ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
      }
      else {
         ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
      }
      setIndicatorLayoutVisibleView();
   }     
   
   private void setThePullToRefreshList() {
      // The shared layout also holds CampaingList, which this screen hides.
      findViewById(R.id.CampaingList).setVisibility(View.GONE);
      mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.RecordList);
      list = mPullRefreshListView.getRefreshableView();
      mPullRefreshListView.setScrollEmptyView(false);
      mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);      
      mPullRefreshListView.setRefreshingLabel(getString(R.string.loading));
      mPullRefreshListView.setReleaseLabel(getString(R.string.release_to_refresh));
      mPullRefreshListView.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_gris));  
      mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {   
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the first visible row so it can be restored after rotation or on return from
            // another screen.
            CustomListActivity.lastPosition = firstVisibleItem;
         }   
         @Override
         public void onScrollStateChanged(final AbsListView view, final int scrollState) { }
      });
      mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // When the pull would go past the first or last page, no load starts; instead the list
            // is redrawn and the pull is ended by a 10 ms post to the main thread rather than
            // inside this callback.
            if(!canPullToRefresh(refreshView)) {
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     gAdapter.notifyDataSetChanged();
                     mPullRefreshListView.onRefreshComplete();
                  }   }, 10);
            }
            else {
               // Pulling from the start shows the previous page and pulling from the end shows the
               // next; e.g. with a page size of 20, lastIndex 21 becomes 1 or 41.
               if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                  lastIndex = lastIndex - BDDManager.PAGINATION_TAILLE;
               }
               else {
                  lastIndex = lastIndex + BDDManager.PAGINATION_TAILLE;                  
               }       
               task = new CollectFromDataBase();
               task.execute();
            }
         }
      });
      
      registerForContextMenu(list);
      // This is the adapter created in onCreate, which is also reused on configuration change.
      list.setAdapter(gAdapter);
      list.setOnItemClickListener(mItemClickListener);
   }
   
   // No refresh past the first page when pulling down, nor past the last page when pulling up
   private boolean canPullToRefresh(PullToRefreshBase<ListView> refreshView) {
      if((lastIndex == 1) && (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)) {
         return false;
      }
      // e.g. with 50 items and a page size of 20, lastIndex 41 gives 61 > 50, so there is no next
      // page, while lastIndex 21 gives 41 and is allowed.
      if((lastIndex + BDDManager.PAGINATION_TAILLE > ItemsCount) && (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
         return false;
      }
      return true;
   }
      
   AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {   
      @Override
      public void onItemClick(AdapterView<?> l, final View v, int position, long id) {
         // Clicks do nothing here while the adapter is in delete mode.
         if (gAdapter.mCurrentStatus == GroupedAdapter.STATUS_DELETE) {
            return;
         }         
         else {
            // Position 0 is treated as the list header, so the adapter index is position - 1.
            lastPosition = position - 1;
         }
         
         Intent intent = null;
         String filename = ((TableScreenshot)gAdapter.getItem(position - 1)).getImagepath();         
         // Opening is blocked with a warning when the SD card is not mounted. When the database no
         // longer holds the screenshot, an invalid-element warning is shown instead. Only a found
         // screenshot gets an intent.
         if(!SDCardManager.isSDCardMounted(false)) {
            customDialog = new CustomDialogClass(mContext);
            customDialog.setTitle(mContext.getResources().getString(R.string.title_warning));
            customDialog.setIcon(R.drawable.warning_blanc);
            customDialog.setMessage(getString(R.string.card_sd_unmounted)); 
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  customDialog.dismiss();
               }
            });
            customDialog.show();
         }
         else if(BDDManager.BDDManager_GetScreenshotWithID(filename) != null) {
            intent = new Intent(mContext, SnapshotDetailsActivity.class);
            intent.putExtra("ID", filename);   
            intent.putExtra("Type", SnapshotDetailsActivity.TYPE_SCREENSHOT);
            intent.putExtra("Comment", ((TableScreenshot)gAdapter.getItem(position - 1)).getComment());
            intent.putExtra("Date", ((TableScreenshot)gAdapter.getItem(position - 1)).getDate());
            intent.putExtra("Title", getString(R.string.Snapshot));   
            intent.putExtra("Name", "Serial #" + ((TableScreenshot)gAdapter.getItem(position - 1)).getSerialNumber() + " - " + ((TableScreenshot)gAdapter.getItem(position - 1)).getBluetoothName());
         }
         else {
            customDialog = new CustomDialogClass(mContext);
            customDialog.setTitle(mContext.getResources().getString(R.string.title_warning));
            customDialog.setIcon(R.drawable.warning_blanc);
            customDialog.setMessage(getString(R.string.invalid_element_msg)); 
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  customDialog.dismiss();
               }
            });
            customDialog.show();
         }
         if(intent != null) {
            // Request code 0 lets onActivityResult remove this row when the details screen returns
            // RESULT_OK.
            startActivityForResult(intent, 0);
         }
      }
   };
     

   @Override
   public void maxSelection() {
      
   }
   
   @Override
   void showFirstClickDialog(final boolean longClick) {
      customDialog = new CustomDialogClass(mContext);
      customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
      customDialog.setIcon(R.drawable.info_blanc);
      customDialog.setCancelable(true);
      customDialog.setReminder(DELETE_REMINDER_KEY);
      customDialog.setMessage(getString(R.string.first_del_screenshots_click));
      customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            customDialog.dismiss();
            if (longClick) {
               if ((!gAdapter.isEmpty())) {
                  showDeleteDialog(true);
               }
            }
            else {
               if ((!gAdapter.isEmpty())) {
                  changeStatus(GroupedAdapter.STATUS_DELETE);
               }
            }
         }
      });
      customDialog.show();
   }
}

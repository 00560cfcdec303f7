/*
 * Builds report files from campaign or screenshot data handed over by the calling screen, writes
 * them into the Racine folder on external storage, and passes them to an email chooser. onCreate
 * reads the report type and its data from the intent, restores the saved address and sets up the
 * XLS/TXT picker. The send icon saves the address, checks that storage is mounted and has room,
 * and starts ReportGeneration. That task fills listFile with the names of the generated files, and
 * its onPostExecute passes that list to sendMail. The report type and the chosen file type live in
 * static fields, so they are shared by every instance of this activity in the process.
 */
package com.prireRel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.FontableEditText;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.write.WriteException;

public class ReportsActivity extends GeneralActivity implements View.OnClickListener {

	public static final String TAG = "ReportsActivity";
	public static boolean DEBUG = false ; 
	
	//Constants
	public static final byte DEFAULT_EXTRA_VALUE = -1 ;
	public static final byte EXTRA_RECORDS_ALL = 1 ; 
	public static final byte EXTRA_SNAPSHOTS_ALL = 2 ; 
	public static final byte EXTRA_RECORDS_PLACE = 3 ; 
	public static final byte EXTRA_SNAPSHOTS_PLACE = 4 ; 
	
	/**
	 * Set report type on a class to avoid using intents.
	 * @param reportType the report type
	 */
	public static void setReportType(int reportType) {
		// onCreate uses this value as the fallback when the intent has no "CampaignsReportType"
		// extra.
		ReportsActivity.reportType = reportType;
	}
	
	/*******************************************************************************/
	/* Campaign
	/*******************************************************************************/
	public static final byte CAMPAIGN_REPORT = 1 ; 
	public static final byte DEVICE_CAMPAIGN_REPORT = 3 ; 
	public static final String REPORT_COMPAIGNS_FROM_CLAMP = "Compaigns_from_clamp" ;
	public static final byte ALL_SNAPSHOTS = 2 ; 
	private final String REPORT = "Report" ;
	
	// Report type
	private static int reportType = -1;
	/**
	 * onResume runs again each time the activity comes back, including after the permission dialog
	 * closes, so this flag limits the storage request to one per activity instance.
	 */
	private volatile boolean hasPromptedForPermissions = false;	// false until permissions dialog box is shown
	
	/**
	 * Holds one element for a single-campaign report and the intent's list for a list report; it
	 * is left null for a screenshot report, and doInBackground's catch branches depend on that.
	 */
	private List<TempCampaign> mCampaigns;
	
	/*******************************************************************************/
	/* Campaign END
	/*******************************************************************************/ 
	
	// Alpha Data types
	public static final String Racine = "CA1510" ; 

	 // Max and Min values Cpl limits select
	public static int cpli;  
	public static int period;
	public static int minmaxpeak;

	// generated file Spinner
	public static String file = "XLS";
	/**
	 * Index into {"XLS", "TXT"}; because it is static, the last choice is preselected in the next
	 * instance of this screen.
	 */
	public static int selectedItem = 0; 
	
	// TXT store IcpData object
	public IcpData IcpDataInfo ;
	AlertDialog typeReport;

	TextView typefile;
	FontableEditText emailAdress;
	String emailText;
	public static ArrayList<String> screenshotsNames = new ArrayList<String>();
	/**
	 * Bare file names with no directory, filled by generateXLS and generateTXT; sendMail resolves
	 * them under fileExternalStorage/Racine.
	 */
	List<String> listFile;
	
	private int confIndex = 0;
	
	/*******************************************************************************/
	/*                              EMAIL Validation                               */
	/*******************************************************************************/
	private Pattern pattern;

	private Matcher matcher;

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/*******************************************************************************/
	/*                          EMAIL Validation END                               */
	/*******************************************************************************/
	
	 public static final float SIZE_CRITICAL=10.0f; 
		/**
		 * Set at the end of onCreate; getAvailableSpaceInMegaBytes and every path built here need
		 * onCreate to have run first.
		 */
		public static File fileExternalStorage;
		public final static int REQUEST_EXIT = 38  ;
	
		/* Permissions request code. */
		private static final int REQUEST_RUNTIME_PERMISSIONS_STORAGE = 64;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("ReportsActivity", "period list *****************************");
		super.onCreate(savedInstanceState);
		Gen_SetMainLayout(R.layout.activity_reports);

		Gen_SetActionbarFourthIcon(R.drawable.send_blanc, this);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.Generate_Report), null);

		((TextView) findViewById(R.id.filechoice)).setText(R.string.File_Type);
		typefile = (TextView) findViewById(R.id.typefile);
		typefile.setText(file);
		findViewById(R.id.generatedfiletype).setOnClickListener(this);
		emailAdress = (FontableEditText) findViewById(R.id.emailFormat);

		// An intent extra takes priority; otherwise the value from setReportType or the previous
		// instance is kept.
		reportType = getIntent().getIntExtra("CampaignsReportType", reportType);

		// For any type not listed here, no campaigns or screenshot names are loaded and mCampaigns
		// stays null.
		switch (reportType) {
			case CampaignsDetailsActivity.CONF_INDEX_REPORT: {
				// single campaign report
				TempCampaign campaign = getIntent().getParcelableExtra("ReportIntent");
				// Passed unchanged to every WriteExcel constructor call; it defaults to 0 when
				// absent.
				confIndex = getIntent().getIntExtra("ConfIndex", 0);

				mCampaigns = new ArrayList<TempCampaign>();
				mCampaigns.add(campaign);
				Log.e(TAG, "period list " + campaign.getmPeriodsList ().size()) ;
			} break;
			case DatabaseListActivity.SCREENSHOT_REPORT: {
				// screenshots report
				screenshotsNames = getIntent().getStringArrayListExtra("Screenshotsnames");
			} break;
			case CampaignsDetailsActivity.SIMPLE_REPORT_TYPE: {
				// list of campaigns report
				mCampaigns = getIntent().getParcelableArrayListExtra("CampaignsReport");
			} break;
		}
   
		// Compiled before the focus listener is attached, because isEmailValid dereferences
		// pattern.
		pattern = Pattern.compile(EMAIL_PATTERN);

		emailAdress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Validation runs only when the field loses focus, so the error shows after
					// editing rather than on each keystroke.
					Is_Valid_Email(emailAdress);
				}

			}
		});

		emailText = mPrefs_CA_1510.getString(KEY_MAIL_ADRESS, "");

		if (!emailText.equalsIgnoreCase("")) {
			emailAdress.setText(emailText);
		}
		// Puts the caret after any restored address.
		emailAdress.setSelection(emailAdress.length());
		emailAdress.setOnClickListener(this);
		findViewById(R.id.emailText).setOnClickListener(this);

		final String items[] = { "XLS", "TXT" };

        customDialog = new CustomDialogClass(this);
        customDialog.setCancelable(true);
        customDialog.setTitle(R.string.File_Type);
        customDialog.setListView(items,
                selectedItem,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Updates the static choice, the dialog highlight and the typefile label;
                        // doInBackground later reads that label, not the static field, to pick the
                        // format.
                        ReportsActivity.selectedItem = position;
                        CustomDialogClass.adapter.setSelectedItem(ReportsActivity.selectedItem);
                        ReportsActivity.file = items[ReportsActivity.selectedItem];
                        typefile.setText(items[ReportsActivity.selectedItem]);
                        customDialog.dismiss();
                    }
                });

		listFile = new ArrayList<String>();
		fileExternalStorage=  ExternalStorage.getSdCardFile();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.generatedfiletype:

			customDialog.show();
			break;
		case R.id.btn_fourth://mail 

			emailText = emailAdress.getText().toString();
			String oldEmail=mPrefs_CA_1510.getString(KEY_MAIL_ADRESS, "");
			
			// Writes the preference only when the field is non-empty and differs from the stored
			// address, so clearing the field never erases the saved one.
			if (!emailText.equalsIgnoreCase("")&&!emailText.equals(oldEmail)) {
				edit_Prefs_CA_1510 = mPrefs_CA_1510.edit();
				edit_Prefs_CA_1510.putString(KEY_MAIL_ADRESS, emailText);
				edit_Prefs_CA_1510.commit();
			}

			//check SdCard cas is moutned
			String state = Environment.getExternalStorageState();
			if ( !Environment.MEDIA_MOUNTED.equals( state )){
				showPopupWindow(mContext.getString(R.string.sdcard_not_mounted), 2000); 
				break; 
			}
			
			float size=getAvailableSpaceInMegaBytes();
			if ( DEBUG ) { 
				Log.i(TAG, "AvailableSize in sdcard= " +size+" Mb");
			}
			
			// The limit is inclusive: with exactly 10.0 MB free the report is refused, with 10.5
			// MB it goes ahead.
			if (SIZE_CRITICAL >=size ){
				showPopupWindow(mContext.getString(R.string.noSpaceAvailable), 2000);
				break;
				}
			File path =  new File( fileExternalStorage + 
                    File.separator + Racine);
			// Creates the Racine folder and any missing parents before the writers try to open
			// files in it.
			if(! path.exists() )
			{
				path.mkdirs();
			}
			// A new task is created on each click because an AsyncTask instance can be executed
			// only once.
			ReportGeneration reportGenerator = new ReportGeneration(); 
			reportGenerator.execute("");
			break;
		default:
			break;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Runtime permission checks exist only from API 23; older versions grant the manifest
		// permission at install.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& !hasPromptedForPermissions ) {
			hasPromptedForPermissions = true;
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_RUNTIME_PERMISSIONS_STORAGE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults )
	{
		switch(requestCode)
		{
			case REQUEST_RUNTIME_PERMISSIONS_STORAGE:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					for (int i = 0; i < permissions.length; i++) {
						if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								// The warning appears only after a denial where the system still
								// allows the rationale to be shown; a denial without that
								// rationale shows nothing.
								if(shouldShowRequestPermissionRationale (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									Log.d("Generate Reports", "Permission denied for storage");

									// Show the storage warning dialog after a short delay
									Handler handler = new Handler();
									Runnable r = new Runnable() {
										public void run() {
											StorageWarning dialog = new StorageWarning();
											dialog.show(getSupportFragmentManager(), "STORAGE_WARNING");
										}
									};
									// The dialog fragment is posted 200 ms later rather than shown
									// inside the permission callback.
									handler.postDelayed(r, 200);

								}
							}
						}
					}
				}
				break;
			default:
				// Other request codes go to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	/**
	 * Get Available space
	 * @return Available space in Megabyte
	 */
	 public static float  getAvailableSpaceInMegaBytes(){ 
		  StatFs stat = new StatFs(fileExternalStorage.getPath());
		    // Both StatFs values are int, so the cast comes before the multiply; 1,000,000 blocks
		    // of 4096 bytes is 4,096,000,000, past the int range. Dividing 2,621,440 bytes by
		    // 1024*1024 gives 2.5 MB.
		    long bytesAvailable = (long)stat.getAvailableBlocks() * stat.getBlockSize() ;
		    return   ( bytesAvailable / ( 1024.f * 1024.f )   ) ; // result in Megabytes
		}
	 
	/**
	 * Generates the report files off the UI thread, then sends mail on the UI thread once they
	 * exist.
	 */
	private class ReportGeneration extends AsyncTask<String, Void, String> {

		String nameFile ;
		
		@Override
		protected void onPreExecute() {

			// Shown before work starts and hidden again in onPostExecute.
			Gen_ShowWaiting(R.string.waiting_msg, -1, 10 * 1000);
		}

		@Override
		protected String doInBackground(String... params) {


			String type = typefile.getText().toString() ; 
			
			// Clears names left over from an earlier run so that only this run's files are
			// attached.
			if (!listFile.isEmpty()) {
				listFile.clear() ; 
			}
			
			if (type.equals("XLS")) {
				//campaigns, or screenshots when there are none
				try {
					// For a screenshot report mCampaigns is null, so size() throws and the catch
					// branch below writes one undated-index file instead.
					for (int i = 0; i < mCampaigns.size(); i++) {
						nameFile = generateNameWithoutExtension(i);
						generateXLS(nameFile, i);
					}
				} catch (Exception e) {
					// Any other exception from a campaign report ends the loop, and files already
					// written stay in listFile.
					if(reportType == DatabaseListActivity.SCREENSHOT_REPORT)
					{
						nameFile = generateNameWithoutExtension(); 
						generateXLS(nameFile, 0);				
					}

				}
			}

			if (type.equals("TXT")) {
				
				//campaigns, or screenshots when there are none
				try {
					for (int i = 0; i < mCampaigns.size(); i++) {
						nameFile = generateNameWithoutExtension(i);
						generateTXT(nameFile, i);
					}
				} catch (Exception e) {
					if(reportType == DatabaseListActivity.SCREENSHOT_REPORT)
					{
						nameFile = generateNameWithoutExtension(); 
						generateTXT(nameFile, 0);				
					}
				}

			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			Gen_HideWaiting();
			try {
				// Sends whatever names made it into listFile, with the emailText field as the
				// body; exceptions here are swallowed, so the chooser may simply not appear.
				sendMail(emailAdress.getText().toString(), REPORT,
						((EditText) findViewById(R.id.emailText)).getText().toString(), listFile);
			} catch (Exception e) {

			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	private void sendMail(String email, String subject, String bodyText, List<String> filePath) {
		Intent email_intent = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);
		email_intent.setType("message/rfc822");
		email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email_intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);

		// Lets the receiving mail app read the content URIs attached below.
		email_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < filePath.size(); i++) {
			File file = new File(fileExternalStorage + File.separator + Racine
                    + File.separator + filePath.get(i));

			// Empty names are skipped, so they add no attachment.
			if (!filePath.get(i).isEmpty()) {
				Uri path = null;
				// Below API 24 a plain file URI is attached; from 24 on, a FileProvider URI with
				// the authority "<package>.provider" is used, which needs a matching provider
				// declared for the app.
				if(Build.VERSION.SDK_INT < 24){
					path = Uri.fromFile(file);
				}
				else {
					path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
				}
				uris.add(path);
			}
		}
		email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		try {
			// Always wraps the intent in a chooser; REQUEST_EXIT is the request code the result
			// comes back under.
			startActivityForResult(Intent.createChooser(email_intent,
					"Send mail..."), ReportsActivity.REQUEST_EXIT);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,	getResources().getString(R.string.no_email_client_installed),
							Toast.LENGTH_LONG).show();
		}
	}

	public void generateXLS(String nameFile, int index) {
		WriteExcel writeXls = null;
		String nameExt = nameFile + ".xls";

		try {
			// Screenshot reports are built without a campaign; other report types pass the
			// campaign at index.
			if (reportType == DatabaseListActivity.SCREENSHOT_REPORT)
			{
				writeXls = new WriteExcel(fileExternalStorage+File.separator+Racine+File.separator+nameFile+".xls", reportType,ReportsActivity.this, confIndex);
			}
			else {
				writeXls = new WriteExcel(fileExternalStorage+File.separator+Racine+File.separator+nameFile+".xls", reportType,ReportsActivity.this, mCampaigns.get(index), confIndex);
			}
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The name is appended after the try block, even when the writer's constructor threw.
		listFile.add(nameExt);
	}

	public void generateTXT(String nameFile, int index) {
		String nameExtXls = nameFile + ".xls";
		String nameExtTxt = nameFile + ".txt";

		// generateXLS also adds the .xls name to listFile; it is removed again below.
		generateXLS(nameFile, index);

		// Reads the .xls just written and writes a .txt with the same base name in the same
		// folder.
		ExtractExcelToCSV converter = new ExtractExcelToCSV(fileExternalStorage+File.separator+Racine+File.separator+nameExtXls, 
				fileExternalStorage+File.separator+Racine+File.separator+nameExtTxt);
		try {
			converter.convertExcelToCsv();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		listFile.add(nameExtTxt);

		// The intermediate .xls is deleted from disk and dropped from listFile, so each call
		// leaves only the .txt name behind.
		File file = new File(fileExternalStorage+File.separator+Racine+File.separator+nameExtXls);
		if (file.exists()) {
			file.delete();
		}
		listFile.remove(nameExtXls);
	}

	/**
	 * it returns CA1510-index-DeviceName-date
	 * @param index campaign index
	 * @return filename without extension
	 */
	public String generateNameWithoutExtension(int index)
	{
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// "kk" is the 1-24 hour of day; the format has no characters that need escaping in a file
		// name.
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");
		// With index 0 and device name "D1", this gives "CA1510-1-D1-" followed by the timestamp;
		// index is 0-based, but the name counts from 1.
		String nameFile = Racine + "-" + (index + 1) + "-"
				+ mCampaigns.get(index).getmDeviceName() + "-" + dateFormatter.format(currentDate);
		return nameFile;
	}
	/**
	 * it returns CA1510-date
	 * @return filename without extension
	 */
	public String generateNameWithoutExtension()
	{
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");
		// Used for screenshot reports, which have no campaign to take a device name from.
		String nameFile = Racine + "-" + dateFormatter.format(currentDate);

		return nameFile;
	}

	/**
	 * Swaps each adjacent pair of bytes, so {1,2,3,4} becomes {2,1,4,3}; with an odd length the
	 * last slot is never written and stays 0, so {1,2,3} becomes {2,1,0}.
	 */
	public byte[] exchangeByteData(byte[] header) {
		byte[] headerExchangedData = new byte[header.length];

		for (int counter = 0; counter < (header.length - 1); counter = counter + 2) {
			headerExchangedData[counter] = header[counter + 1];
			headerExchangedData[counter + 1] = header[counter];
		}

		return headerExchangedData;
	}

	/**
	 * Little-endian order, lowest byte first: 0x01020304 becomes {0x04,0x03,0x02,0x01}.
	 */
	public byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) value;
		b[1] = (byte) (value >>> 8);
		b[2] = (byte) (value >>> 16);
		b[3] = (byte) (value >>> 24);
		return b;
	}

	/**
	 * Write errors are printed and not rethrown, so callers cannot tell whether the bytes were
	 * written.
	 */
	public void writeByteLabel(DataOutputStream dos, byte[] byteLabel) {
		try {
			dos.write(byteLabel);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file cannot be opened, for example if the Racine folder is missing, so
	 * callers must check before writing.
	 */
	public DataOutputStream createICPFile(String nameFile) {
		DataOutputStream dos = null;
		
		try {
			dos = new DataOutputStream(new FileOutputStream(fileExternalStorage + File.separator +
                    Racine + File.separator + nameFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return dos;
	}

	public void closeICPFile(DataOutputStream dos) {
		try {
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one "label=value" line ending in CRLF; label "A" with value "1" produces "A=1\r\n".
	 */
	public void addLabelToIcpFile(Writer writer, String label, String value) {
		String lab = label + "=";
		String val = value + "\r\n";
		
		try {
			writer.write(lab);
			writer.write(val);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (DEBUG)
			Log.i(TAG, "--- onPause ---");
		// Tracks whether the activity is between onPostResume and onPause.
		isVisible = false;
		// Passing null as the listener while paused means send-icon clicks are not handled until
		// onPostResume sets this activity back as the listener.
		Gen_SetActionbarFourthIcon(R.drawable.send_blanc, null);
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (DEBUG)
			Log.i(TAG, "--- onPostResume ---");

		isVisible = true;
		Gen_SetActionbarFourthIcon(R.drawable.send_blanc, this);
	}

	
	boolean isVisible = false;

	/**
	 * Shows an error on the field if its non-empty e-mail is not valid
	 * 
	 * @param emailField e-mail field
	 */
	public void Is_Valid_Email(EditText emailField) {
		// An empty field is never flagged, so leaving the address blank raises no error.
		if (emailField.getText().length() > 0) {
			boolean bResult = isEmailValid(emailField.getText().toString());
			if (bResult == false) {
				emailField.setError(getString(R.string.txt_email_not_valid));
			}
		}
	}

	/**
	 * @param email
	 *            email String
	 * @return true or false
	 */
	public boolean isEmailValid(CharSequence email) {
		// Reuses the pattern compiled in onCreate and overwrites the matcher field on each call.
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	
	/***
	 * CallBackInterface functions
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {
		@Override
		public void notificationConnectionLost(final Device dev) {
			generic_connectionLostStayHere(dev);
		}
	};
	
	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}
	

	@Override
	public void onCommunicationServiceConnected() {
		// Device verification is skipped when Gen_IsFirstTime returns true.
		if (!Gen_IsFirstTime())
			Gen_VerifyIfDevicesConnected();
	}

}

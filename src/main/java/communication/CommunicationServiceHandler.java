/*
 * Receives numbered requests as Android messages and turns each one into a call on a device
 * command interface or a static multi-command task, so the service can talk to its connected
 * devices. The constructor ties the handler to a service and builds one CommunicationInterface
 * from that service. handleMessage then dispatches on message.what, while message.obj carries the
 * argument: a text value, a device address or campaign details. Requests for one device first look
 * up that device's connected thread through the service. Two static helpers format a Date into the
 * fixed 14-character strings that the date and campaign commands take.
 */
package communication;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommunicationServiceHandler extends Handler {
    public static final String TAG = "ServiceCommunicationHandler";
    /**
     * Request codes matched by value in handleMessage, so each must stay unique for its case to be
     * reachable.
     */
    static final int MSG_GET_FIRMWARE_VERSION = 1;
    static final int MSG_START_REAL_TIME_MEASUREMENT = 2;
    static final int MSG_STOP_REAL_TIME_MEASUREMENT = 3;
    static final int MSG_GET_BLEUTOOTH_NAME = 4;
    static final int MSG_GET_SERIAL_NUMBER = 5;
    static final int MSG_GET_PRESENT_RECORD_AND_NORMAL_UNIT = 6;
    static final int MSG_GET_CAMPAIGNS_LIST = 7;
    static final int MSG_GET_CAMPAIGN_FILE = 8;
    static final int MSG_GET_BLEUTOOTH_NAME_DEVICE = 9;
    static final int MSG_SET_RTC_DATE = 10;
    static final int MSG_GET_RTC_DATE = 11;
    static final int MSG_GET_CURRENT_STATUS = 12;
    static final int MSG_GET_RECORDING_STATUS = 13;
    static final int MSG_GET_RECORDING_DETAILS = 14;
    static final int MSG_CREATE_NEW_CAMPAIGN = 15;
    static final int MSG_GET_PREC_CONFIG = 16;
    static final int MSG_GET_ALL_CONFIG = 17;
    static final int MSG_SET_ECO_MODE = 18;
    static final int MSG_SET_NORMAL_UNIT = 19;
    static final int MSG_CLEAR_P_REC = 20;
    static final int MSG_GET_DISK_FREE_TOTAL_SPACE= 21;
    static final int MSG_DELETE_CAMPAIGN = 22;
    static final int STOP_BT_CONNECTION = 23;
    static final int MSG_SET_BLUETOOTH_NAME = 0;

    int N = 0;

    static final int MSG_GET_BT_INFO_DEVICE = 24;

    /**
     * Built once in the constructor; every single-command request below goes through this
     * instance.
     */
    CommunicationInterface mComInterface;
    /**
     * Used only to look up the connected thread that belongs to a device address.
     */
    CommunicationService mComService;

    public CommunicationServiceHandler(CommunicationService service) {
        this.mComService = service;
        this.mComInterface = new CommunicationInterface(service);
    }

    /**
     * Runs on the thread of the Looper this handler is bound to, one message at a time, so a slow
     * case delays every later message; a code with no case is only logged.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_SET_BLUETOOTH_NAME:
                setBluetoothName(message);
                break;
            case MSG_GET_FIRMWARE_VERSION:
                getFiremwareVersion();
                break;
            case MSG_START_REAL_TIME_MEASUREMENT:
                startRealTimeMeasurement(message);
                break;
            case MSG_STOP_REAL_TIME_MEASUREMENT:
                stopRealTimeMeasurement();
                break;
            case MSG_GET_BLEUTOOTH_NAME:
                getBluetoothName();
                break;
            case MSG_GET_SERIAL_NUMBER:
                getSerialNumber();
                break;
            case MSG_GET_PRESENT_RECORD_AND_NORMAL_UNIT:
                getPresentRecordAndNormalUnit();
                break;
            case MSG_GET_CAMPAIGNS_LIST:
                getCampaignsList();
                break;
            case MSG_GET_CAMPAIGN_FILE:
                getCampaignFile(message);
                break;
            case MSG_GET_BLEUTOOTH_NAME_DEVICE:
                // A null obj is skipped here, whereas most other cases call toString on obj
                // directly and throw NullPointerException when it is null.
                if (message.obj != null)
                    getBluetoothNameOfDevice(message.obj.toString());
                break;
            case MSG_SET_RTC_DATE:
                setDateAndTime(message);
                break;
            case MSG_GET_RTC_DATE:
                getDateAndTime();
                break;
            case MSG_GET_CURRENT_STATUS:
                // A current-status request reuses the present-record routine, so it also re-reads
                // the normal unit and pauses for 100 ms.
                getPresentRecordAndNormalUnit();
                break;
            case MSG_GET_RECORDING_STATUS:
                getRecordingStatus();
                break;
            case MSG_GET_RECORDING_DETAILS:
                getRecordingDetails();
                break;
            case MSG_CREATE_NEW_CAMPAIGN:
                createNewCampaign(message);
                break;
            case MSG_GET_PREC_CONFIG:
                getPREC_Config();
                break;
            case MSG_GET_ALL_CONFIG:
                getAllConfig();

                break;
            case MSG_SET_ECO_MODE:
                setEcoMode(message);
                break;
            case MSG_SET_NORMAL_UNIT:

                setNormalUnit(message);
                break;
            case MSG_CLEAR_P_REC:
                clearPRec();
                break;
            case MSG_GET_DISK_FREE_TOTAL_SPACE:
                getDiskSizeAndFreeSpace();
                break;
            case MSG_DELETE_CAMPAIGN:
                deleteCampaign(message);
                break;
            case MSG_GET_BT_INFO_DEVICE:
                getBTInfoOfDevice(message);
                break;
            case STOP_BT_CONNECTION:
                stopBTConnection(message);
                break;
            default:
                Log.i(TAG, "case default");
        }
    }

    private void deleteCampaign(Message msg) {
        // obj is taken as the name of the file to remove from the device storage.
        String fileName = msg.obj.toString();
        mComInterface.deleteFileFromSSD(fileName);
    }

    private void setNormalUnit(Message msg) {

        mComInterface.writeNormalUnit(msg.obj.toString());
    }

    private void setEcoMode(Message msg) {

        mComInterface.writeEcoMode(msg.obj.toString());
    }


    private void getPRECAcquisitionPeriod() {
        mComInterface.readP_REC_AcquisitionPeriod();
    }

    private void getDiskSizeAndFreeSpace() {
        mComInterface.getDiskSizeAndFreeSpace();
    }

    private void createNewCampaign(Message msg) {
        // obj must be a CampaignDetails; any other type throws ClassCastException.
        CampaignDetails campaignDetails = (CampaignDetails) msg.obj;
        // The step is divided by 10 before it is sent, and both the start and end dates go out in
        // creation-string format, not in the generateStringFromDate order.
        MultiCmdMethodTask.Task_GetCreateNewCampaign(campaignDetails.getmName(), campaignDetails.getmStep() / 10, generateCreationStringFromDate(campaignDetails.getmStartDate()), generateCreationStringFromDate(campaignDetails.getmEndDate()));

    }

    /**
     * Like generateStringFromDate, but in a different order: yyMMdd, then the two-digit day of week, then HHmmss.
     */
    public static String generateCreationStringFromDate(Date date) {
        // The Calendar supplies only the weekday; all other fields come from SimpleDateFormat in
        // the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 00 to 06; a
        // Wednesday, which is 4, becomes 03.
        String dayOfWeek = String.format("%02d", c.get(Calendar.DAY_OF_WEEK) - 1); // substract 1 to set sat' as 6

        SimpleDateFormat year_month_day = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat hours_min_sec = new SimpleDateFormat("HHmmss");

        // Six date digits, two weekday digits and six time digits make 14 characters; a time of
        // 14:05:09 ends the string with 140509.
        String campaignString = year_month_day.format(date) + dayOfWeek + hours_min_sec.format(date);

        Log.e(TAG, "generateCreationStringFromDate " + campaignString);

        return campaignString;
    }

    private void clearPRec() {
        mComInterface.clearP_REC();
    }

    /**
     * Builds the same 14 characters in reverse field order: seconds, minutes and hours, then the
     * weekday, then day, month and two-digit year. A Wednesday at 14:05:09 therefore begins
     * 09051403.
     */
    public static String generateStringFromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());
        String dayOfWeek = String.format("%02d", c.get(Calendar.DAY_OF_WEEK) - 1); // substract 1 to set sat' as 6

        SimpleDateFormat sec_min_hour = new SimpleDateFormat("ssmmHH");
        SimpleDateFormat date_month_year = new SimpleDateFormat("ddMMyy");
        return sec_min_hour.format(date) + dayOfWeek + date_month_year.format(date);
    }

    private void setBluetoothName(Message msg) {
        Log.i(TAG, "case MSG_SET_BLUETOOTH_NAME");
        // Setting the name goes through a multi-command task rather than a single interface call.
        MultiCmdMethodTask.Task_SetBluetoothName(msg.obj.toString());

    }

    private void getFiremwareVersion() {
        Log.i(TAG, "case MSG_GET_FIRMWARE_VERSION");
        mComInterface.readFirmwareReleaseNumber();

    }

    private void startRealTimeMeasurement(Message msg) {
        Log.i(TAG, "case MSG_START_REAL_TIME_MEASUREMENT");
        // obj must hold decimal text: "500" gives a sampling period of 500, and non-numeric text
        // throws NumberFormatException.
        int samplingPeriod = Integer.parseInt(msg.obj.toString());
        mComInterface.startRealTimeMeasurement(samplingPeriod);
    }

    private void stopRealTimeMeasurement() {
        Log.i(TAG, "case MSG_STOP_REAL_TIME_MEASUREMENT");
        mComInterface.stoptRealTimeMeasurement();
    }

    private void getBluetoothName() {
        Log.i(TAG, "case MSG_GET_BLEUTOOTH_NAME");
        mComInterface.readBluetoothName();
    }

    public void getBluetoothNameOfDevice(String address) {
        Log.i(TAG, "get bluetooth name of specific connected device");
        // The thread is looked up once for the check and again for the call; when the address has
        // no connected thread, nothing is sent.
        if (mComService.getConnectedThreadOfDevice(address) != null)
            mComInterface.readBluetoothNameOfDevice(mComService.getConnectedThreadOfDevice(address));

    }

    public void getSerialNumberOfDevice(String address) {
        Log.i(TAG, "get bluetooth name of specific connected device");
        // Same guard as the name request, but it asks the device for its serial number.
        if (mComService.getConnectedThreadOfDevice(address) != null)
            mComInterface.readSerialNumberOfDevice(mComService.getConnectedThreadOfDevice(address));

    }

    public void getBTInfoOfDevice(Message msg) {
        Log.i(TAG, "get BT info (BT name and serial number) of specific connected device ");
        // obj is the device address whose connected thread is looked up.
        String address = msg.obj.toString();
        // The looked-up thread is handed straight to a task that gathers both the Bluetooth name
        // and the serial number.
        MultiCmdMethodTask.Task_BTInfoOfDevice(mComService.getConnectedThreadOfDevice(address));

    }

    public void stopBTConnection(Message msg) {
        Log.i(TAG, "stop BT connection of specific connected device");
        String address = msg.obj.toString();
        // The connection is stopped only when a connected thread exists for the address.
        if (mComService.getConnectedThreadOfDevice(address) != null)
            mComInterface.stopBTConnection_of_Device(mComService.getConnectedThreadOfDevice(address));

    }

    private void getSerialNumber() {

        Log.i(TAG, "case MSG_GET_GET_SERIAL_NUMBER");
        mComInterface.readSerialNumber();

    }

    private void setDateAndTime(Message msg) {
        Log.i(TAG, "case MSG_SET_DATE_TIME ");
        // obj is passed on as the date text the command sends, for example a string built by
        // generateStringFromDate.
        String dateTime = msg.obj.toString();
        mComInterface.setDateTime(dateTime);

    }

    private void getDateAndTime() {
        Log.i(TAG, "case MSG_GET_RTC_DATE ");
        mComInterface.getRTC_DateTime();

    }

    private void getCampaignsList() {
        Log.i(TAG, "case MSG_GET_CAMPAIGNS_LIST");
        mComInterface.getCampaignsListFromSSD();
    }

    private void getPresentRecordAndNormalUnit() {
        Log.i(TAG, "case MSG_GET_PRESENT_RECORD and NORMAL_UNIT");
        // The normal unit is read before the status, and the sleep below keeps the two requests in
        // that order, 100 ms apart.
        mComInterface.readNormalUnit();
        // Blocks the handler thread for 100 ms, so any queued message waits until the status
        // request has been sent.
        SystemClock.sleep(100);
        mComInterface.getCurrentStatus();

    }

    private void getCampaignFile(Message msg) {
        Log.i(TAG, "case MSG_GET_CAMPAIGN_FILE");
        String fileName = msg.obj.toString();
        // obj names the campaign file to fetch from the device storage.
        mComInterface.getFileFromSSD(fileName);
    }

    private void getAllConfig() {
        // The configuration, recording status, recording details and recording configuration
        // requests all go through static MultiCmdMethodTask calls, not through mComInterface.
        MultiCmdMethodTask.Task_GetAllConfiguration();
    }

    private void getRecordingStatus() {

        MultiCmdMethodTask.Task_GetRecordingStatus();
    }

    private void getRecordingDetails() {
        MultiCmdMethodTask.Task_GetRecordingDetails();
    }

    private void getPREC_Config() {
        MultiCmdMethodTask.Task_GetRecordingConfig();
    }

}

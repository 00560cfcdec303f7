/*
 * Decodes answer frames from a Bluetooth device and turns each one into notifications for every
 * listener registered in CommunicationService.mCallbacks. parse reads a three-digit command number
 * at offset 3 and a three-digit status at offset 6, then hands the rest of the frame to a
 * per-command handler. Campaign lists and campaign files that arrive over several frames are
 * gathered in ReceivedCommandsBuffer until its store call reports completion. When
 * MultiCmdMethodTask has a pending step, many handlers advance it, either with the frame's status
 * or with "000", so a chain of commands sent one after another goes on as answers come in. RC_Init
 * attaches the service whose per-device records (serial number, name, status, recording flag) are
 * updated. After RC_Destroy those updates are skipped, but broadcasts still go out.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.prireRel.database.BDDManager;

import java.util.Calendar;

import utils.StringUtils;

public class ReceivedCommands {

    private static String TAG = "ReceivedCommands";
    private static boolean DEBUG = true;

    /**
     * Set by RC_Init and cleared by RC_Destroy. Every use checks for null, so the per-device
     * bookkeeping is skipped while no service is attached.
     */
    private static CommunicationService mCommunicationService;
    /**
     * Status texts compared with the three characters at offset 6 of a frame. ERROR_CODE_OK is
     * also what handlers pass to MultiCmdMethodTask when they advance a step whatever the answer
     * said.
     */
    static final String ERROR_CODE_KO = "001";
    static final String ERROR_CODE_OK = "000";

    /**
     * Threshold compared against the four-digit free-space field of the GET_DISK_SIZE_AND_FREE_SPACE
     * answer. At or above it, the disk size is reported as the free space.
     */
    public static final int MIN_FREE_SPACE = 8154;

    static String sCampaignFile;


    /**
     * Must run before answers arrive for the service-side records to be kept. Broadcasts go
     * through the static CommunicationService.mCallbacks and work without it.
     */
    public static void RC_Init(CommunicationService comService) {

        mCommunicationService =  comService;
    }

    public static  void RC_Destroy () {

        mCommunicationService = null;
    }


    /**
     * Dispatches one complete frame. Every piece of state the handlers touch is static:
     * ReceivedCommandsBuffer, the CampaignsList first-frame flag and MultiCmdMethodTask are all
     * reached through calls that take no device argument.
     */
    public static void parse(String cmdString, BluetoothDevice device) {

        // Characters 3..5 hold the command number and 6..8 the status, and characters 0..2 are not
        // read. For example, cmd "019" parses to 19 for the switch. A frame shorter than nine
        // characters makes these calls throw, and because they sit before the try, the exception
        // reaches the caller of parse.
        String cmd = cmdString.substring(3, 6);
        String code = cmdString.substring(6, 9);

        if (DEBUG) {
            Log.i(TAG, "**********************************");
            Log.d(TAG, "receive cmd code: " + cmd);
            Log.i(TAG, "**********************************");
        }


        // Every exception from the handlers below is caught and dropped, including index and
        // number-format errors from short or non-numeric frames and from the helpers they call.
        // Such a frame gives no further callbacks, and if it fails before the advance call, a
        // pending MultiCmdMethodTask step is not advanced.
        try {

            // A command number with no matching case is ignored without any callback.
            int cmd_code = Integer.parseInt(cmd);

            switch (cmd_code) {

                // Set RTC (UPDATE_MCU_WITH_RTC)
                case CommunicationInterface.iUPDATE_MCU_WITH_RTC:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to UPDATE_MCU_WITH_RTC cmd ");
                    }

                    // The text from the status code onward is passed on, and CallDate_SetClbk
                    // reads its first three characters as the return code.
                    CallDate_SetClbk(cmdString.substring(6), device);

                    break;

                // get RTC (GET_RTC_DATE_TIME)
                case CommunicationInterface.iGET_RTC_DATE_TIME:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to GET_RTC_DATE_TIME cmd ");
                    }

                    // The pending step always moves on with "000", whatever status the RTC answer
                    // carried, and before the callback, as for READ_BACK_P_REC_SEQ.
                    if (MultiCmdMethodTask.isNextMethod()) {

                        MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                    }

                    // Listeners get the raw answer text, starting at the status code, not a
                    // Calendar. A "001" answer is forwarded the same way.
                    CallRTC_CalendarClbk(cmdString.substring(6), device);

                    if (DEBUG) {

                        Log.d(TAG, "receive answer " + cmdString.substring(6));

                        // Decoded only for the log. getRTC_DateTime returns null when the status
                        // is not "000".
                        Calendar rtcDate = getRTC_DateTime(cmdString.substring(6));

                        Log.d(TAG, "RTC_date " + rtcDate);

                    }

                    break;

                // GET_LIST_OF_CAMPAIGNS_FROM_SSD
                case CommunicationInterface.iGET_LIST_OF_CAMPAIGNS_FROM_SSD:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to GET_LIST_OF_CAMPAIGNS_FROM_SSD cmd ");
                    }

                    // An error is reported only when the status is "001" and
                    // ReceivedCommandsBuffer.getStringLength gives exactly 9 for the frame. Any
                    // other frame, even one starting with "001", is treated as list data.
                    if (ERROR_CODE_KO.equals(cmdString.substring(6, 9)) && (ReceivedCommandsBuffer.getStringLength(cmdString) == 9)) {

                        Log.e(TAG, "error GET_LIST_OF_CAMPAIGNS_FROM_SSD cmd ");

                        // notify caller
                        CallCampaignsListErrorClbk(device);
                        break;
                    }

                    boolean isAllDataReceived = false;

                    // CampaignsList keeps a first-frame flag between calls. The first frame is
                    // stored from the status code onward and the flag is cleared; later frames are
                    // stored whole. Unlike GET_FILE_FROM_SSD, this case does not call
                    // ReceivedCommandsBuffer.init().
                    if (CampaignsList.isFirstCmdReceived()) {

                        CampaignsList.setFirstCmdReceived(false);

                        isAllDataReceived= ReceivedCommandsBuffer.store(cmdString.substring(6));

                    } else {

                        isAllDataReceived = ReceivedCommandsBuffer.store(cmdString);
                    }

                    Log.d(TAG, "GET_LIST_OF_CAMPAIGNS_FROM_SSD cmd is all data received " + isAllDataReceived);

                    if (isAllDataReceived == true) {

                        // store returns true once the answer is complete. The string is then built
                        // over the whole buffer array, not just getBuffPos() characters, and
                        // parsed by CampaignsList.read. A null result stops the broadcast in
                        // CallCampaignsListClbk.
                        CallCampaignsListClbk(CampaignsList.read(new String(ReceivedCommandsBuffer.getBuffer(), 0, ReceivedCommandsBuffer.getBuffer().length)), device);
                    }

                    break;

                // GET_FILE_FROM_SSD
                case CommunicationInterface.iGET_FILE_FROM_SSD:
                    if (DEBUG) {
                        Log.d(TAG, "receive answer to GET_FILE_FROM_SSD cmd ");
                    }

                    // Same bare-"001" test as the list case. The buffer is not reset when this
                    // error is reported.
                    if (ERROR_CODE_KO.equals(cmdString.substring(6, 9)) && (ReceivedCommandsBuffer.getStringLength(cmdString) == 9)) {

                        // notify caller
                        CallGetCampainErrorClbk(device);

                        break;
                    }

                    // reset buffer before adding data of first cmd
                    ReceivedCommandsBuffer.init();

                    // The first slice is stored from the status code onward. If that slice already
                    // completes the file, the campaign is parsed and broadcast here; otherwise
                    // NEXT_SLICE and EOF frames add to the same buffer.
                    if (ReceivedCommandsBuffer.store(cmdString.substring(6)) == true) {

                        CallGetCampainClbk(CampaignFile.parse(new String(ReceivedCommandsBuffer.getBuffer(), 0, ReceivedCommandsBuffer.getBuffer().length)), device);

                    }
                break;

                // NEXT_SLICE_OF_FILE_FROM_SSD
                case CommunicationInterface.iNEXT_SLICE_OF_FILE_FROM_SSD_RECEIVED:
                    if (DEBUG) {
                        Log.d(TAG, "receive NEXT_SLICE_OF_FILE_FROM_SSD_RECEIVED cmd[ " + cmdString + "]");
                    }

                    if (ERROR_CODE_KO.equals(cmdString.substring(6, 9)) && (ReceivedCommandsBuffer.getStringLength(cmdString) == 9)) {

                        // notify caller
                        CallGetCampainErrorClbk(device);

                        break;
                    }


                    // Continuation slices are stored whole, header included, unlike the first
                    // slice at GET_FILE_FROM_SSD, which drops the first six characters.
                    if (ReceivedCommandsBuffer.store(cmdString) == true) {

                        CallGetCampainClbk(CampaignFile.parse(new String(ReceivedCommandsBuffer.getBuffer(), 0, ReceivedCommandsBuffer.getBuffer().length)), device);

                    }
                    break;

                // EOF_FILE_FROM_SSD
                case CommunicationInterface.iEOF_FILE_FROM_SSD_RECEIVED:

                    if (DEBUG) {
                        Log.d(TAG, "receive EOF_FILE_FROM_SSD_RECEIVED cmd ");
                    }

                    // The EOF frame's store result is ignored. The buffer is parsed and handed to
                    // CallGetCampainClbk in any case, which skips the broadcast only when
                    // CampaignFile.parse returns null.
                    ReceivedCommandsBuffer.store(cmdString);

                    CallGetCampainClbk(CampaignFile.parse(new String(ReceivedCommandsBuffer.getBuffer(), 0, ReceivedCommandsBuffer.getBuffer().length)), device);

                break;

                // DELETE_ONE_FILE_FROM_SSD
                case CommunicationInterface.iDELETE_ONE_FILE_FROM_SSD:
                    if (DEBUG) {
                        Log.d(TAG, "receive answer to DELETE_ONE_FILE_FROM_SSD cmd ");
                    }

                    // No MultiCmdMethodTask step is advanced for this answer, whether or not one
                    // is pending.
                    CallDeleteFile_Response(cmdString.substring(6), device);
                    break;

                // CLEAR_P_REC
                case CommunicationInterface.iCLEAR_P_REC:
                    if (DEBUG) {
                        Log.d(TAG, "receive answer to CLEAR_P_REC cmd ");
                    }

                    // While a multi-command task is pending, the answer only feeds that task, and
                    // CreateCampaignFail is sent first when "001" arrives during
                    // CMD_CREATE_CAMPAIGN. Listeners get Clear_PREC_response only when no task is
                    // pending.
                    if (MultiCmdMethodTask.isNextMethod()) {

                        if (code.equals(ERROR_CODE_KO) && MultiCmdMethodTask.getCurrent_cmd() == MultiCmdMethodTask.CMD_CREATE_CAMPAIGN) {

                            Call_Create_Campaign_Fail_Clbk(device);
                        }

                        MultiCmdMethodTask.Task_HandleCurrentMethod(code);

                    } else {

                        CallClear_PREC(cmdString.substring(6), device);
                    }

                break;

                // START_P_REC
                case CommunicationInterface.iSTART_P_REC:
                    if (DEBUG) {
                        Log.d(TAG, "receive answer to START_P_REC cmd ");
                    }

                    // As for READ_BACK_P_REC_SEQ, the pending step moves on before the callback. A "001"
                    // answer is a failure whether or not a task is pending.
                    boolean createFailed = code.equals(ERROR_CODE_KO);
                    if (MultiCmdMethodTask.isNextMethod()) {

                        MultiCmdMethodTask.Task_HandleCurrentMethod(code);
                    }

                    if (createFailed) {

                        Call_Create_Campaign_Fail_Clbk(device);

                    } else {

                        // Any status other than "001", not only "000", counts as success here.
                        Call_Create_Campaign_Success_Clbk(device);
                    }

                break;

                // SET_P_REC_START_TIME or SET_P_REC_STOP_TIME
                case CommunicationInterface.iSET_P_REC_START_TIME:
                    if (DEBUG) {
                        Log.d(TAG, "receive answer to SET_P_REC_START_TIME or SET_P_REC_STOP_TIME cmd ");
                    }

                    // Without a pending task this answer is ignored entirely, and no listener
                    // hears about a standalone start or stop time answer.
                    if (MultiCmdMethodTask.isNextMethod()) {

                        if (code.equals(ERROR_CODE_KO) && MultiCmdMethodTask.getCurrent_cmd() == MultiCmdMethodTask.CMD_CREATE_CAMPAIGN) {

                            Call_Create_Campaign_Fail_Clbk(device);
                        }

                        MultiCmdMethodTask.Task_HandleCurrentMethod(code);
                    }

                break;

                // READ_BACK_P_REC_SEQ
                case CommunicationInterface.iREAD_BACK_P_REC_SEQ:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to READ_BACK_P_REC_SEQ cmd " + cmdString);
                    }

                    ReceivedCommandsBuffer.store(cmdString);

                    // The pending multi-command step moves on with "000" after every READ_BACK
                    // frame, including a frame that has not yet filled the 40 characters. It moves
                    // on before the callback, so a request made from the callback is not refused
                    // by a task that has already ended.
                    if (MultiCmdMethodTask.isNextMethod()) {

                        MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                    }

                    // The sequence is reported only once at least 40 characters have been stored,
                    // which may take several frames. Earlier frames only advance the task.
                    if (ReceivedCommandsBuffer.getBuffPos() >= 40) {

                        String seq = new String(ReceivedCommandsBuffer.getBuffer(), 0 , ReceivedCommandsBuffer.getBuffer().length);
                        // Two 14-character fields, characters 6..19 and 26..39 of the stored text,
                        // go to listeners as start and end; characters 20..25 are skipped.
                        // Fourteen is also the length getRTC_PrecDateTime reads.
                        CallPREC_SeqClbk(seq.substring(6, 20), seq.substring(26, 40), device);
                    }
                    break;


                // disk space and disk size
                case CommunicationInterface.iGET_DISK_SIZE_AND_FREE_SPACE:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to GET_FILE_FROM_SSD cmd ");
                    }

                    // Both helpers read the text after the command header: free space from the
                    // four digits at 3..6 and disk size from the four at 7..10, each 0 when the
                    // status is not "000". For "00012348000", free space is 1234 and disk size is
                    // 8000.
                    int free_space = getDiskFreeSpace(cmdString.substring(6));
                    int disk_size = getDiskSize(cmdString.substring(6));

                    // At or above the threshold the free space is replaced. With a free-space
                    // field of 9000 and a disk size of 8000, listeners get 8000 for both. With
                    // 1234 it stays 1234.
                    if (free_space >= MIN_FREE_SPACE) {

                        free_space = disk_size;
                    }

                    // The pending step advances with "000" even when the disk answer carried
                    // another status, and it does so before listeners are told.
                    if (MultiCmdMethodTask.isNextMethod()) {

                        MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                    }

                    // notify caller
                    CallDiskSpaceClbk(disk_size, free_space, device);

                    if (DEBUG) {
                        Log.d(TAG, "DiskFreeSpace " +  free_space);
                        Log.d(TAG, "DiskSize " + disk_size);
                    }
                break;

                // GET_CA1510_STATE
                case CommunicationInterface.iGET_CA1510_STATE:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to GET_CA1510_STATE cmd ");
                    }

                    // CurrentStatus.parseCurrentStatus gets the text from the status code onward.
                    // A null result sends nothing and records nothing in the service.
                    CallCurrentSatatisClbk(CurrentStatus.parseCurrentStatus(cmdString.substring(6)), device);
                break;

                // EEPROM_WRITE_DATA
                case CommunicationInterface.iEEPROM_WRITE_DATA:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to EEPROM_WRITE_DATA cmd ");
                    }

                    // The text passed on starts at the status code, so offsets inside the write
                    // handler count from that code.
                    parseEEPROM_WRITE_DATA_Answer(cmdString.substring(6), device);
                break;

                // EEPROM_READ_DATA
                case CommunicationInterface.iEEPROM_READE_DATA:

                    if (DEBUG) {
                        Log.d(TAG, "receive answer to EEPROM_READE_DATA cmd ");
                    }

                    // For a read answer, the three characters at offset 6, which other commands
                    // use as the status, hold the page address instead.
                    parseEEPROM_READ_DATA_Answer(cmdString.substring(6), device);
                break;

            }

        } catch (Exception e) {


        }


    }

    /**
     * Parses the first three characters as the return code and sends it to each listener through
     * Clear_PREC_response; an unparseable code is sent as -1. The substring sits outside the try,
     * so a status shorter than three characters throws to parse's catch and nothing is sent.
     */
    private static void CallClear_PREC (String status, BluetoothDevice device) {

        if (DEBUG) {
            Log.d(TAG, "Enter CallClear_PREC");
        }

        String st = status.substring(0,3);
        int res = -1;

        try {

            res = Integer.parseInt(st);

            if (DEBUG) {

                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
                Log.d(TAG, "receive returnCode: " + res);
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
            }


        } catch(Exception e) {

           e.printStackTrace();
        }


        // Listeners are walked from the last index down to 0. A listener that throws is logged and
        // skipped, so the rest still get the call, and finishBroadcast follows beginBroadcast on
        // every path. Each Call helper below repeats this loop.
        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).Clear_PREC_response(device, res);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CallClear_PREC ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Same shape as CallClear_PREC, but the substring is inside the try, so a short status is also
     * sent as -1 instead of stopping the call.
     */
    private static void CallDate_SetClbk(String status, BluetoothDevice device) {

        if (DEBUG) {
            Log.d(TAG, "Enter CallDate_SetClbk");
        }

        int res = -1;
        String st = null;

        try {

            st = status.substring(0,3);
            res = Integer.parseInt(st);

            if (DEBUG) {

                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
                Log.d(TAG, "receive returnCode: " + res);
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
            }

        } catch(Exception e) {

            e.printStackTrace();
        }



        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).DateAndTime_Set(device, res);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CallDate_SetClbk ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Only a null string is filtered out. The text is forwarded unparsed, status code included.
     */
    private static void CallRTC_CalendarClbk (String RTC_date, BluetoothDevice device) {

        if (RTC_date == null) {

            return;
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).RTC_calendarReceived(device, RTC_date);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast RTC_calendarReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Both dates are passed as raw text, not as Calendar values.
     */
    private static void CallPREC_SeqClbk(String startDate, String endDate, BluetoothDevice device) {


        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).PREC_Seq_Received(device, startDate, endDate);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CallPREC_SeqClbk ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }


    /**
     * freeSpace has already been replaced by diskSize when the reported free space reached
     * MIN_FREE_SPACE.
     */
    private static void CallDiskSpaceClbk(int diskSize, int freeSpace, BluetoothDevice device) {


        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).DiskSpaceInfoReceived(device, diskSize, freeSpace);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast DiskSpaceInfoReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Same status handling as CallDate_SetClbk: an unparseable or short status reaches
     * FileRemovedFromSSDResponse as -1.
     */
    private static void CallDeleteFile_Response (String status, BluetoothDevice device) {

        String st = null;
        int res = -1;

        try {

            st = status.substring(0,3);
            res = Integer.parseInt(st);

            if (DEBUG) {

                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
                Log.d(TAG, "receive returnCode: " + res);
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
            }


        } catch(Exception e) {

            e.printStackTrace();
        }


        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).FileRemovedFromSSDResponse(device, res);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast DiskSpaceInfoReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * A null result from CampaignFile.parse sends nothing, so listeners hear nothing for that
     * frame.
     */
    private static void CallGetCampainClbk(CampaignFile campaign, BluetoothDevice device) {

        if (campaign == null)
            return;

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).CampaignReceived(device, campaign);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CampaignReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Reached from both the first slice and a continuation slice when a bare "001" answer arrives.
     * The buffer is left as it is.
     */
    private static void CallGetCampainErrorClbk(BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).CampaignNotReceived(device);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CampaignReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * A null result from CampaignsList.read sends nothing.
     */
    private static void CallCampaignsListClbk(CampaignsList list, BluetoothDevice device) {

        if (list == null)
            return;

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).CampaignsListReceived(device, list);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CampaignsListReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Sent for a bare "001" list answer. Neither the CampaignsList first-frame flag nor the buffer
     * is touched.
     */
    private static void CallCampaignsListErrorClbk(BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {
                CommunicationService.mCallbacks.getBroadcastItem(N).CampaignsListNotReceived(device);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CallCampaignsListErrorClbk ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Listeners get the parsed return code first. Only then is a pending task advanced, and it
     * gets the raw three-character status rather than the number, so "000" and "001" reach
     * Task_HandleCurrentMethod as text, as they do in parse. The substring is outside the try, so
     * a short text throws to parse's catch.
     */
    private static void parseEEPROM_WRITE_DATA_Answer(String cmdString, BluetoothDevice device) {

        if (DEBUG) {
            Log.d(TAG, "Enter parseEEPROM_WRITE_DATA_Answer");
        }

        String st = cmdString.substring(0,3);
        int returnCode = -1;

        try {

            returnCode = Integer.parseInt(st);

            if (DEBUG) {

                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
                Log.d(TAG, "receive returnCode: " + returnCode);
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
            }


        } catch(Exception e) {

            e.printStackTrace();
        }

        Call_EEPROM_WRITE_DATA_Clbk(returnCode, device);

        // During CMD_CREATE_CAMPAIGN, a "001" write answer also sends CreateCampaignFail before
        // the task sees the code.
        if (MultiCmdMethodTask.isNextMethod()) {

            if (st.equals(ERROR_CODE_KO) && MultiCmdMethodTask.getCurrent_cmd() == MultiCmdMethodTask.CMD_CREATE_CAMPAIGN) {

                Call_Create_Campaign_Fail_Clbk(device);
            }

            MultiCmdMethodTask.Task_HandleCurrentMethod(st);
        }


    }

    /**
     * -1 marks a status that could not be parsed and stops the broadcast. A status text of "-01"
     * also parses to -1 and is dropped the same way.
     */
    private static void Call_EEPROM_WRITE_DATA_Clbk(int returnCode, BluetoothDevice device) {

        if (returnCode == -1) {
            return;
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).EEPROM_WRITE_DATA_Clbk(device, returnCode);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast EEPROM_WRITE_DATA_Clbk ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }


    /**
     * After the command header, the page address is at 0..2, the byte address at 3..5, the data
     * length at 6..8 and the data from 9. For "001010004ABCD", pageAdr is 1, byteAdr 10,
     * dataLength 4 and the data "ABCD". A page or byte address with no case sends nothing and does
     * not advance a pending task.
     */
    private static void parseEEPROM_READ_DATA_Answer(String cmdString, BluetoothDevice device) {

        int pageAdr = Integer.parseInt(cmdString.substring(0, 3));
        int byteAdr = Integer.parseInt(cmdString.substring(3, 6));
        int dataLength = Integer.parseInt(cmdString.substring(6, 9));

        if (DEBUG) {
            Log.d(TAG, "Enter parseEEPROM_READ_DATA_Answer");
            Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
            Log.d(TAG, "receive PageAdress: " + pageAdr);
            Log.d(TAG, "receive ByteAdress: " + byteAdr);
            Log.d(TAG, "receive DataLength: " + dataLength);
            Log.i(TAG, "++++++++++++++++++++++++++++++++++++");
        }


        switch (pageAdr) {

            // page 0
            case CommunicationInterface.i_PAGE_0: {

                switch (byteAdr) {

                    // serial number
                    case CommunicationInterface.iSERIAL_NUMBER_ADR: {

                        // The serial number is read as a fixed six characters and the firmware
                        // number at iFW_RELEASE_NB_ADR as four, whatever dataLength says. The other fields
                        // use dataLength.
                        String sdata = cmdString.substring(9, 15);

                        // The field is cut to the length StringUtils.getStringLength reports for
                        // it before it is stored and broadcast. The task advances after the
                        // callback.
                        String serialNumber =  sdata.substring(0, StringUtils.getStringLength(sdata));

                        Log.d(TAG, "Enter iSERIAL_NUMBER_ADR " + sdata);
                        Call_SerialNumber_Clbk(serialNumber, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }
                    }
                    break;

                    // bluetooth passcode
                    case CommunicationInterface.iBT_PASSWORD_ADR: {

                        // The passcode is forwarded as four raw characters, without the
                        // getStringLength cut and without advancing a pending task.
                        String sdata = cmdString.substring(9, 13);

                        Call_BTPassword_Clbk(sdata, device);
                    }

                    break;

                    // firmware release number
                    case CommunicationInterface.iFW_RELEASE_NB_ADR: {

                        String sdata = cmdString.substring(9, 13);
                        String firmwareReleaseNumber =  sdata.substring(0, StringUtils.getStringLength(sdata));

                        Log.d(TAG, "Enter iFW_RELEASE_NB_ADR " + sdata);

                        Call_FirmwareReleaseNumber_Clbk(firmwareReleaseNumber, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }
                    }
                    break;

                }

            }
            break;

            // page 1
            case CommunicationInterface.i_PAGE_1: {

                switch (byteAdr) {

                    // bluetooth name
                    case CommunicationInterface.iBT_FRIENDLY_NAME_ADR: {

                        // Unlike page 0, the end of the field comes from dataLength. A length that
                        // reaches past the frame throws, and the name is then neither stored nor
                        // broadcast.
                        String sdata = cmdString.substring(9, 9 + dataLength);

                        String btname =  sdata.substring(0, StringUtils.getStringLength(sdata));

                        // Here the task advances before the name is stored and broadcast, the
                        // reverse of the campaign-name branch.
                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }

                        Call_BTName_Clbk(btname, device);
                    }

                    break;

                    // campaign name
                    case CommunicationInterface.iCAMPAIGN_NAME_ADR: {

                        String sdata = cmdString.substring(9, 9 + dataLength);

                        String campaignName =  sdata.substring(0, StringUtils.getStringLength(sdata));

                        Call_CampaignName_Clbk(campaignName, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }

                    }
                    break;
                }

            }
            break;

            // page 2
            case CommunicationInterface.i_PAGE_2: {

                switch (byteAdr) {

                    // P_REC state
                    case CommunicationInterface.iP_REC_STATE_ADR: {

                        String sdata = cmdString.substring(9, 9 + dataLength);

                        // Parsed as one decimal number. Non-numeric data throws to parse's catch
                        // before any callback.
                        int pRecState = Integer.parseInt(sdata);

                        Log.d(TAG, "Enter iP_REC_STATE_ADR " + pRecState);


                        Call_PREC_State_Clbk(pRecState, device);

                        // Both branches write the state into the RecordingStatus shared through
                        // MultiCmdMethodTask. Only when no task is pending is the recording flag
                        // saved in the service and the whole RecordingStatus broadcast, so during
                        // a task listeners get just PREC_State_Received.
                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.getmRecordingStatus().setP_REC_State(pRecState);

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);

                        } else {

                            MultiCmdMethodTask.getmRecordingStatus().setP_REC_State(pRecState);
                            /* save current recording status */
                            if (mCommunicationService != null) {

                                // Keyed by the device's address. Skipped when RC_Init was never
                                // called or RC_Destroy has cleared the service.
                                mCommunicationService.setCurrentRecordingStatusOfDevice(device.getAddress(), MultiCmdMethodTask.getmRecordingStatus().isRecording());
                            }
                            CallRecordingStatus_Clbk(MultiCmdMethodTask.getmRecordingStatus(), device);

                        }

                    }
                    break;

                    // ECO mode
                    case CommunicationInterface.iECO_MODE_ADR: {

                        // The value is parsed from dataLength characters and broadcast before the
                        // pending step moves on, as in the acquisition-period and normal-unit
                        // branches.
                        String sdata = cmdString.substring(9, 9 + dataLength);

                        int ecoMode = Integer.parseInt(sdata);

                        Call_ECO_Mode_Clbk(ecoMode, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }

                    }
                    break;

                    // M_REC state
                    case CommunicationInterface.iM_REC_STATE_ADR: {

                        String sdata = cmdString.substring(9, 9 + dataLength);

                        int mRecState = Integer.parseInt(sdata);

                        Log.d(TAG, "Enter iM_REC_STATE_ADR " + mRecState);


                        Call_MREC_State_Clbk(mRecState, device);

                        // Same split as the P_REC branch, except that the recording flag is not
                        // passed to the service.
                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.getmRecordingStatus().setM_REC_State(mRecState);
                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);

                        }  else {

                            MultiCmdMethodTask.getmRecordingStatus().setM_REC_State(mRecState);
                            CallRecordingStatus_Clbk(MultiCmdMethodTask.getmRecordingStatus(), device);
                        }
                    }
                    break;

                    // P_REC acquisition period
                    case CommunicationInterface.iP_REC_ACQUISITION_PERIOD_ADR: {

                        String sdata = cmdString.substring(9, 9 + dataLength);

                        int precAcPeriod = Integer.parseInt(sdata);

                        Call_PREC_AcquisitionPeriod_Clbk(precAcPeriod, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }

                    }
                    break;

                    // normal unit
                    case CommunicationInterface.iNORMAL_UNIT_ADR: {

                        String sdata = cmdString.substring(9, 9 + dataLength);

                        int  normalUnit = Integer.parseInt(sdata);

                        Call_NormalUnit_Clbk(normalUnit, device);

                        if (MultiCmdMethodTask.isNextMethod()) {

                            MultiCmdMethodTask.Task_HandleCurrentMethod(ERROR_CODE_OK);
                        }

                    }
                    break;
                }
            }
            break;

        }

    }

    /**
     * Only null is filtered out; an empty name is still broadcast.
     */
    private static void Call_CampaignName_Clbk(String value, BluetoothDevice device) {

        if (value == null) {

            return;
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).campaignNameReceived(device, value);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast campaignNameReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Decodes 14 characters of two-digit fields: year, month, day of month, day of week, hour,
     * minute, second. The year is added to 2000, the month is lowered by one for Calendar's
     * zero-based months, and a day-of-week field of "00" becomes 1, which is Calendar.SUNDAY. An
     * empty string gives null; a shorter non-empty one throws.
     */
    public static Calendar getRTC_PrecDateTime(String precDate){

        if (precDate.isEmpty()) {

            return null;
        }

        // Starts from the current time, so the milliseconds and time zone stay those of the moment
        // of the call.
        Calendar prec_date = Calendar.getInstance();

        int year = Integer.parseInt(precDate.substring(0,2)) + 2000;
        int month = Integer.parseInt(precDate.substring(2,4)) - 1;
        int day = Integer.parseInt(precDate.substring(4,6));
        int dayWeek = Integer.parseInt(precDate.substring(6,8)) + 1;
        int hour = Integer.parseInt(precDate.substring(8,10));
        int minute = Integer.parseInt(precDate.substring(10,12));
        int second = Integer.parseInt(precDate.substring(12,14));

        // DAY_OF_MONTH is set after DAY_OF_WEEK, so Calendar resolves the date from month and day
        // and the weekday field does not move it.
        prec_date.set(Calendar.YEAR, year);
        prec_date.set(Calendar.MONTH, month);
        prec_date.set(Calendar.DAY_OF_WEEK, dayWeek);
        prec_date.set(Calendar.DAY_OF_MONTH, day);
        prec_date.set(Calendar.HOUR_OF_DAY, hour);
        prec_date.set(Calendar.MINUTE, minute);
        prec_date.set(Calendar.SECOND, second);

        return prec_date;
    }

    /**
     * Decodes the text from the status code onward: a "000" status followed by seven three-digit
     * fields in the order second, minute, hour, day of week, day of month, month, year. A second
     * field of "045" gives 45. Weekday, month and year get the same +1, -1 and +2000 shifts as in
     * getRTC_PrecDateTime. Any other status gives null.
     */
    public static Calendar getRTC_DateTime(String response){


        if (ERROR_CODE_OK.equals(response.substring(0,3))) {

            Calendar RTC_Date = Calendar.getInstance();

            int second = Integer.parseInt(response.substring(3,6));
            int minute = Integer.parseInt(response.substring(6,9));
            int hour = Integer.parseInt(response.substring(9,12));
            int dayOfWeek = Integer.parseInt(response.substring(12,15)) + 1;
            int day = Integer.parseInt(response.substring(15,18));
            int month = Integer.parseInt(response.substring(18,21)) -1;
            int year = Integer.parseInt(response.substring(21,24)) + 2000;

            // set order matters: the day of month is set after the day of week so it wins
            RTC_Date.set(Calendar.SECOND, second);
            RTC_Date.set(Calendar.MINUTE, minute);
            RTC_Date.set(Calendar.HOUR_OF_DAY, hour);
            RTC_Date.set(Calendar.DAY_OF_WEEK,dayOfWeek);
            RTC_Date.set(Calendar.DAY_OF_MONTH, day);
            RTC_Date.set(Calendar.MONTH, month);
            RTC_Date.set(Calendar.YEAR, year);

            return RTC_Date;
        }

        return null;
    }

    /**
     * Builds the number one digit at a time from characters 3..6, so "1234" there gives 1*1000 +
     * 2*100 + 3*10 + 4 = 1234. A non-digit character throws.
     */
    private static int getDiskFreeSpace(String response){


        if (ERROR_CODE_OK.equals(response.substring(0,3))) {

            int freeDiskSize = Integer.parseInt(response.substring(3,4))*1000 + Integer.parseInt(response.substring(4,5))*100
                            + Integer.parseInt(response.substring(5,6))*10 +  Integer.parseInt(response.substring(6,7));

            return freeDiskSize;
        }

        // A status other than "000" reports 0, which stays below MIN_FREE_SPACE in parse, so
        // listeners then get 0 free space.
        return 0;
    }

    /**
     * Same digit-by-digit decoding over characters 7..10, with 0 for a status other than "000".
     */
    private static int getDiskSize(String response){


        if (ERROR_CODE_OK.equals(response.substring(0,3))) {

            int diskSize =  Integer.parseInt(response.substring(7,8))*1000 + Integer.parseInt(response.substring(8,9))*100
                             + Integer.parseInt(response.substring(9,10))*10 +  Integer.parseInt(response.substring(10,11));

            return diskSize;
        }

        return 0;
    }

    /**
     * Passes the RecordingStatus object obtained from MultiCmdMethodTask; no copy is made here.
     */
    private static void CallRecordingStatus_Clbk(RecordingStatus recordingStatus, BluetoothDevice device) {

        if (recordingStatus == null) {

            return;
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).RecordingStatusReceived(device, recordingStatus);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast CallRecordingStatus_Clbk ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    private static void CallCurrentSatatisClbk(CurrentStatus status, BluetoothDevice device) {

        if (status == null) {

            return;
        }

        // The status is recorded in the service under the device's address before listeners are
        // told.
        if (mCommunicationService != null) {

            mCommunicationService.setCurrentStatusOfDevice(device.getAddress(), status);
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).realTimeMeasurementReceived(device, status);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast realTimeMeasurementReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    private static void Call_BTPassword_Clbk(String password, BluetoothDevice device) {

        if (password == null) {

            return;
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).BleutoothPasswordReceived(device, password);
            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast BT_Password_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Besides the broadcast, the name is stored in the service when one is attached. It is also
     * passed with the device address to BDDManager.BDDManager_UpdateClamp on every call, whether
     * or not a service is attached.
     */
    private static void Call_BTName_Clbk(String btName, BluetoothDevice device) {

        if (btName == null) {

            return;
        }

        if (mCommunicationService != null) {

            mCommunicationService.setBluetoothNameOfLocalDevice(device.getAddress(), btName);
        }

        BDDManager.BDDManager_UpdateClamp(device.getAddress(), btName);

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).BleutoothNameReceived(device, btName);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast BleutoothNameReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * When a service is attached, the serial number is stored under the device address before the
     * broadcast.
     */
    private static void Call_SerialNumber_Clbk(String serialNumber, BluetoothDevice device) {

        if (serialNumber == null) {

            return;
        }

        if (mCommunicationService != null) {

            mCommunicationService.setSerialNumberOfLocalDevice(device.getAddress(), serialNumber);
        }

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).serialNumberReceived(device, serialNumber);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast serialNumberReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Sent on every P_REC state answer, whether or not a task is pending, and before the
     * RecordingStatus update.
     */
    private static void Call_PREC_State_Clbk(int state, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).PREC_State_Received(device, state);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast serialNumberReceived ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Integer values from the EEPROM read branches are broadcast exactly as decoded, with no range
     * check. This helper and the next three differ only in the listener method they call.
     */
    private static void Call_NormalUnit_Clbk(int normalUnit, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).NormalUnit_Received(device, normalUnit);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast NormalUnit_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    private static void Call_PREC_AcquisitionPeriod_Clbk(int acquisitionPeriod, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).PREC_AcquisitionPeriod_Received(device, acquisitionPeriod);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast PREC_AcquisitionPeriod_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    private static void Call_ECO_Mode_Clbk(int ecoMode, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).ECO_Mode_Received(device, ecoMode);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast ECO_Mode_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    private static void Call_MREC_State_Clbk(int mRecState, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).MREC_State_Received(device, mRecState);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast MREC_State_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Unlike most string callbacks here, there is no null check, because the value always comes
     * from a substring in parseEEPROM_READ_DATA_Answer.
     */
    private static void Call_FirmwareReleaseNumber_Clbk(String firmwareNB, BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).FirmwareReleaseNumber_Received(device, firmwareNB);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast FirmwareReleaseNumber_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * During CMD_CREATE_CAMPAIGN, sent from CLEAR_P_REC, SET_P_REC_START_TIME and EEPROM write
     * answers that carry "001". From START_P_REC it is sent for any "001" answer, whether or not a
     * task is pending.
     */
    private static void Call_Create_Campaign_Fail_Clbk(BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).CreateCampaignFail(device);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast ECO_Mode_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }

    /**
     * Sent only from the START_P_REC answer, for any status other than "001".
     */
    private static void Call_Create_Campaign_Success_Clbk(BluetoothDevice device) {

        int N = CommunicationService.mCallbacks.beginBroadcast();
        while (N > 0) {
            N--;
            try {

                CommunicationService.mCallbacks.getBroadcastItem(N).CreateCampaignSuccess(device);

            } catch (Exception e) {
                Log.e(TAG, "Failed to broadcast ECO_Mode_Received ", e);
            }
        }
        CommunicationService.mCallbacks.finishBroadcast();

    }
}

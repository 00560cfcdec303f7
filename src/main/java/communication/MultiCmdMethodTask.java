/*
 * Runs a device command as a queue of static CommunicationInterface methods found by reflection,
 * invoked one at a time. Each public Task_ starter returns false while current_cmd is busy.
 * Otherwise it clears the queues, records its command code, queues its methods with their
 * parameters, and runs the first one through Task_HandleCurrentMethod. Each later call to
 * Task_HandleCurrentMethod runs and removes the next queued method, until an error code arrives or
 * the queue empties. Task_Stop then resets the busy flag.
 */
package communication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class MultiCmdMethodTask {

	/**
	 * Queue of static methods for the current command, run from the head; each Task_ starter
	 * refills it, and Task_HandleCurrentMethod removes the head after a successful invoke.
	 */
	public static List<Method> methodsList = new ArrayList<>();
	/**
	 * Parameters matched by index with methodsList; a null entry means that method takes no
	 * argument. Commands whose methods take no arguments leave this list empty, and an empty list
	 * is treated as a null parameter.
	 */
	public static List paramsList =new ArrayList<>();
	/**
	 * Single permit, so only one caller at a time can invoke and remove the head of the queue.
	 */
	private static final Semaphore commandQueueLock = new Semaphore(1);
	/**
	 * Replaced with a fresh object at each recording status request.
	 */
	private static RecordingStatus mRecordingStatus;

    private static String TAG = MultiCmdMethodTask.class.getSimpleName();
    private static boolean DEBUG = false;
	
	/**
	 * Busy flag: any value other than CMD_NONE makes every Task_ starter return false until
	 * Task_Stop sets it back to CMD_NONE.
	 */
	private static byte current_cmd = 0x00;
	
	public static final byte CMD_NONE = 0x00;
	public static final byte CMD_CREATE_CAMPAIGN = 0x01;
	public static final byte CMD_GET_ALL_CONFIG = 0x02;
	public static final byte CMD_SET_BLUETOOTH = 0x03;
	public static final byte CMD_GET_RECORDING_STATUS = 0x04;
	public static final byte CMD_GET_RECORDING_DETAILS = 0x05;
	public static final byte CMD_GET_RECORDING_CONFIG = 0x06;
	public static final byte CMD_GET_BT_INFO = 0x07;


    private static void Task_ClearList(){
        methodsList.clear();
        paramsList.clear();
    }
	/**
	 * Clears the queues before setting the command code, so no entries left from an earlier
	 * command run under the new one.
	 */
	private static void Task_Init(byte cmd){
        Task_ClearList();
		setCurrent_cmd(cmd);
	}
	
	public static void Task_Stop(){

		setCurrent_cmd(CMD_NONE);
		Task_ClearList();
	}
	
	/**
	 * Queues two reads that each take the connection thread as their argument, then runs the
	 * first.
	 */
	public static boolean Task_BTInfoOfDevice(CommunicationService.ConnectedThread connectedThread){
		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_GET_BT_INFO);
		String params = "";

		try {
			methodsList.add(CommunicationInterface.class.getMethod("readSerialNumberOfDevice",CommunicationService.ConnectedThread.class));
			paramsList.add(connectedThread);
			methodsList.add(CommunicationInterface.class.getMethod("readBluetoothNameOfDevice",CommunicationService.ConnectedThread.class));
			paramsList.add(connectedThread);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		// Only the first step runs here, with params as its return code; each later step runs on a
		// further call to Task_HandleCurrentMethod.
		return Task_HandleCurrentMethod(params);
		
	}
	
	public static boolean Task_SetBluetoothName(String btName ){
		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_SET_BLUETOOTH);
		String params = "";

		try {
			methodsList.add(CommunicationInterface.class.getMethod("writeBluetoothName", String.class));
			paramsList.add(btName);
			// The read follows the write, and its null parameter makes the invoke pass no
			// arguments.
			methodsList.add(CommunicationInterface.class.getMethod("readBluetoothName"));
			paramsList.add(null);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}
	

	/**
	 * Queues six steps in this order: campaign name, acquisition period, clear, start time, stop
	 * time, then start. The period is converted to a string before it is queued.
	 */
	public static boolean Task_GetCreateNewCampaign(String campaignName, int acquisitionPeriod, String startTime, String stopTime ){
		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_CREATE_CAMPAIGN);
		String params = "";

		
		try {
			methodsList.add(CommunicationInterface.class.getMethod("writeCampaignName", String.class));
			paramsList.add(campaignName);
			methodsList.add(CommunicationInterface.class.getMethod("writeP_REC_AcquisitionPeriod", String.class));
			paramsList.add(CommunicationInterface.convertDecimalToThreeBytesString(acquisitionPeriod));
			methodsList.add(CommunicationInterface.class.getMethod("clearP_REC"));
			paramsList.add(null);
			methodsList.add(CommunicationInterface.class.getMethod("setP_REC_StartTime", String.class));
			paramsList.add(startTime);
			methodsList.add(CommunicationInterface.class.getMethod("setP_REC_StopTime", String.class));
			paramsList.add(stopTime);
			methodsList.add(CommunicationInterface.class.getMethod("startP_REC"));
			paramsList.add(null);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}

	public static boolean Task_GetRecordingStatus(){

		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		// Created before the first read is started, so a status object exists by the time either
		// read runs.
		mRecordingStatus = new RecordingStatus();
		Task_Init(CMD_GET_RECORDING_STATUS);
		String params = "";

		
		try {
			// No parameters are queued here, so paramsList stays empty and every step is invoked
			// without arguments.
			methodsList.add(CommunicationInterface.class.getMethod("readM_REC_State"));
			methodsList.add(CommunicationInterface.class.getMethod("readP_REC_State"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}

	public static boolean Task_GetRecordingDetails(){
		
		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_GET_RECORDING_DETAILS);
		String params = "";

		
		try {
			methodsList.add(CommunicationInterface.class.getMethod("readCampaignName"));
			methodsList.add(CommunicationInterface.class.getMethod("readBackP_REC_Seq"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}
	
	public static boolean Task_GetRecordingConfig(){
		
		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_GET_RECORDING_CONFIG);
		String params = "";

		
		try {
			methodsList.add(CommunicationInterface.class.getMethod("readP_REC_AcquisitionPeriod"));
			methodsList.add(CommunicationInterface.class.getMethod("getDiskSizeAndFreeSpace"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}

	public static boolean Task_GetAllConfiguration(){

		if(current_cmd != CMD_NONE)
			return false;// a command is already in progress. 

		Task_Init(CMD_GET_ALL_CONFIG);
		String params = "";

		
		try {
			methodsList.add(CommunicationInterface.class.getMethod("readEcoMode"));
			methodsList.add(CommunicationInterface.class.getMethod("readNormalUnit"));
			methodsList.add(CommunicationInterface.class.getMethod("readSerialNumber"));
			methodsList.add(CommunicationInterface.class.getMethod("readFirmwareReleaseNumber"));
			methodsList.add(CommunicationInterface.class.getMethod("getDiskSizeAndFreeSpace"));
			methodsList.add(CommunicationInterface.class.getMethod("getRTC_DateTime"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;// problem when getting method name
		}
		return Task_HandleCurrentMethod(params);
	}

	/**
	 * Reports whether any steps remain. When none do, it also ends the command, so the next Task_
	 * starter is accepted.
	 */
	public static boolean isNextMethod(){
		if(methodsList.isEmpty()){
			Task_Stop();
			return false;// empty list, task finished executing all methods
		}
		return true;
	}
	
	/**
	 * Advances the current command by one step. returnCode is the outcome of the previous step; on
	 * the error code or an empty queue, the command is stopped and the method returns false.
	 * Otherwise the head method is invoked statically, with its parameter if there is one, and
	 * then the method and its parameter are removed from the queues.
	 */
	public static boolean Task_HandleCurrentMethod(String returnCode){
		try {
			//block access to the next command
			commandQueueLock.acquire();
			try {
	            if (returnCode.equals(ReceivedCommands.ERROR_CODE_KO) || methodsList.isEmpty()) {
	                Task_Stop();
	                return false;// nothing to do, enable access.
	            }

	            Method method = methodsList.get(0);
	            Object param;
	            if(paramsList.isEmpty() || paramsList.get(0) == null){ // if empty pass null to invoked function
	                param = null;
	            }else{
	                param = paramsList.get(0);
	            }

	            try {
                    if(param == null){
                        method.invoke(null);// static method has no args
                    }else{
                        method.invoke(null,param);
                    }
	            } catch (Exception e) {
	                e.printStackTrace();
	                return false;
	            }

	            // Reached only after a successful invoke, so a failed step stays at the head of
	            // the queue.
	            methodsList.remove(0);// remove called from the list

	            // Guarded because commands without parameters keep paramsList empty.
	            if (!paramsList.isEmpty()){// if list is not empty, remove the called parameter from the list
	                paramsList.remove(0);
	            }
			} finally {
				commandQueueLock.release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static List<Method> getMethodsList() {
		return methodsList;
	}

	/**
	 * Replaces only the method queue; paramsList keeps its entries.
	 */
	public static void setMethodsList(List<Method> methodsList) {
		MultiCmdMethodTask.methodsList = methodsList;
	}

	public static RecordingStatus getmRecordingStatus() {
		return mRecordingStatus;
	}

	public static void setmRecordingStatus(RecordingStatus mRecordingStatus) {
		MultiCmdMethodTask.mRecordingStatus = mRecordingStatus;
	}

	public static byte getCurrent_cmd() {
		return current_cmd;
	}

	/**
	 * Sets the busy flag directly; unlike Task_Stop, setting CMD_NONE here does not clear the
	 * queues.
	 */
	public static void setCurrent_cmd(byte current_cmd) {
		MultiCmdMethodTask.current_cmd = current_cmd;
	}
	



}

package communication;

import android.os.SystemClock;
import android.util.Log;

/**
 * Builds the text commands of the CA1510 protocol and sends them over Bluetooth.
 *
 * Each command is a three digit code, optionally followed by parameters,
 * and terminated by CR LF. EEPROM commands take a page, an address and a size,
 * each as a three digit string.
 */
public class CommunicationInterface {
    /** debug message boolean*/
    private static boolean DEBUG = true;
    /** TAG for debugging*/
    private static String TAG = CommunicationInterface.class.getSimpleName();
    public static final int DEFAULT_SAMPLING_PERIOD = 500;
	
	/*
	 * Get information commands
	 */
	/** Command to get information state of the device*/
	public static final String GET_CA1510_STATE = "070";
	/** Command to get state of memory card*/
	public static final String GET_DISK_SIZE_AND_FREE_SPACE = "020";
	/** Command to stop the bluetooth connection */
	public static final String STOP_BT_CONNECTION = "056";
	/** Command to get the list of the campaigns name on SSD of the device*/
	public static final String GET_LIST_OF_CAMPAIGNS_FROM_SSD = "060";
	/** Command to get a file from SSD of the device*/
	public static final String GET_FILE_FROM_SSD = "061";
	/** Command to get the next slice of file from SSD of the device*/
	public static final String NEXT_SLICE_OF_FILE_FROM_SSD_RECEIVED = "062";
	/** Command to send to the device given the device has finished to receive the file from SSD*/
	public static final String EOF_FILE_FROM_SSD_RECEIVED = "063";
	/** Command to delete a file from SSD of the device*/
	public static final String DELETE_ONE_FILE_FROM_SSD = "064";
	/** Command to write data in EEPROM*/
	public static final String EEPROM_WRITE_DATA = "058";
	/** Command to read data from EEPROM*/
	public static final String EEPROM_READE_DATA = "059";

	/*
	 * Configuration
	 */
	/** Command to get RTC date/time*/
	public static final String GET_RTC_DATE_TIME = "012";
	/** Command to set RTC date/time*/
	public static final String SET_RTC_DATE_TIME = "013";
	public static final String UPDATE_MCU_WITH_RTC = "014";
	/** Command to set the P_REC start time*/
	public static final String SET_P_REC_START_TIME = "051";
	/** Command to set the P_REC stop time*/
	public static final String SET_P_REC_STOP_TIME = "051";
	/** Command to clear P_REC*/
	public static final String CLEAR_P_REC = "050";
	/** Command to start P_REC*/
	public static final String START_P_REC = "052";
	/** Command to stop P_REC*/
	public static final String STOP_P_REC =  "057";
	/** Command to read back P record sequence*/
	public static final String READ_BACK_P_REC_SEQ = "053";

	/*
	 * SD card
	 */
	/** Delete all in SD card; not defined and never used*/
	private static final String DELETE_FILE_FROM_SSD = null;

	/*
	 * Firmware info
	 */
	/** Field mark the firmware revision version*/
	private static final String FW_RELEASE_NB_SIZE = "004";
	private static final String FW_RELEASE_NB_PAGE = "000";
	private static final String FW_RELEASE_NB_ADR = "020";

	/*
	 * Serial Number
	 */
	private static final String SERIAL_NUMBER_SIZE = "006";
	/**
	 * A serial number read is sent as "059000000006": read code, page, address, size.
	 */
	private static final String SERIAL_NUMBER_PAGE = "000";
	private static final String SERIAL_NUMBER_ADR = "000";

	/*
	 * Bluetooth Password
	 */
	private static final String BT_PASSWORD_SIZE = "004";
	private static final String BT_PASSWORD_PAGE = "000";
	private static final String BT_PASSWORD_ADR = "006";

	/*
	 * Bluetooth Friendly Name
	 */
	private static final String BT_FRIENDLY_NAME_SIZE = "016";
	/**
	 * A friendly name read is sent as "059001000016"; a write carries up to 16 characters of data.
	 */
	private static final String BT_FRIENDLY_NAME_PAGE = "001";
	private static final String BT_FRIENDLY_NAME_ADR = "000";
	/**
	 * Page "001" and address "000" joined, in the same form WriteEEPROM_Data passes to
	 * SaveLastCmdSent.
	 */
	public static final String BT_FRIENDLY_NAME_CMD = "001000";
	
	/*
	 * Campaign Name
	 */
	private static final String CAMPAIGN_NAME_SIZE = "016";
	private static final String CAMPAIGN_NAME_PAGE = "001";
	private static final String CAMPAIGN_NAME_ADR = "016";

	/*
	 * P_REC State
	 */
	private static final String P_REC_STATE_SIZE = "001";
	private static final String P_REC_STATE_PAGE = "002";
	private static final String P_REC_STATE_ADR = "000";

	/*
	 * M_REC State
	 */
	private static final String M_REC_STATE_SIZE = "001";
	private static final String M_REC_STATE_PAGE = "002";
	private static final String M_REC_STATE_ADR = "010";

	/*
	 * Eco mode
	 */
	private static final String ECO_MODE_SIZE = "001";
	private static final String ECO_MODE_PAGE = "002";
	private static final String ECO_MODE_ADR = "009";
	/**
	 * Page "002" and address "009" joined, in the same form as the saved last command.
	 */
	public static final String ECO_MODE_CMD = "002009";

	/*
	 * Normal Unit
	 */
	private static final String NORMAL_UNIT_SIZE = "001";
	private static final String NORMAL_UNIT_PAGE = "002";
	private static final String NORMAL_UNIT_ADR = "029";
	/**
	 * Page "002" and address "029" joined, in the same form as the saved last command.
	 */
	public static final String NORMAL_UNIT_CMD = "002029";

	/*
	 * P_REC Acquisition Period
	 */
	private static final String P_REC_ACQUISITION_PERIOD_SIZE = "003";
	/**
	 * The three-character size matches the output of convertDecimalToThreeBytesString used by
	 * StartNewCampaign.
	 */
	private static final String P_REC_ACQUISITION_PERIOD_PAGE = "002";
	private static final String P_REC_ACQUISITION_PERIOD_ADR = "006";


	/** Offset position of page 0*/
	public static final int i_PAGE_0 = 0;
	/** Offset position of page 1*/
	public static final int i_PAGE_1 = 1;
	/** Offset position of page 2*/
	public static final int i_PAGE_2 = 2;
	
	/*
	 * Numeric values of the command codes and of the EEPROM pages and addresses.
	 */
	public static final int iGET_CA1510_STATE = 70;
	public static final int iGET_DISK_SIZE_AND_FREE_SPACE = 20;
	public static final int iGET_LIST_OF_CAMPAIGNS_FROM_SSD = 60;
	public static final int iGET_FILE_FROM_SSD = 61;
	/** Offset position of NEXT command */
	public static final int iNEXT_SLICE_OF_FILE_FROM_SSD_RECEIVED = 62;
	/** Offset position of EOF command */
	public static final int iEOF_FILE_FROM_SSD_RECEIVED = 63;
	public static final int iDELETE_ONE_FILE_FROM_SSD = 64;
	public static final int iGET_RTC_DATE_TIME = 12;
	public static final int iSET_RTC_DATE_TIME = 13;
	public static final int iUPDATE_MCU_WITH_RTC = 14;
	public static final int iSET_P_REC_START_TIME = 51;
	public static final int iSET_P_REC_STOP_TIME = 51;
	public static final int iCLEAR_P_REC = 50;
	public static final int iSTART_P_REC = 52;
	public static final int iSTOP_P_REC =  57;
	public static final int iREAD_BACK_P_REC_SEQ = 53;
	/** Offset position of a sentence if it indicate a EEPROM command. */
	public static final int iEEPROM_WRITE_DATA = 58;
	/** Offset position of a sentence if it indicate a EEPROM command. */
	public static final int iEEPROM_READE_DATA = 59;
	public static final int iSERIAL_NUMBER_PAGE = 0;
	/** EEPROM address where the CA1500 serial number is saved*/
	public static final int iSERIAL_NUMBER_ADR = 0;
	public static final int iBT_PASSWORD_PAGE = 0;
	/** EEPROM address where the CA1500 BT password is saved*/
	public static final int iBT_PASSWORD_ADR = 6;
	/** EEPROM page where the CA1500 BT friendly name is saved*/
	public static final int iBT_FRIENDLY_NAME_PAGE = 1;
	/** EEPROM address where the CA1500 BT friendly name is saved*/
	public static final int iBT_FRIENDLY_NAME_ADR = 0;
	/** EEPROM page where the CA1500 Campaign name is saved*/
	public static final int iCAMPAIGN_NAME_PAGE = 1;
	/** EEPROM address where the CA1500 Campaign name is saved*/
	public static final int iCAMPAIGN_NAME_ADR = 16;
	public static final int iFW_RELEASE_NB_PAGE = 0;
	/** EEPROM address where the CA1500 FW release is saved*/
	public static final int iFW_RELEASE_NB_ADR = 20;
	public static final int iP_REC_ACQUISITION_PERIOD_PAGE = 2;
	public static final int iP_REC_ACQUISITION_PERIOD_ADR = 6;
	public static final int iNORMAL_UNIT_PAGE = 2;
	public static final int iNORMAL_UNIT_ADR = 29;
	/** EEPROM page address where the CA1500 eco mode is saved*/
	public static final int iECO_MODE_PAGE = 2;
	/** EEPROM address where the CA1500 eco mode is saved*/
	public static final int iECO_MODE_ADR = 9;
	/** EEPROM page address where the CA1500 state of P_REC is saved*/
	public static final int iP_REC_STATE_PAGE = 0xC;
	/** EEPROM address where the CA1500 state of P_REC is saved*/
	public static final int iP_REC_STATE_ADR = 0;
	/** EEPROM page address where the CA1500 state of M_REC is saved*/
	public static final int iM_REC_STATE_PAGE = 2;
	/** EEPROM address where the CA1500 state of M_REC is saved*/
	public static final int iM_REC_STATE_ADR = 10;
	/** Value of the MCU return code of a successful communication command 
	 * return code */
	public static final int RETURN_CODE_OK = 0;
	/** Value of the MCU return code of a unsuccessful communication command 
	 * return code */
	public static final int RETURN_CODE_FAIL = 255;
	/**
	 * Shared by all instances and static methods; set only by the constructor.
	 */
	public static CommunicationService mComService;

	/**
	 * Set to true by the constructor; the setter can clear it without touching mComService.
	 */
	public static boolean CommunicationInterfaceInitialiozed = false;
	
	/**	Instance for LoopGetInformation */
	private static LoopGetInformation LoopGetInformationIns = new LoopGetInformation();

	/**
	 * Creates a new instance of communication interface service.
	 * 
	 * @param mComService - the service used to send the commands.
	 */
	public CommunicationInterface( CommunicationService  mComService )
	{
		// The field is static, so every new instance replaces the service used by all the static
		// senders. Until the first construction it is null.
		this.mComService = mComService;
		CommunicationInterfaceInitialiozed = true;
	}

	/**
	 * Prepare sentence to be send by BT.
	 * 
	 * @param command - the command to be sent
	 * @return sentence - command terminated by CR LF.
	 */
	public static String buildCommand(String command)
	{
		// Concatenation turns a null command into "null\r\n" rather than throwing.
		String sentence = command + "\r\n";

		return sentence;
	}

	/**
	 * Send command via Bluetooth
	 */
	public static void SendCmd( String command )
	{
		if(DEBUG) Log.d(TAG, "sent command: " + command);

		byte[] sendData;
		// String.getBytes() uses the platform default charset (UTF-8 on Android), so a non-ASCII
		// name takes more bytes than characters.
		sendData = command.getBytes();

		// Requires a constructed CommunicationInterface; before that mComService is null and this
		// call throws NullPointerException.
		mComService.write(sendData);
	}

	/**
	 * Command used to get information's state from device
	 */
	public static void getCurrentStatus()
	{
		String command = buildCommand(GET_CA1510_STATE);

		if(DEBUG) Log.d(TAG, "sent cmd: " + command);
		SendCmd(command);
	}

	/**
	 * Command used to get the size and free space of the disk
	 */
	public static void getDiskSizeAndFreeSpace()
	{
		String command = buildCommand( GET_DISK_SIZE_AND_FREE_SPACE );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		SendCmd( command ); 
	}

	/**
	 * Command used to stop the Bluetooth connection with the device
	 */
	public static void stopBTConnection()
	{
		String command = buildCommand( STOP_BT_CONNECTION );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		SendCmd(command);
	}

	/**
	 * Command used to stop the Bluetooth connection of the given device thread
	 */
	public static void stopBTConnection_of_Device( CommunicationService.ConnectedThread connectedThread )
	{
		String command = buildCommand( STOP_BT_CONNECTION );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		// Writes straight to the given thread rather than through mComService, so this works
		// before the interface is constructed and logs only once.
		connectedThread.write(command.getBytes());
	}

	/**
	 * Command used to get the list of campaigns from SSD
	 */
	public static void getCampaignsListFromSSD()
	{
		// Both buffers are reset before the request is sent, so the reply is gathered into empty
		// buffers; sending first could mix in leftover data.
		ReceivedCommandsBuffer.init();

		CampaignsList.init();

		String command = buildCommand(GET_LIST_OF_CAMPAIGNS_FROM_SSD);

		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd(command);
	}

	/**
	 * Command used to get a campaign from SSD.
	 * @param fileName - the file name of the campaign.
	 */
	public static void getFileFromSSD( String fileName )
	{
		// The file name is appended directly after the code with no separator, for example "061" +
		// "ABC" gives "061ABC\r\n".
		String command = buildCommand( GET_FILE_FROM_SSD + fileName );

		if (DEBUG) Log.d(TAG, "sent cmd: " +  command);
		SendCmd( command );
	}

	/**
	 * Command used to delete one campaign from SSD.
	 * @param fileName - the file name of the campaign.
	 */
	public static void deleteFileFromSSD( String fileName )
	{
		// Same layout as the get request: "064" followed directly by the file name.
		String command = buildCommand( DELETE_ONE_FILE_FROM_SSD + fileName );

		if (DEBUG) Log.d(TAG, "sent cmd: " +  command);
		SendCmd( command );
	}

	/**
	 * Command used to get RTC date and time of the device
	 */
	public static void getRTC_DateTime()
	{
		String command = buildCommand( GET_RTC_DATE_TIME );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		SendCmd( command );
	}

	/**
	 * Command used to set RTC date and time of the device
	 */
	public static void setRTC_DateTime( String dateTimeToBeSet )
	{
		String command = buildCommand( SET_RTC_DATE_TIME + dateTimeToBeSet );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		SendCmd( command );
	}

	/**
	 * Command used to update the MCU clock with the RTC date and time
	 */
	public static void updateMCU_withRTC()
	{
		String command = buildCommand( UPDATE_MCU_WITH_RTC );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to set RTC date and time of the device, then update the MCU with it
	 */
	public static void setDateTime( String dateTimeToBeSet )
	{
		// set RTC date time
		CommunicationInterface.setRTC_DateTime( dateTimeToBeSet );

		// Blocks the calling thread for one second, so the update command is sent only after this
		// gap following the set command.
		SystemClock.sleep( 1000L );

		// update MCU with RTC
		CommunicationInterface.updateMCU_withRTC();
	}

	/**
	 * Command used to Clear P_REC 
	 */
	public static void clearP_REC()
	{
		String command = buildCommand( CLEAR_P_REC );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to set the P_REC start time
	 */
	public static void setP_REC_StartTime( String startTime )
	{
		String command = buildCommand( SET_P_REC_START_TIME + startTime);
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to set the P_REC stop time
	 */
	public static void setP_REC_StopTime( String stopTime )
	{
		String command = buildCommand( SET_P_REC_STOP_TIME + stopTime);
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to start P_REC mode
	 */
	public static void startP_REC()
	{
		String command = buildCommand( START_P_REC );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to stop P_REC mode
	 */
	public void stopP_REC()
	{
		String command = buildCommand( STOP_P_REC );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}

	/**
	 * Command used to read P_REC seq
	 */
	public static void readBackP_REC_Seq()
	{
		// The buffer is reset before sending so the read-back fills an empty buffer.
		ReceivedCommandsBuffer.init();

		String command = buildCommand( READ_BACK_P_REC_SEQ );
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		CommunicationInterface.SendCmd( command );
	}
	
	/**
	 * Command used to send an EEPROM read command to the given device thread
	 */
	public static void sendEEPROM_CMD_To_Device( CommunicationService.ConnectedThread connectedThread, String page, String adr, String size )
	{
		String command = buildCommand( EEPROM_READE_DATA + page + adr + size);
		if (DEBUG) Log.d(TAG, "sent cmd: " + command);
		// Unlike WriteEEPROM_Data, no last command is saved here, and the bytes go to the given
		// thread, not to mComService.
		connectedThread.write(command.getBytes());
	}

	/**
	 * Command used to start new campaign mode
	 */
	public static void StartNewCampaign( String campaignName, int acquisitionPeriod, String startTime, String stopTime )
	{
		// write new campaign name
		CommunicationInterface.writeCampaignName( campaignName );

		// Each step of a new campaign is separated by 100 ms, so the calling thread is blocked for
		// about half a second in total. The order is name, period, clear, start time, stop time,
		// then start, so the clear is sent before the new times are set.
		SystemClock.sleep( 100L );

		//  write new acquisition period
		String acquisitionPeriod_String = convertDecimalToThreeBytesString( acquisitionPeriod );
		CommunicationInterface.writeP_REC_AcquisitionPeriod( acquisitionPeriod_String );

		SystemClock.sleep( 100L );

		// Clear P_REC
		CommunicationInterface.clearP_REC();

		SystemClock.sleep( 100L );

		// set P_REC Start Time
		CommunicationInterface.setP_REC_StartTime( startTime );

		SystemClock.sleep( 100L );

		// set P_REC Stop Time
		CommunicationInterface.setP_REC_StopTime( stopTime );

		SystemClock.sleep( 100L );

		// start P_REC
		CommunicationInterface.startP_REC();
	}

	/**
	 * Construct an eeprom read command to be send via Bluetooth
	 * @param eePromPage - the eeprom page.
	 * @param eePromAddress - the eeprom address.
	 * @param eePromDataSize - the eeprom data size.
	 */
	public static void readEEPROM_Data( String eePromPage, String eePromAddress, String eePromDataSize )
	{
		String command = buildCommand( EEPROM_READE_DATA + eePromPage + eePromAddress + eePromDataSize);

		if (DEBUG) Log.d( TAG, "sent cmd: " +  command );
		SendCmd( command ); 
	}
	/**
	 * Construct an eeprom write command to be send via Bluetooth
	 * @param eePromPage - the eeprom page.
	 * @param eePromAddress - the eeprom address.
	 * @param eePromDataSize - the eeprom data size.
	 * @param eePromDataToBeSet - the eeprom SIZE length data to be set.
	 */
	public static void WriteEEPROM_Data( String eePromPage, String eePromAddress, String eePromDataSize,
			String eePromDataToBeSet )
	{
		// Page, address and size are concatenated with no separators, so each must already be
		// exactly three digits. For writeCampaignName("ABC") this gives "058001016016ABC", and
		// then "058001016016ABC^\r\n" is sent. The data is not padded or cut to the size field, so
		// the caller supplies it at that length.
		String command = EEPROM_WRITE_DATA + eePromPage + eePromAddress + eePromDataSize + eePromDataToBeSet;
		// the data must end with '^' before the line terminator
		if(!command.endsWith("^")){
			command = command + "^";
		}
		command = buildCommand( command );

		if (DEBUG) Log.d(TAG, "sent cmd: " +  command);
		
		// The page and address joined, for example "001016" for the campaign name, is the same
		// format as the *_CMD constants. It is recorded before the bytes are written, so it is
		// already in place by the time a reply can come back.
		String lastCmd = eePromPage + eePromAddress;
		mComService.SaveLastCmdSent( lastCmd );
		SendCmd( command ); 
	}

	/**
	 * Command used to get serial number of the device
	 */
	public static void readSerialNumberOfDevice( CommunicationService.ConnectedThread connectedThread )
	{
		sendEEPROM_CMD_To_Device( connectedThread , SERIAL_NUMBER_PAGE, SERIAL_NUMBER_ADR,
				SERIAL_NUMBER_SIZE );
	}
	/**
	 * Command used to get serial number of the device
	 */
	public static void readSerialNumber()
	{
		readEEPROM_Data( SERIAL_NUMBER_PAGE, SERIAL_NUMBER_ADR,
				SERIAL_NUMBER_SIZE );
	}

	/**
	 * Command used to get BT Password of the device
	 */
	public static void readBT_Password()
	{
		readEEPROM_Data( BT_PASSWORD_PAGE, BT_PASSWORD_ADR,
				BT_PASSWORD_SIZE );
	}

	/**
	 * Command used to get firmware release nb of the device
	 */
	public static void readFirmwareReleaseNumber()
	{
		readEEPROM_Data( FW_RELEASE_NB_PAGE, FW_RELEASE_NB_ADR,
				FW_RELEASE_NB_SIZE );
	}

	/**
	 * Command used to get Bluetooth name of the device
	 */
	public static void readBluetoothName()
	{
		readEEPROM_Data( BT_FRIENDLY_NAME_PAGE, BT_FRIENDLY_NAME_ADR,
				BT_FRIENDLY_NAME_SIZE );
	}
	
	/**
	 * Command used to get Bluetooth name of the device
	 */
	public static void readBluetoothNameOfDevice( CommunicationService.ConnectedThread connectedThread )
	{
		sendEEPROM_CMD_To_Device( connectedThread , BT_FRIENDLY_NAME_PAGE, BT_FRIENDLY_NAME_ADR,
				BT_FRIENDLY_NAME_SIZE );
		
	}

	/**
	 * Write a BT name to be saved in the EEPROM
	 * @param newBluetoothName - the new BT name.
	 */
	public static void writeBluetoothName( String newBluetoothName )
	{
		WriteEEPROM_Data( BT_FRIENDLY_NAME_PAGE, BT_FRIENDLY_NAME_ADR,
				BT_FRIENDLY_NAME_SIZE, newBluetoothName );
	}

	/**
	 * Read campaign name from EEPROM
	 */
	public static void readCampaignName()
	{
		readEEPROM_Data( CAMPAIGN_NAME_PAGE, CAMPAIGN_NAME_ADR,
				CAMPAIGN_NAME_SIZE );
	}

	/**
	 * Write a campaign name to be saved in the EEPROM
	 * @param newCampaignName - the campaign name.
	 */
	public static void writeCampaignName( String newCampaignName )
	{
		WriteEEPROM_Data( CAMPAIGN_NAME_PAGE, CAMPAIGN_NAME_ADR,
				CAMPAIGN_NAME_SIZE, newCampaignName );
	}

	/**
	 * Get P_REC state from EEPROM
	 */
	public static void readP_REC_State()
	{
		readEEPROM_Data( P_REC_STATE_PAGE, P_REC_STATE_ADR,
				P_REC_STATE_SIZE );
	}

	/**
	 * Get Normal Unit from EEPROM
	 */
	public static void readNormalUnit()
	{
		readEEPROM_Data( NORMAL_UNIT_PAGE, NORMAL_UNIT_ADR,
				NORMAL_UNIT_SIZE );
	}

	/**
	 * Write a NORMAL UNIT to be save in the EEPROM
	 * @param normalUnit - the normal unit.
	 */
	public static void writeNormalUnit( String normalUnit )
	{
		WriteEEPROM_Data( NORMAL_UNIT_PAGE, NORMAL_UNIT_ADR,
				NORMAL_UNIT_SIZE, normalUnit );
	}

	/**
	 * Get P_REC acquisition period from EEPROM
	 */
	public static void readP_REC_AcquisitionPeriod()
	{
		readEEPROM_Data( P_REC_ACQUISITION_PERIOD_PAGE, P_REC_ACQUISITION_PERIOD_ADR,
				P_REC_ACQUISITION_PERIOD_SIZE );
	}

	/**
	 * Write a P_REC Acquisition Period to be saved in the EEPROM
	 * @param newAcquisitionPeriod - the acquisition period as a three byte string.
	 */
	public static void writeP_REC_AcquisitionPeriod( String newAcquisitionPeriod )
	{
		WriteEEPROM_Data( P_REC_ACQUISITION_PERIOD_PAGE, P_REC_ACQUISITION_PERIOD_ADR,
				P_REC_ACQUISITION_PERIOD_SIZE, newAcquisitionPeriod );
	}

	/**
	 * Get M_REC state from EEPROM
	 */
	public static void readM_REC_State()
	{
		readEEPROM_Data( M_REC_STATE_PAGE, M_REC_STATE_ADR,
				M_REC_STATE_SIZE );
	}

	/**
	 * Get eco mode from EEPROM
	 */
	public static void readEcoMode()
	{
		readEEPROM_Data( ECO_MODE_PAGE, ECO_MODE_ADR,
				ECO_MODE_SIZE );
	}

	/**
	 * Write an eco mode to be saved in the EEPROM
	 * @param ecoMode - the eco mode.
	 */
	public static void writeEcoMode( String ecoMode )
	{
		WriteEEPROM_Data( ECO_MODE_PAGE, ECO_MODE_ADR,
				ECO_MODE_SIZE, ecoMode );
	}
	
	/**
	 * Converts a number to a string left-padded with zeros to three characters
	 * @param n - the decimal value we want as string
	 * @return a three byte string corresponding to the number n in 
	 *         three byte string format
	 */
	public static String convertDecimalToThreeBytesString( int n )
	{
		String string;
		// n/100 and n/10 use integer division, so 7 gives "007", 42 gives "042" and 500 gives
		// "500". Only 0 to 999 come out as exactly three characters; 1000 is returned as four.
		if ( n/100 == 0 )
		{
			if ( n/10 == 0 )
				string = "00" + n;
			else
				string = "0" + n;
		}
		else
			string = "" + n;
		return string;
	}
	
	/**
	 * function that checks if the communicationInterface was initialised
	 * @return CommunicationInterfaceInitialiozed - communicationInterfaceInitialiozed boolean
	 */
	public static boolean isCommunicationInterfaceInitialiozed() {
		return CommunicationInterfaceInitialiozed;
	}

	/**
	 * function that sets the communicationInterfaceInitialiozed boolean
	 * @param communicationInterfaceInitialiozed - communicationInterfaceInitialiozed boolean
	 */
	public static void setCommunicationInterfaceInitialiozed(
			boolean communicationInterfaceInitialiozed) {
		CommunicationInterfaceInitialiozed = communicationInterfaceInitialiozed;
	}

	/**
	 * Start a thread who get CA1510 state with a fixed period.
	 * 
	 * @param samplingPeriod - sampling period of information that updated in Mobile phone from CA 1510
	 */
	public static void startRealTimeMeasurement( int samplingPeriod )
	{
		// Replaces the held instance each time; stoptRealTimeMeasurement only reaches the most
		// recent one.
		LoopGetInformationIns = new LoopGetInformation();
		LoopGetInformationIns.Start(samplingPeriod);
	}

	/**
	 * Stop a thread who get CA1510 state with a fixed period.
	 * 
	 * This function checks if the thread was started, so it can be called many times.
	 */
	public static void stoptRealTimeMeasurement()
	{
		// if real time measurement was already started
		if (LoopGetInformationIns.isRealTimeMeasurementStarted()) 
		{
			LoopGetInformationIns.Stop();
		}
	}
	
}

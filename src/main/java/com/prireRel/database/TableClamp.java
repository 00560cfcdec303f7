package com.prireRel.database;

/**
 * One row of table_clamp. Getters for name, serials, firmware and address turn null into "", but
 * ModalNumber, PLD and PCD may return null.
 */
public class TableClamp
{
	/**
	 * Modal Number
	 */
	private String ModalNumber;

	/**
	 * Bluetooth name
	 */
	private String BluetoothNam;

	/**
	 *Serial Number in decimal format
	 */
	private String SerialDecimal;

	/**
	 *Serial Number in BCD format
	 */
	private String SerialBCD;

	/**
	 * firmware version
	 */
	private String FirwareVersion;

	/**
	 * integer firmware version
	 */
	public int IntFirwareVersion;

	/**
	 * PLD number
	 */
	private String PLD;

	/**
	 * PCD number
	 */
	private String PCD;
	
	/**
	 * Bluetooth adress
	 */
	private String Adress;

	//empty constructor
	public TableClamp()
	{

	}

	//constuctor
	public TableClamp(String ModalNumber,String BluetoothNam,String SerialDecimal,String SerialBCD,String FirwareVersion,int IntFirwareVersion) 
	{

		// PLD, PCD and Adress are not set by this constructor and stay null until their setters
		// are called.
		this.ModalNumber = ModalNumber;
		this.BluetoothNam = BluetoothNam;
		this.SerialDecimal = SerialDecimal;
		this.SerialBCD = SerialBCD;
		this.FirwareVersion = FirwareVersion;
		this.IntFirwareVersion = IntFirwareVersion;
	}


	public String getModalNumber() 
	{
		return ModalNumber;
	}

	public void setModalNumber(String modalNumber) 
	{
		ModalNumber = modalNumber;
	}


	//bluetooth name
	public String getBluetoothNam() 
	{

		if(BluetoothNam ==null)
			return "";
		return BluetoothNam;
	}

	public void setBluetoothNam(String bluetoothNam) 
	{
		BluetoothNam = bluetoothNam;
	}

	//Serial Number in BCD format
	public String getSerialBCD() 
	{
		if(SerialBCD ==null)
			return "";
		return SerialBCD;
	}

	public void setSerialBCD(String serialBCD) 
	{
		SerialBCD = serialBCD;
	}

	//firmware version
	public String getFirwareVersion() 
	{
		if(FirwareVersion ==null)
			return "";

		return FirwareVersion;
	}

	public void setFirwareVersion(String firwareVersion) 
	{
		FirwareVersion = firwareVersion;
	}

	//integer format firmware version
	public int getIntFirwareVersion() 
	{
		// The field is also public and defaults to 0 when never set.
		return IntFirwareVersion;
	}

	public void setIntFirwareVersion(int intFirwareVersion)
	{
		IntFirwareVersion = intFirwareVersion;
	}

	//get PLD number
	public String getPLD()
	{
		return PLD;
	}

	//set PLD number
	public void setPLD(String pLD)
	{
		PLD = pLD;
	}

	//get PCD number
	public String getPCD() 
	{
		return PCD;
	}

	//set PCD number
	public void setPCD(String pCD) 
	{
		PCD = pCD;
	}

	public String getSerialDecimal() 
	{
		if(SerialDecimal ==null)
			return "";
		return SerialDecimal;
	}

	public void setSerialDecimal(String serialDecimal)
	{
		SerialDecimal = serialDecimal;
	}

	//bluetooth adress
	public String getAdress() 
	{
		if(Adress ==null)
			return "";

		return Adress;
	}

	public void setAdress(String adress) 
	{
		Adress = adress;
	}

	//string format
	@Override
	public String toString() 
	{
		// Reads the fields directly, so missing values print as "null" here rather than as the ""
		// the getters return.
		return ModalNumber+" "+BluetoothNam+" "+SerialDecimal+" "+SerialBCD+" "+FirwareVersion+" "+IntFirwareVersion;
	}

}

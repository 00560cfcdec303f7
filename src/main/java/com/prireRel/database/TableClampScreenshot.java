/*
 * Holds one clamp serial and screenshot path pair. Null fields are replaced on read: the path by
 * BDDManager.emptyField ("---") and the serial by an empty string.
 */
package com.prireRel.database;

public class TableClampScreenshot
{
	//clamp serial and screenshot path
	private String imagepath;
	private String SerialDecimal;

	/**
	 * Constructors.
	 */
	public TableClampScreenshot()
	{

	}

	//screenshot constructor
	public TableClampScreenshot( String SerialDecimal,String imagepath) 
	{
		this.SerialDecimal = SerialDecimal;
		this.imagepath = imagepath;	
		
	}

	/**
	 * A missing path reads as the "---" placeholder, not as empty like the serial.
	 */
	public String getImagepath() 
	{
		if(imagepath ==null)
			return BDDManager.emptyField;
		
		return imagepath;
	}
	
	public void setImagepath(String imagepath)
	{
		this.imagepath = imagepath;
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
	
	
}

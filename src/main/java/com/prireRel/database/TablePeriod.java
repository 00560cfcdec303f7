package com.prireRel.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Named period with a start and end date that can be passed through an Android Parcel. Fields are
 * written and read in the same fixed order: start, end, name. Equality needs all three fields to
 * match, while ordering compares names only, so two periods with the same name and different dates
 * compare as 0 but are not equal.
 */
public class TablePeriod implements Parcelable,Comparable<TablePeriod>
{	
	//attributes
	private Date mStartDate;//start date
	private Date mEndDate;//end date
	private String mName;

	//constructors
	public TablePeriod()
	{

	}

	/**
	 * Used by CREATOR; it must read in the order writeToParcel wrote.
	 */
	public TablePeriod(Parcel in)
	{
		readFromParcel(in);
	}

	//day start
	public Date getmStartDate() 
	{
		return mStartDate;
	}

	public void setmStartDate(Date startDate)
	{
		this.mStartDate = startDate;
	}

	//period end date
	public Date getmEndDate() 
	{
		return mEndDate;
	}
	public void setmEndDate(Date endDate) 
	{
		this.mEndDate = endDate;
	}

	public String getmName() 
	{
		return mName;
	}
	public void setmName(String name) 
	{
		this.mName = name;
	}

	//PARCELABLE
	@Override
	public int describeContents() 
	{
		return 0;
	}

	//function used to write this object to a pacel
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Dates go through Java serialization; changing this order breaks readFromParcel.
		dest.writeSerializable(mStartDate);
		dest.writeSerializable(mEndDate);
		dest.writeString(mName);
	}

	private void readFromParcel(Parcel p)
	{
		mStartDate = (Date) p.readSerializable();
		mEndDate = (Date) p.readSerializable();
		mName = p.readString();
	}

	// creates periods and period arrays from parcels
	public static Parcelable.Creator<TablePeriod> CREATOR = new Parcelable.Creator<TablePeriod>()
	{
		public TablePeriod createFromParcel(Parcel in) 
		{
			return new TablePeriod(in);
		}

		public TablePeriod[] newArray(int size) 
		{
			return new TablePeriod[size]; 
		}
	};
	//END PARCELABLE

	//test equality 
	@Override
	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		} 
		else if (o instanceof TablePeriod) 
		{
			return (   (mName.equals(((TablePeriod) o).getmName()))
					&& (mStartDate.equals(((TablePeriod) o).getmStartDate()))
					&& (mEndDate.equals(((TablePeriod) o).getmEndDate()))  );
		} 
		else 
		{
			return false;
		}
	} 

	//compare function based on name alphbetical order
	@Override
	public int compareTo(TablePeriod another) 
	{
		// A null argument sorts before this period.
		if(another==null)
			return 1;

		// Case-sensitive lexicographic comparison: "B" comes before "a".
		return  this.getmName().compareTo(another.getmName());
	}


}

package com.prireRel.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import communication.CampaignFile;
import communication.CampaignHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * stores a campaign
 */

public class TempCampaign  implements Parcelable, Comparable<TempCampaign> {
    /**
     * DEBUG Constants
     */
    private static boolean DEBUG;
    private static String TAG = "TempCampaign";


    /**
     * Address and campaign name together form the key used to load the campaign file from the
     * base.
     */
    private String mDeviceAdress;
    private String mDeviceName;

    //either a campaign name or a generated name by the module
    private String mCampaignName;

    //campaign header
    private CampaignHeader mCampaignHeader;

    /**
     * Required by Parcelable; rebuilds a campaign through the Parcel constructor.
     */
    public static Creator<TempCampaign> CREATOR = new Creator<TempCampaign>() {
        @Override
        public TempCampaign createFromParcel(Parcel source) {
            return new TempCampaign(source);
        }

        @Override
        public TempCampaign[] newArray(int size) {
            return new TempCampaign[size];
        }

    };
    //period name, duration ... temporary from the user to be displayed in the general activity
    private List<TablePeriod> mPeriodsList = new ArrayList<TablePeriod>();
    /**
     * where to store the campaign file
     */
    private CampaignFile mCampaignFile;


    /**
     * empty constructor
     */
    public TempCampaign() {
    }

    /**
     * constructor of campaigns used to create a temp campaign (not stored into the data base
     *
     * @param adress         = adress of the device used to make the campaign
     * @param deviceName     = name of the device used to make the campaign
     * @param _campaignName  = name of the campaign
     * @param header         = campaign header
     * @param campaignFile   = campaign file
     */
    public TempCampaign(String adress, String deviceName, String _campaignName, CampaignHeader header,
                        CampaignFile campaignFile) {
        mDeviceAdress = adress;
        mDeviceName = deviceName;
        this.mCampaignName = _campaignName;
        this.mCampaignHeader = header;
        this.mCampaignFile = campaignFile;
    }

    /**
     * constructor of the TempCampaign from Parcel
     *
     * @param in = source parcel from which to create the campaign element
     */
    public TempCampaign(Parcel in) {
        readFromParcel(in);
    }

    /**
     * setters and getters
     */

    public String getmCampaignName() {
        return mCampaignName;
    }

    public void setmCampaignName(String mCampaignName) {
        this.mCampaignName = mCampaignName;
    }

    public CampaignHeader getmCampaignHeader() {
        return mCampaignHeader;
    }

    public void setmCampaignHeader(CampaignHeader mCampaignHeader) {
        this.mCampaignHeader = mCampaignHeader;
    }

    public CampaignFile getmCampaignFile() {
        if (mCampaignFile == null) {
            //if the campaign file is null this means we have to retrieve it from the base
            return BDDManager.BDDManager_GetCampaignWithID(LocalCampaignsManager.LocalManager_GenerateKey(mCampaignName, mDeviceAdress));
        } else
            return mCampaignFile;
    }

    public void setmCampaignFile(CampaignFile mCampaignFile) {
        this.mCampaignFile = mCampaignFile;
    }



    public String getmDeviceAdress() {
        return mDeviceAdress;
    }

    public void setmDeviceAdress(String mDeviceAdress) {
        this.mDeviceAdress = mDeviceAdress;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    /**
     * return the sorted perios list
     *
     * @return mPeriodsList = list of the temporary user's perids
     */
    public List<TablePeriod> getmPeriodsList() {
        if (mPeriodsList != null) {
            // Sorts the stored list in place, so every caller and the list passed to
            // setmPeriodsList see the new order.
            Collections.sort(mPeriodsList, new Comparator<TablePeriod>() {
                @Override
                public int compare(TablePeriod lhs, TablePeriod rhs) {
                    return lhs.compareTo(rhs);
                }
            });
        }
        return mPeriodsList;
    }

    public void setmPeriodsList(List<TablePeriod> mPeriodsList) {
        this.mPeriodsList = mPeriodsList;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * methode that compute the duration of the campaihn
     *
     * @return the duration of teh campaign
     */
    public int getDurationOfCampaign() {
        //get the number of meesures
        if (getmCampaignFile() == null) return 0;

        // In seconds, going by getEndDate. The first measure sits at the start date, so n measures
        // span n - 1 periods: 7 measures at 10 s give 60 s.
        return (getmCampaignFile().getSamplingPeriod()) * (getmCampaignFile().getMeasureList().size() - 1);
    }

    /**
     * returns the start date parsed from the header
     */
    public Date getStartDate() {

        try {
            // A missing header or a date that cannot be parsed yields null instead of an
            // exception; it is logged only when DEBUG is set.
            return mCampaignHeader.generateStartDate();

        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "getStartDate : Exception", e);
            return null;
        }
    }

    /**
     * returns the end date: start date plus the campaign duration in seconds
     */
    public Date getEndDate() {

        try {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(mCampaignHeader.generateStartDate().getTime());
            // Example: a start of 10:00:00 and a duration of 60 s give an end of 10:01:00.
            date.add(Calendar.SECOND, getDurationOfCampaign());
            return date.getTime();

        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "getEndDate : Exception", e);
            return null;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    //set the measures date (call after creating by default the measures )
    public void setMeasuresDate() {
//get the start date in milisec
        if (getmCampaignFile() == null) return;


        // Needs a start date the header can parse, since a null from getStartDate fails here.
        // Measure i is dated start + i × sampling: with 10 s, the dates are start, +10 s, +20 s
        // and so on.
        long startdateinmili = getStartDate().getTime();
        //get the sampling period
        int sampling = getmCampaignFile().getSamplingPeriod();
        //browse the measures
        for (int i = 0; i < getmCampaignFile().getMeasureList().size(); i++) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(startdateinmili);
            date.add(Calendar.SECOND, sampling * i);
            getmCampaignFile().getMeasureList().get(i).setmDate(date.getTime());
        }
    }

    /**
     * parcelable methodes
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel field for field: address, device name,
        // campaign name, header, file, periods.
        dest.writeString(mDeviceAdress);
        dest.writeString(mDeviceName);
        dest.writeString(mCampaignName);
        dest.writeParcelable(mCampaignHeader, flags);
        // Goes through the getter, so a file not yet loaded is fetched from the base and sent
        // non-null.
        dest.writeParcelable(getmCampaignFile(), flags);
        // The period list is written in its sorted order.
        dest.writeList(getmPeriodsList());


    }

    /**
     * readFromParcel : method that reads all the parcel to a class
     *
     * @param in : Parceable from which to get all the data
     */
    private void readFromParcel(Parcel in) {
        mDeviceAdress = in.readString();
        mDeviceName = in.readString();
        mCampaignName = in.readString();
        mCampaignHeader = in.readParcelable(CampaignHeader.class.getClassLoader());
        mCampaignFile = in.readParcelable(CampaignFile.class.getClassLoader());
        // readList appends to mPeriodsList, which the field initializer has already created before
        // the Parcel constructor runs.
        in.readList(mPeriodsList, TablePeriod.class.getClassLoader());
    }


    /**
     * compare one campaign to another by start date (latest first)
     */
    @Override
    public int compareTo(TempCampaign another) {
        // A null argument counts as smaller, so it comes first in an ascending sort.
        if (another == null) {
            return 1;
        } else if (this.getStartDate() == null || another.getStartDate() == null) {
            // A campaign whose start date cannot be read sorts after every dated one.
            return (this.getStartDate() == null ? 1 : 0) - (another.getStartDate() == null ? 1 : 0);
        } else {
            // The arguments are reversed so an ascending sort puts the latest start date first.
            return (another.getStartDate().compareTo(this.getStartDate()));
        }

    }

    /**
     * finds the first free numeric period name: the first gap in the sorted names, or size + 1
     *
     * @return a valid period name
     */
    public int getValidPeriodName() {

        // Period names must parse as integers, and the sorted order must put them in ascending
        // numeric order. Names 1, 2, 4 give 3; names 1, 2, 3 give 4; an empty list gives 1.
        int validName = getmPeriodsList().size() + 1;
        for (int v = -1; v < getmPeriodsList().size() - 1; v++) {
            int current = v < 0 ? 0 : Integer.parseInt(getmPeriodsList().get(v).getmName());
            if (Integer.parseInt(getmPeriodsList().get(1 + v).getmName()) - current > 1) {
                validName = current + 1;
                break;
            }
        }


        return validName;
    }
}

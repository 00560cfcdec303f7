/*
 * Holds a recording campaign's settings (name, start and end dates, step in seconds between
 * samples, an immediate-start flag), estimates the memory the recording needs, and carries them
 * across Android components as a Parcelable. updateUsedMemory reads the date getters, which
 * substitute the current time for unset dates, so an estimate works before dates are chosen.
 * writeToParcel and readFromParcel must keep the same field order.
 */
package communication;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.prireRel.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CampaignDetails implements Parcelable {
    private static boolean DEBUG = false;
    private static String TAG = CampaignDetails.class.getSimpleName();
    private String mName = "";
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Default step of 600 seconds; updateUsedMemory divides by it and returns 0 when it is 0.
     */
    private int mStep = (10) * 60;
    private boolean immediat = false;
    private long usedMemory = 0;

    public CampaignDetails() {
    }

    public CampaignDetails(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Example: a one-day campaign is 86400 s; with step 600 that is 144 samples, 864 bytes, and
     * (864 + 1024) / 1024 = 1 block, stored in usedMemory. Step 0 returns 0 and leaves the stored
     * value unchanged.
     */
    public long updateUsedMemory() {
        if (this.getmStep() == 0) {
            return 0;
        } else {
            long sessionDuration;

            // get total duration in millis
            sessionDuration = getmEndDate().getTime() - getmStartDate().getTime();

            // 6 bytes per sample, rounded up to the next 1024 block
            usedMemory = ((TimeUnit.MILLISECONDS.toSeconds(sessionDuration)) * 6 / this.getmStep() + 1024) / 1024;
        }

        return usedMemory;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public Date getmStartDate() {
        // An unset start is read as a new current time on every call and is not stored.
        return (mStartDate == null) ? new Date() : mStartDate;
    }

    public void setmStartDate(Date mStartDate) {
        this.mStartDate = mStartDate;
    }

    public Date getmEndDate() {
        return (mEndDate == null) ? new Date() : mEndDate;
    }

    public void setmEndDate(Date mEndDate) {
        this.mEndDate = mEndDate;
    }

    public int getmStep() {
        return mStep;
    }

    public void setmStep(int mStep) {
        this.mStep = mStep;
    }

    public boolean isImmediat() {
        return immediat;
    }

    public void setImmediat(boolean immediat) {
        this.immediat = immediat;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        // Null dates are written as null and read back as null.
        out.writeSerializable(mStartDate);
        out.writeSerializable(mEndDate);
        out.writeInt(mStep);
        out.writeLong(usedMemory);
        out.writeByte((byte) (immediat ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        mName = in.readString();
        mStartDate = (Date) in.readSerializable();
        mEndDate = (Date) in.readSerializable();
        mStep = in.readInt();
        usedMemory = in.readLong();
        immediat = (in.readByte() == 1);
    }

    public static Parcelable.Creator<CampaignDetails> CREATOR = new Parcelable.Creator<CampaignDetails>() {
        public CampaignDetails createFromParcel(Parcel in) {
            return new CampaignDetails(in);
        }

        public CampaignDetails[] newArray(int size) {
            return new CampaignDetails[size];
        }
    };

    /**
     * Start is set to five seconds from now; the end date and the immediat flag are left as they
     * are.
     */
    public void setImmediatDate() {
        Calendar now = Calendar.getInstance();
        Date current = new Date();
        now.setTime(current);

        now.add(Calendar.SECOND, 5);
        Date tmpDate = now.getTime();

        this.setmStartDate(tmpDate);
    }

    /**
     * A null or empty name falls back to the localized manual-recording label.
     */
    public String getCampaignName(Context context) {
        if (getmName() == null || getmName().isEmpty()) {
            return context.getString(R.string.campaigns_manual_rec);
        } else {
            return getmName();
        }
    }
}

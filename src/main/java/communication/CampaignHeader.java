/*
 * Decodes one campaign record, a 4-character type prefix followed by a date and time at fixed
 * positions and an optional name, into numeric fields, rebuilds the start Date from them, and
 * orders headers newest first. CampaignsList.parseReceivedList builds one per record, and parsed
 * headers travel as Parcelables. Only the MREC and PREC prefixes from CampaignsList are decoded;
 * any other prefix yields a header with zeroed fields and an empty name.
 */
package communication;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.prireRel.R;

import java.util.Calendar;
import java.util.Date;

public class CampaignHeader implements Parcelable, Comparable<CampaignHeader> {
    private static boolean DEBUG = false;
    private static String TAG = CampaignHeader.class.getSimpleName();
    private int seconds;
    private int minutes;
    private int hour;
    /**
     * Not set by parse; only the setter and parcels fill it.
     */
    private int weekly_day;
    private int day;
    private int month;
    private int year;
    private String SimpleName = "";

    public CampaignHeader() {
    }

    public CampaignHeader(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static CampaignHeader parse(String receivedCampaignHeader) {
        String head;
        CampaignHeader campaignHeader = new CampaignHeader();

        // Logged on every call, unlike the DEBUG-gated output below.
        Log.d(TAG, "Header [ " + receivedCampaignHeader + " ]");
        // Positions below are offsets into the text after the prefix: year 1-5, month 6-8, day
        // 9-11, hour 12-14, minute 15-17, second 18-20, with one skipped character before each
        // field.
        head = receivedCampaignHeader.substring(4);

        if (receivedCampaignHeader.substring(0, 4).equals(CampaignsList.CAMPAIGN_STARTINGHEADER_3)
                || receivedCampaignHeader.substring(0, 4).equals(CampaignsList.CAMPAIGN_STARTINGHEADER_4)) {
            campaignHeader.setYear(Integer.parseInt(head.substring(1, 5)));
            campaignHeader.setMonth(Integer.parseInt(head.substring(6, 8)));
            campaignHeader.setDay(Integer.parseInt(head.substring(9, 11)));

            campaignHeader.setHour(Integer.parseInt(head.substring(12, 14)));
            campaignHeader.setMinutes(Integer.parseInt(head.substring(15, 17)));
            campaignHeader.setSeconds(Integer.parseInt(head.substring(18, 20)));

            // A name is taken only when offset 21 holds an underscore; it runs from offset 22 to
            // four characters before the end, so those last four are dropped.
            if (head.length() > 21 && "_".equals(head.substring(21, 22)))
                campaignHeader.setSimpleName(head.substring(22, head.length() - 4));
        }

        if (DEBUG) {
            if (campaignHeader.getSimpleName() != null) {
                Log.d(TAG, "Name[ " + campaignHeader.getSimpleName() + " ]");
            }
            Log.d(TAG, "Date[ " + campaignHeader.getDay() + "/" + campaignHeader.getMonth() + "/" + campaignHeader.getYear() + " ]");
            Log.d(TAG, "Hour[ " + campaignHeader.getHour() + ":" + campaignHeader.getMinutes() + ":" + campaignHeader.getSeconds() + " ]");
        }

        return campaignHeader;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getWeekly_day() {
        return weekly_day;
    }

    public void setWeekly_day(int weekly_day) {
        this.weekly_day = weekly_day;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getSimpleName() {
        return SimpleName;
    }

    public void setSimpleName(String simpleName) {
        SimpleName = simpleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match readFromParcel.
        out.writeInt(seconds);
        out.writeInt(minutes);
        out.writeInt(hour);
        out.writeInt(weekly_day);
        out.writeInt(day);
        out.writeInt(month);
        out.writeInt(year);
        out.writeString(SimpleName);
    }

    private void readFromParcel(Parcel in) {
        seconds = in.readInt();
        minutes = in.readInt();
        hour = in.readInt();
        weekly_day = in.readInt();
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        SimpleName = in.readString();
    }

    public static Parcelable.Creator<CampaignHeader> CREATOR = new Parcelable.Creator<CampaignHeader>() {
        public CampaignHeader createFromParcel(Parcel in) {
            return new CampaignHeader(in);
        }

        public CampaignHeader[] newArray(int size) {
            return new CampaignHeader[size];
        }
    };

    public Date generateStartDate() {
        Calendar calTmp = Calendar.getInstance();
        // Starting from the epoch leaves the milliseconds at zero; the fields set below are
        // interpreted in the default time zone.
        calTmp.setTimeInMillis(0);

        calTmp.set(Calendar.YEAR, this.getYear());
        // Calendar months are zero-based, so a parsed month of 1 becomes 0.
        calTmp.set(Calendar.MONTH, this.getMonth() - 1);
        calTmp.set(Calendar.DAY_OF_MONTH, this.getDay());
        calTmp.set(Calendar.HOUR_OF_DAY, this.getHour());
        calTmp.set(Calendar.MINUTE, this.getMinutes());
        calTmp.set(Calendar.SECOND, this.getSeconds());

        return calTmp.getTime();
    }

    public Date generateEndDate() {
        return null;
    }

    /**
     * A null or empty parsed name falls back to the localized manual-recording label.
     */
    public String getCampaignName(Context context) {
        if (getSimpleName() == null || getSimpleName().isEmpty()) {
            return context.getString(R.string.campaigns_manual_rec);
        } else {
            return getSimpleName();
        }
    }

    /**
     * Latest start first: 1 when another is null or starts later, -1 when it starts earlier, 0 at
     * the same start. Both dates are rebuilt from the fields on each call.
     */
    @Override
    public int compareTo(CampaignHeader another) {
        if (another == null) {
            return 1; // non-null before null
        } else {
            // The arguments are reversed so that sorting puts later starts first; each call builds
            // two new Calendar instances.
            return another.generateStartDate().compareTo(this.generateStartDate());
        }
    }
}

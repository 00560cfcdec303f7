/*
 * Splits a received campaign listing into records and keeps both the raw record strings and their
 * decoded CampaignHeader objects in matching order, plus a recording-in-progress flag, all carried
 * as a Parcelable. read is the entry point: it creates empty lists and runs parseReceivedList,
 * which replaces both. FirstCmdReceived is static, shared by every instance, not parcelled, and
 * reset to true by init.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class CampaignsList implements Parcelable {
    private static boolean DEBUG = false;
    private static String TAG = CampaignsList.class.getSimpleName();
    private static String CAMPAIGN_HEADER = "065060";
    public static String CAMPAIGN_STARTINGHEADER_3 = "MREC";
    public static String CAMPAIGN_STARTINGHEADER_4 = "PREC";
    private static boolean FirstCmdReceived = true;

    private ArrayList<String> CampaignsList; // encoded items
    private ArrayList<CampaignHeader> CampaignsNamesList; // decoded
    private boolean RecordingInProgress = false;

    public static CampaignsList read(String receivedCampaigns) {
        CampaignsList campaignsList = new CampaignsList();

        campaignsList.CampaignsList = new ArrayList<String>();
        campaignsList.CampaignsNamesList = new ArrayList<CampaignHeader>();

        campaignsList.parseReceivedList(receivedCampaigns);

        return campaignsList;
    }

    private ArrayList<String> parseReceivedList(String receivedCampaigns) {
        int i;
        CampaignHeader campaignHeader;
        ArrayList<String> campaignsList = new ArrayList<String>();
        ArrayList<CampaignHeader> campaignsNamesList = new ArrayList<CampaignHeader>();

        int index = 0;
        // Every occurrence of CAMPAIGN_HEADER ends a record that began at index; the record is
        // kept only if its first four characters match one of the two starting headers, and index
        // moves past the separator either way. For example, two records where the second has
        // another prefix keep only the first. Text after the last separator is dropped.
        for (i = 0; i <= (receivedCampaigns.length() - 6); i++) {
            if (CAMPAIGN_HEADER.equals(receivedCampaigns.subSequence(i, i + 6))) {// end of a record
                CharSequence cur = receivedCampaigns.subSequence(index, index + 4);
                if (CAMPAIGN_STARTINGHEADER_3.equals(cur) || CAMPAIGN_STARTINGHEADER_4.equals(cur)) {
                    campaignsList.add(receivedCampaigns.substring(index, i));
                    if (DEBUG) {
                        Log.d(TAG, "Campaign: " + receivedCampaigns.substring(index, i));
                    }
                    campaignHeader = CampaignHeader.parse(receivedCampaigns.substring(index, i));
                    campaignsNamesList.add(campaignHeader);
                }
                index = i + 6;
            }
        }

        setCampaignsList(campaignsList);
        setCampaignsNamesList(campaignsNamesList);
        // Returns the field just set, the same list as campaignsList; read ignores it.
        return CampaignsList;
    }

    public boolean isRecordingInProgress() {
        return RecordingInProgress;
    }

    /**
     * Not set by read; it stays false unless a caller sets it.
     */
    public void setRecordingInProgress(boolean recordingInProgress) {
        RecordingInProgress = recordingInProgress;
    }

    public ArrayList<String> getCampaignsList() {
        return CampaignsList;
    }

    public void setCampaignsList(ArrayList<String> campaignsList) {
        CampaignsList = campaignsList;
    }

    public ArrayList<CampaignHeader> getCampaignsNamesList() {
        return CampaignsNamesList;
    }

    public void setCampaignsNamesList(ArrayList<CampaignHeader> campaignsNamesList) {
        CampaignsNamesList = campaignsNamesList;
    }

    public static boolean isFirstCmdReceived() {
        return FirstCmdReceived;
    }

    public static void setFirstCmdReceived(boolean firstCmdReceived) {
        FirstCmdReceived = firstCmdReceived;
    }

    public static void init() {
        setFirstCmdReceived(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match createFromParcel.
        out.writeStringList(CampaignsList);
        // writeTypedList uses CampaignHeader.writeToParcel for each header, matched by
        // createTypedArrayList with its CREATOR.
        out.writeTypedList(CampaignsNamesList);
        out.writeByte((byte) (RecordingInProgress ? 1 : 0));
    }

    public static Parcelable.Creator<CampaignsList> CREATOR = new Parcelable.Creator<CampaignsList>() {
        public CampaignsList createFromParcel(Parcel in) {
            CampaignsList campaignsList = new CampaignsList();
            campaignsList.CampaignsList = in.createStringArrayList();
            campaignsList.CampaignsNamesList = in.createTypedArrayList(CampaignHeader.CREATOR);
            // Only 1 reads back as true.
            campaignsList.RecordingInProgress = (in.readByte() == 1);
            return campaignsList;
        }

        public CampaignsList[] newArray(int size) {
            return new CampaignsList[size];
        }
    };
}

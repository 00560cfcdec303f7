/*
 * Decodes a campaign file received as a string of 3-digit decimal groups into header values and a
 * list of Measure records, and carries the result as a Parcelable. parse checks a 3-character
 * status, reads the total length from the next 12 characters and strips those 15;
 * parseReceivedFile then reads two 30-character header blocks tagged FILE_HEADER and cuts
 * 30-character measure slots from offset 60. Multi-group numbers are little-endian base 256,
 * decoded by getLongFromString. ID is never set by parsing, only by setID or from a parcel.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

/**
 * Campaign file decoded from a received encoded string
 */
public class CampaignFile implements Parcelable {

    private static boolean DEBUG = false;
    private static String TAG = CampaignFile.class.getSimpleName();
    private static final String FILE_HEADER = "065062";
    private static final String EOF_FILE_HEADER = "065063";

    private static final int MEASURE_HEADER_SIZE = 9; // 065062(6) + 000(3)
    private static final int MEASURE_SIZE = 30; // header(9) + payload(21)
    private static final int PAYLOAD_MEASURE_SIZE = 21;
    private static final int HEADER_SIZE = 60;

    private long FileLength = 0;
    private ArrayList<Measure> MeasureList = new ArrayList<Measure>();
    private int SamplingPeriod = 0;  // low + high * 256
    private long StopTime = 0;
    private int CheckSum1 = 0;
    private int CheckSum2 = 0;
    private boolean Degree_F_Unit = false;
    String ID = "";

    public CampaignFile() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public CampaignFile(Parcel in) {
        MeasureList = new ArrayList<Measure>();
        readFromParcel(in);
    }

    /**
     * Parse the encoded string received
     *
     * @param encodedFileContent
     * @return the CampaignFile instance, or null if the content starts with "001"
     */
    public static CampaignFile parse(String encodedFileContent) {
        CampaignFile campaignFile = new CampaignFile();

        if (DEBUG) {
            Log.d(TAG, "Received Campaign File[ " + encodedFileContent + " ]");
        }

        // A status equal to ReceivedCommands.ERROR_CODE_KO makes parse return null; any other
        // status is parsed. The later fields are read at fixed positions, so full header blocks
        // need 15 + 60 characters.
        String status = encodedFileContent.substring(0, 3);
        if (ReceivedCommands.ERROR_CODE_KO.equals(status)) {
            return null;
        }

        campaignFile.setFileLength(getLongFromString(encodedFileContent.substring(3)));
        if (DEBUG) {
            Log.d(TAG, "FileLength[ " + campaignFile.getFileLength() + " ]");
        }
        encodedFileContent = encodedFileContent.substring(15);

        parseReceivedFile(campaignFile, encodedFileContent);

        return campaignFile;
    }

    /**
     * Reads the first 12 characters as four 3-digit decimal bytes, least significant first; e.g.
     * "001002000000" gives 1 + 2 * 256 = 513. Characters past 12 are ignored.
     */
    private static long getLongFromString(String encodedFileContent) {
        long lsb = Long.parseLong(encodedFileContent.substring(0, 3));
        long msb = Long.parseLong(encodedFileContent.substring(3, 6));
        long lhsb = Long.parseLong(encodedFileContent.substring(6, 9));
        long hhsb = Long.parseLong(encodedFileContent.substring(9, 12));

        return lsb + (msb * 256) + (lhsb * 256 * 256) + (hhsb * 256 * 256 * 256);
    }

    private static void parseReceivedFile(CampaignFile campaignFile, String encodedFileContent) {
        int i;

        String firstHeader = encodedFileContent.substring(0, 6);
        String firstHeaderStatus = encodedFileContent.substring(6, 9);
        // Header fields are filled only when the block starts with FILE_HEADER and status "000";
        // otherwise they keep their zero defaults.
        if (FILE_HEADER.equals(firstHeader) && firstHeaderStatus.equals("000")) { // File 1st header
            if (DEBUG) {
                Log.d(TAG, "File 1st chunck: " + encodedFileContent.substring(9, 34));
            }

            // Low byte at 9-12, high byte at 12-15: "016014" gives 16 + 14 * 256 = 3600.
            campaignFile.setSamplingPeriod(Integer.parseInt(encodedFileContent.substring(9, 12)) + (Integer.parseInt(encodedFileContent.substring(12, 15)) * 256));
            // Stop time occupies 15-27; getLongFromString ignores the 13th character of this
            // slice, and 27-30 holds the first checksum.
            campaignFile.setStopTime(getLongFromString(encodedFileContent.substring(15, 28)));
            campaignFile.setCheckSum1(Integer.parseInt(encodedFileContent.substring(27, 30)));

            if (DEBUG) {
                Log.d(TAG, "SamplingPeriod[ " + campaignFile.getSamplingPeriod() + " ]");
                Log.d(TAG, "StopTime[ " + campaignFile.getStopTime() + " ]");
                Log.d(TAG, "CheckSum1[ " + campaignFile.getCheckSum1() + " ]");
            }

        }

        // Measures start at offset 60 whether or not the second header matches.
        int measuresStart = HEADER_SIZE;
        String secondHeader = encodedFileContent.substring(30, 36);
        if (FILE_HEADER.equals(secondHeader)) { // File 2nd header
            if (DEBUG) {
                Log.d(TAG, "File 2nd chunck: " + encodedFileContent.substring(36, 60));
            }
            measuresStart = HEADER_SIZE;

            if ("000".equals(encodedFileContent.substring(36, 39))) {
                // Any nonzero value at 39-42 sets Degree_F_Unit true; characters 42-57 are not
                // read.
                campaignFile.setDegree_F_Unit(Integer.parseInt(encodedFileContent.substring(39, 42)));

                campaignFile.setCheckSum2(Integer.parseInt(encodedFileContent.substring(57, 60)));

                if (DEBUG) {
                    Log.d(TAG, "Degree_F_Unit[ " + campaignFile.isDegree_F_Unit() + " ]");
                    Log.d(TAG, "CheckSum2[ " + campaignFile.getCheckSum2() + " ]");
                }
            }
        }

        ArrayList<Measure> measureList = new ArrayList<Measure>();
        if (DEBUG) {
            Log.d(TAG, "sFile: " + encodedFileContent);
        }
        // Steps through fixed 30-character slots; a slot whose header or status differs is skipped
        // without resynchronising. For example, content of length 120 gives slots at 60 and 90,
        // each passing characters i+9 to i+30 to Measure.parse.
        for (i = measuresStart; i <= encodedFileContent.length() - 6; i += MEASURE_SIZE) {
            if (FILE_HEADER.equals(encodedFileContent.substring(i, i + 6)) && "000".equals(encodedFileContent.substring(i + 6, i + 9))) {
                measureList.add(Measure.parse(encodedFileContent.substring(i + MEASURE_HEADER_SIZE, i + MEASURE_HEADER_SIZE + PAYLOAD_MEASURE_SIZE)));
            }
        }

        campaignFile.setMeasureList(measureList);

    }

    public long getFileLength() {
        return FileLength;
    }

    public void setFileLength(long fileLength) {
        FileLength = fileLength;
    }

    public int getSamplingPeriod() {
        return SamplingPeriod;
    }

    public void setSamplingPeriod(int samplingPeriod) {
        SamplingPeriod = samplingPeriod;
    }

    public long getStopTime() {
        return StopTime;
    }

    public void setStopTime(long stopTime) {
        StopTime = stopTime;
    }

    public int getCheckSum1() {
        return CheckSum1;
    }

    public void setCheckSum1(int checkSum1) {
        CheckSum1 = checkSum1;
    }

    public int getCheckSum2() {
        return CheckSum2;
    }

    public void setCheckSum2(int checkSum2) {
        CheckSum2 = checkSum2;
    }

    public boolean isDegree_F_Unit() {
        return Degree_F_Unit;
    }

    /**
     * Zero gives false, every other value true.
     */
    public void setDegree_F_Unit(int degree_F_Unit) {
        if (degree_F_Unit == 0) {
            Degree_F_Unit = false;
        } else {
            Degree_F_Unit = true;
        }
    }

    public ArrayList<Measure> getMeasureList() {
        return MeasureList;
    }

    public void setMeasureList(ArrayList<Measure> measureList) {
        MeasureList = measureList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(FileLength);
        // The measure list is written before the scalar fields; readFromParcel must read in the
        // same order.
        out.writeList(MeasureList);
        out.writeInt(SamplingPeriod);
        out.writeLong(StopTime);
        out.writeInt(CheckSum1);
        out.writeInt(CheckSum2);
        out.writeByte((byte) (Degree_F_Unit ? 1 : 0));
        out.writeString(ID);
    }

    private void readFromParcel(Parcel in) {
        FileLength = in.readLong();
        // readList appends into the existing list, so MeasureList has to be non-null before this
        // runs.
        in.readList(MeasureList, Measure.class.getClassLoader());
        SamplingPeriod = in.readInt();
        StopTime = in.readLong();
        CheckSum1 = in.readInt();
        CheckSum2 = in.readInt();
        Degree_F_Unit = (in.readByte() == 1);
        ID = in.readString();
    }

    public static Parcelable.Creator<CampaignFile> CREATOR = new Parcelable.Creator<CampaignFile>() {
        public CampaignFile createFromParcel(Parcel in) {
            return new CampaignFile(in);
        }

        public CampaignFile[] newArray(int size) {
            return new CampaignFile[size];
        }
    };
}

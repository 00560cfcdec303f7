/*
 * Holds a device's recording state: two integer state codes, campaign details and a waiting flag,
 * with queries that turn the codes into yes/no answers. It implements Parcelable, so an instance
 * can be written to an Android Parcel and rebuilt through CREATOR and the private Parcel
 * constructor.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordingStatus implements Parcelable{


	public static final int NO_M_REC = 0 ;
	public static final int REQUEST_M_REC = 1 ;
	
	public static final int NO_P_REC = 0 ;
	public static final int REQUEST_P_REC = 1 ;
	public static final int PENDING_P_REC = 2 ;
	public static final int PROGRESS_P_REC = 3 ;
	
	private CampaignDetails mCampaignDetails;
	
	private int M_REC_State;
	private int P_REC_State;
	/**
	 * Starts true for a new object and is carried through parceling as one byte.
	 */
	private boolean waiting = true;
	
	public RecordingStatus(){
		
		 mCampaignDetails = new CampaignDetails();
	}
	
	public int getM_REC_State() {
		return M_REC_State;
	}

	public void setM_REC_State(int m_REC_State) {
		M_REC_State = m_REC_State;
	}

	public int getP_REC_State() {
		return P_REC_State;
	}

	public void setP_REC_State(int p_REC_State) {
		P_REC_State = p_REC_State;
	}

	public CampaignDetails getmCampaignDetails() {
		return mCampaignDetails;
	}

	public void setmCampaignDetails(CampaignDetails mCampaignDetails) {
		this.mCampaignDetails = mCampaignDetails;
	}

	/**
	 * Any nonzero code counts, not only REQUEST_M_REC.
	 */
	public boolean isM_REC(){
		if(M_REC_State != NO_M_REC)
			return true;
		else
			return false;
	}
	
	/**
	 * True for REQUEST_P_REC, PENDING_P_REC, PROGRESS_P_REC or any other nonzero code.
	 */
	public boolean isP_REC(){
		if(P_REC_State != NO_P_REC)
			return true;
		else
			return false;
	}
	
	/**
	 * Narrower than isP_REC: true only for PROGRESS_P_REC (3), so a pending request (2) gives
	 * false.
	 */
	public boolean isP_REC_Event(){
		if(P_REC_State == PROGRESS_P_REC)
			return true;
		else
			return false;
	}

	public boolean isRecording(){
        return isP_REC() || isM_REC();
	}

	public boolean isWaiting(){return waiting;}
	public void setWaiting(boolean waiting){this.waiting = waiting;}

	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The order must match the Parcel constructor.
		parcel.writeParcelable(mCampaignDetails, i);
		parcel.writeInt(M_REC_State);
		parcel.writeInt(P_REC_State);
		parcel.writeByte((byte) (waiting ? 1 : 0));
	}

	private RecordingStatus(Parcel in) {
		// Uses the CampaignDetails class loader so the nested Parcelable can be rebuilt.
		mCampaignDetails = in.readParcelable(CampaignDetails.class.getClassLoader());
		M_REC_State = in.readInt();
		P_REC_State = in.readInt();
		// Any byte other than 1 reads back as false; writeToParcel writes only 1 or 0.
		waiting = in.readByte() == 1;
	}

	public static final Creator<RecordingStatus> CREATOR = new Creator<RecordingStatus>() {
		public RecordingStatus createFromParcel(Parcel in) {
			return new RecordingStatus(in);
		}

		public RecordingStatus[] newArray(int size) {
			return new RecordingStatus[size];
		}
	};
 
}

package communication;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the device on a one-shot Timer that re-arms itself on each run. All state is static, so
 * every instance shares one loop and one timer.
 */
public class LoopGetInformation {
	public static String TAG = "LoopGetInformation";
	private static boolean DEBUG;
	
	private static boolean RealTimeMeasurementStarted;
	public static int g_mseconds;
	public static Timer timer;
	
	public void Start(int mseconds) {
		// A loop already running ends here, its thread released and its queued run dropped.
		if (LoopGetInformation.timer != null) LoopGetInformation.timer.cancel();
		setRealTimeMeasurementStarted(true);
		LoopGetInformation.g_mseconds = mseconds;
		LoopGetInformation.timer = new Timer();
		LoopGetInformation.timer.schedule(new GetInfoTask(), LoopGetInformation.g_mseconds);
	}
	
	class GetInfoTask extends TimerTask {
		// The timer this run belongs to; once it is cancelled (Stop, or a later Start), the chain
		// ends, even when a later Start has set the flag again.
		private final Timer mTimer = LoopGetInformation.timer;

	    public void run() {
	        if(DEBUG) Log.d(TAG,"Time's up!%n");
	    	
	        if (isRealTimeMeasurementStarted()) {
        		// Next iteration
        		try {
        			mTimer.schedule(new GetInfoTask(),LoopGetInformation.g_mseconds);
        		} catch (IllegalStateException e) {
        			return; // this timer was cancelled meanwhile
        		}
        		// The next run is queued before the reads. A slow read delays the next run only
        		// when it outlasts the period.
        		try {
        			if (CommunicationInterface.isCommunicationInterfaceInitialiozed()){
        				CommunicationInterface.readNormalUnit();
        				
        				// Leaves 100 ms between the two requests.
        				Thread.sleep(100);
        				
            			CommunicationInterface.getCurrentStatus();
        			}
        		} catch (Exception e) {
            		// Any failure ends polling and cancels the queued run. Start must be called
            		// again to resume.
            		Log.e(TAG,"CommunicationInterface.getCurrentStatus failed", e); 
            		Stop();
            	}
        	}
	    }
	    
	    public void Stop() {
	    	setRealTimeMeasurementStarted(false);
	    	LoopGetInformation.g_mseconds = 0;
    		LoopGetInformation.timer.cancel();
	    }
	}
	
	public boolean isRealTimeMeasurementStarted() {
        return RealTimeMeasurementStarted;
	}
	private static void setRealTimeMeasurementStarted(boolean realTimeMeasurementStarted) {
		RealTimeMeasurementStarted = realTimeMeasurementStarted;
	}
	
	/**
	 * Does nothing when the loop is not running, so a second call is harmless.
	 */
	public void Stop() {
		if (isRealTimeMeasurementStarted()){
			setRealTimeMeasurementStarted(false);
			LoopGetInformation.g_mseconds = 0;
			LoopGetInformation.timer.cancel();
		}
	}

}

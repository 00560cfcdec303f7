/*
 * Collects incoming text fragments into one fixed 40000-byte array, appending each at buffPos, and
 * tells the caller when a fragment ends with "EOF". init must run before store, because store
 * reads buffer.length; init also resets the write position and sCmd.
 */
package communication;

public class ReceivedCommandsBuffer {
	
	private static final String TAG = "ReceivedCommandsBuffer";

	private static final boolean DEBUG = false;
	
	static String sCmd ;
	static int buffPos;
	static byte[] buffer ;
	
	
	public static void init(){
		sCmd = null;
		if(buffer != null){
			buffer = null;
		}
		buffer = new byte[40000];
		buffPos = 0;
	}
	
	public static boolean store(String s) throws Exception{
		// Uses >= so a fragment that would exactly fill the array is rejected; nothing is copied
		// when the exception is thrown.
		if(buffPos + getStringLength(s) >= buffer.length){
			throw new Exception();
		}else{
			System.arraycopy(s.getBytes(), 0, buffer, buffPos, getStringLength(s) );
			buffPos = buffPos + getStringLength(s);
			
			// A stored length under 3 cannot end in "EOF".
			if(s.startsWith("EOF", getStringLength(s)-3) )
				return true;
			else
				return false;
		}
	}
	
	public String getsCmd() {
		return sCmd;
	}

	public void setsCmd(String sCmd) {
		ReceivedCommandsBuffer.sCmd = sCmd;
	}

	public static byte[] getBuffer() {
		return buffer;
	}

	public static int getBuffPos() {
		return buffPos;
	}

	public static void setBuffPos(int buffPos) {
		ReceivedCommandsBuffer.buffPos = buffPos;
	}

	public static void setBuffer(byte[] buffer) {
		ReceivedCommandsBuffer.buffer = buffer;
	}


	// length up to the first terminator character after the first position
	static int getStringLength(String s){
		// Example: for "AB\r" the loop stops at i=2 and returns 2. For "ABC" it finds no
		// terminator, leaves the loop at i=2 and returns 3. The character at index 0 is never
		// tested.
		int i = 0;
		while( i<(s.length() - 1) ){
			i++;
			if( "\0".equals(s.substring(i , i+1)) || "\r".equals(s.substring(i , i+1)) || "\n".equals(s.substring(i , i+1)) || "^".equals(s.substring(i , i+1)))
				return i;
		}
		i++;
		return i;
	}
}

package utils;

public class Utils
{
	private static final String TAG = Utils.class.getSimpleName();
	private static final boolean DEBUG = false;

	public static void pushByte(ByteQueue byteQueue, int unsignedByte)
	{
		byteQueue.push((byte) unsignedByte);
	}

	public static void pushShort(ByteQueue byteQueue, int unsignedShort)
	{
		// High byte first, so 0x1234 pushes 0x12 then 0x34.
		byteQueue.push((byte) ((unsignedShort >> 8) & 0xff));
		byteQueue.push((byte) unsignedShort);
	}

	public static int popByte(ByteQueue byteQueue)
	{
		return byteQueue.pop();
	}

	public static int popUnsignedByte(ByteQueue byteQueue)
	{
		return byteQueue.pop() & 0xff;
	}

	public static int popShort(ByteQueue byteQueue)
	{
		// Java evaluates arguments left to right, so the first byte popped becomes the high byte.
		return toShort(byteQueue.pop(), byteQueue.pop());
	}

	public static int popUnsignedShort(ByteQueue byteQueue)
	{
		return (byteQueue.pop() & 0xff) << 8 | byteQueue.pop() & 0xff;
	}

	public static float ParseFloatFromRecord(byte[] b, int ip)
	{
		return Float.intBitsToFloat((b[ip] & 0xFF) << 24 | (b[ip+1] & 0xFF) << 16 | (b[ip+2] & 0xFF) << 8 | (b[ip+3] & 0xFF));
	}

	public static float ParseFloatSwappedFromRecord(byte[] b, int ip)
	{
		// Words are swapped: bytes 2 and 3 form the high half and bytes 0 and 1 the low half. Each
		// pair stays big-endian.
		return Float.intBitsToFloat((b[ip+2] & 0xFF) << 24 | (b[ip+3] & 0xFF) << 16 | (b[ip] & 0xFF) << 8 | (b[ip+1] & 0xFF));
	}

	public static int ParseIntFromRecord(byte[] b, int ip)
	{
		return (b[ip] & 0xFF) << 8 | (b[ip+1] & 0xFF);
	}

	public static int ParseSignedIntFromRecord(byte[] b, int ip)
	{
		int x = 0;
		// Arrays shorter than four bytes give 0.
		if (b.length >= 4)
		{
			x = (b[ip] & 0xFF) << 24 | (b[ip+1] & 0xFF) << 16 | (b[ip+2] & 0xFF) << 8 | (b[ip+3] & 0xFF);
			return x;
		}
		return x;
	}

	public static long ParseLongFromRecord(byte[] b, int ip)
	{
		// The masks and long casts keep the result unsigned, so FF FF FF FF gives 4294967295
		// rather than -1.
		return ((long) (b[ip] & 0xFF)) << 24 | (long) (b[ip+1] & 0xFF) << 16 | (long) (b[ip+2] & 0xFF) << 8 | (long) (b[ip+3] & 0xFF);
	}

	public static int parseBCDIntFromrecord(byte[] vals, int ip) throws Exception
	{
		int x = 0;
		if (vals.length >= 4)
		{
			StringBuilder intAsString = new StringBuilder();
			for (int j = 0; j < 4; j++)
			{
				intAsString.append(bcdNibbleToInt(vals[j + ip], true));
				intAsString.append(bcdNibbleToInt(vals[j + ip], false));
			}
			// Four bytes give eight digits, e.g. 0x12 0x34 0x56 0x78 gives 12345678.
			x = Integer.parseInt(intAsString.toString());
		}
		return x;
	}

	/**
	 * @param rawString - String of '0' and '1' characters.
	 * @param index - String index of which bit we are setting. 0 indicates that the most significant (left most) bit is set.
	 * @param on - true sets the bit to '1', false sets it to '0'.
	 * @return String containing the new value.
	 */
	public static String setBitOnString(String rawString, int index, boolean on)
	{
		StringBuffer sb = new StringBuffer(rawString);

		if (on)
			sb.setCharAt(index, '1');
		else
			sb.setCharAt(index, '0');

		return sb.toString();
	}

	/**
	 * Convert byte to int, but only take the upper or lower 4 bits for BCD
	 */
	private static int bcdNibbleToInt(byte aByte, boolean upperNibble)
	{
		int x = aByte;
		if (upperNibble)
			x = x >> 4;
		int bcdDigit = x & 0x0f; // toss all but low order 4 bits
		if (bcdDigit > 9) // BCD nibble digit A-F invalid
			bcdDigit = 0;
		return bcdDigit;
	}

	public static byte toByte(short s, boolean upper)
	{
		int x = s;
		if (upper)
			x = x >> 8;
		return (byte) (x & 0xFF);
	}

	public static short toShort(byte msb, byte lsb)
	{
		// Only lsb is masked, so the sign of msb carries into the result: 0xFF, 0x01 gives -255.
		return (short) ((msb << 8) | (lsb & 0xFF));
	}
}

package utils;

/**
 * Helpers for the fixed-width text fields the device sends.
 */
public class StringUtils
{
	/**
	 * Length of the useful part of a fixed-width device string: the index of the first NUL, CR,
	 * LF or '^', counting from 0, or the whole length when there is none.
	 */
	public static int getStringLength(String s)
	{
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\0' || c == '\r' || c == '\n' || c == '^')
				return i;
		}
		return s.length();
	}
}

/*
 * Decodes A-law bytes to 16-bit samples through a 256-entry table that is built once when the
 * class loads.
 */
package app.codec;

/**
 A-Law audio decoder
 @see ALawEncoder
*/

public class ALawDecoder
{
	private static short[] decodeTable;
	
	static {
		decodeTable = new short[0x100];
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = decodeEntry(i);
		}
	}
	
	public ALawDecoder() {
	}
	
	/**
	 * Trace for code 0xD5: the XOR gives 0, so exp and mant are 0, t is 8, and the sample is 8.
	 */
	private static short decodeEntry(int code) {
		int sign = code ^ 0xD5;
		int exp  = (sign & 0x70) >> 4;
		int mant = (sign & 0x0F) << 4;
		int t = (exp == 0) ? mant + 8 : mant + 0x108;
		if (exp > 1) t <<= (exp-1);
		return (short)(((sign & 0x80) != 0) ? -t : t);
	}
	
	public static void reset()
	{
	}

	public static void decode(byte[] src, int srcOfs, short[] dst, int dstOfs, int len) {
		for (int iSrc=srcOfs, iDst = dstOfs, i=0; i < len; i++, iSrc++, iDst++) {
			// Masking with 0xFF turns the signed byte into an index from 0 to 255, e.g. byte -43
			// reads entry 0xD5.
			dst[iDst]  = decodeTable[((int)src[iSrc]) & 0xFF];
		}
	}
}

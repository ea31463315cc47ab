/*
 * Decodes u-law bytes to 16-bit samples through a 256-entry table built once at class load,
 * indexed by each byte masked with 0xFF.
 */
package app.codec;

/**
 u-Law audio decoder
 @see MuLawEncoder
*/

public class MuLawDecoder
{
	private static short[] decodeTable; 
	
	static {
		decodeTable = new short[0x100];
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = decodeEntry(i);
		}
	}
	
	public MuLawDecoder() {
	}
	
	/**
	 * Trace for 0xFF: after inversion the low bits are 0, so t is 33 shifted left by 2, which is
	 * 132, and minus 0x84 gives 0.
	 */
	private static short decodeEntry(int code) {
		code = ~code;
		int t = (((code & 0x0F) | 0x10) << 1) + 1;
		t <<= (((code & 0x70) >> 4) + 2);
		t -= 0x84;
		return (short)((code & 0x80) != 0 ? -t : t);
	}
	
	public static void reset()
	{
	}
	
	public static void decode(byte[] src, int srcOfs, short[] dst, int dstOfs, int len) {
		for (int iSrc=srcOfs, iDst = dstOfs, i=0; i < len; i++, iSrc++, iDst++) {
			dst[iDst]  = decodeTable[((int)src[iSrc]) & 0xFF];
		}
	}

}

/*
 * Encodes 16-bit samples to u-law bytes through a 65536-entry table built at class load and
 * indexed by the sample's low 16 bits.
 */
package app.codec;

/**
 u-Law audio encoder
 @see MuLawDecoder
*/

public class MuLawEncoder
{
	private static byte[] encodeTable;
	
	static {
		encodeTable = new byte[0x10000];
		for (int i=-32768; i <= 32767; i++) {
			encodeTable[0xFFFF & i] = encodeEntry(i);
		}
	}
	
	public MuLawEncoder() {
	}
	
	private static byte encodeEntry(int samp)
	{
		byte s;
		int sign = (0x8000 & samp) >> 8;
		if (sign != 0) samp = -samp;
		if (samp > 32635) samp = 32635;
		// After the clamp the bias keeps samp between 0x84 and 0x7FFF, so the loop below always
		// meets a set bit without a guard; e.g. 0 becomes 0x84, segment 0, byte 0xFF.
		samp += 0x84;
		s = 7;
		for (int mask = 0x4000; (samp & mask) == 0; s--, mask>>=1) ;
		s = (byte) (sign | (s<<4) | ((samp >> (s + 3)) & 0x0F));
		s = (byte) ~s;
		return s;
	}
	
	public static void reset()
	{
	}

	public static void encode(short[] src, int srcOfs, byte[] dst, int dstOfs, int len) {
		for (int iSrc=srcOfs, iDst = dstOfs, i=0; i < len; i++, iSrc++, iDst++) {
			dst[iDst] = encodeTable[((int)src[iSrc]) & 0xFFFF];
		}
	}
}

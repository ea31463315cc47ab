/*
 * Encodes 16-bit samples to A-law bytes through a 65536-entry table built at class load and
 * indexed by the sample's low 16 bits, so -1 uses index 0xFFFF.
 */
package app.codec;

/**
 A-Law audio encoder
 @see ALawDecoder
*/

public class ALawEncoder
{
	private static byte[] encodeTable;
	
	static {
		encodeTable = new byte[0x10000];
		for (int i=-32768; i <= 32767; i++) {
			encodeTable[0xFFFF & i] = encodeEntry(i);
		}
	}
	
	public ALawEncoder() {
	}
	
	private static byte encodeEntry(int samp)
	{
		byte s;
		int sign = (0x8000 & samp) >> 8;
		// Negating -32768 gives 32768, which the next line clamps to 0x7FFF.
		if (sign != 0) samp = -samp;
		if (samp > 0x7FFF) samp = 0x7FFF;
		s = 7;
		// The s>0 guard stops small values at segment 0; e.g. sample 0 ends with s at 0 and the
		// byte 0xD5.
		for (int mask = 0x4000; (samp & mask) == 0 && s>0; s--, mask>>=1) ;
		s = (byte) (sign | (s<<4) | ((samp >> ((s==0) ? 4 : (s+3))) & 0x0F));
		s = (byte) (s ^ ((byte)0xD5));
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

/*
 * Wraps an RTP packet held in a caller's byte array, starting at a given offset, and reads and
 * writes its header fields in network byte order straight in that array. RtpSession stamps
 * sequence numbers and timestamps into outgoing packets through the setters and wraps each
 * received datagram to read its version, payload type, SSRC and payload position. The length is
 * the only field that changes after construction.
 */
package app.rtp;

/**
 * One RTP packet (RFC 3550) in a byte buffer: the 12-byte fixed header, CSRCs, then the payload.
 */
public class RtpPacket {

    private final byte[] buffer;
    private final int offset;
    private int length;

    public RtpPacket(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public RtpPacket(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Writes version 2, no padding, extension or CSRC, the payload type and the SSRC (low 32
     * bits). Sequence number and timestamp start at zero.
     */
    public void initHeader(int payloadType, long ssrc) {
        // 0x80 puts version 2 in the top two bits and clears padding, extension and the CSRC
        // count, so the payload starts right after the 12-byte header.
        buffer[offset] = (byte) 0x80;
        // Masking to 7 bits also clears the marker bit, which shares this byte.
        buffer[offset + 1] = (byte) (payloadType & 0x7f);
        setSequenceNumber(0);
        setTimestamp(0);
        putInt(offset + 8, ssrc);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getVersion() {
        // The version is the top two bits of the first byte, so 0x80 reads as 2.
        return (buffer[offset] >> 6) & 0x03;
    }

    public int getPayloadType() {
        return buffer[offset + 1] & 0x7f;
    }

    public boolean isMarker() {
        return (buffer[offset + 1] & 0x80) != 0;
    }

    public void setMarker(boolean marker) {
        if (marker) {
            // Only the top bit changes, so the payload type in the same byte is kept.
            buffer[offset + 1] |= (byte) 0x80;
        } else {
            buffer[offset + 1] &= (byte) 0x7f;
        }
    }

    public int getSequenceNumber() {
        return ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    public void setSequenceNumber(int seq) {
        buffer[offset + 2] = (byte) (seq >> 8);
        buffer[offset + 3] = (byte) seq;
    }

    public long getTimestamp() {
        return getInt(offset + 4);
    }

    public void setTimestamp(long timestamp) {
        putInt(offset + 4, timestamp);
    }

    public long getSsrc() {
        return getInt(offset + 8);
    }

    /** Offset of the payload: after the fixed header and the CSRC list. */
    public int getPayloadOffset() {
        // The low four bits of the first byte are the CSRC count, each CSRC taking 4 bytes; a
        // count of 2 puts the payload at offset + 20.
        return offset + 12 + 4 * (buffer[offset] & 0x0f);
    }

    public int getPayloadLength() {
        // The stored length counts from the packet's offset, so the header and CSRC bytes are
        // subtracted from it.
        return length - (getPayloadOffset() - offset);
    }

    private long getInt(int pos) {
        // Casting the top byte to long keeps a value with the high bit set unsigned: bytes FF FF
        // FF FF read as 4294967295, not -1.
        return ((long) (buffer[pos] & 0xff) << 24) | ((buffer[pos + 1] & 0xff) << 16)
                | ((buffer[pos + 2] & 0xff) << 8) | (buffer[pos + 3] & 0xff);
    }

    private void putInt(int pos, long value) {
        // Only the low 32 bits are written, most significant byte first.
        buffer[pos] = (byte) (value >> 24);
        buffer[pos + 1] = (byte) (value >> 16);
        buffer[pos + 2] = (byte) (value >> 8);
        buffer[pos + 3] = (byte) value;
    }
}

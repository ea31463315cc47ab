package app.io;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A source that keeps a buffer internally so that callers can do small reads without a performance
 * penalty. It also allows clients to read ahead, buffering as much as necessary before consuming
 * input.
 */
public interface BufferedSource extends Source, ReadableByteChannel {

    Buffer getBuffer();

    boolean exhausted();

    /**
     * Declares EOFException for a shortfall; request reports the outcome as a boolean instead.
     */
    void require(long byteCount) throws EOFException;

    boolean request(long byteCount);

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    int readInt() throws EOFException;

    long readDecimalLong() throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;
    
    int select(Options options);

    byte[] readByteArray(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    String readUtf8(long byteCount) throws EOFException;

    /**
     * readString, readAllBytes and skip declare no checked exception, unlike the other read
     * methods.
     */
    String readString(Charset charset);

    byte[] readAllBytes();

    void skip(long byteCount);

    InputStream inputStream();

}

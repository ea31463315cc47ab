package app.io;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Receives a stream of bytes. Use this interface to write data wherever it's needed: to the network,
 * storage, or a buffer in memory. Sinks may be layered to transform received data, such as to
 * compress, encrypt, throttle, or add protocol framing.
 *
 * <p>Most application code shouldn't operate on a sink directly, but rather on a {@link BufferedSink}
 * which is both more efficient and more convenient. Use {@link OkioKt#bufferSink} to wrap any
 * sink with a buffer.

 */
public interface Sink extends Closeable, Flushable {
    /**
     * byteCount is taken from source. flush and close below drop the checked IOException of
     * Flushable and Closeable.
     */
    void write(Buffer source, long byteCount);

    @Override
    void flush();

    @Override
    void close();

    Timeout timeout();
}

package app.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes. Use this interface to read data from wherever it's located: from the
 * network, storage, or a buffer in memory. Sources may be layered to transform supplied data, such
 * as to decompress, decrypt, or remove protocol framing.
 *
 * <p>Most applications shouldn't operate on a source directly, but rather on a {@link BufferedSource}
 * which is both more efficient and more convenient. Use {@link OkioKt#bufferSource} to wrap any
 * source with a buffer.
 */
public interface Source extends Closeable {
    /**
     * Returns a long count. close keeps IOException, unlike Sink.close.
     */
    long read(Buffer sink, long byteCount);

    @Override
    void close() throws IOException;

    Timeout timeout();
}

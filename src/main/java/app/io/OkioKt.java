/*
 * Static entry points that wrap sources and sinks in buffered ones and adapt sockets and input
 * streams; each method forwards its argument unchanged to OkioBuffering or JvmOkio and returns
 * that result.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class OkioKt {

    public static final BufferedSink bufferSink(Sink sink) {
        return OkioBuffering.buffer(sink);
    }

    public static final BufferedSource bufferSource(Source source) {
        return OkioBuffering.buffer(source);
    }

    /**
     * Only forwards the error; the actual check is made in JvmOkio.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        return JvmOkio.isAndroidGetsocknameError(error);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return JvmOkio.sink(socket);
    }

    public static final Source source(InputStream inputStream) {
        return JvmOkio.source(inputStream);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmOkio.source(socket);
    }
}

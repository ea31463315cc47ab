/*
 * Builds a fixed set of call connection parameters. Host and port are read once, at construction,
 * from version 1 of a settings group through SettingsAccessor; transport, bind address, timeout
 * and flags are constants. toServerConfig passes all six values to the audio engine's ping
 * configuration, so a later settings change is seen only by a new instance.
 */
package app.calling;

import android.content.Context;

import app.media.AudioEngine;

public class CallConfig {
    private final String bindAddress;
    private final int flags;
    private final String host;
    private final int port;
    private final int timeoutMillis;
    private final int transport;

    public CallConfig(Context context) {
        SettingsAccessor settingsAccessor = new SettingsAccessor(context, "spitz.call", 1);
        this.host = settingsAccessor.getString(1245188);
        this.port = settingsAccessor.getInt(1114184);
        this.transport = 0;
        this.bindAddress = "0.0.0.0";
        this.timeoutMillis = 60000;
        this.flags = 0;
    }

    public AudioEngine.PingConfig toServerConfig() {
        return new AudioEngine.PingConfig(this.host, this.port, this.transport, this.bindAddress, this.timeoutMillis, this.flags);
    }

    public String getBindAddress() {
        return this.bindAddress;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public String getHost() {
        return this.host;
    }

    public int getTransport() {
        return this.transport;
    }

    public int getPort() {
        return this.port;
    }
}

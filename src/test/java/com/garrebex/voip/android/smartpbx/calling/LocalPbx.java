package com.garrebex.voip.android.smartpbx.calling;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import app.analytics2.VoipUtils;
import app.ims.service.SettingsHandler;

/**
 * The local PBX of stubs/sip (kamailio and the sipp far parties) on free ports, for the calling
 * tests: start it, point the app's account at it as the account screen does, let the far party
 * call, stop it (close).
 */
public final class LocalPbx implements AutoCloseable {
	static final String USER = "1001";
	static final String PASSWORD = "secret1001";
	private static final File SCRIPT = new File("stubs/sip/pbx.sh");

	public final Map<String, String> env = new HashMap<>();
	public final int port;
	private final long hangupMillis;
	/** The registration's lifetime the app asks for (s), 0 for the app's default. */
	int expires;

	/** Starts the PBX; the far party hangs up or cancels after hangupMillis. */
	public LocalPbx(long hangupMillis) throws Exception {
		this.hangupMillis = hangupMillis;
		ProcessBuilder builder = new ProcessBuilder("bash", SCRIPT.getPath(), "start", "0").redirectErrorStream(true);
		builder.environment().put("PBX_HANGUP_MS", String.valueOf(hangupMillis));
		builder.environment().put("PBX_KEEP_LOGS", "1");
		Process process = builder.start();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					env.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0 || !env.containsKey("PBX_PORT")) {
			throw new IllegalStateException("the PBX did not start: " + env);
		}
		port = Integer.parseInt(env.get("PBX_PORT"));
	}

	/** Stores the account (P-CSCF, port, SIP id, password, domain) as the account screens do. */
	public void configure(Context context) {
		SettingsHandler settings = new SettingsHandler(context);
		settings.setString("voip", 1245186, "127.0.0.1");
		settings.setString("framework", 262147, "127.0.0.1");
		settings.setInt("framework", 65555, port);
		settings.setString("framework", 196615, USER);
		settings.setString("beagle", 1245186, PASSWORD);
		settings.setString("framework", 327681, "sip:127.0.0.1");
		settings.setString("framework.core", 327681, "sip:" + USER + "@127.0.0.1");
		settings.setInt("framework", 65553, 0);	// SIP ports: any free one
		settings.setInt("framework", 65554, 0);
		if (expires > 0) {
			settings.setInt("framework.core", 65539, expires);
		}
		VoipUtils.markUsage(context);	// the account screen leaves: the IMS service restarts on the new settings
	}

	/** The far party calls the app with the scenario (uac, uac_rejected, uac_cancel); runs in the background. */
	public Process call(String scenario, String caller) throws IOException {
		ProcessBuilder builder = new ProcessBuilder("bash", SCRIPT.getPath(), "call", scenario, USER, caller, String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		builder.environment().put("PBX_HANGUP_MS", String.valueOf(hangupMillis));
		return builder.start();
	}

	/** The contacts the PBX holds for the app's account now (kamailio's location table), "" when none. */
	public String contacts() throws Exception {
		Process process = new ProcessBuilder("kamcmd", "-s", "unix:" + env.get("PBX_RUN_DIR") + "/kamailio_ctl",
				"ul.lookup", "location", "s:" + USER).redirectErrorStream(true).start();
		String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor(10, TimeUnit.SECONDS);
		return text.contains("Contact:") ? text : "";
	}

	/** What the far party of the scenario (or the PBX: "kamailio") logged so far. */
	public String log(String name) {
		File dir = new File(env.get("PBX_RUN_DIR"));
		StringBuilder text = new StringBuilder();
		File[] files = dir.listFiles((d, n) -> n.startsWith(name) && (n.endsWith(".log") || n.endsWith(".out")));
		for (File file : files == null ? new File[0] : files) {
			try {
				text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// gone with the run directory
			}
		}
		return text.toString();
	}

	/**
	 * The far party of the numbers 3863...: what the app sends it. Its scenario (uas_dtmf) names
	 * its media port + 1 in the SDP answer, where this reads the app's RTP and echoes it back.
	 */
	static final class FarRtp implements AutoCloseable {
		private final DatagramSocket socket;
		/** The payload types of the audio; the keys of the telephone events (RFC 4733), in order. */
		final Set<Integer> audio = new ConcurrentSkipListSet<>();
		final StringBuffer keys = new StringBuffer();

		FarRtp(LocalPbx pbx) throws IOException {
			socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", pbx.port + 41));	// pbx.sh: DTMF media port + 40
			Thread reader = new Thread(this::read, "far-rtp");
			reader.setDaemon(true);
			reader.start();
		}

		private void read() {
			ByteBuffer rtp = ByteBuffer.allocate(2048);
			DatagramPacket packet = new DatagramPacket(rtp.array(), 2048);
			try {
				for (int event = -1; ; socket.send(packet), packet.setLength(2048)) {
					socket.receive(packet);
					if ((rtp.get(1) & 0x7f) != 101) {
						audio.add(rtp.get(1) & 0x7f);
					} else if (rtp.getInt(4) != event) {	// an event's packets share its timestamp
						event = rtp.getInt(4);
						keys.append("0123456789*#ABCD".charAt(rtp.get(12)));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		@Override
		public void close() {
			socket.close();
		}
	}

	@Override
	public void close() throws Exception {
		new ProcessBuilder("bash", SCRIPT.getPath(), "stop", String.valueOf(port)).inheritIO().start().waitFor(30, TimeUnit.SECONDS);
	}
}

package com.garrebex.voip.android.smartpbx.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import androidx.core.content.ContextCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garrebex.voip.android.smartpbx.host.Host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.calling.CommonUtil;
import app.ims.service.SettingsHandler;
import config.ConfigAccessor;
import config.ConfigKeys;

import com.altaria.android.ims.call.provider.CallLogContract;

/** Shared setup of the push tests: the app's start, its settings, Play services' token, stand-in servers. */
final class PushRig {
	static final String SIP_ID = "1001";
	static final String SIP_PW = "secret1001";
	static final String TEL_NO = "0312345678";
	static final String PCSCF = "127.0.0.1";

	private PushRig() {
	}

	/** Starts the app from its icon, agreeing to the first start's notes as a new user does. */
	static Activity start(Host host) {
		return host.startFromIcon();
	}

	/** The account as the account screen stores it: SIP id, password, own number, P-CSCF (the fqdn). */
	static void account(Context context) {
		SettingsHandler settings = new SettingsHandler(context);
		settings.setString("framework", 196615, SIP_ID);
		settings.setString("beagle", 1245186, SIP_PW);
		settings.setString(ConfigAccessor.CALL_GROUP, ConfigKeys.TEL_NO, TEL_NO);
		settings.setString("framework", 262147, PCSCF);
		settings.setString("framework.core", 327681, "sip:" + SIP_ID + "@" + PCSCF);
	}

	static void pushEnabled(Context context, boolean on) {
		CommonUtil.setSettingBoolean(context, "framework", 131098, on);
	}

	static boolean isPushEnabled(Context context) {
		return CommonUtil.getSettingBoolean(context, "framework", 131098);
	}

	/**
	 * Play services' part: the token it issued to this app earlier, where Firebase messaging keeps
	 * it (so getToken answers it without asking Google's servers).
	 */
	static void issueToken(Context context, String token) throws Exception {
		new File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup").createNewFile();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String value = new JSONObject().put("token", token).put("appVersion", String.valueOf(info.versionCode))
				.put("timestamp", System.currentTimeMillis()).toString();
		String sender = context.getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()));
		context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
				.putString("|T|" + sender + "|*", value).commit();
	}

	/** Runs the app until the condition holds or the time is up; the condition's last value. */
	static boolean await(Host host, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			host.settle(200);
		}
		return true;
	}

	/** The app's WorkManager work under the tag, finished or not. */
	static List<WorkInfo> work(Host host, String tag) {
		try {
			return WorkManager.getInstance(host.app).getWorkInfosByTag(tag).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The call-log rows (number, call_identifier, responder_resolved, responder, duration), newest first. */
	static List<String[]> callLog(Context context) {
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(CallLogContract.Calls.CONTENT_URI,
				new String[] {"number", "call_identifier", "responder_resolved", "responder", "duration"}, null, null, "date DESC")) {
			while (c != null && c.moveToNext()) {
				rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
			}
		}
		return rows;
	}

	/** A stand-in server of stubs/servers on a free port of 127.0.0.1; its request log kept. */
	static final class Stub implements Closeable {
		final int port;
		private final Process process;
		private final List<String> log = new ArrayList<>();

		Stub(String script, String... args) throws Exception {
			List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/servers/" + script, "0"));
			command.addAll(Arrays.asList(args));
			process = new ProcessBuilder(command).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String first = out.readLine();
			if (first == null || !first.startsWith("PORT ")) {
				process.destroy();
				throw new IllegalStateException(script + " did not start: " + first);
			}
			port = Integer.parseInt(first.substring(5).trim());
			Thread reader = new Thread(() -> {
				try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = err.readLine()) != null; ) {
						synchronized (log) {
							log.add(line);
						}
					}
				} catch (Exception ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** The JSON bodies of the requests the server logged, in order. */
		List<JSONObject> requests() {
			List<JSONObject> result = new ArrayList<>();
			synchronized (log) {
				for (String line : log) {
					int at = line.indexOf("request: {");
					if (at >= 0) {
						try {
							result.add(new JSONObject(line.substring(at + 9)));
						} catch (Exception e) {
							throw new IllegalStateException(line, e);
						}
					}
				}
			}
			return result;
		}

		/** The lines the server logged. */
		List<String> log() {
			synchronized (log) {
				return new ArrayList<>(log);
			}
		}

		String address(String path) {
			return "127.0.0.1:" + port + path;
		}

		@Override
		public void close() {
			process.destroy();
		}
	}

	/**
	 * A server on 127.0.0.1 that answers from a script, for replies the stand-ins never give:
	 * each reply is a status, a Content-Type (none when null), a body and whether it goes chunked.
	 */
	static final class Scripted implements Closeable {
		private final HttpServer server;
		private final Deque<Object[]> script = new ArrayDeque<>();
		final List<String> bodies = new ArrayList<>();

		Scripted() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::answer);
			server.start();
		}

		synchronized Scripted then(int status, String contentType, String body, boolean chunked) {
			script.add(new Object[] {status, contentType, body, chunked});
			return this;
		}

		/** A JSON reply of the push server as the app expects it. */
		Scripted json(String method, int code, String regstatus) {
			return then(200, "application/json", "{\"method\":\"" + method + "\",\"code\":" + code + ",\"regstatus\":\"" + regstatus + "\"}", false);
		}

		private void answer(HttpExchange exchange) throws java.io.IOException {
			Object[] reply;
			synchronized (this) {
				bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				reply = script.isEmpty() ? new Object[] {404, null, "", false} : script.poll();
			}
			byte[] body = ((String) reply[2]).getBytes(StandardCharsets.UTF_8);
			if (reply[1] != null) {
				exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
			}
			exchange.sendResponseHeaders((Integer) reply[0], (Boolean) reply[3] ? 0 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}

		String address() {
			return "127.0.0.1:" + server.getAddress().getPort() + "/push";
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}

package com.garrebex.voip.android.smartpbx.wpb;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The web phonebook stand-in (stubs/servers/wpb_server.py) on a free port, stopped by close(). */
final class WpbServer implements AutoCloseable {
	final int port;
	final File stateDir;
	private final Process process;
	private final File data;

	WpbServer() throws IOException {
		stateDir = Files.createTempDirectory("wpb-state").toFile();
		File servers = new File(System.getProperty("user.dir"), "stubs/servers");
		data = new File(stateDir, "wpb.json");
		Files.copy(new File(servers, "data/wpb.json").toPath(), data.toPath());
		process = new ProcessBuilder("python3", new File(servers, "wpb_server.py").getPath(), "0",
				"--data", data.getPath(), "--state-dir", stateDir.getPath())
				.redirectError(new File(stateDir, "server.log")).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
		if (line == null || !line.startsWith("PORT ")) {
			process.destroy();
			throw new IOException("wpb_server.py did not start: " + line);
		}
		port = Integer.parseInt(line.substring(5).trim());
	}

	/** "127.0.0.1:port", the server setting the app takes. */
	String address() {
		return "127.0.0.1:" + port;
	}

	/** The call-history records the server accepted, one JSON text each. */
	List<String> history() throws IOException {
		File file = new File(stateDir, "wpb-history.jsonl");
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
	}

	/** Changes an account's password on the server (it reads its data file on every request). */
	void setPassword(String account, String password) throws IOException {
		String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		json = json.replaceFirst("\\{\"id\": \"" + account + "\", \"password\": \"[^\"]*\"\\}",
				"{\"id\": \"" + account + "\", \"password\": \"" + password + "\"}");
		Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** The server's request log. */
	String log() throws IOException {
		return new String(Files.readAllBytes(new File(stateDir, "server.log").toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}

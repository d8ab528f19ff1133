/*
 * Static helpers shared by the tests: free ports, work stations started in the test JVM against a
 * server port, polling until a condition holds, programs run as separate JVMs whose output is
 * collected, and user requests each made over a connection opened and closed for that one call.
 * finished polls the job's state with check until it is Done or Aborted and returns that last
 * reply.
 */
package rs.ac.bg.etf.kdp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import Jama.Matrix;
import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.userProgram.UserClient;
import rs.ac.bg.etf.kdp.workStation.ServerCommunication;
import rs.ac.bg.etf.kdp.workStation.WorkStationClient;

/**
 * Helpers for the tests: free ports, work stations on 127.0.0.1, the programs as
 * processes, and a user's requests.
 */
public class Cluster {

	public static final String HOST = "127.0.0.1";

	public static int port() throws IOException {
		// Port 0 makes the system pick a free port; the socket is closed before returning, so the
		// port is free but not held for the caller.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static ServerCommunication station(int slots, int serverPort) throws IOException {
		ServerCommunication ws = new ServerCommunication(slots, port(), HOST, port(),
				new WorkStationClient(serverPort, HOST));
		ws.startServer();
		return ws;
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each 50 ms sleep, so one already true returns at once;
		// 300 tries give about 15 seconds.
		for (int i = 0; i < 300; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("not reached: " + what);
	}

	/** A program started as its own process; its output lines are kept. */
	public static class Program {
		public final Process process;
		public final List<String> lines = new CopyOnWriteArrayList<>();

		public Program(Class<?> main, Object... args) throws IOException {
			// The classpath is the code location of the main class and of the Jama library, so the
			// child JVM can load both.
			String cp = new File(main.getProtectionDomain().getCodeSource().getLocation().getPath()) + File.pathSeparator
					+ new File(Matrix.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			List<String> cmd = new java.util.ArrayList<>(List.of("java", "-cp", cp, main.getName()));
			for (Object a : args)
				cmd.add(String.valueOf(a));
			// redirectErrorStream merges error output into lines, and the reader is a daemon so a
			// process left running does not keep the test JVM alive.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			Thread reader = new Thread(() -> {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String l; (l = br.readLine()) != null;)
						lines.add(l);
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		public void awaitLine(String line) throws InterruptedException {
			await(line, () -> lines.contains(line));
		}

		public void inputLine() throws IOException {
			process.getOutputStream().write('\n');
			process.getOutputStream().flush();
		}
	}

	public static String send(UserClient user, Request req) throws Exception {
		user.connect();
		try {
			return user.sendRequest(req);
		} finally {
			user.disconnect();
		}
	}

	public static Object[] check(UserClient user, String jobID) throws Exception {
		user.connect();
		try {
			return user.checkResult(jobID);
		} finally {
			user.disconnect();
		}
	}

	/** The job's state and result once it is Done or Aborted. */
	public static Object[] finished(UserClient user, String jobID) throws Exception {
		// A one-element holder lets the lambda keep the last reply, which await's condition then
		// tests.
		Object[][] res = new Object[1][];
		await("job " + jobID + " finished", () -> {
			try {
				res[0] = check(user, jobID);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return res[0][0] == EJobState.Done || res[0][0] == EJobState.Aborted;
		});
		return res[0];
	}
}

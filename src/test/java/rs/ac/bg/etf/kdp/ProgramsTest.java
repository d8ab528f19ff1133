/*
 * Runs the central server and work station mains as separate processes through Cluster.Program,
 * using the lines they print as signs of readiness and an input line to stop them. Killing station
 * processes shows how the server treats dead stations: their jobs are reset and finish elsewhere,
 * a job is checked in again only once, and answers arriving after a reset raise no exceptions.
 * ServerLogic subclasses count newJob calls or hold answers back, and the ID the server gives the
 * next job shows how many times a job was checked in.
 */
package rs.ac.bg.etf.kdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.ac.bg.etf.kdp.Cluster.HOST;
import static rs.ac.bg.etf.kdp.Cluster.check;
import static rs.ac.bg.etf.kdp.Cluster.finished;
import static rs.ac.bg.etf.kdp.Cluster.port;
import static rs.ac.bg.etf.kdp.Cluster.send;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import Jama.Matrix;
import rs.ac.bg.etf.kdp.Cluster.Program;
import rs.ac.bg.etf.kdp.centralServer.JobResource;
import rs.ac.bg.etf.kdp.centralServer.ServerLogic;
import rs.ac.bg.etf.kdp.shared.ECalcCommand;
import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.userProgram.UserClient;
import rs.ac.bg.etf.kdp.workStation.ServerCommunication;

/**
 * The central server and the work stations as the processes their mains start.
 */
class ProgramsTest {

	@Test
	void centralServerStopsOnAnInputLine() throws Exception {
		int port = port();
		Program server = new Program(rs.ac.bg.etf.kdp.centralServer.ProgramMain.class, port, 200);
		server.awaitLine("CS: Server communication started.");
		ServerCommunication ws = Cluster.station(1, port);
		Thread.sleep(500); // the pinger links the station

		// One input line makes the server process exit, and the printed lines show its pinger,
		// resource broker and server socket were all stopped.
		server.inputLine();
		assertTrue(server.process.waitFor(10, TimeUnit.SECONDS), "server process exits");
		assertTrue(server.lines.contains("CS: PingChecker interrupted"));
		assertTrue(server.lines.contains("CS: Resource broker interrupted"));
		assertTrue(server.lines.contains("CS: Server socket closed."));
		ws.stopServer();
	}

	@Test
	void workStationJoinsComputesAndStopsOnAnInputLine() throws Exception {
		int port = port();
		ServerLogic server = new ServerLogic(port, 200);
		// Waiting for the ping line means the server has already pinged the station before the job
		// is sent.
		Program ws = stationProgram(port, "WS: Ping.");

		UserClient user = new UserClient(port, HOST);
		Object[] res = finished(user, send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 2 } })));
		assertEquals(EJobState.Done, res[0]);
		// The determinant of the 1x1 matrix [2] is 2.
		assertEquals(2.0, ((Result) res[1]).getArray()[0]);
		assertTrue(ws.lines.contains("WS: New job started."));

		ws.inputLine();
		assertTrue(ws.process.waitFor(10, TimeUnit.SECONDS), "work station process exits");
		server.terminate();
	}

	@Test
	void jobsOfADeadStationAreCheckedInOnceMoreAndFollowed() throws Exception {
		int port = port();
		AtomicInteger handedOn = new AtomicInteger();
		ServerLogic server = server(port, handedOn);
		Program dying = stationProgram(port, "WS: Server started.");
		ServerCommunication ws = Cluster.station(1, port);

		// A 300x300 eigen decomposition keeps the station busy long enough to be killed after the
		// server has handed the job on, which handedOn reaching 1 shows.
		int n = 300;
		double[][] a = randomMatrix(n);
		UserClient user = new UserClient(port, HOST);
		String id = send(user, new Request(ECalcCommand.getEigenvalueDecomposition, a));
		Cluster.await("job started", () -> handedOn.get() == 1);
		dying.process.destroyForcibly();

		Object[] res = finished(user, id);
		assertEquals(EJobState.Done, res[0]);
		double[][] dv = ((Result) res[1]).getMatrix();
		// D is the top n rows and V the bottom n; A*V - V*D must be near zero in the infinity
		// norm.
		Matrix d = new Matrix(dv).getMatrix(0, n - 1, 0, n - 1);
		Matrix v = new Matrix(dv).getMatrix(n, 2 * n - 1, 0, n - 1);
		assertTrue(new Matrix(a).times(v).minus(v.times(d)).normInf() < 1e-8);

		// the job got one new ID, so the next job has the one after it
		assertEquals("2", send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 1 } })));
		server.terminate();
		ws.stopServer();
	}

	@Test
	void aResetJobIsNotSentAgainWhenAnotherOfItsStationsDies() throws Exception {
		int port = port();
		AtomicInteger handedOn = new AtomicInteger();
		ServerLogic server = server(port, handedOn);
		Program first = stationProgram(port, "WS: Server started.");
		Program second = stationProgram(port, "WS: Server started.");
		ServerCommunication ws = Cluster.station(1, port);

		UserClient user = new UserClient(port, HOST);
		String id = send(user, new Request(ECalcCommand.getEigenvalueDecomposition, randomMatrix(300)));
		Cluster.await("job started", () -> handedOn.get() == 1);
		// Killing the first station resets the job, which still finishes; the second dying station
		// is killed only after that.
		first.process.destroyForcibly();
		assertEquals(EJobState.Done, finished(user, id)[0]);
		second.process.destroyForcibly().waitFor();

		// the job is not checked in again, so a job sent now and the one after it have the next IDs
		assertEquals(EJobState.Done, finished(user, send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 1 } })))[0]);
		assertEquals("3", send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 1 } })));
		assertEquals(EJobState.Done, check(user, id)[0]);
		server.terminate();
		ws.stopServer();
	}

	@Test
	void aJobSentWhileADeadStationIsStillListedIsComputedOnce() throws Exception {
		int port = port();
		ServerLogic server = new ServerLogic(port, 200);
		Program dying = stationProgram(port, "WS: Ping.");
		ServerCommunication ws = Cluster.station(1, port);
		// The station is killed before the job is sent; the job must still finish, and the next
		// job's ID 1 shows it was checked in once.
		dying.process.destroyForcibly().waitFor();

		UserClient user = new UserClient(port, HOST);
		String id = send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 3 } }));
		assertEquals(EJobState.Done, finished(user, id)[0]);
		assertEquals("1", send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 1 } })));
		server.terminate();
		ws.stopServer();
	}

	@Test
	void aStationDeadBeforeItsFirstPingIsDropped() throws Exception {
		int port = port();
		ServerLogic server = new ServerLogic(port, 1000);
		// The station dies right after starting, before any ping reaches it; a job sent after the
		// wait must still be done.
		stationProgram(port, "WS: Server started.").process.destroyForcibly().waitFor();
		ServerCommunication ws = Cluster.station(1, port);
		Thread.sleep(2200); // the pinger's first check of the dead station

		UserClient user = new UserClient(port, HOST);
		String id = send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 3 } }));
		assertEquals(EJobState.Done, finished(user, id)[0]);
		server.terminate();
		ws.stopServer();
	}

	@Test
	void aResultAndAnAbortOfResetJobsComingLateAreTakenAsInvalid() throws Exception {
		int port = port();
		Set<Integer> reset = ConcurrentHashMap.newKeySet();
		AtomicInteger arrived = new AtomicInteger();
		List<RuntimeException> failures = new CopyOnWriteArrayList<>();
		// resetJob records each reset job's ID, and jobDone and jobAborted go through late, so the
		// first jobs' answers reach the server only after those jobs have been reset.
		ServerLogic server = new ServerLogic(port, 200) {
			@Override
			public void resetJob(JobResource jobRes) {
				super.resetJob(jobRes);
				reset.add(jobRes.getJobInfo().getJobID());
			}

			@Override
			public void jobDone(int jobID, Result res) {
				late(jobID, () -> super.jobDone(jobID, res));
			}

			@Override
			public void jobAborted(int jobID) {
				late(jobID, () -> super.jobAborted(jobID));
			}

			/** The first two jobs' answers are handed on once their job is reset. */
			void late(int jobID, Runnable handOn) {
				arrived.incrementAndGet();
				try {
					// Job IDs above 1 pass at once; IDs 0 and 1 wait up to await's 15 seconds for
					// their reset, and any RuntimeException from the real handler is kept in
					// failures.
					Cluster.await("job " + jobID + " reset", () -> jobID > 1 || reset.contains(jobID));
					handOn.run();
				} catch (InterruptedException e) {
				} catch (RuntimeException e) {
					failures.add(e);
				}
			}
		};
		ServerCommunication ws = Cluster.station(2, port);
		// both jobs are sent to both stations, the first of which computes them
		Program dying = new Program(rs.ac.bg.etf.kdp.workStation.ProgramMain.class, 2, HOST, port(), port(), HOST, port);
		dying.awaitLine("WS: Server started.");

		UserClient user = new UserClient(port, HOST);
		String done = send(user, new Request(ECalcCommand.getMatrixDeterminant, new double[][] { { 2 } }));
		String aborted = send(user, new Request(ECalcCommand.getInverseMatrix, new double[][] { { 1, 2 }, { 2, 4 } }));
		Cluster.await("both answers", () -> arrived.get() == 2);
		dying.process.destroyForcibly();

		assertEquals(EJobState.Done, finished(user, done)[0]);
		assertEquals(EJobState.Aborted, finished(user, aborted)[0]);
		// No late answer may throw in the server.
		assertEquals(List.of(), failures);
		server.terminate();
		ws.stopServer();
	}

	/** A server that counts the jobs it has handed on, started or sent back to the broker. */
	private static ServerLogic server(int port, AtomicInteger handedOn) throws IOException {
		return new ServerLogic(port, 200) {
			@Override
			public void newJob(JobResource jobRes) {
				super.newJob(jobRes);
				handedOn.incrementAndGet();
			}
		};
	}

	private static Program stationProgram(int serverPort, String line) throws Exception {
		Program ws = new Program(rs.ac.bg.etf.kdp.workStation.ProgramMain.class, 1, HOST, port(), port(), HOST, serverPort);
		ws.awaitLine(line);
		return ws;
	}

	private static double[][] randomMatrix(int n) {
		double[][] a = new double[n][n];
		// A fixed seed gives the same matrix on every run.
		Random rnd = new Random(1);
		for (double[] row : a)
			for (int j = 0; j < n; j++)
				row[j] = rnd.nextDouble();
		return a;
	}
}

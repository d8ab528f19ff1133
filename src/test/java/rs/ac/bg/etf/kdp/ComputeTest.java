/*
 * Checks jobs computed end to end by a ServerLogic and work stations started in the test JVM, with
 * a UserClient that sends requests and polls them through Cluster.finished. One test covers every
 * command on the 2x2 matrix A and vector B, plus a singular matrix that aborts; one delays newJob
 * until the result is back; one checks in a fake station speaking the station protocol over raw
 * object streams, to see a job whose start got no answer started again.
 */
package rs.ac.bg.etf.kdp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.ac.bg.etf.kdp.Cluster.HOST;
import static rs.ac.bg.etf.kdp.Cluster.finished;
import static rs.ac.bg.etf.kdp.Cluster.port;
import static rs.ac.bg.etf.kdp.Cluster.send;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import rs.ac.bg.etf.kdp.centralServer.JobResource;
import rs.ac.bg.etf.kdp.centralServer.ServerLogic;
import rs.ac.bg.etf.kdp.shared.ECalcCommand;
import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.IComms.WorkStation;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;
import rs.ac.bg.etf.kdp.userProgram.UserClient;
import rs.ac.bg.etf.kdp.workStation.ServerCommunication;
import rs.ac.bg.etf.kdp.workStation.WorkStationClient;

/**
 * Jobs computed by a real ServerLogic and real work stations on 127.0.0.1.
 */
class ComputeTest {

	static final double[][] A = { { 4, 1 }, { 2, 3 } };
	static final double[] B = { 1, 2 };

	static Result computed(UserClient user, ECalcCommand command, double[][] a, double[] data) throws Exception {
		Object[] res = finished(user, send(user, new Request(command, a, data)));
		assertEquals(EJobState.Done, res[0], command.toString());
		return (Result) res[1];
	}

	@Test
	void everyCommandIsComputedAndAFailingOneAborted() throws Exception {
		int port = port();
		ServerLogic server = new ServerLogic(port, 200);
		ServerCommunication ws1 = Cluster.station(2, port);
		ServerCommunication ws2 = Cluster.station(2, port);
		UserClient user = new UserClient(port, HOST);

		// det A = 4*3 - 1*2 = 10, so solve gives x = (3*1 - 1*2, -2*1 + 4*2)/10 = (0.1, 0.6), and
		// calculate gives A*B = (6, 8).
		assertArrayEquals(new double[] { 0.1, 0.6 }, computed(user, ECalcCommand.solve, A, B).getArray(), 1e-12);
		assertArrayEquals(new double[] { 6, 8 }, computed(user, ECalcCommand.calculate, A, B).getArray(), 1e-12);
		double[][] lu = computed(user, ECalcCommand.getLUDecomposition, A, null).getMatrix();
		// With 4 as pivot, l = 2/4 = 0.5 and u = 3 - 0.5*1 = 2.5; the result holds L's multiplier
		// below the diagonal and U on and above it.
		assertArrayEquals(new double[] { 4, 1 }, lu[0], 1e-12);
		assertArrayEquals(new double[] { 0.5, 2.5 }, lu[1], 1e-12);
		double[][] dv = computed(user, ECalcCommand.getEigenvalueDecomposition, A, null).getMatrix();
		// The eigen result has 2n rows, the eigenvalue matrix D on top and the eigenvectors V
		// below; the trace 7 is the sum of the eigenvalues.
		assertEquals(4, dv.length);
		for (int k = 0; k < 2; k++) // A*v = d*v for each eigenvector column k
			for (int i = 0; i < 2; i++)
				assertEquals(dv[k][k] * dv[2 + i][k], A[i][0] * dv[2][k] + A[i][1] * dv[3][k], 1e-12);
		assertEquals(7, dv[0][0] + dv[1][1], 1e-12);
		double[][] inv = computed(user, ECalcCommand.getInverseMatrix, A, null).getMatrix();
		// The inverse is (1/10) * [[3, -1], [-2, 4]].
		assertArrayEquals(new double[] { 0.3, -0.1 }, inv[0], 1e-12);
		assertArrayEquals(new double[] { -0.2, 0.4 }, inv[1], 1e-12);
		assertEquals(10, computed(user, ECalcCommand.getMatrixDeterminant, A, null).getArray()[0], 1e-12);

		// Its determinant is 1*4 - 2*2 = 0, so no inverse exists and the job aborts.
		String singular = send(user, new Request(ECalcCommand.getInverseMatrix, new double[][] { { 1, 2 }, { 2, 4 } }));
		assertEquals(EJobState.Aborted, finished(user, singular)[0]);
		// the aborted job gave its slots back
		assertEquals(10, computed(user, ECalcCommand.getMatrixDeterminant, A, null).getArray()[0], 1e-12);

		server.terminate();
		ws1.stopServer();
		ws2.stopServer();
	}

	@Test
	void aResultBackBeforeTheBrokerGoesOnStaysDone() throws Exception {
		int port = port();
		AtomicBoolean handedOn = new AtomicBoolean();
		// newJob waits until the job is Done before returning, so the result arrives while the
		// server is still handing the job on; the job must still be Done 300 ms after.
		ServerLogic server = new ServerLogic(port, 200) {
			@Override
			public void newJob(JobResource jobRes) {
				super.newJob(jobRes);
				try {
					Cluster.await("result back", () -> jobRes.getJobInfo().getState() == EJobState.Done);
				} catch (InterruptedException e) {
				}
				handedOn.set(true);
			}
		};
		ServerCommunication ws = Cluster.station(1, port);
		UserClient user = new UserClient(port, HOST);

		String id = send(user, new Request(ECalcCommand.getMatrixDeterminant, A));
		Cluster.await("job handed on", () -> handedOn.get());
		Thread.sleep(300);
		assertEquals(EJobState.Done, server.jobState(id)[0]);

		server.terminate();
		ws.stopServer();
	}

	@Test
	void aJobThatDidNotStartIsSentAgain() throws Exception {
		int port = port();
		ServerLogic server = new ServerLogic(port, 200);
		// a station that answers all, but drops its first start unanswered and is gone after its second
		ServerSocket fake = new ServerSocket(0);
		List<Socket> links = new CopyOnWriteArrayList<>();
		AtomicInteger starts = new AtomicInteger();
		Thread station = new Thread(() -> {
			try {
				while (true) {
					Socket s = fake.accept();
					links.add(s);
					new Thread(() -> {
						try (s) {
							ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
							out.flush();
							ObjectInputStream in = new ObjectInputStream(s.getInputStream());
							// Each connection reads command bytes until EndComm; AddHost and
							// NewJob carry an object and an int, which are read and dropped; the
							// first StartJob on any connection returns unanswered, closing the
							// socket, and every other command gets OK.
							for (byte b; (b = in.readByte()) != WorkStation.EndComm;) {
								if (b == WorkStation.AddHost || b == WorkStation.NewJob) {
									in.readObject();
									in.readInt();
								}
								if (b == WorkStation.StartJob && starts.incrementAndGet() == 1)
									return;
								out.writeByte(IComms.OK);
								out.flush();
							}
							// When a connection ends normally after the second start, the server
							// socket and every accepted link are closed, so the station is gone
							// from then on.
							if (starts.get() > 1) {
								fake.close();
								for (Socket l : links)
									l.close();
							}
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (IOException e) {
			}
		});
		station.start();
		WorkStationClient client = new WorkStationClient(port, HOST);
		client.connect();
		// The fake station is checked in with one slot, its listening port given for both ports.
		client.checkInOnServer(new WorkStationCheckInRequest(HOST, fake.getLocalPort(), 1, fake.getLocalPort()));
		client.disconnect();
		ServerCommunication ws = Cluster.station(1, port);
		UserClient user = new UserClient(port, HOST);

		assertEquals(10, computed(user, ECalcCommand.getMatrixDeterminant, A, null).getArray()[0], 1e-12);
		// Exactly two starts reached the fake station: the dropped first and an answered second.
		assertEquals(2, starts.get());

		server.terminate();
		ws.stopServer();
	}
}

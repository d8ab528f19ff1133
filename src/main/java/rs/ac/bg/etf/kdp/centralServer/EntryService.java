/*
 * Serves one incoming connection to the central server on its own thread. The first byte chooses a
 * user dialogue or a workstation dialogue. Each dialogue then loops, reading an opcode, its
 * arguments and sending a reply, and forwards the work to ServerLogic. An unrecognised opcode ends
 * the loop. The finally block in run closes both streams and the socket whatever the outcome.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

public class EntryService extends Thread implements IComms {

	private final Socket sock;
	private final ObjectInputStream oin;
	private final ObjectOutputStream oout;

	private final ServerLogic serLogic;

	public EntryService(Socket sock, ServerLogic serLogic) throws IOException {
		this.sock = sock;

		// The output stream is built first because the ObjectInputStream constructor blocks until
		// it reads the peer's stream header. If both ends created their input stream first, each
		// would wait for the other.
		this.oout = new ObjectOutputStream(sock.getOutputStream());
		this.oin = new ObjectInputStream(sock.getInputStream());
		// Deserialisation accepts classes under the rs.ac.bg.etf.kdp package tree and in java.lang
		// and java.util, and the trailing !* rejects any other class.
		this.oin.setObjectInputFilter(
				ObjectInputFilter.Config.createFilter("rs.ac.bg.etf.kdp.**;java.lang.*;java.util.*;!*"));

		this.serLogic = serLogic;
	}

	@Override
	public void run() {
		try {

			// A first byte other than User or Work skips both dialogues, and the connection is
			// closed straight away.
			byte msg = oin.readByte();

			switch (msg) {
			case User: // user entrance
				System.out.println("CS: User entrance.");
				userComm();
				break;
			case Work: // workstation entrance
				System.out.println("CS: WS entrance.");
				workComm();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// cleanup time
				oout.close();
				oin.close();
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void workComm() throws IOException, ClassNotFoundException {

		boolean communicating = true;

		while (communicating) {

			byte msg = oin.readByte();

			switch (msg) {
			case WorkStation.SendResult: // send result
				System.out.println("CS: WS SendResult");
				int jobID = oin.readInt();
				Result res = (Result) oin.readObject();
				// OK is sent as soon as the job id and result are read, before ServerLogic handles
				// them. A null result is reported as an aborted job instead of a finished one.
				oout.writeByte(OK);
				oout.flush();

				if (res != null) {
					serLogic.jobDone(jobID, res);
				} else {
					serLogic.jobAborted(jobID);
				}
				break;
			case WorkStation.CheckInOnServer: // check in
				System.out.println("CS: WS CheckInOnServer");
				WorkStationCheckInRequest req = (WorkStationCheckInRequest) oin.readObject();
				serLogic.workstationCheckIn(req);

				oout.writeByte(OK);
				oout.flush();
				break;
			// A check-out only logs, and no reply is sent back.
			case WorkStation.CheckOutOnServer: // check out
				System.out.println("CS: WS CheckOutOnServer");
				break;
			// EndComm and any unknown byte end the dialogue, and run's finally block then closes
			// the connection.
			default:
				System.out.println("CS: WS EndComm or unknown");
				communicating = false;
				break;
			}
		}
	}

	private void userComm() throws IOException, ClassNotFoundException {

		boolean communicating = true;

		while (communicating) {

			byte msg = oin.readByte();

			switch (msg) {
			case UserComm.CheckInOnServer: // user check in
				System.out.println("US: user check in");
				String userName = (String) oin.readObject();
				String userID = serLogic.userCheckIn(userName);
				// A null id from ServerLogic is answered with NotOK alone. Otherwise OK is
				// followed by the id string.
				if (userID != null) {
					oout.writeByte(OK);
					oout.writeObject(userID);
				} else
					oout.writeByte(NotOK);
				oout.flush();
				break;
			case UserComm.SendRequest: // new job request
				System.out.println("US: New request received");
				Request req = (Request) oin.readObject();
				String jobIDresponse = serLogic.jobCheckIn(req);

				// send response to client
				if (jobIDresponse != null) {
					oout.writeByte(OK);
					oout.writeObject(jobIDresponse);
				} else {
					oout.writeByte(NotOK);
				}
				oout.flush();

				// sanity check: the input matrix must be square
				double[][] matrix = req.getInMatrix();
				for (int i = 0; i < matrix.length; i++) {
					assert matrix.length == matrix[i].length;
				}

				break;
			case UserComm.CheckJob: // job state request
				System.out.println("US: Check job request");
				String jobID = (String) oin.readObject();
				// The array holds the state at index 0 and the result at index 1, and the result
				// is sent only when the state is Done.
				Object[] results = serLogic.jobState(jobID);
				assert results.length == 2;
				EJobState state = (EJobState) results[0];
				oout.writeByte(OK);
				oout.writeObject(state);
				if (state == EJobState.Done) {
					oout.writeObject(results[1]);
				}
				oout.flush();
				break;
			default:
				System.out.println("US: User EndComm or unknown");
				communicating = false;
				// Sets this thread's own interrupt flag as the loop exits, before run closes the
				// connection.
				this.interrupt();
				break;
			}
		}

	}

}

package rs.ac.bg.etf.kdp.userProgram;

import java.io.IOException;
import java.net.ProtocolException;

import rs.ac.bg.etf.kdp.shared.ClientCommunication;
import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.Request;

public class UserClient extends ClientCommunication implements IComms {
	// Server identification defaults
	public static final int DEFAULT_SERVER_PORT = 4003;
	public static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1";

	/*
	 * User indetification acquired after checking-in on server. From that point on
	 * it has unique ID which distinguishes it from all other users, until server goes down.
	 * It is used for identification of jobs on server, since JobManager needs to distinguish
	 * jobs submitted by different actors in the system.
	 */
	private String userID;

	// Bool that is true if user token is already sent to server
	private boolean userTokenSent;

	public UserClient(int aServerListeningPort, String aServerAddress) {
		super(aServerListeningPort, aServerAddress);
	}

	@Override
	public void connect() throws IOException {
		super.connect();

		// Send user token with byte 1
		sendUserToken();
	}

	@Override
	public void disconnect() throws IOException {
		// Send byte 0 to server
		// Close socket
		out.writeByte(UserComm.EndComm);
		out.flush();

		super.disconnect();
	}

	/**
	 * Check in user on server, get new identification by which he can be
	 * recognised and checked for job status.
	 */
	public boolean checkInOnServer(String localName) throws IOException,
			ClassNotFoundException {
		/*
		 * Client sends code 1 byte and user name, server sends the response.
		 */
		boolean success = false;

		out.writeByte(UserComm.CheckInOnServer);
		out.writeObject(localName);
		out.flush();

		// Get reply
		byte response = in.readByte();
		switch (response) {
		case OK:
			userID = (String) in.readObject();
			success = true;
			break;

		case NotOK:
			success = false;
			break;

		default:
			throw new ProtocolException(
					"Protocol error: message not recognized.");
		}

		return success;
	}

	public String sendRequest(Request req) throws IOException,
			ClassNotFoundException {
		String jobID = null;

		// Send byte 2, object with request for work
		out.writeByte(UserComm.SendRequest);
		out.writeObject(req);
		out.flush();

		// Get reply
		byte response = in.readByte();
		switch (response) {
		case OK:
			jobID = (String) in.readObject();
			break;

		case NotOK:
			break;

		default:
			throw new ProtocolException(
					"Protocol error: message not recognized.");
		}

		return jobID;
	}

	/**
	 * Check job with id jobID, and return it's state, and if finished also result
	 * of calculation.
	 * 
	 * @param jobID
	 * @return Array of 2 objects, first is EJobState, and second Result.
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public Object[] checkResult(String jobID) throws IOException, ClassNotFoundException {
		Object[] res = null;
		// Send byte 3, objects is job id
		/*
		 * Server sends code 0x40 followed by the status, and if job is Done, also
		 * the result. Otherwise server sends code 0x41.
		 */
		out.writeByte(UserComm.CheckJob);
		out.writeObject(jobID);
		out.flush();

		// Get reply
		byte response = in.readByte();
		switch (response) {
		case OK:
			res = new Object[2];
			res[0] = in.readObject();
			assert (res[0] instanceof EJobState);
			if(res[0] == EJobState.Done){
				res[1] = in.readObject();
			}
			break;

		case NotOK:
			break;

		default:
			throw new ProtocolException(
					"Protocol error: message not recognized.");
		}

		return res;
	}

	/**
	 * Send user token.
	 * @throws IOException 
	 */
	private void sendUserToken() throws IOException {
		out.writeByte(User);
		out.flush();
	}

	// Simple getters, setters
	public String getUserID() {
		return userID;
	}

}

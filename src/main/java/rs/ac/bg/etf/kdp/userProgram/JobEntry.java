package rs.ac.bg.etf.kdp.userProgram;

import java.io.Serializable;

import rs.ac.bg.etf.kdp.shared.Request;

/**
 * This class is a client-side representation of a job. It is saved on disk
 * together with its request and other information for backup of user's
 * interests following his jobs.
 * 
 *
 */
public class JobEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	// Names of the task

	String nameID;

	/*
	 * Server side name ( by which jobs are distributed on server) distributed is
	 * temporary, until it gets processed
	 */
	private String serverID;

	private boolean submitted;

	private boolean solved;

	// Name for result
	private String resultFileName;

	// Request warehouse
	private Request req;

	public JobEntry(String nameID, String serverID, String resFileName, Request req) {
		super();
		this.nameID = nameID;
		setServerID(serverID);
		resultFileName = resFileName;
		this.req = req;
		submitted = true;
		solved = false;
	}

	public JobEntry(String nameID, String resFileName, Request req) {
		super();
		this.nameID = nameID;
		resultFileName = resFileName;
		this.req = req;
		submitted = false;
		solved = false;
	}

	public String getNameID() {
		return nameID;
	}

	public String getServerID() {
		return serverID;
	}

	public String getTaskFilename() {
		return nameID + ".tsk";
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
		submitted = true;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public boolean isSolved() {
		return solved;
	}

	public void setSolved(boolean solved) {
		this.solved = solved;
	}

	public String getResultFileName() {
		return resultFileName;
	}

	public Request getReq() {
		return req;
	}

}

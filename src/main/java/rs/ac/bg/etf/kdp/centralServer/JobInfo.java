/*
 * Tracks one job's state and its redirection to another job in memory. The request and result are
 * serialised to files in the working directory, named "req" or "res" followed by the job id, for
 * example "req7" and "res7". The getters deserialise a fresh object from disk on each call, so the
 * objects are not held in memory.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;

public class JobInfo {

	// state fields
	private EJobState state;
	private int jobID;
	/**
	 * Set to false, with validJobId naming the job that took over, once setInvalid has been
	 * called.
	 */
	private boolean valid;
	private int validJobId;

	public JobInfo(Request req, int jobID) throws IOException {
		// The request is written before any field is assigned, so a failed write leaves no
		// half-built object.
		store(req, "req" + jobID);
		this.jobID = jobID;
		this.state = EJobState.Ready;
		this.valid = true;
	}

	public EJobState getState() {
		return state;
	}

	public void setState(EJobState state) {
		this.state = state;
	}

	public Request getReq() throws IOException, ClassNotFoundException {
		return (Request) restore("req" + jobID);
	}

	public Result getRes() throws IOException, ClassNotFoundException {
		return (Result) restore("res" + jobID);
	}

	/**
	 * Each call overwrites the result file for this job.
	 */
	public void setRes(Result res) throws IOException {
		store(res, "res" + jobID);
	}

	public void setInvalid(int jobID) {
		valid = false;
		validJobId = jobID;
	}

	public boolean isValid() {
		return valid;
	}

	public int getValidJobId() {
		return validJobId;
	}

	private void store(Object toStore, String fileName) throws IOException {
		FileOutputStream fo = new FileOutputStream(fileName);
		ObjectOutputStream oout = new ObjectOutputStream(fo);
		oout.writeObject(toStore);
		oout.flush();
		oout.close();
		fo.close();
	}

	/**
	 * Throws FileNotFoundException if the file was never written, for example getRes before
	 * setRes. BookKeeper.jobState catches this and reports NotAvailable.
	 */
	private Object restore(String fileName) throws IOException, ClassNotFoundException {
		FileInputStream fi = new FileInputStream(fileName);
		ObjectInputStream oin = new ObjectInputStream(fi);

		Object res = oin.readObject();

		oin.close();
		fi.close();

		return res;
	}

	public int getJobID() {
		return jobID;
	}
}

/*
 * Serializable check-in data carrying a listening address and port, a worker port and a job
 * capacity, set once in the constructor and only read afterwards.
 */
package rs.ac.bg.etf.kdp.shared;

import java.io.Serializable;

public class WorkStationCheckInRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String listeningAddress;
	private int listeningPort;
	private int workerPort;
	/**
	 * Comes from the third constructor argument, so swapping it with workerPort at a call site
	 * still compiles.
	 */
	private int jobCapacity;

	/**
	 * jobCapacity comes before workerPort here.
	 */
	public WorkStationCheckInRequest(String listeningAddress, int listeningPort, int jobCapacity, int workerPort) {
		super();
		this.listeningAddress = listeningAddress;
		this.listeningPort = listeningPort;
		this.jobCapacity = jobCapacity;
		this.workerPort = workerPort;
	}

	public String getListeningAddress() {
		return listeningAddress;
	}

	public int getListeningPort() {
		return listeningPort;
	}

	public int getJobCapacity() {
		return jobCapacity;
	}

	public int getWorkerPort() {
		return workerPort;
	}
}

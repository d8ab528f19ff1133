package rs.ac.bg.etf.kdp.shared;

import java.io.Serializable;

public class WorkStationCheckInRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String listeningAddress;
	private int listeningPort;
	private int workerPort;
	private int jobCapacity;

	/**
	 * jobCapacity comes before connPort here, and connPort is stored as workerPort.
	 */
	public WorkStationCheckInRequest(String listeningAddress, int listeningPort, int jobCapacity, int connPort) {
		super();
		this.listeningAddress = listeningAddress;
		this.listeningPort = listeningPort;
		this.jobCapacity = jobCapacity;
		this.workerPort = connPort;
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

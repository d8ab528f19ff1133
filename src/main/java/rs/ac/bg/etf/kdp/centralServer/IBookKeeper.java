/*
 * Defines the registry operations the central server uses for workstations, users and jobs;
 * BookKeeper is the implementation.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;

import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

public interface IBookKeeper {
	public WorkStationInfo workstationCheckIn(WorkStationCheckInRequest req);

	public void workstationCheckOut(WorkStationInfo wsInfo);

	public boolean workstationCheckedIn(String address, String stationID);

	public String userCheckIn(String userName);

	public void userCheckOut(long id);

	public JobInfo jobCheckIn(Request req) throws IOException;

	/**
	 * In BookKeeper the reply is a two-element array of a job state and, for Done jobs, its
	 * Result.
	 */
	public Object[] jobState(String jobID);

	public Result jobResult(int jobID) throws IOException, ClassNotFoundException;

	public void jobDone(int jobID, Result res) throws IOException;

}

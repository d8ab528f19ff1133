/*
 * Keeps the central server's in-memory registry of workstations, users and jobs. Workstations are
 * found by a string key and also held in a list indexed by the id they were given. Users map a
 * name to a numeric id string. Jobs map an integer id to a JobInfo. A job can be marked invalid
 * with a pointer to another job id, and state queries follow these pointers until they reach a
 * valid job.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

public class BookKeeper implements IBookKeeper {

	// Data about WorkStations
	private HashMap<String, WorkStationInfo> wsHashMap = new HashMap<String, WorkStationInfo>();
	private ArrayList<WorkStationInfo> wsArr;
	/**
	 * Next workstation id; ids start at 0 and grow by one, so each id equals the station's
	 * position in wsArr, which workstationCheckOut relies on.
	 */
	private int nextWorkStation;

	// Data about Users
	private HashMap<String, String> userHashMap;
	private int nextUserID;

	// Job info
	private HashMap<Integer, JobInfo> jobHashMap = new HashMap<Integer, JobInfo>();
	private int nextJobID;

	@Override
	public WorkStationInfo workstationCheckIn(WorkStationCheckInRequest req) {
		String key = String.valueOf(req.getListeningAddress()) + req.getListeningPort();
		WorkStationInfo res;
		// A returning station keeps its id and record, and only its request and active flag are
		// refreshed.
		if (wsHashMap.containsKey(key)) {
			WorkStationInfo found = wsHashMap.get(key);
			found.setReq(req);
			found.setActive(true);
			res = found;
		} else {
			WorkStationInfo newWS = new WorkStationInfo(req, nextWorkStation);
			newWS.setActive(true);
			wsHashMap.put(key, newWS);
			wsArr.add(newWS);
			res = newWS;
			
			nextWorkStation++;
		}

		return res;
	}

	@Override
	public void workstationCheckOut(WorkStationInfo wsInfo) {
		wsArr.get(wsInfo.getId()).setActive(false);
	}

	@Override
	public boolean workstationCheckedIn(String address, String stationID) {
		return wsHashMap.containsKey(address + stationID);
	}

	@Override
	public String userCheckIn(String userName) {

		// A name that is already registered gets null. Otherwise ids are handed out as "1", "2", …
		// because of the pre-increment.
		if (userHashMap.containsKey(userName))
			return null;

		// enter new user
		++nextUserID;
		String res = Integer.toString(nextUserID);
		userHashMap.put(userName, res);
		return res;
	}

	@Override
	public void userCheckOut(long id) {
	}

	@Override
	public JobInfo jobCheckIn(Request req) throws IOException {
		// The JobInfo constructor writes the request to a file first, so a write failure throws
		// before the job is registered or its id is consumed.
		JobInfo toAdd = new JobInfo(req, nextJobID);
		jobHashMap.put(nextJobID, toAdd);
		++nextJobID;
		return toAdd;
	}

	@Override
	public Result jobResult(int jobID) throws IOException, ClassNotFoundException {
		return jobHashMap.get(jobID).getRes();
	}

	@Override
	public Object[] jobState(String jobID) {

		Object[] result = new Object[2];
		Integer key = Integer.parseInt(jobID);

		JobInfo jobInfo;
		// Follows the chain set by jobInvalid, so a query for a replaced job answers with the
		// state of the job that replaced it.
		for (jobInfo = jobHashMap.get(key); !jobInfo.isValid(); jobInfo = jobHashMap.get(key))
			key = jobInfo.getValidJobId();
		
		EJobState state = jobInfo.getState();
		result[0] = state;
		
		// Slot 1 holds the Result only for Done jobs. If the result file cannot be read, the state
		// is reported as NotAvailable.
		if (state == EJobState.Done)
			try {
				result[1] = jobInfo.getRes();
			} catch (Exception e) {
				result[0] = EJobState.NotAvailable;
			}
		
		return result;
	}

	@Override
	public void jobDone(int jobID, Result res) throws IOException {
		JobInfo job = jobHashMap.get(jobID);
		job.setState(EJobState.Done);
		job.setRes(res);
	}

	public void setJobState(int jobID, EJobState state) {
		JobInfo job = jobHashMap.get(jobID);
		job.setState(state);
	}

	/*
	 * Informs Book keeper that a job was declared as a result of another job,
	 * so that future requests for the job can be redirected
	 */
	public void jobInvalid(int jobID, int jobID2) {
		assert jobHashMap.containsKey(jobID);
		jobHashMap.get(jobID).setInvalid(jobID2);
	}

	public BookKeeper() {
		userHashMap = new HashMap<String, String>();
		wsArr = new ArrayList<>();
	}
}

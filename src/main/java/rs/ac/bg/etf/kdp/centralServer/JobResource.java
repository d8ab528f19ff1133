/*
 * Binds one job to the list of workstation resources hired for it.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.util.LinkedList;

public class JobResource {
	private JobInfo jobInfo;
	private LinkedList<WorkStationResource> wsList;

	public JobResource(JobInfo jobInfo, LinkedList<WorkStationResource> wsList) {
		this.jobInfo = jobInfo;
		this.wsList = wsList;

		// Building a JobResource also registers it with each listed workstation via addToList, so
		// the workstations' job lists are kept in step without a separate call.
		for (WorkStationResource wsRes : wsList)
			wsRes.addToList(this);
	}

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public LinkedList<WorkStationResource> getWsList() {
		return wsList;
	}
}

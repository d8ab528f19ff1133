package rs.ac.bg.etf.kdp.centralServer;

public interface IResourceBroker {

	public void addNewWorkStation(WorkStationResource ws);

	/**
	 * Frees a slot on the workstation
	 * @param ws Workstation info
	 */
	public void addWorkStationFreeSlot(WorkStationResource ws);
	
	public void addWorkStationReserveSlot(WorkStationResource ws);

	public void addJob(JobInfo toAdd);
}

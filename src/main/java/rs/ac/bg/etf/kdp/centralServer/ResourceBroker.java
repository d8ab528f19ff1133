package rs.ac.bg.etf.kdp.centralServer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;

import rs.ac.bg.etf.kdp.shared.EJobState;

public class ResourceBroker extends Thread implements IResourceBroker {

	private ArrayDeque<JobInfo> jobQueue;
	private Deque<WorkStationResource> wsActiveQueue = new LinkedList<WorkStationResource>();
	private Deque<WorkStationResource> wsResetQueue = new LinkedList<WorkStationResource>();
	private ArrayList<WorkStationResource> disconnected;

	/**
	 * List of work stations that are to be hired
	 */
	private LinkedList<WorkStationResource> wsHireList;

	private ServerLogic serLogic;

	@Override
	public void run() {

		// main broker loop
		while (!this.isInterrupted()) {

			try {
				// book keeping
				JobInfo currentJob = null;
				synchronized (this) {

					// condition loop for job dispatching
					while (!disconnected.isEmpty() || wsActiveQueue.isEmpty() || jobQueue.isEmpty()) {
						// 1. WS finished status reset, else wait for a change
						if (!resetWorkstations())
							this.wait();
					}

					// jobHire
					currentJob = getReadyJob();

					// reserve slots on ready workstations
					wsHireList = getReadyWS();

				}

				// create new job
				JobResource jobRes = new JobResource(currentJob, wsHireList);

				// job is running now, before its result may come back
				currentJob.setState(EJobState.Running);

				// send job to Server Logic
				System.out.println("CS: New job sending.");
				serLogic.newJob(jobRes);

			} catch (InterruptedException e) {
				System.out.println("CS: Resource broker interrupted");
				break;
			}
		}
	}

	// Adds new job to the job queue.
	public synchronized void addJob(JobInfo toAdd) {
		toAdd.setState(EJobState.Scheduled);
		jobQueue.addLast(toAdd);
		this.notify();
	}

	/**
	 * Adds a workstation to the active queue
	 * 
	 * @param ws Refers to workStation itself
	 */
	public synchronized void addNewWorkStation(WorkStationResource ws) {
		wsActiveQueue.addLast(ws);
		this.notify();
	}

	/**
	 * Set new slot as free in WS resource / workStation added after slot freeing
	 * 
	 * @param ws Workstation info
	 */
	public synchronized void addWorkStationFreeSlot(WorkStationResource ws) {

		// workstation not in ready dispatch queues
		if (ws.freeSlots() == 0)
			wsActiveQueue.addLast(ws);

		// free one slot
		ws.freeSlot();

		this.notify();
	}
	
	public synchronized void addWorkStationReserveSlot(WorkStationResource ws) {
		assert ws.freeSlots() > 0;
		
		// reserve additional slot
		ws.reserveSlot();
		
		if (ws.freeSlots() > 0)
			wsActiveQueue.addLast(ws);
		
		this.notify();
	}

	public JobInfo getReadyJob() {
		// get the first job
		return jobQueue.removeFirst();
	}

	public synchronized boolean resetWorkstations() {

		if (disconnected.isEmpty())
			return false;

		for (WorkStationResource wsRes : disconnected) {
			// remove from hire list
			if (wsHireList != null)
				wsHireList.remove(wsRes);

			// result of this step are those workstations that must be notified that their
			// parent is properly being disconnected
			Collection<WorkStationResource> toDisconnect = new ArrayList<WorkStationResource>();

			// section 1 : get resources that are supposedly working with workstation to be disconnected
			toDisconnect.addAll(wsRes.getConnectedList());
			
			// section 2 : free a slot on every workstation of each affected job, the job leaves their job lists
			Collection<JobResource> workingJobs = new ArrayList<>(wsRes.getWorkingJobs());
			for (JobResource jobRes : workingJobs) {
				for (WorkStationResource jobAssociated : jobRes.getWsList()) {
					jobAssociated.remFromList(jobRes);
					// workstation added as free slot even if it is being removed from hierarchy
					addWorkStationFreeSlot(jobAssociated);
					
					// must avoid duplicates contained in both connected list and disconnected list
					if (!toDisconnect.contains(jobAssociated) && !disconnected.contains(jobAssociated)) {
						toDisconnect.add(jobAssociated);
					}
				}
			}
			
			// what ultimately remains are those nodes which will have to connect to main server
			ArrayList<WorkStationResource> toRemove = new ArrayList<>(1);
			toRemove.add(wsRes);
			toDisconnect.removeAll(toRemove);
			
			serLogic.workStationReset(wsRes, toDisconnect.toArray(new WorkStationResource[0]));

			// reset every job the workstation was working on
			for (JobResource jobRes : workingJobs)
				serLogic.resetJob(jobRes);
		}

		for (WorkStationResource wsRes : disconnected)
			wsActiveQueue.remove(wsRes);
		
		disconnected.clear();
		return true;
	}

	public synchronized void remWorkStation(Collection<? extends WorkStationResource> wsRes) {
		disconnected.addAll(wsRes);
		this.notify();
	}

	public synchronized void remWorkStation(WorkStationResource wsRes) {
		disconnected.add(wsRes);
		this.notify();
	}

	/**
	 * Reserves all slots on active workstations which can work with a job
	 * 
	 * @return Ready to hire list
	 * @throws InterruptedException
	 */
	public LinkedList<WorkStationResource> getReadyWS() throws InterruptedException {

		LinkedList<WorkStationResource> list = new LinkedList<WorkStationResource>();
		int size = wsActiveQueue.size();

		for (int i = 0; i < size; ++i) {
			WorkStationResource wsRes = wsActiveQueue.removeFirst();

			// hire all that is left
			list.addLast(wsRes);
			addWorkStationReserveSlot(wsRes);
		}

		return list;
	}

	public ResourceBroker(ServerLogic serLogic) {
		jobQueue = new ArrayDeque<JobInfo>();
		this.serLogic = serLogic;
		disconnected = new ArrayList<>();
	}
}

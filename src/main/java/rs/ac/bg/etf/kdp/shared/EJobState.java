package rs.ac.bg.etf.kdp.shared;

/**
 * NotAvailable marks that there is no job, not a stage of one.
 */
public enum EJobState {
	Ready, /* Job is ready for scheduling */
	Scheduled, /* Job is scheduled for execution */
	Running, /* Job is running on assigned workStation */
	Done, /* Job is done and result is sent by workStation */
	Failed, /* Job failed on workStation */
	Aborted, /* Job was aborted */
	NotAvailable /* Standby state, no job available */
}

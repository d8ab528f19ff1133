package rs.ac.bg.etf.kdp.workStation;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Equations;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;

/**
 * Job is a class that contains all information
 * about a job.
 */
public class Job {
	private Request request;
	private Result result;
	private int jobID;
	private Connector connector;
	private Equations math;
	
	/**
	 * Creates a new job.
	 * @param request Request
	 * @param jobID ID of the job
	 */
	public Job(Request request, int jobID) {
		this.request=request;
		this.jobID=jobID;
	}
	/**
	 * Gets the request pointer.
	 * @return Request pointer
	 */
	public Request getRequest() {
		return request;
	}
	/**
	 * Sets the request pointer.
	 * @param request Appropriate request
	 */
	public void setRequest(Request request) {
		this.request = request;
	}
	/**
	 * Return result pointer
	 * @return Result pointer
	 */
	public Result getResult() {
		return result;
	}
	/**
	 * Sets the result pointer.
	 * @param result Appropriate result
	 */
	public void setResult(Result result) {
		this.result = result;
	}
	/**
	 * Return job ID.
	 * @return Job ID
	 */
	public int getJobID() {
		return jobID;
	}
	/**
	 * Sets job ID.
	 * @param jobID Job ID
	 */
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}
	/**
	 * Gets the connector pointer.
	 * @return Connector pointer
	 */
	public Connector getConnector() {
		return connector;
	}
	/**
	 * Sets the connector pointer.
	 * @param connector Appropriate connector
	 */
	public void setConnector(Connector connector) {
		this.connector = connector;
	}
	/**
	 * Gets the equation pointer.
	 * @return Equation pointer
	 */
	public Equations getMath() {
		return math;
	}
	/**
	 * Sets the equation pointer.
	 * @param math Appropriate equation
	 */
	public void setMath(Equations math) {
		this.math = math;
	}
	
	
}

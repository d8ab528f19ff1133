package rs.ac.bg.etf.kdp.workStation;

import rs.ac.bg.etf.kdp.math.Equations;
import rs.ac.bg.etf.kdp.shared.ECalcCommand;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;

/**
 * WorkerThread is a thread that will work on this job.
 */
public class WorkerThread extends Thread {
	/**
	 * Job on which this worker will work on.
	 */
	private Job job;
	/**
	 * Server that created this worker.
	 */
	private ServerCommunication server;
	
	/**
	 * Creates new worker with param job on which this worker will work on and param server
	 * that created this worker.
	 * @param job Job on which this worker will work on
	 * @param server Server
	 */
	public WorkerThread(Job job, ServerCommunication server) {
		this.job=job;
		this.server=server;
	}
	
	@Override
	public void run() {
		Equations eq=job.getMath();
		Request req=job.getRequest();
		assert(eq!=null);
		assert(req!=null);
		
		double[][] inMatrix=req.getInMatrix();
		double[] data=req.getData();
		Result res=null;
		try{
		switch(req.getCommand()) {
		case solve:
			res=new Result(eq.solve(inMatrix, data));
			break;
		case calculate:
			res=new Result(eq.calculate(inMatrix, data));
			break;
		case getLUDecomposition:
			res=new Result(eq.getLUDecomposition(inMatrix));
			break;
		case getEigenvalueDecomposition:
			res=new Result(eq.getEigenvalueDecomposition(inMatrix));
			break;
		case getInverseMatrix:
			res=new Result(eq.getInverseMatrix(inMatrix));
			break;
		case getMatrixDeterminant:
			res=new Result(eq.getMatrixDeterminant(inMatrix));
			break;
		default:
			break;
		}
		}catch(Throwable t) {
			System.out.println("WS: Job has fired an exception.");
			res=null;
		}
		job.setResult(res);
		server.jobDone(job);
	}

}

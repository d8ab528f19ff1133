/*
 * Carries the work station's calls to the central server: connect announces the peer with a Work
 * byte, disconnect sends EndComm before closing, and each request writes a command byte plus
 * payload and then reads a single reply byte. Callers in this package wrap every request in
 * connect and disconnect.
 */
package rs.ac.bg.etf.kdp.workStation;

import java.io.IOException;

import rs.ac.bg.etf.kdp.shared.ClientCommunication;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

public class WorkStationClient extends ClientCommunication implements IComms{

	public WorkStationClient(int port, String address){
		super(port,address);
	}
	
	@Override
	public void connect() throws IOException {
		super.connect();
		out.writeByte(Work);
		out.flush();
	}
	
	@Override
	public void disconnect() throws IOException {
		out.writeByte(WorkStation.EndComm);
		out.flush();
		super.disconnect();
	}
	
	public boolean sendResult(Job job) throws IOException {
		out.writeByte(WorkStation.SendResult);
		out.writeInt(job.getJobID());
		out.writeObject(job.getResult());
		out.flush();
		// Any reply other than OK, including NotOK, gives false.
		if(in.readByte()==OK){
			return true;
		}
		return false;
	}
	
	public boolean checkInOnServer(WorkStationCheckInRequest req) throws IOException {
		out.writeByte(WorkStation.CheckInOnServer);
		out.writeObject(req);
		out.flush();
		if(in.readByte()==OK) {
			return true;
		}
		return false;
	}
	
	public void checkOutOnServer() {
		
	}

}

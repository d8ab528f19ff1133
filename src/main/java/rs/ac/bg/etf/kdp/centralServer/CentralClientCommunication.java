/*
 * Sends commands from the central server to one workstation over the object streams inherited from
 * ClientCommunication. Each command writes a one-byte WorkStation opcode followed by its
 * arguments, then blocks for a one-byte reply. The method returns true only when that reply equals
 * OK. The command methods are synchronized, so callers sharing one connection cannot interleave
 * their requests and replies.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;

import rs.ac.bg.etf.kdp.shared.ClientCommunication;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.Request;

public class CentralClientCommunication extends ClientCommunication implements IComms {

	public CentralClientCommunication(int port, String address) {
		super(port, address);
	}
	
	@Override
	public void connect() throws IOException {
		super.connect();
	}
	
	@Override
	public void disconnect() throws IOException {
		// end of communication
		out.writeByte(WorkStation.EndComm);
		out.flush();
		
		super.disconnect();
	}
	
	// every request is answered with OK on success
	public synchronized boolean newJob(int jobID, Request req) throws IOException {
		// The request object is written before the job id, so the workstation must read them in
		// that order.
		out.writeByte(WorkStation.NewJob);
		out.flush();
		out.writeObject(req);
		out.flush();
		out.writeInt(jobID);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
	
	public synchronized boolean startJob() throws IOException {
		out.writeByte(WorkStation.StartJob);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
	
	public synchronized boolean addHost(String host, int port) throws IOException {
		
		// The host name is sent as an object and the port as an int, and the workstation replies
		// once after both arrive.
		out.writeByte(WorkStation.AddHost);
		out.writeObject(host);
		out.writeInt(port);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
	
	public synchronized boolean removeHost(String host, int port) throws IOException {
		
		out.writeByte(WorkStation.RemoveHost);
		out.writeObject(host);
		out.writeInt(port);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
	
	public synchronized boolean disconnectWorkstation() throws IOException {
		out.writeByte(WorkStation.Disconnect);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
	
	public synchronized boolean connectWorkstation() throws IOException {
		out.writeByte(WorkStation.Connect);
		out.flush();
		
		if (in.readByte() == OK)
			return true;
		
		return false;
	}
}

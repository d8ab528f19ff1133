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
		out.writeByte(0);
		out.flush();
		
		super.disconnect();
	}
	
	// every request is answered with 64 on success
	public synchronized boolean newJob(int jobID, Request req) throws IOException {
		out.writeByte(5);
		out.flush();
		out.writeObject(req);
		out.flush();
		out.writeInt(jobID);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
	
	public synchronized boolean startJob() throws IOException {
		out.writeByte(6);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
	
	public synchronized boolean addHost(String host, int port) throws IOException {
		
		out.writeByte(1);
		out.writeObject(host);
		out.writeInt(port);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
	
	public synchronized boolean removeHost(String host, int port) throws IOException {
		
		out.writeByte(2);
		out.writeObject(host);
		out.writeInt(port);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
	
	public synchronized boolean disconnectWorkstation() throws IOException {
		out.writeByte(4);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
	
	public synchronized boolean connectWorkstation() throws IOException {
		out.writeByte(3);
		out.flush();
		
		if (in.readByte() == 64)
			return true;
		
		return false;
	}
}

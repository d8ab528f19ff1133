package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;

import rs.ac.bg.etf.kdp.shared.ClientCommunication;
import rs.ac.bg.etf.kdp.shared.IComms;

/**
 * Class that checks workstation status on a server
 */
public class PingCheckerComm extends ClientCommunication implements IComms {

	private WorkStationResource wsRes;

	public PingCheckerComm(ClientCommunication comm, WorkStationResource wsRes) {
		super(comm);
		this.wsRes = wsRes;
	}
	
	@Override
	public void disconnect() throws IOException {
		// end of communication
		out.writeByte(WorkStation.EndComm);
		out.flush();
		super.disconnect();
	}

	/**
	 * Attempts to initiate ping checker on a workStation
	 * 
	 * @return Is connection initialised properly
	 */
	public boolean initiate() {
		try {
			out.writeByte(WorkStation.Ping);
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Waits briefly for a workstation response after initiate()
	 * 
	 * @return Is there a valid workstation response
	 */
	public boolean finish() {
		try {
			socket.setSoTimeout(1);

			// response must always be connected and successful (OK)
			if (!socket.isConnected() || (in.readByte() != OK))
				return false;

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public WorkStationResource getWsRes() {
		return wsRes;
	}

}

package rs.ac.bg.etf.kdp.workStation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import rs.ac.bg.etf.kdp.shared.IComms;

/**
 * PingingThread answers ping messages on an already open connection.
 */
class PingingThread extends Thread implements IComms {
	private ObjectOutputStream oout;
	private ObjectInputStream oin;
	private Socket sock;
	
	/**
	 * Creates a PingingThread thread.
	 * @param oout Stream for output
	 * @param oin Stream for input
	 * @param sock Socket
	 */
	public PingingThread(ObjectOutputStream oout, ObjectInputStream oin, Socket sock) {
		this.oout=oout;
		this.oin=oin;
		this.sock=sock;
	}

	@Override
	public void run() {
		byte msg;
		while(true) {
			try {
				if(isInterrupted()) {
					return;
				}
				msg=oin.readByte();
				switch(msg) {
				case WorkStation.EndComm: // close request
					interrupt();
					oout.writeByte(OK);
					oout.flush();
					sock.close();
					break;
				case WorkStation.Ping: // ping
					System.out.println("WS: Pinging.");
					oout.writeByte(OK);
					oout.flush();
					break;
				default:
					interrupt();
					oout.writeByte(NotOK);
					oout.flush();
					sock.close();
					break;
				}
			} catch (IOException e) {
				try {
					sock.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return;
			}
		}
	}
}

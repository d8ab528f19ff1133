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
				case 0: // close request
					interrupt();
					oout.writeByte(64);
					oout.flush();
					sock.close();
					break;
				case 7: // ping
					System.out.println("WS: Pinging.");
					oout.writeByte(64);
					oout.flush();
					break;
				default:
					interrupt();
					oout.writeByte(65);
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

package rs.ac.bg.etf.kdp.shared;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Connection to a server at a given address and port, over object streams.
 */
public class ClientCommunication {

	protected Socket socket;
	protected ObjectOutputStream out;
	protected ObjectInputStream in;

	private int port;
	private String address;

	public ClientCommunication(int port, String address) {
		this.port = port;
		this.address = address;
	}

	/**
	 * Same address and port as comm, with a connection of its own.
	 */
	public ClientCommunication(ClientCommunication comm) {
		this(comm.port, comm.address);
	}

	public void connect() throws IOException {
		socket = new Socket(address, port);
		// output first, the peers build their output stream first as well
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	public void disconnect() throws IOException {
		out.close();
		in.close();
		socket.close();
	}
}

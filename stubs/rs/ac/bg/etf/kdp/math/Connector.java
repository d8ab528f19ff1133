/*
 * Stand-in for the math library's Connector, which no registry serves: it links a
 * work station to the other stations with real sockets. It listens on the station's
 * worker port for their links and opens its own links to the hosts it was given.
 */
package rs.ac.bg.etf.kdp.math;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connector {

	private final List<InetSocketAddress> hosts = new ArrayList<>();
	private final Map<InetSocketAddress, Socket> links = new HashMap<>();
	private final List<Socket> accepted = new ArrayList<>();

	/**
	 * Listens on port for the links of other stations.
	 */
	public void setPort(int port) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					Socket link = serverSocket.accept();
					synchronized (this) {
						accepted.add(link);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// a stopped station must not be kept alive by it
		listener.setDaemon(true);
		listener.start();
	}

	public synchronized void addHost(String host, int port) {
		InetSocketAddress address = new InetSocketAddress(host, port);
		if (!hosts.contains(address))
			hosts.add(address);
	}

	public synchronized void removeHost(String host, int port) {
		InetSocketAddress address = new InetSocketAddress(host, port);
		hosts.remove(address);
		Socket link = links.remove(address);
		if (link != null) {
			try {
				link.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized List<InetSocketAddress> getConnecttedHostList() {
		return new ArrayList<>(hosts);
	}

	/**
	 * Opens a link to every host that has none yet.
	 */
	public synchronized void connect() throws IOException {
		for (InetSocketAddress address : hosts) {
			if (!links.containsKey(address))
				links.put(address, new Socket(address.getAddress(), address.getPort()));
		}
	}

	public synchronized void disconnect() throws IOException {
		for (Socket link : links.values())
			link.close();
		for (Socket link : accepted)
			link.close();
		links.clear();
		accepted.clear();
	}

	public synchronized boolean isConnected() {
		return !links.isEmpty();
	}
}

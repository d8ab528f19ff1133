package rs.ac.bg.etf.kdp.workStation;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;
import rs.ac.bg.etf.kdp.shared.IComms;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

/**
 * ServerCommunication is a class that represents the server in work station
 * that listens for commands from workers.
 * This class implements Runnable interface. 
 */
public class ServerCommunication implements IComms, Runnable{
	/**
	 * Address on which server listens for commands.
	 */
	public static final String LISTENING_ADDRESS="127.0.0.1";
	/**
	 * Default port on which server listens for commands.
	 */
	public static final int DEFAULT_LISTENING_PORT=4003;
	/**
	 * Classes that may be read from a worker connection.
	 */
	private static final ObjectInputFilter INPUT_FILTER=ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.*;rs.ac.bg.etf.kdp.**;!*");
	/**
	 * Thread that runs the accept loop.
	 */
	private Thread serverThread;
	/**
	 * Pinger helper thread
	 */
	private Thread pinger;
	/**
	 * Flag that is set when server needs to stop working.
	 */
	private volatile boolean finished;
	/**
	 * Server socket.
	 */
	private ServerSocket serverSocket;
	/**
	 * Client socket.
	 */
	private Socket clientSocket;
	/**
	 * Port number.
	 */
	private int portNum;
	/**
	 * Port number workers need to connect to.
	 */
	private int workerPort;
	/**
	 * Current job that is being received.
	 */
	private Job currentJob;
	/**
	 * ExecutorService object 
	 */
	private ExecutorService exec;
	/**
	 * Connector that is used for this instance.
	 */
	private Connector currentConn;
	private WorkStationClient clientConn;
	
	public ServerCommunication(int nThreads, int workerPort,String listeningAddress,  int portNum, WorkStationClient clientConn) throws UnknownHostException, IOException {
		this.portNum = portNum;
		this.clientConn=clientConn;
		this.workerPort=workerPort;
		exec = Executors.newFixedThreadPool(nThreads);
		
		currentConn = Creator.createConnector();
		currentConn.setPort(workerPort);
		assert(currentConn.getConnecttedHostList().isEmpty());	
		
		clientConn.connect();
		if(!clientConn.checkInOnServer(new WorkStationCheckInRequest(listeningAddress,portNum,nThreads,workerPort))) {
			throw new IOException("WS: Check in refused.");
		}
		
		try {
			clientConn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("WS: Ready to roll. Number of slots: " + nThreads);
	}

	/**
	 * Starts the server
	 * @throws IOException When server can't be started
	 */
	public void startServer() throws IOException {
		finished = false;
		serverSocket = new ServerSocket(portNum);	
		serverThread=new Thread(this);
		serverThread.start();
		System.out.println("WS: Server started.");
	}
	/**
	 * Stops the server
	 * @throws IOException When server can't be stopped
	 */
	public void stopServer() throws IOException {
		finished=true;
		exec.shutdown();
		if (serverSocket != null) {
			serverSocket.close();
		}
		System.out.println("WS: Server closed.");
		if(pinger!=null) {
			pinger.interrupt();
		}
	}
	
	@Override
	public void run() {
		while (!finished) {
			communicate();
		}	
		System.out.println("Server socket closed.");
	}
	/**
	 * Lets the server to communicate with worker.
	 */
	private void communicate() {
		ObjectOutputStream oout = null;
		ObjectInputStream oin = null;
		boolean communication=true;
		try {
			clientSocket = serverSocket.accept();	
			System.out.println("WS: New entrance.");
			oout = new ObjectOutputStream(clientSocket.getOutputStream());
			oin = new ObjectInputStream(clientSocket.getInputStream());
			oin.setObjectInputFilter(INPUT_FILTER);
			byte msg;			
			while (true) {
				if(!communication) break;
				
				msg= oin.readByte();
				switch (msg) {
				case WorkStation.AddHost: // add host
					String hostAdd=(String) oin.readObject();
					int portAdd=oin.readInt();
					currentConn.addHost(hostAdd, portAdd);
					System.out.println("WS: Host added: "+hostAdd+","+portAdd+".");
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.RemoveHost: // remove host
					String hostRem=(String) oin.readObject();
					int portRem=oin.readInt();
					currentConn.removeHost(hostRem, portRem);
					System.out.println("WS: Remove added: "+hostRem+","+portRem+".");
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.Connect: // connect to hosts
					System.out.println("WS: Connect connector.");
					currentConn.connect();
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.Disconnect: // disconnect from hosts
					System.out.println("WS: Disconnect connector.");
					if(!currentConn.getConnecttedHostList().isEmpty() && currentConn.isConnected()) {
						currentConn.disconnect();
					}
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.NewJob: // receive job
					System.out.println("WS: New job.");
					Request req = (Request) oin.readObject();
					int jobID=oin.readInt();
					currentJob=new Job(req,jobID);
					System.out.println("WS: New job added.");
					assert(currentConn!=null);
					currentJob.setConnector(currentConn);
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.StartJob: // start job
					System.out.println("WS: New startJob.");
					assert(currentJob != null);
					Equations eq=Creator.createEquations();
					currentJob.setMath(eq);
					exec.execute(new WorkerThread(currentJob, this));
					currentJob=null;
					System.out.println("WS: New job started.");
					oout.writeByte(OK);
					oout.flush();
					break;
				case WorkStation.Ping: // ping, hand the connection over to a pinger
					System.out.println("WS: Ping.");
					oout.writeByte(OK);
					oout.flush();
					pinger=new PingingThread(oout, oin, clientSocket);
					pinger.start();
					communication=false;
					break;
				case WorkStation.EndComm: // close request
					communication=false;
					clientSocket.close();
					break;
				default:
					communication=false;
					oout.writeByte(NotOK);
					oout.flush();
					clientSocket.close();
				}
			}
		} catch (Exception e) {
			communication=false;
			try {
				if (oout != null) {
					oout.writeByte(NotOK);
					oout.flush();
				}
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public synchronized void jobDone(Job job) {
		try {
			clientConn.connect();
			try {
				if(clientConn.sendResult(job)) {
					System.out.println("Result sent successfully.");
				}
			} finally {
				clientConn.disconnect();
			}
		} catch (UnknownHostException e) {
			System.out.println("Connection problem.");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Connection problem.");
			e.printStackTrace();
		}	
	}
}

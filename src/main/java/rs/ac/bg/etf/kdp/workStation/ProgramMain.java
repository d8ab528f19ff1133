package rs.ac.bg.etf.kdp.workStation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * ProgramMain is class with a main program.
 */
public class ProgramMain {
	/**
	 * Main function.
	 * @param args Parameters for the program:
	 * numberOfThreads listenAddress listenPort workerPort centralServerAddress centralServerPort
	 */
	public static void main(String[] args) {
		assert(args!=null);
		assert(args.length>=6);
		int nThreads=Integer.parseInt(args[0]);
		String listeningAddress=args[1];
		int listeningPort=Integer.parseInt(args[2]);
		int workerPort=Integer.parseInt(args[3]);
		String centralServerAddress=args[4];
		int centralServerPort=Integer.parseInt(args[5]);
		
		WorkStationClient client=new WorkStationClient(centralServerPort, centralServerAddress);		
		try {
			
			ServerCommunication server=new ServerCommunication(nThreads, workerPort, listeningAddress, listeningPort, client);
			server.startServer();
			BufferedReader br=new BufferedReader(new InputStreamReader(System.in));
			br.readLine();
			server.stopServer();
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}

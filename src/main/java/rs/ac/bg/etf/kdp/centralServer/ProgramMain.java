/*
 * Starts the central server from the command line and keeps it running until any line is entered
 * on standard input.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProgramMain {

	public static void main(String[] args) {
		// command line arguments
		int portNum = Integer.parseInt(args[0]);
		int pingPeriod = Integer.parseInt(args[1]);
		
		// construction of server
		try {
			ServerLogic serLogic = new ServerLogic(portNum, pingPeriod);
			
			// program termination on input line
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			// Blocks here while the server works, then calls finalize to shut it down.
			br.readLine();
			serLogic.finalize();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
}

package rs.ac.bg.etf.kdp.userProgram;

/**
 * Class that starts the main user program, which is used for communicating with server.
 * 
 *
 */
public class ProgramMain {
	public static void main(String[] args) {
		// Create client communication interface
		UserClient uComm = new UserClient(Integer.parseInt(args[1]), args[0]);
		new ClientLogic(uComm);
	}

}

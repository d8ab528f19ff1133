package rs.ac.bg.etf.kdp.userProgram;

/**
 * Class that starts the main user program, which is used for communicating with server.
 * 
 *
 */
public class ProgramMain {
	public static void main(String[] args) {
		// Create client communication interface, with the defaults for an address or port not given
		UserClient uComm = new UserClient(args.length > 1 ? Integer.parseInt(args[1]) : UserClient.DEFAULT_SERVER_PORT,
				args.length > 0 ? args[0] : UserClient.DEFAULT_SERVER_ADDRESS);
		new ClientLogic(uComm);
	}

}

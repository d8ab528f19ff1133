package rs.ac.bg.etf.kdp.shared;

public interface IComms {

	// Messaging states
	public static final byte EndComm = 0;
	public static final byte User = 1;
	public static final byte Work = 2;
	/**
	 * 64 and 65 lie above every other code here, so a reply cannot be read as a request.
	 */
	public static final byte OK = 64;
	public static final byte NotOK = 65;

	/**
	 * Message codes for communication with users
	 */
	public static class UserComm {

		public static final byte EndComm = 0;
		// Checking in on server
		public static final byte CheckInOnServer = 1;
		// Request values
		public static final byte SendRequest = 2;
		// Check job state
		public static final byte CheckJob = 3;
	}

	/**
	 * Message codes that concern workStations
	 */
	public static class WorkStation {

		public static final byte EndComm = 0;
		public static final byte AddHost = 1;
		public static final byte RemoveHost = 2;

		public static final byte Connect = 3;
		public static final byte Disconnect = 4;
		public static final byte NewJob = 5;
		public static final byte StartJob = 6;
		public static final byte Ping = 7;
		public static final byte SetCurrConnector = 8;

		/**
		 * Values 9 to 19 are unused.
		 */
		public static final byte SendResult = 20;
		public static final byte CheckInOnServer = 21;
		public static final byte CheckOutOnServer = 22;
	}
}

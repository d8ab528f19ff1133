package rs.ac.bg.etf.kdp.userProgram;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import rs.ac.bg.etf.kdp.shared.ECalcCommand;
import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.FileHandler;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;

/**
 * Class where all the logic happens, sends and submits jobs,
 * checks for results, notifies user, stores jobs in files and
 * reads them from them etc. GUI events should end up in this class in one way or another.
 * 
 *
 */
public class ClientLogic {
	// Name of storage for task list
	public final String TASK_LIST_FILE = "taskList.file";

	// TaskList stores all the tasks on server and local
	private TreeMap<String, JobEntry> taskList;

	// True if the saved task list could not be read, it is then not stored over
	private boolean keepSavedTaskList;

	// Client object used to communicate to server
	private UserClient comm;

	// User's identification(acquired from server when checking in)
	private String userID;

	// User interface, for displaying lists of tasks and their status
	private ClientGUI cGUI;

	public ClientLogic(UserClient cComm) {
		super();
		// Loading of saved jobs
		try {
			taskList = restoreTask();

			System.out.println("US: Saved tasklist restored, with elements:");
			for (JobEntry je : taskList.values()) {
				System.out.println(je.getNameID() + " submitted?"
						+ je.isSubmitted() + " solved?" + je.isSolved());
			}

		} catch (FileNotFoundException e) {
			// File not exists, create new task list
			System.out.println("US: No saved tasklist, new one created.");
			taskList = new TreeMap<String, JobEntry>();
		} catch (Exception e) {
			// File can't be read, it is kept and a new task list is used
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Sacuvana lista poslova nije procitana i nece biti prepisana."
							+ e.getMessage(), "Greska", JOptionPane.ERROR_MESSAGE);
			taskList = new TreeMap<String, JobEntry>();
			keepSavedTaskList = true;
		}

		comm = cComm;

		cGUI = new ClientGUI(this);

		cGUI.setVisible(true);

	}

	/**
	 * Reads from file and creates new request with data contained in file
	 * 
	 * @param file
	 */
	public void sendRequestFromFile(final String file, String jobName) {
		if (taskList.containsKey(jobName)) {
			// There is some entry with that name
			if (taskList.get(jobName).isSubmitted()) {
				// Request is submitted to server, notify user
				int decission = JOptionPane
						.showConfirmDialog(
								cGUI,
								"Posao tog imena vec postoji (poslat serveru), da li hocete da ga prepisete?",
								"Upozorenje",
								JOptionPane.YES_NO_OPTION);

				if (decission == JOptionPane.NO_OPTION) {
					return;
				}

			} else {
				// Request is not submitted to server, notify user
				int decission = JOptionPane
						.showConfirmDialog(
								cGUI,
								"Posao postoji, nije poslan, da li hocete da ga prepisete?",
								"Upozorenje",
								JOptionPane.YES_NO_OPTION);

				if (decission == JOptionPane.NO_OPTION) {
					return;
				}
			}
		}

		// Main file with command, name of input matrix, optional data file and name of output file
		FileHandler fh = new FileHandler(file);
		try {
			fh.readFile();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(cGUI,
					"Greska, komandni fajl nije nadjen.", "Greska",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		}

		ArrayList<String> arr = new ArrayList<String>();
		String line = fh.getLine();
		while (line != null) {

			arr.add(line);

			line = fh.getLine();
		}

		String[] lines = new String[arr.size()];
		arr.toArray(lines);

		// From main file read command, input files and resultFileName
		String command = lines[0]
				.substring(lines[0].indexOf('=') + 1);
		String inMatrixFile = lines[1].substring(lines[1].indexOf('=') + 1);

		String data = null;
		String resFile = null;
		if (lines.length == 4) {
			data = lines[2].substring(lines[2].indexOf('=') + 1);
			resFile = lines[3].substring(lines[3].indexOf('=') + 1);
		} else {
			resFile = lines[2].substring(lines[2].indexOf('=') + 1);
		}

		// Otvaranje druge datoteke
		// Read input matrix from file
		fh = new FileHandler(inMatrixFile);

		try {
			fh.readFile();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(cGUI,
					"Greska, fajl matrice nije nadjen.", "Greska",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		}

		arr = new ArrayList<String>();
		line = fh.getLine();
		while (line != null) {

			arr.add(line);

			line = fh.getLine();
		}

		lines = new String[arr.size()];
		arr.toArray(lines);

		String[] inMatrixStrings = lines;

		// Read data file
		String[] dataStrings = null;
		if (data != null) {

			// Otvaranje treceg file-a

			// Read additional data from file
			fh = new FileHandler(data);

			try {
				fh.readFile();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(cGUI,
						"Greska, fajl dodatnih podataka nije nadjen.",
						"Greska", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return;
			}

			arr = new ArrayList<String>();
			line = fh.getLine();
			while (line != null) {

				arr.add(line);

				line = fh.getLine();
			}

			lines = new String[arr.size()];
			arr.toArray(lines);

			dataStrings = lines;
		}
		
		Request req = null;
		try {
			req = parseToRequest(command, inMatrixStrings,
					dataStrings);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(cGUI,
					"Greska kod parsiranja podataka:" + e.toString(),
					"Greska", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return;
		}

		JobEntry newJobEntry = new JobEntry(jobName, resFile, req);

		// Put new entry in list
		taskList.put(jobName, newJobEntry);

		// Send task and check if gets name
		sendRequest(newJobEntry);
	}

	/**
	 * Check in user on server, get new name indetification for logging subsequent requests.
	 * 
	 * @param localName
	 * @return
	 */
	public boolean checkInOnServer(String localName) {
		boolean res = false;
		try {
			comm.connect();
			res = comm.checkInOnServer(localName);
			if (res) {
				// Got new name
				userID = comm.getUserID();
			}

		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(cGUI, "Greska u komunikaciji."
					+ e.getMessage(), "Greska", JOptionPane.ERROR_MESSAGE);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(cGUI, "Greska u komunikaciji."
					+ e.getMessage(), "Greska", JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				comm.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Submit a job entry to server, get it's IDONServer in case of successful submission
	 * 
	 * @param job
	 */
	public void sendRequest(JobEntry job) {
		String jobID = null;

		assert job.getReq() != null;

		try {
			comm.connect();
			jobID = comm.sendRequest(job.getReq());
			assert jobID != null;

			// Put jobID in JobEntry
			job.setServerID(jobID);

			// Save in file
			try {
				storeJobEntry(job);
				JOptionPane.showMessageDialog(cGUI,
						"Posao je sacuvan pod imenom "
								+ job.getTaskFilename(), "Sacuvan",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(cGUI,
						"Posao je poslat, ali nije sacuvan na disku."
								+ e.getMessage(), "Greska",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(cGUI,
					"Posao nije poslan, greska u komunikaciji."
							+ e.getMessage(), "Greska",
					JOptionPane.ERROR_MESSAGE);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(cGUI,
					"Posao nije poslan, greska u komunikaciji."
							+ e.getMessage(), "Greska",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				comm.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check if job is done on server, with it's name. If it is, store result in the file
	 * which is specified for that job earlier. If results are not yet obtained, inform user.
	 * 
	 * @param jobName
	 */
	public void checkJob(String jobName) {
		// Look in map for that jobName
		// If does not exist, inform user
		JobEntry job = null;

		if (!taskList.containsKey(jobName)) {
			// Not in local list, but there is a chance that exists as a file
			int decission = JOptionPane.showConfirmDialog(cGUI,
					"Posao ne postoji lokalno. Hocete li da procitate sa diska sa zadatim imenom?",
					"Greska?", JOptionPane.YES_NO_OPTION);
			if (decission != JOptionPane.YES_OPTION) {
				return;
			} else {
				// Try to restore it from disk
				try {
					job = restoreJobEntry(jobName);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(cGUI,
							"Greska u citanju fajla." + e.getMessage(),
							"Greska", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
					return;
				}
			}
		} else {
			job = taskList.get(jobName);
		}

		if (!job.isSubmitted()) {
			JOptionPane.showMessageDialog(cGUI,
					"Posao nije poslat na server, saljem...",
					"Upozorenje", JOptionPane.WARNING_MESSAGE);

			sendRequest(job);
		} else if (job.isSolved()) {
			JOptionPane.showMessageDialog(cGUI,
					"Posao je resen i sacuvan lokalno", "Posao resen",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			// Check if finished
			try {
				comm.connect();
				Object[] res = comm.checkResult(job.getServerID());
				assert (res[0] instanceof EJobState);
				if (res[0] == EJobState.Done) {
					assert (res[1] instanceof Result);
					assert (res[1] != null);
					// Work done, store matrix to files

					job.setSolved(true);

					// Store to locations specified
					PrintWriter pw = new PrintWriter(new FileOutputStream(
							job.getResultFileName()), false);

					Result result = ((Result) res[1]);

					if (result.getMatrix() != null) {
						double[][] mat = result.getMatrix();
						for (int i = 0; i < mat.length; i++) {
							for (int j = 0; j < mat[i].length - 1; j++) {
								pw.print(Double.toString(mat[i][j]) + " ");
							}
							pw.println(Double.toString(mat[i][mat[i].length - 1]));
						}
					} else {
						double[] vec = result.getArray();
						for (int i = 0; i < vec.length; i++) {
							pw.println(Double.toString(vec[i]));
						}
					}

					pw.flush();
					pw.close();

					JOptionPane.showMessageDialog(cGUI, "Posao je gotov!",
							"Done", JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(cGUI,
							"Stanje posla je " + res[0]
									+ " .", "Greska",
							JOptionPane.WARNING_MESSAGE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(cGUI,
						"Greska u komunikaciji." + e.getMessage(),
						"Greska", JOptionPane.ERROR_MESSAGE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(cGUI,
						"Greska u komunikaciji." + e.getMessage(),
						"Greska", JOptionPane.ERROR_MESSAGE);
			} finally {
				try {
					comm.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Request parseToRequest(String aCommand,
			String[] aInMatrix, String[] aData) throws Exception {
		assert (aCommand != null && aInMatrix != null);

		ECalcCommand command = ECalcCommand.parseCommand(aCommand);
		double[][] inMatrix;
		double[] data;

		// Input matrix
		int n = aInMatrix.length;

		if (n <= 0) {
			throw new IllegalArgumentException();
		}

		inMatrix = new double[n][n];
		for (int i = 0; i < n; i++) {
			String[] splits = aInMatrix[i].split(" ");
			if (splits.length != n) {
				throw new Exception("US: Input matrix not valid.");
			}
			for (int j = 0; j < n; j++) {
				inMatrix[i][j] = Double.parseDouble(splits[j]);
			}
		}

		// Parse additional data
		if (aData == null) {
			return new Request(command, inMatrix, null);
		}

		int m = aData.length;
		if (m <= 0) {
			throw new Exception("US: Input matrix not valid.");
		}

		data = new double[m];
		for (int i = 0; i < m; i++) {
			data[i] = Double.parseDouble(aData[i].trim());
		}

		return new Request(command, inMatrix, data);
	}

	/**
	 * Stores this JobEntry on disk in the file nameID.tsk
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void storeJobEntry(JobEntry job) throws FileNotFoundException,
			IOException {
		// Creates an output stream to write to the file
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				job.getTaskFilename()));

		out.writeObject(job);

		out.close();
	}

	/**
	 * Restores JobEntry saved in taskFile.
	 * 
	 * @param taskFile
	 *            File where JobEntry is saved.
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public JobEntry restoreJobEntry(String taskFile)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		// Creates an input stream to read from the file
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				taskFile));

		JobEntry res;
		try {
			res = (JobEntry) in.readObject();
		} finally {
			in.close();
		}

		return res;
	}

	public void storeTaskList() throws FileNotFoundException, IOException {
		// Creates an output stream to write to the file
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				TASK_LIST_FILE));

		out.writeObject(taskList);

		out.close();
	}

	@SuppressWarnings("unchecked")
	public TreeMap<String, JobEntry> restoreTask()
			throws FileNotFoundException, IOException, ClassNotFoundException {
		// Creates an input stream to read from the file
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				TASK_LIST_FILE));

		TreeMap<String, JobEntry> res;
		try {
			res = (TreeMap<String, JobEntry>) in
					.readObject();
		} finally {
			in.close();
		}

		return res;
	}

	public void stopClient() throws FileNotFoundException, IOException {
		if (!keepSavedTaskList)
			storeTaskList();
	}
}

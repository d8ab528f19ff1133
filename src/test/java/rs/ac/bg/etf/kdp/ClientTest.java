/*
 * Drives the user program's window as a user would. A ServerLogic and one two-slot work station
 * are started once for all tests, and each test builds a ClientLogic on the event thread, types
 * into its text fields and clicks its buttons by label. Dialogs answers every dialog the clicks
 * raise and collects their messages, so each click returns the messages it caused. The tests share
 * files in the working directory, among them taskList.file, which start deletes or keeps to show
 * what a closed window leaves for the next start.
 */
package rs.ac.bg.etf.kdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.ac.bg.etf.kdp.Cluster.HOST;
import static rs.ac.bg.etf.kdp.Cluster.port;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.ac.bg.etf.kdp.auxilliary.RequestGen;
import rs.ac.bg.etf.kdp.centralServer.ServerLogic;
import rs.ac.bg.etf.kdp.userProgram.ClientGUI;
import rs.ac.bg.etf.kdp.userProgram.ClientLogic;
import rs.ac.bg.etf.kdp.userProgram.UserClient;
import rs.ac.bg.etf.kdp.workStation.ServerCommunication;

/**
 * The user program with its window under Xvfb, against a real server and work
 * station; its dialogs are answered by Dialogs.
 */
class ClientTest {

	static int port;
	static ServerLogic server;
	static ServerCommunication ws;

	@BeforeAll
	static void cluster() throws Exception {
		port = port();
		server = new ServerLogic(port, 200);
		ws = Cluster.station(2, port);
		// m.txt holds the rows 4 1 and 2 3 and d.txt the vector 1, 2, so c.txt's calculate gives
		// 4*1+1*2 = 6 and 2*1+3*2 = 8, the 6.0 and 8.0 later read from r.txt.
		Files.writeString(Path.of("m.txt"), "4 1\n2 3\n");
		Files.writeString(Path.of("d.txt"), "1\n2\n");
		Files.writeString(Path.of("c.txt"), "command=calculate\ninMatrix=m.txt\ndata=d.txt\nresult=r.txt\n");
	}

	@AfterAll
	static void stop() throws Exception {
		server.terminate();
		ws.stopServer();
	}

	/** The program's window, made on the event thread, as all that the tests do with it. */
	static void start(int port, boolean freshTaskList) throws Exception {
		if (freshTaskList)
			Files.deleteIfExists(Path.of("taskList.file"));
		// The first use of Dialogs runs its static block, which starts the answering thread; taken
		// then drops messages left by an earlier test so the next click returns only its own.
		Dialogs.answer = JOptionPane.YES_OPTION;
		Dialogs.taken();
		SwingUtilities.invokeAndWait(() -> new ClientLogic(new UserClient(port, HOST)));
	}

	static ClientGUI window() {
		// A closed window is disposed and no longer showing, so after a restart this finds the new
		// window and not an old one.
		for (Frame f : Frame.getFrames())
			if (f instanceof ClientGUI gui && gui.isShowing())
				return gui;
		throw new AssertionError("no window");
	}

	static List<Component> parts(Class<?> type) {
		List<Component> res = new ArrayList<>();
		// Content pane order is the order the window adds its components, which gives the field
		// indices type uses.
		for (Component c : window().getContentPane().getComponents())
			if (type.isInstance(c))
				res.add(c);
		return res;
	}

	/** Fields: 0 user name, 1 command file, 2 job name. */
	static void type(int field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTextField) parts(JTextField.class).get(field)).setText(text));
	}

	static List<String> click(String button) throws Exception {
		// invokeAndWait returns only after the listener, and a modal dialog it opens blocks the
		// listener until Dialogs sets the pane's value, so by then every message the click raised
		// is recorded.
		for (Component b : parts(AbstractButton.class))
			if (((AbstractButton) b).getText().equals(button))
				SwingUtilities.invokeAndWait(() -> ((AbstractButton) b).doClick());
		return Dialogs.taken();
	}

	static List<String> send(String commandFile, String jobName) throws Exception {
		type(1, commandFile);
		type(2, jobName);
		return click("Posalji posao");
	}

	static void close() throws Exception {
		ClientGUI gui = window();
		// Dispatching WINDOW_CLOSING runs the window's closing listener, which calls stopClient,
		// and then the frame is disposed.
		SwingUtilities.invokeAndWait(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
	}

	static void checkUntilDone() throws Exception {
		// Clicks the check button every 50 ms until a dialog reports the job done, failing after
		// Cluster.await's 300 tries.
		Cluster.await("Posao je gotov!", () -> {
			try {
				return click("Proveri posao").contains("Posao je gotov!");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	void userChecksInAndATakenNameIsRefused() throws Exception {
		start(port, true);
		type(0, "ana");
		assertEquals(List.of("Korisnik je prijavljen."), click("Prijavi se"));
		assertEquals(List.of("Korisnik nije prijavljen, ime je zauzeto."), click("Prijavi se"));
		close();
	}

	@Test
	void jobIsSubmittedCheckedAndItsListKeptAcrossStarts() throws Exception {
		start(port, true);
		assertEquals(List.of("Posao je sacuvan pod imenom posao.tsk"), send("c.txt", "posao"));
		assertTrue(Files.exists(Path.of("posao.tsk")));
		checkUntilDone();
		assertEquals("6.0\n8.0\n", Files.readString(Path.of("r.txt")));
		close();

		// The task list kept from the first window lets the check report the finished job.
		start(port, false);
		type(2, "posao");
		assertEquals(List.of("Posao je resen i sacuvan lokalno"), click("Proveri posao"));
		close();
	}

	@Test
	void aTaskListThatCannotBeReadIsNotStoredOver() throws Exception {
		Files.writeString(Path.of("taskList.file"), "nije lista");
		start(port, false);
		assertTrue(Dialogs.taken().get(0).startsWith("Sacuvana lista poslova nije procitana i nece biti prepisana."));
		close();
		assertEquals("nije lista", Files.readString(Path.of("taskList.file")));
	}

	@Test
	void aJobNotInTheListIsReadFromItsTaskFile() throws Exception {
		start(port, true);
		send("c.txt", "disk");
		close();
		Files.deleteIfExists(Path.of("r.txt"));

		// With a fresh task list the job is not listed, and typing the file name disk.tsk makes
		// the check read the job from that file; r.txt was deleted so the result has to be written
		// again.
		start(port, true);
		type(2, "disk.tsk");
		checkUntilDone();
		assertEquals("6.0\n8.0\n", Files.readString(Path.of("r.txt")));
		close();
	}

	@Test
	void aJobNotSentIsSentWhenChecked() throws Exception {
		int port2 = port();
		ServerLogic down = new ServerLogic(port2, 200);
		start(port2, true);
		type(0, "neko");
		click("Prijavi se");
		down.terminate();
		// Waits until connections to the terminated server are refused, so the send cannot reach
		// it and fails.
		Cluster.await("server down", () -> {
			try (Socket s = new Socket(HOST, port2)) {
				return false;
			} catch (IOException e) {
				return true;
			}
		});
		assertTrue(send("c.txt", "kasnije").get(0).startsWith("Posao nije poslan, greska u komunikaciji."));

		// A new server on the same port; checking the unsent job now sends it first, as the two
		// messages show.
		ServerLogic up = new ServerLogic(port2, 200);
		type(2, "kasnije");
		assertEquals(List.of("Posao nije poslat na server, saljem...", "Posao je sacuvan pod imenom kasnije.tsk"),
				click("Proveri posao"));
		close();
		up.terminate();
	}

	@Test
	void submitErrorsEachGetTheirDialog() throws Exception {
		// c2 and c3 name a missing matrix and data file, m4 has rows of two and three numbers, and
		// c5 uses command transpose; each submission is expected to raise its own dialog.
		Files.writeString(Path.of("c2.txt"), "command=calculate\ninMatrix=nema.txt\ndata=d.txt\nresult=r2.txt\n");
		Files.writeString(Path.of("c3.txt"), "command=calculate\ninMatrix=m.txt\ndata=nema.txt\nresult=r3.txt\n");
		Files.writeString(Path.of("m4.txt"), "4 1\n2 3 5\n");
		Files.writeString(Path.of("c4.txt"), "command=getInverseMatrix\ninMatrix=m4.txt\nresult=r4.txt\n");
		Files.writeString(Path.of("c5.txt"), "command=transpose\ninMatrix=m.txt\nresult=r5.txt\n");
		start(port, true);

		assertEquals(List.of("Greska, komandni fajl nije nadjen."), send("nema.txt", "e1"));
		assertEquals(List.of("Greska, fajl matrice nije nadjen."), send("c2.txt", "e2"));
		assertEquals(List.of("Greska, fajl dodatnih podataka nije nadjen."), send("c3.txt", "e3"));
		assertEquals(List.of("Greska kod parsiranja podataka:java.lang.Exception: US: Input matrix not valid."),
				send("c4.txt", "e4"));
		assertTrue(send("c5.txt", "e5").get(0).contains("UnknownFormatConversionException"));

		send("c.txt", "dup");
		// The second send of dup asks whether to overwrite; answering no makes that question the
		// only dialog.
		Dialogs.answer = JOptionPane.NO_OPTION;
		assertEquals(List.of("Posao tog imena vec postoji (poslat serveru), da li hocete da ga prepisete?"),
				send("c.txt", "dup"));
		close();
	}

	@Test
	void requestGenFilesAreSubmittedAsTheyAre() throws Exception {
		// RequestGen.main reads its two input lines from System.in, the second naming rg.txt,
		// which is then submitted unchanged.
		System.setIn(new ByteArrayInputStream("3\nrg.txt\n".getBytes()));
		RequestGen.main(new String[0]);

		start(port, true);
		assertEquals(List.of("Posao je sacuvan pod imenom rg.tsk"), send("rg.txt", "rg"));
		checkUntilDone();
		assertTrue(Files.exists(Path.of("resrg.txt")));
		close();
	}
}

/*
 * A Swing window whose three text fields feed ClientLogic: the check-in button passes the user
 * name, the send button passes the command file and the job name, and the check button passes the
 * job name. Check-in's boolean answer picks an information or a warning dialog, and closing the
 * window calls stopClient, whose IOException is printed and also shown in an error dialog before
 * the frame is disposed.
 */
package rs.ac.bg.etf.kdp.userProgram;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * User program's window, its events are handed on to ClientLogic.
 */
public class ClientGUI extends JFrame {
	private static final long serialVersionUID = 1L;

	private ClientLogic logic;

	private JTextField userName = new JTextField(20);
	private JTextField commandFile = new JTextField(20);
	private JTextField jobName = new JTextField(20);

	public ClientGUI(ClientLogic logic) {
		super("Korisnicki program");
		this.logic = logic;

		JButton checkIn = new JButton("Prijavi se");
		JButton send = new JButton("Posalji posao");
		JButton check = new JButton("Proveri posao");

		checkIn.addActionListener(e -> {
			if (this.logic.checkInOnServer(userName.getText())) {
				JOptionPane.showMessageDialog(this, "Korisnik je prijavljen.",
						"Prijava", JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this,
						"Korisnik nije prijavljen, ime je zauzeto.", "Prijava",
						JOptionPane.WARNING_MESSAGE);
			}
		});
		// Send and check read the same job name field, so a check right after a send needs no
		// retyping.
		send.addActionListener(e -> this.logic.sendRequestFromFile(
				commandFile.getText(), jobName.getText()));
		check.addActionListener(e -> this.logic.checkJob(jobName.getText()));

		// Closing the window saves the task list, the program ends with the window
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					ClientGUI.this.logic.stopClient();
				} catch (IOException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(ClientGUI.this,
							"Lista poslova nije sacuvana." + ex.getMessage(),
							"Greska", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Zero rows with two columns lets rows grow as components are added: the ten below make
		// five rows, and the empty label puts the check-in button in the right column under the
		// user name field.
		setLayout(new GridLayout(0, 2));
		add(new JLabel("Korisnicko ime:"));
		add(userName);
		add(new JLabel(""));
		add(checkIn);
		add(new JLabel("Komandni fajl:"));
		add(commandFile);
		add(new JLabel("Ime posla:"));
		add(jobName);
		add(send);
		add(check);
		pack();
	}
}

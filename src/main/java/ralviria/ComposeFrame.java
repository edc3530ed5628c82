/*
 * Builds the compose window and sends what was typed, either as a new mail or, when an original
 * message is given, as its reply or forward. The static answer method fills in To and Subject from
 * the inbox's open message before the window is shown. Both buttons report to actionPerformed.
 * Attach only adds file paths to the list, and send reads the fields, validates the addresses,
 * reconnects and hands everything to MailSender.
 */
package ralviria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The compose window: a new mail, or a reply to or a forward of an original message. It sends
 * through MailSender and tells the outcome with the tray icon: after a sent mail it closes, after
 * a failure it stays open with what was typed.
 */
public class ComposeFrame extends JFrame implements ActionListener {
	/**
	 * The fields are package-private, so other classes in the package, the tests among them, read
	 * and fill them directly.
	 */
	JTextField toField = new JTextField(40);
	JTextField subjectField = new JTextField(40);
	JTextArea bodyArea = new JTextArea(15, 60);
	/**
	 * Holds absolute file paths, one per chosen file. A file chosen twice appears twice here, but
	 * send collapses the duplicates.
	 */
	DefaultListModel<String> attachmentModel = new DefaultListModel<String>();
	JButton attachButton = new LabelButton("Attach");
	JButton sendButton = new LabelButton("Send");

	private TrayIcon trayIcon;
	/**
	 * Null for a new mail. Otherwise the message being answered, which send passes on to
	 * MailSender.
	 */
	private Message original;
	/**
	 * Only read when original is not null: true sends a forward, false a reply.
	 */
	private boolean forward;

	/**
	 * A new mail with no original, so send always takes the sendMail branch.
	 */
	public ComposeFrame(TrayIcon trayIcon) {
		this(trayIcon, null, false);
	}

	/**
	 * With an original message the mail is sent as its forward when forward is set, else as a
	 * reply to it.
	 */
	ComposeFrame(TrayIcon trayIcon, Message original, boolean forward) {
		this.trayIcon = trayIcon;
		this.original = original;
		this.forward = forward;
		setTitle("RalviRia - Compose");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("/ralviria/images/icon.png")));
		JPanel fields = new LayoutPanel(new GridLayout(0, 1));
		JLabel toLabel = new JLabel("To (comma separated)");
		toLabel.setForeground(Color.white);
		JLabel subjectLabel = new JLabel("Subject");
		subjectLabel.setForeground(Color.white);
		fields.add(toLabel);
		fields.add(toField);
		fields.add(subjectLabel);
		fields.add(subjectField);
		JPanel buttons = new LayoutPanel(new FlowLayout());
		// The window listens to both buttons, and actionPerformed tells them apart only by source.
		attachButton.addActionListener(this);
		sendButton.addActionListener(this);
		buttons.add(attachButton);
		buttons.add(sendButton);
		JPanel south = new LayoutPanel(new BorderLayout());
		JList<String> attachmentList = new JList<String>(attachmentModel);
		attachmentList.setVisibleRowCount(3);
		south.add(new JScrollPane(attachmentList), BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		JPanel panel = new LayoutPanel(new BorderLayout());
		panel.add(fields, BorderLayout.NORTH);
		panel.add(new JScrollPane(bodyArea), BorderLayout.CENTER);
		panel.add(south, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	/**
	 * Opens the compose window for the inbox window's open message: a forward, with an empty To, or
	 * a reply to its sender and, for a reply to all, to every other recipient but the signed-in
	 * account. With no message open it does nothing.
	 */
	static void answer(InboxFrame frame, boolean forward, boolean toAll) {
		Message message = frame.currentMessage;
		if (message == null) {
			return;
		}
		// Reconnects before the message's headers are read below, since the message belongs to the
		// shared store connection.
		InboxFrame.ensureConnected();
		try {
			ComposeFrame compose = new ComposeFrame(frame.trayIcon, message, forward);
			if (forward) {
				compose.subjectField.setText("Fwd: " + message.getSubject());
			} else {
				// Copied into an ArrayList because the list that Arrays.asList returns has a fixed
				// size, and the addAll below would throw on it.
				List<Address> addresses = new ArrayList<Address>(Arrays.asList(message.getFrom()));
				// getAllRecipients can return null when a message has no recipient headers, so the
				// null check guards the addAll.
				if (toAll && message.getAllRecipients() != null) {
					addresses.addAll(Arrays.asList(message.getAllRecipients()));
				}
				// A LinkedHashSet keeps the order addresses were first seen and drops exact
				// repeats. For a message from one user to the signed-in account and to a third
				// user, reply to all gives the sender then the third user.
				Set<String> recipients = new LinkedHashSet<String>();
				for (Address address : addresses) {
					// Assumes every address is an InternetAddress. Any other Address type fails
					// the cast.
					String recipient = ((InternetAddress) address).getAddress();
					// The signed-in account is dropped only for reply to all. A plain reply keeps
					// the sender even when the signed-in account is the sender. The comparison
					// ignores case.
					if (!toAll || !recipient.equalsIgnoreCase(MailService.getCredentials().getAddress())) {
						recipients.add(recipient);
					}
				}
				compose.toField.setText(String.join(", ", recipients));
				compose.subjectField.setText("Re: " + message.getSubject());
			}
			// Passing null centres the window on the screen rather than over the inbox.
			compose.setLocationRelativeTo(null);
			compose.setVisible(true);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any source other than the attach button, that is the send button, sends.
		if (e.getSource() == attachButton) {
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				for (File file : chooser.getSelectedFiles()) {
					attachmentModel.addElement(file.getAbsolutePath());
				}
			}
		} else {
			send();
		}
	}

	/**
	 * Runs on the event thread, so the window does not respond while the mail goes out.
	 */
	final void send() {
		String to = toField.getText().trim();
		// Duplicate attachment paths are removed here, keeping their order.
		Set<String> attachments = new LinkedHashSet<String>();
		for (int i = 0; i < attachmentModel.size(); i++) {
			attachments.add(attachmentModel.get(i));
		}
		// Turns the typed text into HTML. For example, "a<b" then a new line then "c" becomes
		// "a&lt;b<br>c", because escape also drops carriage returns.
		String body = MailService.escape(bodyArea.getText()).replace("\n", "<br>");
		boolean sent;
		try {
			// An empty To is raised as the same exception as a bad address, so it ends in the same
			// tray error and the window stays open.
			if (to.isEmpty()) {
				throw new MessagingException("no recipient");
			}
			// Strict parsing splits the comma-separated list. validate then rejects an incomplete
			// address such as one with nothing after the at sign.
			InternetAddress[] addresses = InternetAddress.parse(to, true);
			String[] recipients = new String[addresses.length];
			for (int i = 0; i < addresses.length; i++) {
				addresses[i].validate();
				recipients[i] = addresses[i].getAddress();
			}
			MailSender sender = new MailSender();
			// Reconnects after the addresses check out, so invalid input never reaches the store.
			InboxFrame.ensureConnected();
			if (original == null) {
				sent = sender.sendMail(subjectField.getText(), recipients, body, attachments);
			} else if (forward) {
				sent = sender.sendForward(subjectField.getText(), recipients, original, body,
						attachments);
			} else {
				sent = sender.sendReply(subjectField.getText(), recipients, original, body,
						attachments);
			}
		} catch (MessagingException exception) {
			exception.printStackTrace();
			trayIcon.displayMessage("RalviRia", "Not sent: check the addresses in To ("
					+ exception.getMessage() + ")", TrayIcon.MessageType.ERROR);
			return;
		}
		// A false result from MailSender also leaves the window open with what was typed.
		if (sent) {
			trayIcon.displayMessage("RalviRia", "Mail sent", TrayIcon.MessageType.INFO);
			dispose();
		} else {
			trayIcon.displayMessage("RalviRia", "The mail could not be sent",
					TrayIcon.MessageType.ERROR);
		}
	}
}

/*
 * Builds the sign-in window and starts the program. A click on the button, or Enter in the
 * password field, checks that both fields are filled and then connects through MailService on the
 * event thread. A failure leaves the window open with the reason shown. A success opens the inbox
 * window, which is given this frame so that it can dispose it.
 */
package ralviria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The sign-in window and the program's start. A successful sign-in opens the inbox window, which
 * disposes this one; a refused one is told here and the window stays.
 */
public class SignInFrame extends JFrame implements ActionListener {
	JTextField addressField = new JTextField(24);
	JPasswordField passwordField = new JPasswordField(24);
	JLabel statusLabel = new JLabel(" ");

	public SignInFrame() {
		setTitle("RalviRia - Sign In");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("/ralviria/images/icon.png")));
		// Closing this window ends the program. After a sign-out a new SignInFrame is created, so
		// closing that one exits as well.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		LayoutPanel fields = new LayoutPanel(new GridLayout(0, 1, 4, 4));
		JLabel addressLabel = new JLabel("Address");
		addressLabel.setForeground(Color.white);
		JLabel passwordLabel = new JLabel("Password");
		passwordLabel.setForeground(Color.white);
		statusLabel.setForeground(Color.white);
		fields.add(addressLabel);
		fields.add(addressField);
		fields.add(passwordLabel);
		fields.add(passwordField);
		fields.add(statusLabel);
		LabelButton signInButton = new LabelButton("Sign In");
		signInButton.addActionListener(this);
		// Pressing Enter in the password field signs in just as the button does.
		passwordField.addActionListener(this);
		LayoutPanel panel = new LayoutPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(fields, BorderLayout.CENTER);
		panel.add(signInButton, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String address = addressField.getText().trim();
		// getPassword returns a char array, which is turned into a String here for MailService.
		String password = new String(passwordField.getPassword());
		// The address is trimmed before the check but the password is not, so a password of only
		// spaces passes.
		if (address.isEmpty() || password.isEmpty()) {
			statusLabel.setText("Enter your address and password.");
			return;
		}
		try {
			// Blocks the event thread until the store accepts or refuses the connection.
			MailService.signIn(address, password);
		} catch (MessagingException exception) {
			statusLabel.setText("Sign-in failed: " + exception.getMessage());
			// Packs again so the window grows to fit a longer failure message.
			pack();
			return;
		}
		// The new inbox window is passed this frame and takes over from it.
		new InboxFrame(this);
	}

	public static void main(String[] args) {
		// Creates the first window on the event thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SignInFrame().setVisible(true);
			}
		});
	}
}

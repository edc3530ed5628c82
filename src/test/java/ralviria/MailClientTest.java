/*
 * Drives the whole program through its windows against GreenMail IMAP and SMTP servers, which the
 * rule sets up for each test with three users sharing one password. Every Swing access goes
 * through onEdt. Waits are done by polling a condition on the event thread with waitFor. Clicks
 * and menu items are queued with invokeLater, so a modal dialog they open cannot block the test
 * thread. After each test every frame is closed and MailService is signed out, because its
 * connection is static and would otherwise carry into the next test.
 */
package ralviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import ralviria.config.Settings;

/**
 * Runs the program against GreenMail's IMAP and SMTP servers on the ports that
 * stubs/settings.properties names (the tests' working directory is stubs/). Needs a display with
 * a notification area.
 */
public class MailClientTest {
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP_IMAP);
	@Rule
	public final TemporaryFolder temporary = new TemporaryFolder();

	/**
	 * A session with empty properties, used only to build test messages that are delivered
	 * directly or parsed locally.
	 */
	private final Session session = Session.getInstance(new Properties());
	private GreenMailUser alice;

	@Before
	public void users() {
		// Keeps the first user, whose mailbox the tests deliver into and who signs in through the
		// program.
		alice = greenMail.setUser("alice@example.com", "alice@example.com", "secret");
		greenMail.setUser("bob@example.com", "bob@example.com", "secret");
		greenMail.setUser("carol@example.com", "carol@example.com", "secret");
	}

	/**
	 * Removes each inbox's tray icon before disposing its window, so icons do not pile up in the
	 * notification area from one test to the next.
	 */
	@After
	public void closeWindows() throws Exception {
		onEdt(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof InboxFrame) {
					SystemTray.getSystemTray().remove(((InboxFrame) frame).trayIcon);
				}
				frame.dispose();
			}
			return null;
		});
		// Resets the static store, folders and credentials, even when a test failed partway
		// through.
		MailService.signOut();
	}

	/**
	 * Walks the sign-in rules in order: with no password the form is refused before any
	 * connection, with a wrong password the server refuses, and with the right one the inbox opens
	 * and the sign-in window is disposed. Signing out then closes the store and opens a new
	 * sign-in window, through which the final signIn call signs in again.
	 */
	@Test
	public void signInIsRefusedUntilRightThenSignsOutAndIn() throws Exception {
		SignInFrame signIn = onEdt(() -> new SignInFrame());
		onEdt(() -> {
			signIn.setVisible(true);
			signIn.addressField.setText("alice@example.com");
			return null;
		});
		click(signIn, "Sign In");
		waitFor(() -> signIn.statusLabel.getText().startsWith("Enter your address"));
		onEdt(() -> {
			signIn.passwordField.setText("wrong");
			return null;
		});
		click(signIn, "Sign In");
		waitFor(() -> signIn.statusLabel.getText().startsWith("Sign-in failed"));
		assertTrue(signIn.isShowing());
		onEdt(() -> {
			signIn.passwordField.setText("secret");
			return null;
		});
		click(signIn, "Sign In");
		// Waiting for the inbox also gives InboxFrame time to dispose the sign-in window, which
		// the next line checks.
		InboxFrame inbox = waitForWindow(InboxFrame.class);
		assertFalse(signIn.isDisplayable());
		menu(inbox, "About RalviRia");
		waitForWindow(AboutFrame.class);
		menu(inbox, "Sign Out");
		waitForWindow(SignInFrame.class);
		assertFalse(inbox.isDisplayable());
		// signOut nulls the store, so a null here shows the connection was dropped.
		assertNull(MailService.getStore());
		assertTrue(signIn().isShowing());
	}

	/**
	 * Twenty mails paginate nine to a page into 3 pages, since (20 + 8) / 9 is 3. The last page
	 * starts at index 19 - 2 * 9 = 1 and holds two rows, Mail 2 then Mail 1.
	 */
	@Test
	public void listsPagesFoldersAndReloads() throws Exception {
		for (int i = 1; i <= 20; i++) {
			GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Mail " + i,
					"body", ServerSetupTest.SMTP);
		}
		Store store = greenMail.getImap().createStore();
		store.connect("alice@example.com", "secret");
		Folder work = store.getFolder("Work");
		work.create(Folder.HOLDS_MESSAGES);
		// Appends the two messages directly over IMAP, without SMTP, so that the folder switch has
		// something to list.
		work.appendMessages(new Message[] { mail("Work 1"), mail("Work 2") });
		store.getFolder("Drafts").create(Folder.HOLDS_MESSAGES);
		store.close();

		InboxFrame inbox = signIn();
		waitForPage(inbox, "Mail 20", 9);
		// The test expects two entries, INBOX then Work, even though a Drafts folder was also
		// created.
		waitFor(() -> inbox.folderModel.getSize() == 2);
		assertEquals("INBOX", inbox.folderModel.getElementAt(0));
		assertEquals("Work", inbox.folderModel.getElementAt(1));
		assertEquals("INBOX", inbox.folderModel.getSelectedItem());
		assertEquals(3, inbox.pageModel.getSize());
		click(inbox, "Next");
		waitForPage(inbox, "Mail 11", 9);
		click(inbox, "Next");
		waitForPage(inbox, "Mail 2", 2);
		// Next on the last page leaves pageIndex at 2, which the following line checks.
		click(inbox, "Next");
		assertEquals(2, (int) onEdt(() -> inbox.pageIndex));
		click(inbox, "Prev");
		waitForPage(inbox, "Mail 11", 9);
		// Selecting page 3 in the page model jumps straight to the last page, just as Next did.
		onEdt(() -> {
			inbox.pageModel.setSelectedItem(3);
			return null;
		});
		waitForPage(inbox, "Mail 2", 2);

		onEdt(() -> {
			inbox.folderModel.setSelectedItem("Work");
			return null;
		});
		waitForPage(inbox, "Work 2", 2);
		onEdt(() -> {
			inbox.folderModel.setSelectedItem("INBOX");
			return null;
		});
		waitForPage(inbox, "Mail 20", 9);
		// Sent after the inbox was read, so only a reload shows it at the top of the first page.
		GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Mail 21", "body",
				ServerSetupTest.SMTP);
		menu(inbox, "Reload");
		waitForPage(inbox, "Mail 21", 9);
	}

	/**
	 * Starts a local picture service in a separate JVM and waits until it serves an image. The
	 * account picture URL must then be the service's thumbnail for the signed-in address and must
	 * point at a readable image.
	 */
	@Test
	public void showsTheAccountPictureFromThePictureService() throws Exception {
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"PictureService.java").inheritIO().start();
		try {
			waitFor(() -> {
				try {
					return ImageIO.read(new URL("http://127.0.0.1:8089/thumbnail/x.png")) != null;
				} catch (Exception e) {
					return false;
				}
			});
			signIn();
			URL picture = IconResources.getIconUrl();
			assertEquals("http://127.0.0.1:8089/thumbnail/alice@example.com.png",
					picture.toString());
			assertTrue(ImageIO.read(picture).getWidth() > 0);
		} finally {
			// Stops the service process even if the test fails.
			service.destroy();
		}
	}

	/**
	 * Messages are listed newest first, so row 0 is the HTML mail and row 1 is the mail with two
	 * attachments. The side panel is visible only while the open message has attachments.
	 */
	@Test
	public void readsAMessageAndDownloadsItsAttachments() throws Exception {
		// Includes a 255 byte so that the saved file is checked byte for byte, not only as text.
		byte[] data = { 0, 1, 2, (byte) 255 };
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		// The angle brackets must come out as literal text in the pane, and the new line as a line
		// break, which the regex checks.
		text.setText("first <line>\nsecond line");
		parts.addBodyPart(text);
		parts.addBodyPart(attachment("one.bin", data));
		parts.addBodyPart(attachment("two.txt", "two".getBytes()));
		MimeMessage withFiles = mail("With files");
		withFiles.setContent(parts);
		withFiles.saveChanges();
		alice.deliver(withFiles);
		MimeMessage html = mail("Html");
		html.setContent("<p>An <b>HTML</b> mail</p>", "text/html");
		html.saveChanges();
		alice.deliver(html);

		InboxFrame inbox = signIn();
		waitForPage(inbox, "Html", 2);
		select(inbox, 1);
		waitFor(() -> inbox.attachmentModel.getSize() == 2 && inbox.attachmentPanel.isVisible());
		assertTrue(inbox.titleLabel.getText().contains("With files"));
		assertTrue(shownText(inbox).matches("\\s*first <line>\\s+second line\\s*"));
		select(inbox, 0);
		waitFor(() -> inbox.attachmentModel.isEmpty() && !inbox.attachmentPanel.isVisible());
		assertTrue(shownText(inbox).contains("An HTML mail"));
		// Reopens the mail with attachments so that the download button has something to save.
		select(inbox, 1);
		waitFor(() -> inbox.attachmentModel.getSize() == 2);

		File folder = temporary.newFolder();
		// Changing the shared Settings object is enough, because DownloadAttachmentsAction reads
		// the same Properties instance.
		Settings.getProperties().setProperty("mail.download.folder", folder.getPath());
		click(inbox, "Download Attachment(s)");
		// The confirmation dialog is modal. Because click queued the press with invokeLater, the
		// test thread is free to find and close the dialog here.
		closeDialog();
		assertArrayEquals(data, Files.readAllBytes(new File(folder, "one.bin").toPath()));
		assertArrayEquals("two".getBytes(), Files.readAllBytes(new File(folder, "two.txt").toPath()));

		click(inbox, "Shrink");
		waitFor(() -> !inbox.titleLabel.isVisible());
		click(inbox, "Expand");
		waitFor(() -> inbox.titleLabel.isVisible());
		// The arrow buttons hide and restore the side panel, which comes back because the open
		// message still has attachments.
		click(inbox, "\u25C4");
		waitFor(() -> !inbox.attachmentPanel.isVisible());
		click(inbox, "\u25BA");
		waitFor(() -> inbox.attachmentPanel.isVisible());

		onEdt(() -> {
			// Sends the minimize event directly. The test expects the inbox window to hide in
			// response and then to return when the tray icon is activated.
			inbox.dispatchEvent(new WindowEvent(inbox, WindowEvent.WINDOW_ICONIFIED));
			return null;
		});
		waitFor(() -> !inbox.isVisible());
		onEdt(() -> {
			// Calls every tray icon listener, as a click on the icon would.
			for (ActionListener listener : inbox.trayIcon.getActionListeners()) {
				listener.actionPerformed(new ActionEvent(inbox.trayIcon, 0, null));
			}
			return null;
		});
		waitFor(() -> inbox.isVisible());
	}

	/**
	 * Needs no server. A plain body has its special characters escaped and its CRLF turned into
	 * one <br>. In a mixed body, the alternative part yields only its last, HTML, member, and the
	 * file part adds no text but is collected as an attachment.
	 */
	@Test
	public void turnsABodyIntoHtml() throws Exception {
		MimeMessage plain = mail("Plain");
		plain.setText("a < b & c\r\nnext");
		plain.saveChanges();
		assertEquals("a &lt; b &amp; c<br>next", MailService.getMessageContent(plain, null));

		MimeMultipart alternative = new MimeMultipart("alternative");
		MimeBodyPart plainPart = new MimeBodyPart();
		plainPart.setText("plain");
		MimeBodyPart htmlPart = new MimeBodyPart();
		htmlPart.setContent("<i>rich</i>", "text/html");
		alternative.addBodyPart(plainPart);
		alternative.addBodyPart(htmlPart);
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(alternative);
		MimeMultipart mixed = new MimeMultipart();
		mixed.addBodyPart(body);
		mixed.addBodyPart(attachment("file.txt", "x".getBytes()));
		MimeMessage message = mail("Mixed");
		message.setContent(mixed);
		message.saveChanges();
		List<Part> attachments = new ArrayList<Part>();
		assertEquals("<i>rich</i>", MailService.getMessageContent(message, attachments));
		assertEquals("file.txt", attachments.get(0).getFileName());
	}

	/**
	 * Opens compose once from the menu and once from the button. It then tries an empty and an
	 * incomplete address, checking that the window stays open with the typed body kept. Finally it
	 * sends to two recipients and checks the delivered mail's sender, recipients, HTML body and
	 * attachment.
	 */
	@Test
	public void composesAndKeepsWhatWasTypedOnFailure() throws Exception {
		InboxFrame inbox = signIn();
		menu(inbox, "Compose");
		waitForWindow(ComposeFrame.class).dispose();
		click(inbox, "Compose");
		ComposeFrame compose = waitForWindow(ComposeFrame.class);
		File file = temporary.newFile("notes.txt");
		Files.write(file.toPath(), "notes".getBytes());
		onEdt(() -> {
			compose.subjectField.setText("Hello");
			compose.bodyArea.setText("line one\nline two");
			compose.attachmentModel.addElement(file.getPath());
			return null;
		});
		for (String to : new String[] { "", "bob@" }) {
			onEdt(() -> {
				compose.toField.setText(to);
				return null;
			});
			click(compose, "Send");
			// Queues an empty call behind the click that was queued by invokeLater, so the send
			// has run before the assertions.
			onEdt(() -> null);
			assertTrue(compose.isDisplayable());
			assertEquals("line one\nline two", compose.bodyArea.getText());
		}
		onEdt(() -> {
			compose.toField.setText("bob@example.com, carol@example.com");
			return null;
		});
		click(compose, "Send");
		waitFor(() -> !compose.isDisplayable());
		// Two recipients give two delivered copies of the same mail.
		assertTrue(greenMail.waitForIncomingEmail(2));
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("alice@example.com", ((InternetAddress) received.getFrom()[0]).getAddress());
		assertEquals(2, received.getRecipients(Message.RecipientType.TO).length);
		// The typed new line arrives as <br>, because send escapes the body and converts its line
		// breaks.
		assertTrue(MailService.getMessageContent(received, null).contains("line one<br>line two"));
		Part attached = ((Multipart) received.getContent()).getBodyPart(1);
		assertEquals("notes.txt", attached.getFileName());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		attached.getDataHandler().writeTo(bytes);
		assertEquals("notes", bytes.toString());
	}

	/**
	 * The original comes from the second user and is addressed to the signed-in user and the third
	 * user. A reply goes to the sender only. Reply to all adds the third user but leaves out the
	 * signed-in account. A forward starts with an empty To.
	 */
	@Test
	public void repliesRepliesToAllAndForwards() throws Exception {
		MimeMessage original = mail("Plans");
		original.setRecipients(Message.RecipientType.TO, "alice@example.com, carol@example.com");
		original.setText("the plan");
		original.saveChanges();
		alice.deliver(original);
		InboxFrame inbox = signIn();
		waitForPage(inbox, "Plans", 1);
		select(inbox, 0);
		waitFor(() -> inbox.currentMessage != null);

		ComposeFrame reply = compose(inbox, "Reply");
		assertEquals("bob@example.com", reply.toField.getText());
		assertEquals("Re: Plans", reply.subjectField.getText());
		send(reply);
		ComposeFrame replyAll = compose(inbox, "Reply to all");
		assertEquals("bob@example.com, carol@example.com", replyAll.toField.getText());
		send(replyAll);
		ComposeFrame forward = compose(inbox, "Forward");
		assertEquals("", forward.toField.getText());
		assertEquals("Fwd: Plans", forward.subjectField.getText());
		onEdt(() -> {
			forward.toField.setText("carol@example.com");
			return null;
		});
		send(forward);

		// One copy per recipient plus the original makes five: 1 for the reply, 2 for reply to
		// all, 1 for the forward, and the original itself.
		assertTrue(greenMail.waitForIncomingEmail(5));
		List<MimeMessage> received = new ArrayList<MimeMessage>();
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			if (!"Plans".equals(message.getSubject())) {
				received.add(message);
			}
		}
		// After the original is filtered out, index 0 is the reply, indexes 1 and 2 are the two
		// reply-to-all copies, and index 3 is the forward.
		assertEquals("Re: Plans", received.get(0).getSubject());
		assertEquals(1, received.get(0).getAllRecipients().length);
		assertTrue(MailService.getMessageContent(received.get(0), null).contains("wrote:"));
		assertEquals(2, received.get(1).getAllRecipients().length);
		// The forward carries the original as an attached message part after its own body.
		assertEquals("Fwd: Plans", received.get(3).getSubject());
		assertTrue(((Multipart) received.get(3).getContent()).getBodyPart(1)
				.isMimeType("message/rfc822"));
	}

	/**
	 * A plain text mail from the second user to the signed-in user, which callers may then give a
	 * different body or recipients.
	 */
	private MimeMessage mail(String subject) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress("bob@example.com"));
		message.setRecipients(Message.RecipientType.TO, "alice@example.com");
		message.setSubject(subject);
		message.setText("text");
		return message;
	}

	/**
	 * Sets both a file name and the attachment disposition; either one alone makes
	 * getMessageContent treat the part as an attachment.
	 */
	private static MimeBodyPart attachment(String name, byte[] data) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, "application/octet-stream")));
		part.setFileName(name);
		part.setDisposition(Part.ATTACHMENT);
		return part;
	}

	/**
	 * Signs the first user in through a new sign-in window and returns the inbox window once it
	 * shows.
	 */
	private static InboxFrame signIn() throws Exception {
		SignInFrame signIn = onEdt(() -> new SignInFrame());
		onEdt(() -> {
			signIn.setVisible(true);
			signIn.addressField.setText("alice@example.com");
			signIn.passwordField.setText("secret");
			return null;
		});
		click(signIn, "Sign In");
		return waitForWindow(InboxFrame.class);
	}

	/**
	 * A page is ready only when both the row count and the first row's subject match. This keeps
	 * rows from the previous page from passing the check.
	 */
	private static void waitForPage(InboxFrame inbox, String firstSubject, int rows)
			throws Exception {
		waitFor(() -> inbox.tableModel.getRowCount() == rows
				&& firstSubject.equals(((String[]) inbox.tableModel.getValueAt(0, 0))[1]));
	}

	/**
	 * Selecting a row is what starts a MessageFetcher, so callers must wait for its result
	 * afterwards.
	 */
	private static void select(InboxFrame inbox, int row) throws Exception {
		onEdt(() -> {
			inbox.mailTable.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/**
	 * Reads the pane's document text, which holds the rendered text without the HTML markup.
	 */
	private static String shownText(InboxFrame inbox) throws Exception {
		return onEdt(() -> {
			JEditorPane pane = (JEditorPane) inbox.getBrowser().getViewport().getView();
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		});
	}

	private static ComposeFrame compose(InboxFrame inbox, String button) throws Exception {
		click(inbox, button);
		return waitForWindow(ComposeFrame.class);
	}

	private static void send(ComposeFrame compose) throws Exception {
		onEdt(() -> {
			compose.bodyArea.setText("Agreed");
			return null;
		});
		click(compose, "Send");
		waitFor(() -> !compose.isDisplayable());
	}

	/**
	 * Clicks the enabled button of that text, later on the event thread, so that a dialog it
	 * opens does not hold the test.
	 */
	private static void click(Container container, String text) throws Exception {
		// Waits because buttons such as Next stay disabled until the current load finishes.
		waitFor(() -> button(container, text) != null && button(container, text).isEnabled());
		AbstractButton button = onEdt(() -> button(container, text));
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * Searches depth first and returns the first button with exactly that text, or null when there
	 * is none.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton
					&& text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = button((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches every menu and calls only the first listener of each matching item, queued for
	 * later so that a window or dialog it opens cannot block the test.
	 */
	private static void menu(InboxFrame inbox, String label) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < inbox.getMenuBar().getMenuCount(); i++) {
				Menu menu = inbox.getMenuBar().getMenu(i);
				for (int j = 0; j < menu.getItemCount(); j++) {
					MenuItem item = menu.getItem(j);
					if (label.equals(item.getLabel())) {
						SwingUtilities.invokeLater(() -> item.getActionListeners()[0]
								.actionPerformed(new ActionEvent(item, 0, label)));
					}
				}
			}
			return null;
		});
	}

	private static void closeDialog() throws Exception {
		JDialog dialog = waitForWindow(JDialog.class);
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	/**
	 * Returns the first showing window of that type, so a disposed or hidden one is never
	 * returned.
	 */
	private static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					found.add(type.cast(window));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	/**
	 * Polls every 100 ms for up to 20 seconds, then fails with "timed out". Each check runs on the
	 * event thread.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * Runs the call on the event thread and waits for it. An exception it throws comes back from
	 * get wrapped in an ExecutionException. It must not be called from the event thread itself,
	 * because invokeAndWait refuses that.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}

package ralviria;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

import ralviria.config.Settings;

/**
 * The signed-in account's connection to its mail store, kept for the whole program. The store's
 * protocol, host and port come from Settings, the address and password from the Account.
 */
public final class MailService {
	private static Account credentials;
	private static Store store;
	private static Folder inbox;
	private static Folder currentFolder;

	/**
	 * Connects to the store with the given address and password. On failure nothing is kept and
	 * the exception tells why.
	 */
	public static synchronized void signIn(String address, String password)
			throws MessagingException {
		Properties properties = Settings.getProperties();
		String protocol = properties.getProperty("mail.store.protocol");
		Store newStore = Session.getInstance(properties).getStore(protocol);
		newStore.connect(properties.getProperty("mail." + protocol + ".host"),
				Integer.parseInt(properties.getProperty("mail." + protocol + ".port")),
				address, password);
		Account account = new Account();
		account.setAddress(address);
		account.setPassword(password);
		account.setLoggedIn(true);
		credentials = account;
		store = newStore;
		inbox = store.getFolder("INBOX");
		currentFolder = inbox;
	}

	/**
	 * Closes the folder on screen, with expunge, and the store. Failures are only printed.
	 */
	public static synchronized void signOut() {
		try {
			if (currentFolder != null && currentFolder.isOpen()) {
				currentFolder.close(true);
			}
			if (store != null) {
				store.close();
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		credentials = null;
		store = null;
		inbox = null;
		currentFolder = null;
	}

	public static Account getCredentials() {
		return credentials;
	}

	public static Store getStore() {
		return store;
	}

	public static Folder getInbox() {
		return inbox;
	}

	public static Folder getCurrentFolder() {
		return currentFolder;
	}

	static void setCurrentFolder(Folder folder) {
		currentFolder = folder;
	}

	/**
	 * The part's body as HTML: an HTML part as it is, plain text escaped with its line breaks
	 * kept, of alternatives the last (richest) one, and the parts of a mixed body one after the
	 * other. Parts with a file name are attachments: they add nothing to the body and go into
	 * attachments, unless that is null.
	 */
	public static String getMessageContent(Part part, List<Part> attachments)
			throws MessagingException {
		try {
			if (part.getFileName() != null
					|| Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
				if (attachments != null) {
					attachments.add(part);
				}
				return "";
			}
			if (part.isMimeType("text/html")) {
				return part.getContent().toString();
			}
			if (part.isMimeType("text/plain")) {
				return escape(part.getContent().toString()).replace("\n", "<br>");
			}
			if (part.isMimeType("message/rfc822")) {
				return getMessageContent((Part) part.getContent(), attachments);
			}
			if (part.isMimeType("multipart/*")) {
				Multipart multipart = (Multipart) part.getContent();
				if (part.isMimeType("multipart/alternative")) {
					return getMessageContent(
							multipart.getBodyPart(multipart.getCount() - 1), attachments);
				}
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < multipart.getCount(); i++) {
					builder.append(getMessageContent(multipart.getBodyPart(i), attachments));
				}
				return builder.toString();
			}
			return "";
		} catch (IOException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	/**
	 * Text made safe to put into HTML.
	 */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r", "");
	}
}

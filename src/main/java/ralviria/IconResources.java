package ralviria;

import java.io.IOException;
import java.net.URL;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.UserEntry;
import com.google.gdata.util.ServiceException;

import ralviria.config.Settings;

/**
 * The signed-in account's picture, asked of the picture service (its address is the setting
 * picture.service.url) and kept for that account.
 */
public final class IconResources {
	private static String account;
	private static URL iconUrl;

	public static synchronized URL getIconUrl() throws IOException, ServiceException {
		String address = MailService.getCredentials().getAddress();
		if (!address.equals(account)) {
			PicasawebService service = new PicasawebService("ralviria");
			URL entryUrl = new URL(Settings.getProperties().getProperty("picture.service.url")
					+ address);
			iconUrl = new URL(service.getEntry(entryUrl, UserEntry.class).getThumbnail());
			account = address;
		}
		return iconUrl;
	}

	/**
	 * Fetches the picture in the background; a failure is only printed.
	 */
	static void load() {
		try {
			getIconUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package ralviria.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The program's settings, read once from settings.properties in the working directory. Every caller
 * gets the same Properties object, so a change made by one is seen by all.
 */
public final class Settings {
	private static Properties properties;

	public static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try (FileInputStream in = new FileInputStream("settings.properties")) {
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
}

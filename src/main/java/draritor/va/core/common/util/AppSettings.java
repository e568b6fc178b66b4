package draritor.va.core.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The settings of va.properties on the class path; a -D system property of the same name wins. */
public class AppSettings {
	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = AppSettings.class.getResourceAsStream("/va.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String get(String name) {
		return System.getProperty(name, PROPERTIES.getProperty(name));
	}
}

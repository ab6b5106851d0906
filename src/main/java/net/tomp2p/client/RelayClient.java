package net.tomp2p.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The relay's settings: the file given, else the one named by the system property
 * RELAY_CONFIGURATION_FILE, else relay.properties in the working directory. redisHost is
 * localhost unless a file sets it.
 */
public class RelayClient {

	public static Map<String, String> getProperties(String file) {
		Properties properties = new Properties();
		properties.setProperty("redisHost", "localhost");
		if (file == null) {
			file = System.getProperty("RELAY_CONFIGURATION_FILE", "relay.properties");
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no file: the defaults stand
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			map.put(name, properties.getProperty(name));
		}
		return map;
	}
}

/*
 * Supplies network settings: a bootstrap master address, download and message relay lists, a
 * domain service URL, an external IP lookup URL, a P2P port and a minimum app version. The
 * constructor fills built-in defaults, then loads a properties file named by the
 * CONFIGURATION_FILE_ANDROID system property (default sbconf.properties) and lets its keys
 * override those defaults. A missing or unreadable file leaves every default in place. The
 * local-mode flag is static, so every instance shares it.
 */
package com.sb.platform.core.configuration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
	private static final Logger logger = LoggerFactory.getLogger(Configuration.class);

	private Integer p2pPort;

	public static final String masterIp = "203.0.113.1";

	/**
	 * Read once when the class loads; setting the system property afterwards has no effect.
	 */
	private static final String CONFIGURATION_FILE_ANDROID = System.getProperty("CONFIGURATION_FILE_ANDROID",
			"sbconf.properties");

	/**
	 * Static and public, so setLocalMode on any instance changes it for all instances and for
	 * direct readers.
	 */
	public static boolean isLocalMode = false;
	private String domainServiceUrl = "http://service.example:8193/DomainWebService/services/domain";
	private String externalIpUrl = "http://checkip.amazonaws.com";

	public static final int masterPort = 4000;

	private List<String> master = new ArrayList<String>();

	private List<String> downlaodRelays = new ArrayList<String>();
	private List<String> messageRelays = new ArrayList<String>();

	private final int minAppVersion = 7;

	public Configuration() {
		loadConfiguration();
	}

	private void loadConfiguration() {
		Properties config = new Properties();
		String configurationFile = getConfigurationFileName();
		try {
			// The default bootstrap entry must be added before the file is read, because
			// BootstrapAddress replaces index 0 rather than appending.
			master.add("203.0.113.1:4000");
			// relay entries are "host:port:id"
			downlaodRelays.add("203.0.113.2:5000:16");
			downlaodRelays.add("203.0.113.2:5001:17");
			downlaodRelays.add("203.0.113.3:5000:26");
			downlaodRelays.add("203.0.113.4:5000:36");

			messageRelays.add("203.0.113.5:5000:3");
			messageRelays.add("203.0.113.6:5000:2");
			messageRelays.add("203.0.113.7:5000:4");

			try (FileInputStream fis = new FileInputStream(configurationFile)) {
				config.load(fis);
			}

			if (config.containsKey("BootstrapAddress")) {
				master.set(0, config.getProperty("BootstrapAddress"));
			}
			domainServiceUrl = config.getProperty("DomainServiceUrl", domainServiceUrl);
			externalIpUrl = config.getProperty("ExternalIpUrl", externalIpUrl);

			if (config.containsKey("P2pPort")) {
				// A value that is not an integer throws NumberFormatException, which neither catch
				// block handles, so it propagates out of the constructor.
				setP2pPort(Integer.parseInt(config.getProperty("P2pPort")));
			}
		}

		catch (FileNotFoundException e) {
			logger.debug("Configuration file (" + configurationFile + ") not found. use default values");
		} catch (IOException e) {
			logger.debug("Error loading configuration file (" + configurationFile + "). use default values");
		}
	}

	private String getConfigurationFileName() {
		return CONFIGURATION_FILE_ANDROID;
	}

	// A port set in the file or through setP2pPort is used; without one, each call returns a
	// random port in [10000, 55000).
	public Integer getP2pPort() {
		if (p2pPort != null)
			return p2pPort;
		int Low = 10000;
		int High = 55000;
		// Example: Math.random() of 0.5 gives 0.5 * 45000 + 10000 = 32500; the result is not
		// stored, so callers needing a stable port must keep it.
		int randomPort = (int) (Math.random() * (High - Low) + Low);
		return randomPort;
	}

	public void setP2pPort(Integer p2pPort) {
		this.p2pPort = p2pPort;
	}

	public String getDomainServiceUrl() {
		return domainServiceUrl;
	}

	public String getExternalIpUrl() {
		return externalIpUrl;
	}

	public void setDomainServiceUrl(String domainServiceUrl) {
		this.domainServiceUrl = domainServiceUrl;
	}

	public void setMaster(List<String> master) {
		this.master = master;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this configuration.
	 */
	public List<String> getMaster() {
		return master;
	}

	public void setDownlaodRelays(List<String> downlaodRelays) {
		this.downlaodRelays = downlaodRelays;
	}

	public List<String> getDownlaodRelays() {
		return downlaodRelays;
	}

	public void setMessageRelays(List<String> messageRelays) {
		this.messageRelays = messageRelays;
	}

	public List<String> getMessageRelays() {
		return messageRelays;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}

	public void setLocalMode(boolean isLocalMode) {
		Configuration.isLocalMode = isLocalMode;
	}

	public int getMinimumVersion() {
		return minAppVersion;
	}

}

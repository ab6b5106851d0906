/*
 * Same settings holder as Configuration, but with local mode on by default, nine download relays
 * spread over three hosts with three ports each, and no external IP URL. Defaults are filled
 * first, then a properties file named by the CONFIGURATION_FILE_ANDROID system property is loaded;
 * of its keys only P2pPort changes a setting here. A missing or unreadable file keeps all
 * defaults. The static local-mode flag is shared by all instances.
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

public class ConfigurationTestRelay {

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationTestRelay.class);

	private Integer p2pPort;

	public static final String masterIp = "203.0.113.1";

	private static final String CONFIGURATION_FILE_ANDROID = System.getProperty("CONFIGURATION_FILE_ANDROID",
			"sbconf.properties");

	/**
	 * Starts true, unlike Configuration; being static, a setLocalMode call on one instance changes
	 * it for all.
	 */
	public static boolean isLocalMode = true;
	private String domainServiceUrl = "http://service.example:8193/DomainWebService/services/domain";

	private List<String> master = new ArrayList<String>();

	private List<String> downlaodRelays = new ArrayList<String>();
	private List<String> messageRelays = new ArrayList<String>();

	private final int minAppVersion = 7;

	public ConfigurationTestRelay() {
		loadConfiguration();
	}

	public static final int masterPort = 4000;

	private void loadConfiguration() {
		Properties config = new Properties();
		String configurationFile = getConfigurationFileName();
		try {
			master.add("203.0.113.1:4000");
			// relay entries are "host:port:id"
			downlaodRelays.add("203.0.113.2:5000:16");
			downlaodRelays.add("203.0.113.2:5001:17");
			downlaodRelays.add("203.0.113.2:5002:18");
			downlaodRelays.add("203.0.113.3:5000:26");
			downlaodRelays.add("203.0.113.3:5001:27");
			downlaodRelays.add("203.0.113.3:5002:28");
			downlaodRelays.add("203.0.113.4:5000:36");
			downlaodRelays.add("203.0.113.4:5001:37");
			downlaodRelays.add("203.0.113.4:5002:38");
			
			messageRelays.add("203.0.113.5:5000:3");
			messageRelays.add("203.0.113.6:5000:2");
			messageRelays.add("203.0.113.7:5000:4");

			// An open failure throws FileNotFoundException here, before the inner try, and reaches
			// the outer catch; once opened, the stream is closed in the finally block even when
			// load throws.
			FileInputStream fis = new FileInputStream(configurationFile);
			try {
				config.load(fis);
			} finally {
				fis.close();
			}

			if (config.containsKey("BootstrapAddress")) {
			}

			if (config.containsKey("P2pPort")) {
				// A non-integer value throws NumberFormatException, which is not caught here and
				// propagates out of the constructor.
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
		// Example: Math.random() of 0.25 gives 0.25 * 45000 + 10000 = 21250; each call draws anew,
		// so keep the result.
		int randomPort = (int) (Math.random() * (High - Low) + Low);
		return randomPort;
	}

	public void setP2pPort(Integer p2pPort) {
		this.p2pPort = p2pPort;
	}

	public String getDomainServiceUrl() {
		return domainServiceUrl;
	}

	public void setDomainServiceUrl(String domainServiceUrl) {
		this.domainServiceUrl = domainServiceUrl;
	}

	public void setMaster(List<String> master) {
		this.master = master;
	}

	/**
	 * Returns the live list, so caller changes alter this object.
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
		ConfigurationTestRelay.isLocalMode = isLocalMode;
	}

	/**
	 * Fixed at 7; no file key changes it.
	 */
	public int getMinimumVersion() {
		return minAppVersion;
	}

}

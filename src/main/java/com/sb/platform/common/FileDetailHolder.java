package com.sb.platform.common;

/**
 * A shared file or folder: its name, its path and its type ("F" for a file, anything else a folder).
 */
public class FileDetailHolder {

	private String name;
	private String path;
	private String type;

	public FileDetailHolder() {
	}

	public FileDetailHolder(String name, String path, String type) {
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Sorts nodes with directories before files, and within each group by name, ignoring case.
 */
package com.sb.platform.common;

import java.util.Comparator;

/**
 * FileComparator for comparison and sorting
 * 
 */
public class FileComparator implements Comparator<DirectoryNode> {
	@Override
	public int compare(DirectoryNode f1, DirectoryNode f2) {
		return f1 == f2 ? 0
				: (f1.isDirectory() && f2.isFile()) ? -1
						: (f1.isFile() && f2.isDirectory()) ? 1 : f1.getName()
								.compareToIgnoreCase(f2.getName());
	}
}

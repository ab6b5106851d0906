package com.norvatec.fileshare.filepicker.alreadyshared;

/** The music a circle shares (extra "AlreadySharedMusic"), to pick what to unshare. */
public class AlreadySharedMusic extends AlreadySharedFolders {

	@Override
	protected String sharedExtra() {
		return "AlreadySharedMusic";
	}
}

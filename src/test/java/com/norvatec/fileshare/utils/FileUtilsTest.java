package com.norvatec.fileshare.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.norvatec.fileshare.R;

public class FileUtilsTest {

	@Test
	public void filesAreTypedByTheirExtensionWhateverItsCase() {
		assertEquals("image", FileUtils.getFileTypeString("Beach.JPG"));
		assertEquals("video", FileUtils.getFileTypeString("clip.mp4"));
		assertEquals("audio", FileUtils.getFileTypeString("song.mp3"));
		assertEquals("file", FileUtils.getFileTypeString("notes.txt"));
		assertEquals("file", FileUtils.getFileTypeString(".jpg"));
		assertEquals(0, FileUtils.getTabNumber("a.png"));
		assertEquals(1, FileUtils.getTabNumber("a.ogg"));
		assertEquals(2, FileUtils.getTabNumber("a.mkv"));
		assertEquals(3, FileUtils.getTabNumber("a.pdf"));
		assertEquals(R.drawable.file_image, FileUtils.getFileIcon("a.gif"));
		assertEquals(R.drawable.file, FileUtils.getFileIcon("a.doc"));
	}

	@Test
	public void sizesReadInDecimalOrBinaryUnits() {
		assertEquals("999 B", FileUtils.humanReadableByteCount(999, true));
		assertEquals("1.0 kB", FileUtils.humanReadableByteCount(1000, true));
		assertEquals("1000 B", FileUtils.humanReadableByteCount(1000, false));
		assertEquals("1.5 KiB", FileUtils.humanReadableByteCount(1536, false));
		assertEquals("2.0 MB", FileUtils.humanReadableByteCount(2000000, true));
	}
}

/*
 * Checks that DownloadResult.fromName gives a kind by file extension, even an upper-case one after
 * a path (.NOTZ gives 6), and keeps the given name as location.
 */
package com.selrara.fiinote.transfer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadResultTest {
	@Test
	public void openedFileIsClassifiedByItsName() {
		assertEquals(6, DownloadResult.fromName("/shared/Trip.NOTZ").kind);
		assertEquals(5, DownloadResult.fromName("photo.png").kind);
		assertEquals(1, DownloadResult.fromName("list.txt").kind);
		assertEquals(9, DownloadResult.fromName("paper.pdf").kind);
		assertEquals(7, DownloadResult.fromName("archive.bin").kind);
		assertEquals("photo.png", DownloadResult.fromName("photo.png").location);
	}
}

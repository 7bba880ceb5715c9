/*
 * Checks that each IRecordService call returns the same value or has the same effect through the
 * client that RecordServiceStub.asInterface returns as on the Service below. Service returns a
 * different fixed value from each getter and records its void calls in fields. A call that reached
 * the wrong method, or a value of the wrong type, therefore shows as a wrong value or an unset
 * field.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.IBinder;

import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordServiceStub;

/**
 * The recorder service answers the editor across processes: every call the voice bar makes goes
 * through the proxy's parcel and the stub's transaction code, and must come back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceIpcTest {

	/**
	 * Fixed answers for each call; db and stopped change through setDb and stopRecord, so later
	 * reads through the client must show those changes.
	 */
	static final class Service extends RecordServiceStub {
		int db = 30;
		boolean stopped;
		boolean deleted;

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int getRecorderTime() {
			return 95;
		}

		@Override
		public long getFileSize() {
			// 5000000000 is above Integer.MAX_VALUE, so it comes back whole only if it is carried
			// as a long.
			return 5000000000L;
		}

		@Override
		public void setDb(int value) {
			db = value;
		}

		@Override
		public int getDb() {
			return db;
		}

		@Override
		public boolean isRecording() {
			return !stopped;
		}

		@Override
		public int getRondomDb() {
			return 42;
		}

		@Override
		public int flag() {
			return 20;
		}

		@Override
		public void stopRecord() {
			stopped = true;
		}

		@Override
		public String renameAudio() {
			return "/sdcard/rec/a.mp3";
		}

		@Override
		public void deleteAudio() {
			deleted = true;
		}

		@Override
		public String getPath() {
			// A null path checks that a null string comes back as null.
			return null;
		}

		@Override
		public String getPathCur() {
			return "/sdcard/rec/cur.mp3";
		}

		@Override
		public boolean isFile() {
			return true;
		}

		@Override
		public int getSilentTime() {
			return 12;
		}
	}

	@Test
	public void everyCallCrossesTheBinderWithItsOwnCodeAndType() throws Exception {
		Service service = new Service();
		IRecordService client = RecordServiceStub.asInterface(service);

		assertEquals(95, client.getRecorderTime());
		assertEquals(5000000000L, client.getFileSize());
		client.setDb(10);
		// setDb is checked twice: on the service's field and by reading it back through the
		// client.
		assertEquals(10, service.db);
		assertEquals(10, client.getDb());
		assertTrue(client.isRecording());
		assertEquals(42, client.getRondomDb());
		assertEquals(20, client.flag());
		client.stopRecord();
		assertTrue(service.stopped);
		// isRecording turns false only because stopRecord reached the service.
		assertFalse(client.isRecording());
		assertEquals("/sdcard/rec/a.mp3", client.renameAudio());
		client.deleteAudio();
		assertTrue(service.deleted);
		assertNull(client.getPath());
		assertEquals("/sdcard/rec/cur.mp3", client.getPathCur());
		assertTrue(client.isFile());
		assertEquals(12, client.getSilentTime());
		// asInterface(null) returns null, not a client.
		assertNull(RecordServiceStub.asInterface(null));
	}
}

// Stand-in for the FiiRecorder app's recording service (a separate app, not part of this
// project): it answers the IRecordService calls through RecordServiceStub so the note editor can
// bind and drive it, but records no audio, so no file and no sound level ever appear.
package com.selrara.fiirecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class RecordService extends Service {
	private boolean recording;
	private long startTime;
	private int recordedSeconds;
	private int db = 30;

	private final RecordServiceStub binder = new RecordServiceStub() {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int getRecorderTime() {
			return recording ? (int) ((SystemClock.elapsedRealtime() - startTime) / 1000) : recordedSeconds;
		}

		@Override
		public long getFileSize() {
			return 0;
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
			return recording;
		}

		@Override
		public int getRondomDb() {
			return 0;
		}

		@Override
		public int flag() {
			return recording ? 10 : 0;
		}

		@Override
		public void stopRecord() {
			if (recording) {
				recordedSeconds = getRecorderTime();
				recording = false;
			}
		}

		@Override
		public String renameAudio() {
			return null;
		}

		@Override
		public void deleteAudio() {
			recordedSeconds = 0;
		}

		@Override
		public String getPath() {
			return null;
		}

		@Override
		public String getPathCur() {
			return null;
		}

		@Override
		public boolean isFile() {
			return false;
		}

		@Override
		public int getSilentTime() {
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String msg = intent == null ? null : intent.getStringExtra("MSG");
		if ("START".equals(msg) && !recording) {
			recording = true;
			startTime = SystemClock.elapsedRealtime();
		} else if ("STOP".equals(msg) && !recording) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}

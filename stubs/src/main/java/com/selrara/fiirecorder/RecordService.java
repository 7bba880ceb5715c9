// Stand-in for the FiiRecorder app's recording service (a separate app, not part of this
// project): it answers the IRecordService calls through RecordServiceStub so the note editor can
// bind and drive it. It has no microphone: each stop writes the time recorded so far as silent
// MPEG audio to fiirecorder/rec.mp3 on external storage, tagged through mp3agic with the comment
// "FIR:" + each part's start time (ms) + ";" + each part's length (s): the marks the audio bar
// steps through. Each START (a first start or a resume) begins a part; renameAudio hands the file
// on under a name of its own. No sound level is ever heard.
package com.selrara.fiirecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecordService extends Service {
	/** One silent MPEG-1 layer III frame: 32 kbit/s, 32 kHz, mono, 1152 samples (36 ms) in 144 bytes. */
	private static final int FRAME_BYTES = 144, FRAME_MS = 36;
	private boolean recording;
	private long startTime;
	/** The finished parts: start times (wall clock, ms) and lengths (ms). */
	private final List<Long> partDates = new ArrayList<Long>(), partLengths = new ArrayList<Long>();
	private int db = 30;
	private File file;

	private long recordedMs() {
		long ms = recording ? SystemClock.elapsedRealtime() - startTime : 0;
		for (long length : partLengths)
			ms += length;
		return ms;
	}

	private File folder() {
		File dir = new File(Environment.getExternalStorageDirectory(), "fiirecorder");
		dir.mkdirs();
		return dir;
	}

	/** Writes the parts recorded so far as silence and tags them with their marks. */
	private void writeRecording() throws Exception {
		File raw = new File(folder(), "rec.part");
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x18;
		frame[3] = (byte) 0xC4;
		try (FileOutputStream out = new FileOutputStream(raw)) {
			for (long n = recordedMs() / FRAME_MS + 1; n > 0; n--)
				out.write(frame);
		}
		StringBuilder dates = new StringBuilder(), lengths = new StringBuilder();
		for (int i = 0; i < partDates.size(); i++) {
			dates.append(i == 0 ? "" : ",").append(partDates.get(i));
			lengths.append(i == 0 ? "" : ",").append(partLengths.get(i) / 1000);
		}
		Mp3File mp3 = new Mp3File(raw);
		ID3v24Tag tag = new ID3v24Tag();
		tag.setComment("FIR:" + dates + ";" + lengths);
		mp3.setId3v2Tag(tag);
		file = new File(folder(), "rec.mp3");
		mp3.save(file.getPath());
		raw.delete();
	}

	private void clear() {
		partDates.clear();
		partLengths.clear();
		file = null;
	}

	private final RecordServiceStub binder = new RecordServiceStub() {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int getRecorderTime() {
			return (int) (recordedMs() / 1000);
		}

		@Override
		public long getFileSize() {
			if (recording)
				return (recordedMs() / FRAME_MS + 1) * FRAME_BYTES;
			return isFile() ? file.length() : 0;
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
				partLengths.add(SystemClock.elapsedRealtime() - startTime);
				recording = false;
				try {
					writeRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public String renameAudio() {
			if (!isFile())
				return null;
			File named = new File(folder(), "rec_" + partDates.get(0) + ".mp3");
			if (!file.renameTo(named))
				return null;
			clear();
			return named.getPath();
		}

		@Override
		public void deleteAudio() {
			if (file != null)
				file.delete();
			clear();
		}

		@Override
		public String getPath() {
			return isFile() ? file.getPath() : null;
		}

		@Override
		public String getPathCur() {
			return getPath();
		}

		@Override
		public boolean isFile() {
			return file != null && file.exists();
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
			partDates.add(System.currentTimeMillis());
		} else if ("STOP".equals(msg) && !recording) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}

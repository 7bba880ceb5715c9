/*
 * Holds one shared settings object, read through getInstance, that is persisted to appDir +
 * "pref.ntp" through FileCache. load creates or refreshes the singleton. Each static setter
 * changes one field under both locks, saves, and refreshes the SyncState settings stamp. serialize
 * and parseContent define the byte layout of the file.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

public final class NtpPrefs extends FileCache {
	private static NtpPrefs instance;

	public static NtpPrefs getInstance() {
		return instance;
	}

	public boolean enabled = true;
	public int intervalSeconds = 330;
	public int offsetMillis = -2027015790;
	public String serverAddress = null;

	public final boolean save() {
		return writeFile(AppSettings.load(null).appDir, AppSettings.load(null).appDir + "pref.ntp", "pref");
	}

	/**
	 * Locks SyncState first and this instance second; the other setters use the same order. On a
	 * failed save the locks are released before the toast is shown. If no SyncState exists,
	 * nothing changes, not even the field.
	 */
	public static void setOffset(Context context, int offset) {
		SyncState syncState = SyncState.getInstance();
		if (syncState != null) {
			synchronized (syncState.lock) {
				synchronized (instance.lock) {
					instance.offsetMillis = offset;
					if (instance.save()) {
						syncState.settingsStamp = System.currentTimeMillis();
						syncState.save(true);
						return;
					}
				}
			}
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}

	public static void setInterval(Context context, int interval) {
		SyncState syncState = SyncState.getInstance();
		if (syncState != null) {
			synchronized (syncState.lock) {
				synchronized (instance.lock) {
					instance.intervalSeconds = interval;
					if (instance.save()) {
						syncState.settingsStamp = System.currentTimeMillis();
						syncState.save(true);
						return;
					}
				}
			}
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}

	public static void setServer(Context context, String server) {
		SyncState syncState = SyncState.getInstance();
		if (syncState != null) {
			synchronized (syncState.lock) {
				synchronized (instance.lock) {
					instance.serverAddress = server;
					if (instance.save()) {
						syncState.settingsStamp = System.currentTimeMillis();
						syncState.save(true);
						return;
					}
				}
			}
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final byte[] serialize() {
		byte[] serverBytes = null;
		int serverLen = 0;

		if (this.serverAddress != null) {
			try {
				serverBytes = this.serverAddress.getBytes("UTF-8");
				// The length must fit the single unsigned byte at offset 8, so only the first 255
				// bytes are kept.
				serverLen = Math.min(serverBytes.length, 255);
			} catch (Exception e) {
				serverBytes = null;
				serverLen = 0;
			}
		}

		// Layout: bytes 0 and 1 hold 0 and 1, bytes 2 to 3 the interval, bytes 4 to 7 the offset,
		// byte 8 the server length, then the server bytes. Example: server "pool" gives a 13-byte
		// array; no server gives 9 bytes.
		byte[] data = new byte[serverLen + 9];
		data[0] = 0;
		data[1] = 1;

		// Interval
		AppUtils.putShort(data, 2, (short) this.intervalSeconds);

		// Offset
		AppUtils.putInt(data, 4, this.offsetMillis);

		// Server string with length prefix
		data[8] = (byte) serverLen;

		if (serverLen > 0 && serverBytes != null) {
			System.arraycopy(serverBytes, 0, data, 9, serverLen);
		}
		return data;
	}

	@Override
	protected final void reset(Context context) {
		this.enabled = true;
		this.intervalSeconds = 330;
		this.offsetMillis = -2027015790;
		this.serverAddress = null;
	}

	@Override
	protected final void parseContent(byte[] data) {
		// Parse interval (offset 2)
		this.intervalSeconds = AppUtils.readShort(data, 2);

		// Parse offset (offset 4)
		this.offsetMillis = AppUtils.readInt(data, 4);

		// Parse server string with bounds checking
		int serverLen = data[8] & 0xFF; // Length at offset 8

		// A length byte larger than the remaining data leaves the server null instead of reading
		// past the array.
		if (data.length < serverLen + 9) {
			this.serverAddress = null;
		} else {
			this.serverAddress = AppUtils.decodeString(data, 9, serverLen);
		}
	}

	/**
	 * Returns true when the file loaded or when createIfMissing is set. Otherwise it drops the
	 * singleton, so getInstance returns null until a later load succeeds.
	 */
	public static boolean load(Context context, boolean createIfMissing) {
		if (instance == null)
			instance = new NtpPrefs();
		if (instance.loadIfChanged(context, new File(AppSettings.load(context).appDir + "pref.ntp")) || createIfMissing)
			return true;
		else {
			instance = null;
			return false;
		}
	}

	public static void reset() {
		instance = null;
	}
}

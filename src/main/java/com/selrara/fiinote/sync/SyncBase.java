package com.selrara.fiinote.sync;

/**
 * Base of the sync server's answers. A reply is byte 0 (ignored), the status as a big-endian
 * short at offset 1, then the payload from offset 3. Status codes: 0 ok, 3 no reply, 4 stale or
 * cancelled, 5 skip, 6 partial export, 998 partial or over quota, 999 login invalid.
 */
public abstract class SyncBase {
	/** Copy buffer for the requests; syncs run one at a time on the sync thread. */
	public static final byte[] copyBuffer = new byte[8192];

	public int resultCode;

	/** 3 for no reply (null), 4 for an empty or cut reply (a cancel), else the status short. */
	public static int parseStatus(byte[] response) {
		if (response == null)
			return 3;
		if (response.length < 3)
			return 4;
		return ((response[1] & 0xff) << 8) | (response[2] & 0xff);
	}
}

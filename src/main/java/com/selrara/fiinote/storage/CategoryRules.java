package com.selrara.fiinote.storage;

/** The sync record of one note version: its sync time and its text/attachment keys. */
public final class CategoryRules {
	public long syncTime;
	public long keyHi;
	public long keyLo;
}

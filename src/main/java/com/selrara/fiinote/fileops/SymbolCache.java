/*
 * Holds a custom set of symbol characters from symbols.txt through one shared instance, falling
 * back to AppSettings.symbolChars when none is stored. setText trims the text and stores null when
 * it is empty or exactly equals the defaults, so the file is deleted rather than written. It
 * writes while holding SyncState's lock and then the cache lock, and on success bumps
 * sharedFilesStamp. If there is no SyncState or the write fails, it shows an error toast.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.SyncState;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class SymbolCache extends FileCache {
	private char[] chars;
	private static SymbolCache instance; //one copy per process
	
	public static SymbolCache getInstance() {
		return instance;
	}
	public static boolean load(Context ctx) {
		if(instance==null) instance=new SymbolCache();
		// loadIfChanged takes the cache lock itself; if loading fails, the instance is cleared so
		// getInstance returns null.
		if(!instance.loadIfChanged(ctx,new File(AppSettings.load(ctx).appDir+"symbols.txt"))) {
			instance=null;
			return false;
		}
		return true;
	}
	public static void release() {
		instance=null;
	}
	@Override
	protected final void reset(Context ctx) {
		chars=null;
	}
	public final void setText(Context ctx,String contents) {
		if(contents!=null) {
			contents=contents.trim();
			if(contents.length()==0) contents=null;
			else {//check equality
				// The comparison is exact and case-sensitive, unlike the one used for shortcuts.
				if(new String(AppSettings.symbolChars).equals(contents)) contents=null; 
			}
		}
		SyncState sync = SyncState.getInstance();
		if(sync!=null) {
			synchronized(sync.lock) {
				synchronized(lock) {
					if(contents==null || contents.length()==0) chars=null;
					else chars=contents.toCharArray();
					
					if(writeFile(AppSettings.load(null).appDir,AppSettings.load(null).appDir+"symbols.txt","symbols")) {
						sync.sharedFilesStamp=System.currentTimeMillis();
						sync.save(true);
						return;
					}
				}
			}
		}
		Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}
	@Override
	protected final byte[] serialize() {
		byte[] data=null;
		String content=getText();
		if(content!=null) {
			try { data=content.getBytes("UTF-8"); } catch(Exception e) {}
		}
		return data;
	}
	public final boolean setContent(String contents) {
		synchronized(lock) {
			if(contents==null || contents.length()==0) chars=null;
			else {
				try { parseContent(contents.getBytes("UTF-8")); }
				catch(Exception e) {}
			}
			return writeFile(AppSettings.load(null).appDir,AppSettings.load(null).appDir+"symbols.txt","symbols");
		}
	}
	/**
	 * Returns the cached array when one is stored, otherwise the defaults.
	 */
	public final char[] getChars() {
		char[] cn=chars;
		return cn==null?AppSettings.symbolChars:cn;
	}
	public final String getText() {
		char[] cn=chars;
		return cn==null?null:new String(cn);
	}
	@Override
	protected final void parseContent(byte[] data) throws UnsupportedEncodingException {
		String contents=new String(data,"UTF-8").trim();
		if(contents.length()==0) chars=null;
		else chars=contents.toCharArray();
	}
}

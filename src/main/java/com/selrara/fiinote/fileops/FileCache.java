/*
 * Keeps an in-memory copy of a file's contents in step with disk, rereading the file only when its
 * modification time (rounded down to whole seconds) or its length differs from what was last
 * recorded. Subclasses supply parseContent, serialize and reset. loadIfChanged decides whether to
 * read, loadFromFile reads under a shared file lock, and writeFile serializes and writes. Both
 * paths record the new timestamp and length. All of this runs while holding the public lock
 * object, which callers also take around compound updates.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public abstract class FileCache {
	/**
	 * Monitor guarding all cached state; it is public so callers can nest it inside other locks,
	 * as the subclasses do inside SyncState's lock.
	 */
	public  final Object lock = new Object(); //available to the public
	private long lastModified;
	private long cachedLength;
	/**
	 * Starts true so the first loadIfChanged always reads the file, whatever the timestamps say.
	 */
	private boolean needsReload = true;
	
	protected abstract void reset(Context ctx);
	protected abstract byte[] serialize();
	protected abstract void parseContent(byte[] data) throws IOException;
	
	/**
	 * Returns true when the file was parsed or is absent (the cache is then reset). Returns false
	 * when the file is unreadable, cannot be locked, or cannot be deleted after a read or parse
	 * failure. On such a failure the file is deleted and the method calls itself, so the second
	 * pass takes the missing-file branch.
	 */
	private boolean loadFromFile(Context ctx,File file) {
		synchronized(lock) {
			if(!file.exists()) {
				reset(ctx);
				lastModified=0;
				cachedLength=0;
				return true;
			}
			if(!file.canRead() || !file.isFile()) {
				lastModified=0;
				return false;
			}
			try { //read contents with locking
				FileInputStream istr=new FileInputStream(file);
				final FileChannel chan=istr.getChannel();
				FileLock lock=null;
				boolean bLocked=false;
				// Up to six attempts one second apart; tryLock returns null while another process
				// holds a conflicting lock.
				for(int i=0;i<6;i++) {
					try {
						lock=chan.tryLock(0, Long.MAX_VALUE, true); //SHARED
					}
					catch(OverlappingFileLockException e) {
						bLocked=true; //already locked within this process: read anyway
						break;
					}
					catch(Exception e) {}
					if(lock==null) { //try again								
						Thread.sleep(1000);
					}
					else break;
				}
				// Setting lastModified to 0 makes the next loadIfChanged see a mismatch and try
				// again.
				if(!bLocked && lock==null) { //could not lock
					try { istr.close(); } catch(Exception e) {}
					lastModified=0;
					return false;
				}
				byte[] data=AppUtils.readAll(istr,lock);
				// A null read is turned into an exception so it goes through the same
				// delete-and-retry path as a parse error.
				if(data==null) throw new Exception();
				parseContent(data);
			}
			catch(Throwable t) {
				if(file.exists() && !file.delete()) { //delete file
					lastModified=0;
					return false;
				}
				return loadFromFile(ctx,file); //try again...
			}
			// Example: 12345 ms is stored as 12000, so it matches the rounded value that
			// loadIfChanged computes.
			lastModified=(file.lastModified()/1000)*1000; //removes milliseconds
			cachedLength=file.length();
			return true;
		}
	}
	public final boolean loadIfChanged(Context ctx,File file) {
		synchronized(lock) { //make sure not file writing
			// The length test applies only to a file seen before; it catches rewrites that land
			// within the same second.
			if(needsReload || lastModified!=(file.lastModified()/1000)*1000 || (lastModified!=0 && cachedLength!=file.length())) {
				needsReload=false;
				return loadFromFile(ctx,file);
			}
			return true;
		}
	}
	/**
	 * A null from serialize means no file should exist, so any existing file is deleted. Recording
	 * the timestamp and length afterwards keeps this process's own write from triggering a reload.
	 */
	public final boolean writeFile(String lockDir,String absPath,String prefix) {
		synchronized(lock) {
			File file=new File(absPath);
			byte[] data=serialize();
			if(data==null) {
				if(!file.exists()) return true;
				if(!file.delete()) return false;
			}
			else {
				boolean ret;
				try { ret=AppUtils.writeAtomically(lockDir,absPath,prefix,data,-1,-1); }
				catch(Exception e) { ret=false; }
				if(!ret) return false;
			}
			lastModified=(file.lastModified()/1000)*1000; //removes milliseconds
			cachedLength=file.length();
			return true;
		}
	}
}

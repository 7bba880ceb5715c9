/*
 * Keeps a singleton map from calendar page names to modification times, backed by
 * calendar/index.cti under the app directory. loadIndex creates the instance and fills it through
 * the inherited loadIfChanged, which hands the file bytes to parseContent. If loading fails the
 * instance is dropped, so getInstance returns null. serialize turns the map back into bytes for
 * saveIndex. putTimestamp, remove and a cache fill in getLastModified write the index back at
 * once. Map access is guarded by the inherited lock, which CalendarPage.save takes before its own
 * lock.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class CalendarIndex extends FileCache {
   /**
    * Maps a page name (file name without .ntc) to a time from File.lastModified or putTimestamp;
    * it is a raw map, so reads cast to Long, and CalendarPage.save writes to it directly while
    * holding this lock.
    */
   public final HashMap timestamps = new HashMap();
   private static CalendarIndex instance;

   /**
    * After this, getInstance returns null until loadIndex runs again, so CalendarPage.save returns
    * false in the meantime.
    */
   public static void clearInstance() {
      instance = null;
   }

   /**
    * Returns the result of loadIfChanged; on false the singleton is cleared rather than kept half
    * loaded.
    */
   public static boolean loadIndex(Context in) {
      if(instance == null) {
         instance = new CalendarIndex();
      }

      boolean res = instance.loadIfChanged(in, new File((new StringBuilder(String.valueOf(AppSettings.load(in).appDir))).append("calendar/index.cti").toString()));
      if(!res) {
         instance = null;
      }

      return res;
   }

   public static CalendarIndex getInstance() {
      return instance;
   }

   /**
    * Strips the four-character .ntc extension, e.g. abc.ntc gives abc; null names and other files
    * such as index.cti give null so callers skip them.
    */
   private static String toKey(String fileName) {
      return fileName != null && fileName.endsWith(".ntc")?fileName.substring(0, fileName.length() - 4):null;
   }

   /**
    * Adds each page in the calendar directory whose time differs from the first id recorded for it
    * in state.pageEntries, or that has no entry there; pages whose time is 0 are skipped.
    */
   public final void collectModified(SyncState state, LinkedList out) {
      String[] fileNames = (new File((new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/").toString())).list();
      if(fileNames != null) {
         synchronized (this.lock) {
            int i = 0;

            for(int count = fileNames.length; i < count; ++i) {
               String key;
               if(null != (key = toKey(fileNames[i]))) {
                  long lastModified = this.getLastModified(key);
                  if(lastModified != 0L) {
                     Long fid;
                     // fid is unboxed here, so the Long is compared to lastModified by value.
                     if((fid=IdList.firstIdOrNull((IdList)state.pageEntries.get(key)))==null || fid!=lastModified) {
                        out.add(key);
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Stores the time under the given name and saves the whole index immediately.
    */
   public final void putTimestamp(String fileName, long timestamp) {
      synchronized (this.lock) {
         this.timestamps.put(fileName, Long.valueOf(timestamp));
         this.saveIndex();
      }
   }

   /**
    * Lists every .ntc page on disk by name, whether or not the map holds a time for it.
    */
   public final void collectKeys(LinkedList out) {
      String[] fileNames = (new File((new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/").toString())).list();
      if(fileNames != null) {
         synchronized (this.lock) {
            int i = 0;

            for(int count = fileNames.length; i < count; ++i) {
               String key;
               if(null != (key = toKey(fileNames[i]))) {
                  out.add(key);
               }
            }

         }
      }
   }

   // Layout: entry count, then key and timestamp for each entry.
   @Override
   protected final void parseContent(byte[] bytes) throws IOException {
      // Clearing first makes a reload replace the map instead of merging into it; buf is scratch
      // space for the fixed-width reads.
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      byte[] buf = new byte[8];
      synchronized (this.lock) {
         this.timestamps.clear();
         int tsCount = AppUtils.readInt(in, buf);

         for(int i = 0; i < tsCount; ++i) {
            // Keys are written by serialize with writeShortString, so this read must stay paired
            // with that format.
            String key = AppUtils.readString(in);
            long timestamp = AppUtils.readLong(in, buf);
            this.timestamps.put(key, Long.valueOf(timestamp));
         }

      }
   }

   /**
    * Checks only the page file on disk; the map is not consulted.
    */
   public final boolean exists2(String fileName) {
      synchronized (this.lock) {
         return (new File((new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/").append(fileName).append(".ntc").toString())).exists();
      }
   }

   /**
    * Returns the cached time; on a miss it reads the file's lastModified and caches and saves it
    * only when nonzero. A missing file yields 0, which is returned but never cached.
    */
   public final long getLastModified(String fileName) {
      synchronized (this.lock) {
         Long lm = (Long)this.timestamps.get(fileName);
         if(lm == null) {
            long l = (new File((new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/").append(fileName).append(".ntc").toString())).lastModified();
            if(l != 0L) {
               this.timestamps.put(fileName, Long.valueOf(l));
               this.saveIndex();
            }

            return l;
         } else {
            return lm.longValue();
         }
      }
   }

   @Override
   protected final void reset(Context context) {
      synchronized (this.lock) {
         this.timestamps.clear();
      }
   }

   @Override
   protected final byte[] serialize() {
      byte[] buf = new byte[8];
      synchronized (this.lock) {
         if(this.timestamps.size() == 0) {
            return null;
         } else {
            try {
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               AppUtils.writeInt(out, this.timestamps.size(), buf);

               for(Map.Entry t : (Set<Map.Entry>)this.timestamps.entrySet()) {
                  AppUtils.writeShortString(out, (String)t.getKey());
                  AppUtils.writeLong(out, ((Long)t.getValue()).longValue(), buf);
               }

               return out.toByteArray();
            } catch (Exception e) {
               return null;
            }
         }
      }
   }

   /**
    * Saves only when the name was present, so removing an unknown name writes nothing.
    */
   public final void remove(String year) {
      synchronized (this.lock) {
         Long l = (Long)this.timestamps.remove(year);
         if(l != null) {
            this.saveIndex();
         }

      }
   }

   /**
    * Passes the calendar directory, the index file path and the idx tag to the inherited
    * writeFile.
    */
   public final boolean saveIndex() {
      String path = (new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/").toString();
      String filePath = (new StringBuilder(String.valueOf(AppSettings.load((Context)null).appDir))).append("calendar/index.cti").toString();
      return this.writeFile(path, filePath, "idx");
   }
}

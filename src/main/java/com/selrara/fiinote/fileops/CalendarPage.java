/*
 * Holds one calendar page, named by the constructor argument and stored as calendar/<name>.ntc
 * under the app directory in the UTF-8 text form written by Page.write. isStored loads that file
 * through the FileCache base, and parseContent reads it into content. toText renders the same
 * format in memory. save writes a dirty page, then records the file's new modification time in the
 * CalendarIndex singleton and saves the index. save locks the index before the page; code taking
 * both locks should keep that order.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class CalendarPage extends FileCache {
   private final String pageName;
   public Page content;

   public CalendarPage(String year) {
      this.content = new Page();
      this.pageName = year;
   }

   /**
    * Returns null for an empty page, otherwise the page text as Page.write produces it.
    */
   public final String toText() {
      if(this.content.isEmpty()) {
         return null;
      } else {
         CharArrayWriter wr = new CharArrayWriter(8192);
         DataWriter dw = new DataWriter(wr);

         try {
            this.content.write(dw);
            dw.close();
         } catch (IOException e) {
            ;
         }

         return wr.toString();
      }
   }

   @Override
   protected final void parseContent(byte[] bytes) throws IOException {
      DataReader dr = new DataReader(new BufferedReader(
            new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"),
            8192));
      this.content.read(null, null, dr, 100, false, null, 0, null);
   }

   /**
    * Returns the result of loadIfChanged on this page's .ntc file.
    */
   public final boolean isStored(Context in) {
      return this.loadIfChanged(in, new File((new StringBuilder(String.valueOf(AppSettings.load(in).appDir))).append("calendar/").append(this.pageName).append(".ntc").toString()));
   }

   @Override
   protected final void reset(Context context) {
      // A page with content is marked dirty so the next save writes it; an empty page is left
      // unchanged.
      if(this.content.size > 0) {
         this.content.dirty = true;
      }

   }

   @Override
   protected final byte[] serialize() {
      // Returns null for a page of size 0 or when writing fails.
      if(this.content.size == 0) {
         return null;
      } else {
         try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            DataWriter dw = new DataWriter(new BufferedWriter(
                  new OutputStreamWriter(out, "UTF-8"), 8192));
            this.content.write(dw);
            dw.close();
            return out.toByteArray();
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Returns false when no index is loaded, or when the write fails (showing an error toast and
    * leaving dirty set). A clean page returns true without writing anything.
    */
   public final boolean save(Context in) {
      CalendarIndex index = CalendarIndex.getInstance();
      if(index == null) {
         return false;
      } else {
         synchronized (index.lock) {
            synchronized (this.lock) {
               if(this.content.dirty) {
                  String path = (new StringBuilder(String.valueOf(AppSettings.load(in).appDir))).append("calendar/").toString();
                  String filePath = (new StringBuilder(String.valueOf(AppSettings.load(in).appDir))).append("calendar/").append(this.pageName).append(".ntc").toString();
                  if(!this.writeFile(path, filePath, this.pageName)) {
                     Toast.makeText(in, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                     return false;
                  }

                  // An empty page leaves no timestamp; otherwise the time is read back from the
                  // file just written, so the index matches the disk.
                  if(this.content.size == 0) {
                     index.timestamps.remove(this.pageName);
                  } else {
                     index.timestamps.put(this.pageName, (new File((new StringBuilder(String.valueOf(AppSettings.load(in).appDir))).append("calendar/").append(this.pageName).append(".ntc").toString())).lastModified());
                  }

                  index.saveIndex();
                  Toast.makeText(in, R.string.saved, Toast.LENGTH_LONG).show();
                  // Cleared only after the page file and the index have both been written.
                  this.content.dirty = false;
               }

               return true;
            }
         }
      }
   }
}

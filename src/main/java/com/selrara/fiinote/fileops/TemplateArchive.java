/*
 * Zips and unzips template data. For export, startExport shows an indeterminate progress dialog
 * running ExportPrepareTask, which uses countFiles to size the bar and then starts ExportTask,
 * which calls zipFiles. zipFiles stores each file under its path relative to the parent of the
 * first selected item and appends the shared files grouped under their map keys. For import,
 * extractZip unpacks a stream, sending entries under sharedDir to variantsDir and all others to
 * trgDir, skips any entry whose canonical path leaves its target, and returns the distinct
 * top-level names seen for trgDir.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class TemplateArchive {
	/**
	 * Counts regular files recursively: a plain file counts 1, a directory itself counts 0, and a
	 * directory whose listing is null adds 0.
	 */
	public static int countFiles(File dir){
		if(dir.isFile()){
			return 1;
		}else{
			int counter = 0;
			File files[] = dir.listFiles();
			if(files != null){
				for(int i=0,leni=files.length;i<leni;i++) {
					counter += countFiles(files[i]); 
				}
			}
			return counter;
		}
	}
	
	/**
	 * Returns null on any read, write or path failure, including an IOException from isInside;
	 * otherwise it returns the distinct top-level names in first-seen order.
	 */
	public static LinkedList extractZip(InputStream in,String trgDir,String sharedDir,String variantsDir,ProgressTaskDialog progressCb) {
			ZipInputStream inputStream = null;
			BufferedOutputStream output = null;
			HashSet prefetchedFolders = new HashSet();
			LinkedList result = new LinkedList();
			try{
				FileOutputStream outputStream;
				String name;
				ZipEntry entry;
				File file;
				
				inputStream = new ZipInputStream(new BufferedInputStream(in));
				
				// Progress is the share of the stream's available() estimate consumed, reported
				// after each file; for example, totalSize 1000 with 250 bytes still available
				// gives 100*750/1000 = 75. When available() is 0 at the start, no progress is
				// reported.
				long totalSize = in.available();
				while (true) {
					entry = inputStream.getNextEntry();
					if(entry == null)
						break;
					
					name = entry.getName();
					if(sharedDir != null && name.startsWith(sharedDir)) {
						file = new File(variantsDir+'/'+name);
						// Entries that resolve outside the target, such as a name starting with
						// ../, are skipped silently rather than failing the import.
						if(!isInside(new File(variantsDir+'/'), file))
							continue;
					}else{
						file = new File(trgDir+'/'+name);
						if(!isInside(new File(trgDir+'/'), file))
							continue;
						// collect each top-level entry name once
						if(name.length() > 1){
							int slash = name.indexOf('/',1); // search from 1 to skip a leading slash
							if(slash != -1)
								name = name.substring(0,slash); 
							// Example: a/b.txt and a/c.txt both reduce to a, which is recorded
							// once; a one-character name is never recorded.
							if(prefetchedFolders.add(name))
								result.add(name); 
						}
					}
					
					// Nothing is written for a directory entry because mkdirs creates parents for
					// its files, but its top-level name was already recorded above.
					if(entry.isDirectory()){
						continue;
					}
					
					File parentDir = file.getParentFile();
					if (parentDir != null) parentDir.mkdirs();
					
					outputStream = new FileOutputStream(file);
					try{
						byte data[] = new byte[8192];
						output = new BufferedOutputStream(outputStream, 8192);
						while (true) {
							int count = inputStream.read(data, 0, 8192);
							if (count == -1)
							 	break;
							output.write(data, 0, count);
						}
					
						output.flush();
						// Forces the bytes to storage before the stream is closed.
						outputStream.getFD().sync();
						output.close();
						output = null;
					}
					finally{
						if(output != null)
							try{
								output.close();
							}catch(Exception ign){}
						output = null;
					};
					// get the remaining *after* write
					if(totalSize > 0 && progressCb != null)
					 	progressCb.setProgress((int) (100 * (totalSize - in.available()) / totalSize));
				};
				
			}catch(Exception e){
				return null;
			}finally{
				if(inputStream != null)
					try{
						inputStream.close();
					}catch(Exception ign){}
				if(output != null)
					try{
						output.close();
					}catch(Exception ign){}
			}
			
			return result;
	}
	
	/**
	 * Compares canonical paths, so .. segments are resolved first. The separator is appended so
	 * that a sibling such as /data/tpl2 does not count as inside /data/tpl.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(filePath.equals(basePath))
			return true;
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	public static void startExport(Context ctx,File toBeExported[],String zipPath,int msg,HashMap sharedFiles) {
		ProgressTaskDialog taskDialog = new ProgressTaskDialog(ctx, R.string.prompt_processing, -1, new ExportPrepareTask(toBeExported, sharedFiles, ctx, zipPath, msg));
		taskDialog.show();
	}
	
	public static boolean zipFiles(File[] files,String zipFile,ProgressTaskDialog progressCb,HashMap sharedFiles) {
		ZipOutputStream zos = null;
		try{
			FileOutputStream fos = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(new BufferedOutputStream(fos));
			byte data[] = new byte[8192];
			// Example: a parent of /sdcard/t (length 9) gives 10, so /sdcard/t/a/b.tpl becomes
			// entry a/b.tpl. An empty files array or a first item with no parent throws here and
			// ends in false.
			int stripPath = files[0].getParentFile().getAbsolutePath().length()+1;
			writeEntries(files, zos, data, stripPath, progressCb, sharedFiles);
			// finish writes the zip central directory, and the descriptor sync then pushes all
			// bytes to storage before close.
			zos.finish();
			zos.flush();
			fos.getFD().sync();
			zos.close();
			zos = null;
		}catch(Exception e){
			return false;
		}finally{
			if (zos != null) {
				try{
					zos.close();
				}catch(Exception e){}
			}
		}
		return true;
	}
	
	// writes the files recursively, then each extra file under its folder name
	private static boolean writeEntries(File[] files,ZipOutputStream zos,byte[] buffer,int stripPath,ProgressTaskDialog progressCb,HashMap extraFolder) throws IOException {
		BufferedInputStream bis = null;
		// A null listing from an unreadable directory is treated as nothing to write.
		if(files == null)
			return true;
		try{
			for(int i=0,l=files.length;i<l;i++) {
				if(!files[i].isDirectory()) {
					bis = new BufferedInputStream(new FileInputStream(files[i]), 8192);
					ZipEntry ze = new ZipEntry(files[i].getAbsolutePath().substring(stripPath));
					
					zos.putNextEntry(ze);
					while (true) {
						int count = bis.read(buffer, 0, 8192);
						if (count == -1)
							break;
						zos.write(buffer, 0, count);
					}
					bis.close();
					bis = null;
					// One step per file, matching the count made by countFiles.
					progressCb.incrementProgressBy(1);
				}else{
					// Recursion passes null extra files, so the shared files are written only by
					// the top-level call.
					writeEntries(files[i].listFiles(), zos, buffer, stripPath,progressCb,null);
				}
			};
			
			if(extraFolder != null) {
				java.util.Iterator it_i = extraFolder.entrySet().iterator();
				while(it_i.hasNext()) {
					Map.Entry entry = (Map.Entry) it_i.next();
					java.util.Iterator it_j = ((HashSet)entry.getValue()).iterator();
					while(it_j.hasNext()) {
						String filePath = (String) it_j.next();
						File img = new File(filePath);
						// An unreadable shared file still gets an empty entry and a progress step,
						// so the prepared total stays matched.
						try{
							bis = new BufferedInputStream(new FileInputStream(img), 8192);
						}catch(Exception e){
							bis = null;
						}
						
						// Entry name is the map key plus the file's own name; for example, key img
						// and /x/y/p.png give img/p.png.
						ZipEntry ze = new ZipEntry((String) entry.getKey()+"/"+img.getName());
						zos.putNextEntry(ze);
						if(bis != null) {
							while (true) {
								int count = bis.read(buffer, 0, 8192);
								if (count == -1)
									break;
								zos.write(buffer, 0, count);
							}
							bis.close();
							bis = null;
						}
						progressCb.incrementProgressBy(1);
					}
				}
			}
		}finally{
			if(bis != null){
				try{
					bis.close();
				}catch(Exception igr){}
			}
		}
		return true;
	}
}

/*
 * Keeps an in-memory map of note templates, keyed by directory name and loaded from the .tpl files
 * in the template directory, behind one process-wide instance that open builds or reuses and reset
 * drops. Every read and write of the map runs under LOCK. Each change on disk stops the layout
 * FileObserver around the write or delete, so the watcher gets no events from those changes. A
 * template is saved as a serialized header in dirName.tpl and, when starred with content, a
 * dirName folder holding a copy of the note's storage. Sync code reads the map through
 * collectChanged and collectAll.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.os.FileObserver;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.IdList;
import com.selrara.fiinote.storage.SyncItemInfo;
import com.selrara.fiinote.storage.SyncState;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class TemplateManager {
	/**
	 * Guards templates and the template files. Java monitors are reentrant, so methods holding it
	 * can call saveTemplate or findTemplate, which lock it again.
	 */
	public static final Object LOCK = new Object();
	/**
	 * Returned by findTemplate when nothing matches and placed at index 0 by getAllTemplates.
	 */
	public static final NoteHeader DEFAULT_TEMPLATE = new NoteHeader();
	
	private static TemplateManager instance;
	
	public LinkedHashMap<String, NoteHeader> templates = new LinkedHashMap<String, NoteHeader>();
	/**
	 * Becomes false after a failed load or disableSaving; open then builds a fresh instance on its
	 * next call.
	 */
	private boolean valid = true;
	
	public final static TemplateManager getInstance() {
		return instance;
	}
	
	private static boolean saveTemplate(NoteHeader template,NoteFile file){
		FileObserver lock = AppSettings.load(null).layout.observer;
		boolean success = false;
		synchronized(LOCK){
			// Every return path below restarts the watcher, so it is never left stopped.
			lock.stopWatching();
			
			byte[] data = template.toBytes();
			try{
				// Writes the header to dirName.tpl; a false result or an exception aborts the save
				// before any content is copied.
				if(!AppUtils.writeAtomically(AppSettings.templateDir,AppSettings.templateDir+template.dirName+".tpl", template.dirName, data, -1, -1)){
					lock.startWatching();
					return false;
				}
			}catch(Exception e){
				lock.startWatching();
				return false;
			}
			
			// Content is copied first into a sibling dirName_ folder and only then renamed over
			// dirName, so the old copy is deleted only after the new one is complete. A copy
			// failure is ignored and the .tpl stays saved.
			if(template.isStarred && file != null){
				File tmpWorkingDir = new File(AppSettings.templateDir+template.dirName+"_");
				AppUtils.deleteRecursive(tmpWorkingDir);
				File tmpTarget = new File(tmpWorkingDir, file.storage+".notz");
				try{
					AppUtils.copyFile(new File(file.getStorageDir()), tmpTarget, true);
					File targetDir = new File(AppSettings.templateDir+template.dirName);
					AppUtils.deleteRecursive(targetDir);
					tmpWorkingDir.renameTo(targetDir);
				}catch(Exception ign){}
			}
			lock.startWatching();
			success = true;
		}
		return success;
	}
	
	/**
	 * A missing root that can be created counts as success with an empty map, while a root that is
	 * not a readable directory marks the manager invalid. Each *.tpl file, matched
	 * case-insensitively, is keyed by its name without the four-character extension; for example,
	 * work.TPL gives work. Unreadable or unparsable files are skipped.
	 */
	private boolean loadTemplates(File root){
		synchronized(LOCK){
			if(!root.exists()){
				templates.clear();
				if(root.mkdirs()){
					valid = true;
					return true;
				}else{
					valid = false;
					return false;
				}
			}
			if(!root.canRead() || !root.isDirectory()){
				valid = false;
				return false;
			}
			templates.clear();
			valid = true;
			String list[] = root.list();
			// A null listing leaves a valid, empty map.
			if(list == null){
				return true;
			}
			for(int i=0,count = list.length;i<count;i++){
				String entry = list[i];
				if(!entry.toLowerCase().endsWith(".tpl"))
					continue;
				
				String dirName = entry.substring(0,entry.length()-4);
				File file = new File(root,entry);
				try{
					byte[] data = AppUtils.readAll(new FileInputStream(file), null);
					if(data != null){
						NoteHeader template = new NoteHeader(dirName, data);
						templates.put(dirName, template);
					}
				}catch(Throwable e){}
			}
			return true;
		}
	}
	
	/**
	 * Case-insensitive match against each header's noteName.
	 */
	private static boolean hasTitle(java.util.Collection c,String title){
		Iterator it = c.iterator();
		while(it.hasNext()){
			NoteHeader hdr = (NoteHeader) it.next();
			if(title.equalsIgnoreCase(hdr.noteName))
				return true;
		}
		return false;
	}
	
	/**
	 * Drops the instance and stops the watcher when settings, layout and observer are all present.
	 */
	public static void reset(){
		instance = null;
		AppSettings settings = AppSettings.load(null);
		if(settings != null && settings.layout != null && settings.layout.observer != null)
			settings.layout.observer.stopWatching();
	}
	
	/**
	 * Reuses the instance while it is valid and otherwise loads a new one. The watcher is started
	 * in both success cases, and a failed load leaves instance null.
	 */
	public static boolean open(){
		FileObserver observer = AppSettings.load(null).layout.observer;
		if(instance == null || !instance.valid){
			File root = new File(AppSettings.templateDir);
			instance = new TemplateManager();
			if(!instance.loadTemplates(root)){
				instance = null;
				return false;
			}
			observer.startWatching();
		}else
			observer.startWatching();
		
		return true;
	}
	
	/**
	 * Each field comes from file unless that field holds its unset marker, in which case the
	 * source note's stored header is used. The marker is 0 for fontSize, zoomPercent, lineStyle,
	 * darkMode and alignMode, null for themeId, and -1 for the rest. The template goes into the
	 * map even if saving fails; the user then only sees an error toast.
	 */
	public final NoteHeader createTemplate(Context ctx,String name,String dirName,NoteFile file,boolean saveContent){
		NoteHeader masterCopy = NoteManager.findStore(file.noteId).getNoteInfo(NoteManager.stripFolder(file.noteId));
		
		NoteHeader template = new NoteHeader();
		
		template.dirName = dirName;
		template.noteName = name;
		template.isStarred = saveContent;
		template.timeStamp = System.currentTimeMillis();
		
		if(file.fontSize == 0){ // preserve
			template.indent = masterCopy.indent;
			template.cursorPos = masterCopy.cursorPos;
			template.subtitle = masterCopy.subtitle;
			template.position = masterCopy.position;
		}else{
			template.cursorPos = file.textColor;
			template.subtitle = file.fontName;
			template.indent = file.fontSize;
			template.position = file.fontStyle;
		}
		
		template.pageWidth = file.zoomPercent == 0 ? masterCopy.pageWidth : file.zoomPercent;
		template.nameText = file.themeId == null ? masterCopy.nameText : file.themeId;
		
		template.fontSize = file.backgroundIndex == -1 ?  masterCopy.fontSize : file.backgroundIndex;
		// locked is chosen by backgroundIndex too, so it always follows the same source as
		// fontSize.
		template.locked = file.backgroundIndex == -1 ? masterCopy.locked : file.isBold;
		template.scrollX = file.layoutMode == -1 ?  masterCopy.scrollX : file.layoutMode;
		template.tabIndex = file.pageWidth == -1 ?  masterCopy.tabIndex : file.pageWidth;
		template.alignment = file.lineSpacingIndex == -1 ? masterCopy.alignment : file.lineSpacingIndex;
		
		if(file.lineStyle == 0){ // preserve
			template.fileSize = masterCopy.fileSize;
			template.lineSpacing = masterCopy.lineSpacing;
		}else{
			template.fileSize = file.lineColor;
			template.lineSpacing = file.lineStyle;
		}
		
		template.isItalic = file.rtl;
		
		template.priority = file.darkMode == 0 ? masterCopy.priority : file.darkMode; 
		template.style = file.alignMode == 0 ? masterCopy.style : file.alignMode;
		
		boolean result;
		synchronized(LOCK){
			templates.put(template.dirName, template);
			// Note content is copied only when saveContent is true, matching the isStarred value
			// set above.
			result = saveTemplate(template,!saveContent ? null : file);
		}
		
		if(!result){
			Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
		
		return template;
	}
	
	/**
	 * Tries name as a map key, then dirName. It never returns null: both null or no hit gives
	 * DEFAULT_TEMPLATE.
	 */
	public final NoteHeader findTemplate(String name,String dirName){
		if(name == null && dirName == null)
			return DEFAULT_TEMPLATE;
		synchronized(LOCK){
			NoteHeader hdr = null;
			if(name != null)
				hdr = (NoteHeader) templates.get(name);
			if(hdr == null && dirName != null)
				hdr = (NoteHeader) templates.get(dirName);
			
			return hdr == null ? DEFAULT_TEMPLATE : hdr;
		}
	}
	
	/**
	 * Strips one trailing space-separated integer, then returns base plus the first counter from 1
	 * that no title matches case-insensitively. Example: with Work 1 and Work 2 present, both Work
	 * and Work 2 give Work 3; with neither present, Work gives Work 1.
	 */
	public final String uniqueTitle(String title){
		String baseName = title.trim();
		int idx = baseName.lastIndexOf(' ');
		if(idx != -1){
			String number = baseName.substring(idx+1);
			try{
				Integer.parseInt(number);
				baseName = baseName.substring(0,idx);
			}catch(Exception e){}
		}
		
		baseName = baseName + ' ';
		int counter = 1;
		synchronized(LOCK){
			java.util.Collection c = templates.values();
			String name;
			while(true){
				name = baseName + counter;
				if(hasTitle(c,name))
					counter++;
				else
					return baseName + counter;
			}
		}
	}
	
	public final void renameTemplate(Context ctx,String name,String newName){
		boolean result = true;
		synchronized(LOCK){
			NoteHeader masterCopy = findTemplate(name, null);
			if(name.equals(masterCopy.dirName)){ // named template exists, not the default one
				// Only the title and timestamp change; the content folder is left alone because
				// saveTemplate gets no file.
				masterCopy.noteName = newName;
				masterCopy.timeStamp = System.currentTimeMillis();
				result = saveTemplate(masterCopy,null);
			}
		}
		if(!result){
			Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Adds an item for each template whose timestamp differs from the first id the server lists
	 * under its dirName, or for which no such id is found.
	 */
	public final void collectChanged(SyncState serverState,LinkedList changes){
		synchronized(LOCK){
			java.util.Iterator it = templates.values().iterator();
			while(it.hasNext()){
				NoteHeader hdr = (NoteHeader) it.next();
				IdList ids = (IdList) serverState.folderEntries.get(hdr.dirName);
				Long modAt = IdList.firstIdOrNull(ids);
				if(modAt != null && hdr.timeStamp == modAt.longValue())
					continue; // same mtime in server
				changes.add(new SyncItemInfo(hdr));
			}
		}
	}
	
	public final void collectAll(LinkedList changes){
		synchronized(LOCK){
			java.util.Iterator it = templates.values().iterator();
			while(it.hasNext()){
				NoteHeader hdr = (NoteHeader) it.next();
				changes.add(new SyncItemInfo(hdr));
			}
		}
	}
	
	/**
	 * An existing dirName keeps the stored template and returns true without saving. A new
	 * template enters the map before saving, so a failed save still leaves it in memory while
	 * returning false.
	 */
	public final boolean addTemplate(NoteHeader tpl){
		synchronized(LOCK){
			if(!templates.containsKey(tpl.dirName)){
				templates.put(tpl.dirName, tpl);
				boolean result = saveTemplate(tpl,null);
				if(!result){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only clears valid, which makes the next open rebuild the instance from disk.
	 */
	public final void disableSaving() {
		synchronized(LOCK){
			valid = false;
		}
	}
	
	/**
	 * Removes the map entry first, then deletes the content folder and the .tpl file with the
	 * watcher stopped; the nested lock on the same monitor is reentrant.
	 */
	public final void deleteTemplate(String dirName){
		synchronized(LOCK){
			templates.remove(dirName);
			
			FileObserver lock = AppSettings.load(null).layout.observer;
			synchronized(LOCK){
				lock.stopWatching();
				File trgDir = new File(AppSettings.templateDir+dirName);
				AppUtils.deleteRecursive(trgDir);
				File trgFile = new File(AppSettings.templateDir+dirName+".tpl");
				trgFile.delete();
				lock.startWatching();
			}
		}
	}
	
	/**
	 * Returns the dirName of the first case-insensitive title match in map order, or null.
	 */
	public final String nameOfTitle(String title){
		synchronized(LOCK){
			java.util.Iterator it = templates.values().iterator();
			while(it.hasNext()){
				NoteHeader hdr = (NoteHeader) it.next();
				if(title.equalsIgnoreCase(hdr.noteName)){
					return hdr.dirName ;
				}
			}
			return null;
		}
	}
	
	/**
	 * Deletes files only for templates in the map; other files in the template directory stay.
	 */
	public final void clearAll(){
		synchronized(LOCK){
			FileObserver lock = AppSettings.load(null).layout.observer;
			lock.stopWatching();
			java.util.Iterator it = templates.keySet().iterator();
			while(it.hasNext()){
				String key = (String) it.next();
				File trgDir = new File(AppSettings.templateDir+key);
				AppUtils.deleteRecursive(trgDir);
				File trgFile = new File(AppSettings.templateDir+key+".tpl");
				trgFile.delete();
			}
			templates.clear();
			lock.startWatching();
		}
	}
	
	/**
	 * Builds a fresh array of size + 1 with DEFAULT_TEMPLATE first, then the templates in
	 * insertion order; for example, two templates give length 3.
	 */
	public final NoteHeader[] getAllTemplates(){
		synchronized(LOCK){
			NoteHeader result[] = new NoteHeader[templates.size()+1];
			java.util.Iterator it = templates.values().iterator();
			result[0] = DEFAULT_TEMPLATE;
			for(int i=1;it.hasNext();){
				result[i] = (NoteHeader) it.next();
				i++;
			}
			return result;
		}
	}
}

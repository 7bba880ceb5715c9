/*
 * Holds the shortcut entries, one per line, from shortcuts.txt in the app directory, through a
 * single instance shared by the process. Each edit builds a new line list and joins it, which
 * drops empty lines and lines starting with "##". If the result equals the default terms, ignoring
 * case, null is stored instead, so the file is deleted and getLines falls back to the defaults.
 * save takes SyncState's lock and then the cache lock, writes the file and bumps bookmarksStamp.
 * toStyledText turns a single entry into styled text, expanding a $TIME: or $TAG: marker.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.text.MarkerSpan;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public final class ShortcutCache extends FileCache {
	public String header;
	/**
	 * null means no custom entries are stored.
	 */
	private String[] lines;
	private static ShortcutCache instance; //one copy per process
	
	public static ShortcutCache getInstance() {
		return instance;
	}
	/**
	 * Trims elements in place only up to and including the first one kept; later elements are
	 * appended untrimmed. Example: {"", " a ", "##x", "b"} gives "a\nb". A null or empty array
	 * gives null, but an array whose lines are all dropped gives "".
	 */
	public static String joinLines(String[] lines) {
		if(lines==null || lines.length==0) return null;
		//TREAT empty lines or lines starting with ## as nonexisting
		StringBuilder sb=new StringBuilder();
		int i;
    	for(i=0;i<lines.length;i++) {
    		lines[i]=lines[i].trim();
    		if(lines[i].length()>0 && !lines[i].startsWith("##")) {
    			sb.append(lines[i]);
    			i++;
    			break;
    		}
    	}
    	for(;i<lines.length;i++) {
    		if(lines[i].length()>0 && !lines[i].startsWith("##"))
    			sb.append('\n').append(lines[i]);
    	}
    	return sb.toString();
	}
	public static boolean load(Context ctx) {
		if(instance==null) instance=new ShortcutCache();
		synchronized(instance.lock) {
			// If loading fails, the shared instance is cleared, so getInstance returns null until
			// a later load succeeds.
			if(!instance.loadIfChanged(ctx,new File(AppSettings.load(ctx).appDir+"shortcuts.txt"))) {
				instance=null;
				return false;
			}
			// Refreshed on every successful load; getText writes it as the first line of the file.
			instance.header=ctx.getString(R.string.utf8_head);
		}
		return true;
	}
	public static void release() {
		instance=null;
	}
	@Override
	protected final void reset(Context ctx) {
		lines=null;
	}
	/**
	 * Splitting on runs of newlines also drops blank lines. If there is no SyncState instance, or
	 * the write fails, nothing is recorded and an error toast is shown.
	 */
	private void save(Context ctx,String contents) { 
		SyncState sync = SyncState.getInstance();
		if(sync!=null) {
			synchronized(sync.lock) {
				synchronized(lock) {
					if(contents==null || contents.length()==0) lines=null;
					else lines=contents.split("\\n+");
					if(writeFile(AppSettings.load(null).appDir,AppSettings.load(null).appDir+"shortcuts.txt","shortcuts")) {
						// Marks the shortcuts as changed so SyncState can act on them after
						// sync.save.
						sync.bookmarksStamp=System.currentTimeMillis();
						sync.save(true);
						return;
					}
				}
			}
		}
		Toast.makeText(ctx, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}
	/**
	 * Indexes in checked refer to getLines(), which may be the defaults. Removing from the end
	 * first keeps the lower indexes valid.
	 */
	public final void removeChecked(Context ctx,SparseBooleanArray checked) {
		ArrayList<String> al=new ArrayList<String>(); 
		for(String s:getLines()) al.add(s);
		for(int i=al.size()-1;i>=0;i--) {
			if(checked.get(i)) al.remove(i);
		}
		//create contents
		String contents=joinLines(al.toArray(new String[0]));
		String def=joinLines(AppSettings.defaultTerms);
		// Storing null deletes the file, so an unchanged default list is never written out.
		if(contents!=null && def.equalsIgnoreCase(contents)) contents=null; //remove default values
		save(ctx,contents);
	}
	/**
	 * Checked items keep their original order and are inserted as a block at toPos, which indexes
	 * the list after removal. Example: {a,b,c,d} with 0 and 2 checked and toPos 1 leaves {b,d},
	 * then gives {b,a,c,d}.
	 */
	public final void moveChecked(Context ctx,SparseBooleanArray checked,int toPos) {
		ArrayList<String> al=new ArrayList<String>(); 
		for(String s:getLines()) al.add(s);
		int nItems=al.size();
		LinkedList<String> selItems=new LinkedList<String>();
		//take out checked items
		for(int i=nItems-1;i>=0;i--) {
			if(checked.get(i)) {
				selItems.addFirst(al.get(i));
				al.remove(i);
			}
		}
		al.addAll(toPos,selItems);
		//create contents
		String contents=joinLines(al.toArray(new String[0]));
		String def=joinLines(AppSettings.defaultTerms);
		if(contents!=null && def.equalsIgnoreCase(contents)) contents=null; //remove default values
		save(ctx,contents);
	}
	public final void setText(Context ctx,String contents) {
		if(contents!=null) {
			contents=contents.trim();
			contents=joinLines(contents.split("\\n+"));
			String def=joinLines(AppSettings.defaultTerms);
			if(contents!=null && def.equalsIgnoreCase(contents)) contents=null; //remove default values
		}
		save(ctx,contents);
	}
	/**
	 * Puts the entry first, ahead of the current lines or, when none are stored, ahead of the
	 * defaults.
	 */
	public final void prepend(Context ctx,String entry) {
		String[] l=getLines();
		String[] nl=new String[l.length+1];
		System.arraycopy(l,0,nl,1,l.length);
		nl[0]=entry;
		String contents=joinLines(nl);
		String def=joinLines(AppSettings.defaultTerms);
		if(contents!=null && def.equalsIgnoreCase(contents)) contents=null; //remove default values
		save(ctx,contents);	
	}
	/**
	 * Replaces the entries from raw text and writes the file without touching SyncState or showing
	 * a toast. An encoding failure leaves the previous lines in place.
	 */
	public final boolean setContent(String contents) {
		synchronized(lock) {
			if(contents==null || contents.length()==0) lines=null;
			else {
				try { parseContent(contents.getBytes("UTF-8")); }
				catch(Exception e) {}
			}
			return writeFile(AppSettings.load(null).appDir,AppSettings.load(null).appDir+"shortcuts.txt","shortcuts");
		}
	}
	@Override
	protected final byte[] serialize() {
		byte[] data=null;
		String content=getText();
		if(content!=null) {
			try { data=content.getBytes("UTF-8"); } catch(Exception e){ }
		}
		return data;
	}
	public final String[] getLines() {
		// The field is read once into a local, so the null check and the return see the same
		// array.
		String[] ln=lines;
		return ln==null?AppSettings.defaultTerms:ln;
	}
	public final String getText() {
		synchronized(lock) {
			return lines==null?null:(header+"\n"+joinLines(lines));
		}
	}
	@Override
	protected final void parseContent(byte[] data) throws UnsupportedEncodingException {
		String[] loaded=null;
		String contents=new String(data,"UTF-8").trim();
		if(contents.length()>0) loaded=contents.split("\\n+");
		if(loaded!=null && (contents=joinLines(loaded))!=null && contents.length()!=0) loaded=contents.split("\\n+");
		else loaded=null;
		lines=loaded;
	}
    /**
     * A "##" anywhere but at the very end cuts the text there and turns verbatim off; for example
     * "note##c" becomes a plain "note". A trailing "##" stays as text.
     */
    public static FiiSpannableStringBuilder toStyledText(String contents,boolean verbatim) {
    	//verbatim determines the behavior for entries without styles!
    	int off=contents.lastIndexOf("##");
		if(off!=-1 && off!=contents.length()-2) {
			contents=contents.substring(0, off);
			verbatim=false;
		}
    	// Only the first marker counts, and $TIME: is checked before $TAG:. The text between
    	// "$TIME:" and the next '$' is a SimpleDateFormat pattern; for "Log $TIME:HH:mm$ x" the
    	// result is "Log " plus the current time plus " x", with the time drawn small. A bad
    	// pattern leaves the plain text.
    	off=contents.indexOf("$TIME:");
    	FiiSpannableStringBuilder ssb=new FiiSpannableStringBuilder(contents);
    	if(off!=-1) { //add time to contents
    		try {
    			int end=contents.indexOf('$',off+6);
    			if(end>off+6) {
    				String fmt;
    				// When nothing follows the closing '$', a single space is appended instead.
    				if(end<contents.length()-1) fmt=contents.substring(end+1);
    				else fmt=" ";
		        	ssb=new FiiSpannableStringBuilder(contents.substring(0,off)+new SimpleDateFormat(contents.substring(off+6,end)).format(new Date())+fmt);
		        	SpanUtils.applySmallScale(ssb,off,ssb.length()-fmt.length());
    			}
    		}
    		catch(Exception e) {}
    	}
    	else if((off=contents.indexOf("$TAG:"))!=-1) { //add a tagspan
    		try {
    			int end=contents.indexOf('$',off+5);
    			if(end>off+5) {
    				String fmt;
    				if(end<contents.length()-1) fmt=contents.substring(end+1);
    				else fmt="";
		        	ssb=new FiiSpannableStringBuilder(contents.substring(0,off));
		        	String str=contents.substring(off+5,end);
	        		ssb.append(str);
	        		ssb.append('\ufffc');
	        		MarkerSpan sp=new MarkerSpan(6, 0, null);
	        		ssb.setSpan(sp, ssb.length()-1,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		//add ptr
	        		SpanUtils.applyLinkSpan(ssb, off,ssb.length(),1, "0_"+str.trim().toLowerCase());
	        		//add color
	        		SpanUtils.applySmallScale(ssb,off,ssb.length()-1);
	        		if(fmt.length()==0) ssb.append(' ');
	        		else ssb.append(fmt);
    			}
    		}
    		catch(Exception e) {}
    	}
    	else if(verbatim) {
    		ssb.append('\ufffc');
    		MarkerSpan sp=new MarkerSpan(6, 0, null);
    		ssb.setSpan(sp, ssb.length()-1,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		//add ptr
    		SpanUtils.applyLinkSpan(ssb, 0,ssb.length(),1, "0_"+contents.trim().toLowerCase());
    		//add color
    		SpanUtils.applySmallScale(ssb,0,ssb.length()-1);
    		ssb.append(' ');
    	}
    	return ssb;
    }
}

/*
 * A SpannableStringBuilder for editable note text that memoizes span lookups. getSpans results for
 * exactly ParagraphStyle, MetricAffectingSpan, ReplacementSpan and CharacterStyle are cached by
 * query range. The positions of spans inside those results, plus the selection, composing and
 * suggestion spans, are cached in fields and filled on first read. Every text edit, span removal
 * and most setSpan calls go through clearCaches, and the inEdit flag makes lookups read live
 * positions while the superclass is changing text. Span and text watchers and the single
 * line-height span live in this class's own arrays instead of the superclass, and paragraph-style
 * queries and cached positions are widened to whole lines.
 */
package com.selrara.fiinote.android;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ParagraphStyle;
import android.text.style.ReplacementSpan;
import android.text.style.TabStopSpan;
import android.text.style.WrapTogetherSpan;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.FiiAlignmentSpan;
import com.selrara.fiinote.text.SerializableSpan;
import com.selrara.fiinote.text.SpanMarker;

import java.lang.reflect.Array;
import java.util.IdentityHashMap;

/**
 * Each override checks useSpanCache first; when it is false, the call passes straight to the
 * superclass with no caching or watcher arrays.
 */
public class FiiSpannableStringBuilder extends SpannableStringBuilder {

	public FiiSpannableStringBuilder(){
		this("");
	}
	public FiiSpannableStringBuilder(CharSequence text){
		this(text, 0, text.length());
	}
	public FiiSpannableStringBuilder(CharSequence text,
                                  int start, int end){
		super(text,start,end);
	}
		
	/**
	 * Per-kind caches of recent getSpans results. Each span found in a cached result also gets a
	 * start and end slot, which getSpanStart and getSpanEnd fill lazily; a negative slot value
	 * means it has not been read yet.
	 */
	private final SpanRecordRing paragraphStyleCache = new SpanRecordRing(new ParagraphStyle[3][]);
	private final SpanRecordRing metricAffectingCache = new SpanRecordRing(new MetricAffectingSpan[5][]);
	private final SpanRecordRing replacementCache = new SpanRecordRing(new ReplacementSpan[5][]);
	private final SpanRecordRing characterStyleCache = new SpanRecordRing(new CharacterStyle[5][]);
		
	/**
	 * -2 marks an unknown position, because -1 can be a real answer from some span
	 * implementations; clearCaches resets all four fields to -2.
	 */
	private int cachedSelectionStart = -2;
	private int cachedSelectionEnd = -2;
	private int cachedComposingStart = -2;
	private int cachedComposingEnd = -2;
		
	/**
	 * Start and end positions of suggestion spans, keyed by identity; a lookup that misses gives
	 * -2.
	 */
	private final  IdentityIntMap suggestionSpanCache = new IdentityIntMap();
	/**
	 * Flags of suggestion spans. An entry is dropped whenever setSpan places that span again.
	 */
	private final IdentityHashMap<Object, Integer> suggestionFlagsCache = new IdentityHashMap<Object, Integer>();
	
	/**
	 * Empties every cache and resets every cached position, so the next query re-reads the
	 * superclass. The shared caches are cleared under the builder's lock, which the getSpans and
	 * position lookups also hold.
	 */
	final void clearCaches(){
		synchronized (this){
			paragraphStyleCache.clearAll();
			metricAffectingCache.clearAll();
			replacementCache.clearAll();
			characterStyleCache.clearAll();
			suggestionSpanCache.clear();
			suggestionFlagsCache.clear();
		}
		cachedComposingStart = cachedComposingEnd = cachedSelectionEnd = cachedSelectionStart = -2;
	}
		

	/**
	 * Routes through replace so the caches are cleared and inEdit is set, as for any other edit.
	 */
	@Override
	public SpannableStringBuilder append(char text) {
		return append(String.valueOf(text));
	}


	/**
	 * Appending is a replace of the empty range at the end, for example length 5 gives replace(5,
	 * 5, text, 0, text.length()).
	 */
	@Override
	public SpannableStringBuilder append(CharSequence text) {
		int len = length();
        return replace(len, len, text, 0, text.length());
	}

	@Override
	public SpannableStringBuilder append(CharSequence text, int start, int end) {
		int len = length();
        return replace(len, len, text, start, end);
	}
	
	/**
	 * Deleting the whole text through replace keeps the cache clearing and inEdit handling of
	 * every edit.
	 */
	@Override
	public void clear(){
		replace(0, length(), "", 0, 0);
	}
	
	/**
	 * Any exception from the superclass is caught and ignored.
	 */
	@Override
	public void clearSpans() {
		if(!useSpanCache){
			try{
				super.clearSpans();
			}catch(Exception e){}
		}
		else {
			// The watcher and line-height arrays are held here rather than in the superclass, so
			// super.clearSpans would not reach them and they are emptied by hand.
			clearCaches();
			spanWatchers = new SpanWatcher[0];
			textWatchers = new TextWatcher[0];
			lineHeightSpans = new LineHeightSpan[0];
			try{
				super.clearSpans();
			}catch(Exception e){}
		}
	}
	/**
	 * Keeps only spans that are SerializableSpan and not NoCopySpan. Watchers are dropped first
	 * and the caches cleared, so the removals below see no stale results.
	 */
	public void compact(){
		spanWatchers = new SpanWatcher[0];
		textWatchers = new TextWatcher[0];
		clearCaches();
		// Object.class matches none of the special kinds in getSpans, so this reads every span the
		// superclass holds.
		Object[] spans = getSpans(0, length(), Object.class);
		for(Object o:spans) {
			if(!(o instanceof SerializableSpan) || o instanceof NoCopySpan)
				removeSpan(o);
		}
	}
	/**
	 * If the superclass throws, the exception is swallowed and the builder is returned unchanged.
	 */
	@Override
	public SpannableStringBuilder delete(int start, int end) {
		if(!useSpanCache){
			try{
				return super.delete(start, end);
			}catch(Exception e){return this;}
		}
		else {
			
			// Caches are cleared before the edit, and inEdit stays true until the finally block.
			// This way any span lookup made during super.delete reads live positions instead of
			// cached ones.
			clearCaches();
			inEdit = true;
			try{
				return super.delete(start, end);
			}catch(Exception e){}
			finally{
				inEdit = false;
			}
			return this;
		}
	}

	/**
	 * Returns the one line-height span set through setSpan or setLineHeight, or null if there is
	 * none.
	 */
	public LineHeightSpan getLineHeight(){
		return lineHeightSpans == null || lineHeightSpans.length == 0 ? null : lineHeightSpans[0];
	}
	
	/**
	 * Every result is clamped to length(), so a stale position never points past the text.
	 */
	@Override
	public int getSpanEnd(Object tag) {
		// A line-height wrapper always covers the whole text, so its end is length() and its start
		// is 0.
		if(tag instanceof LineHeightWrapper){
			return length();
		}
		
		if(!useSpanCache) {
			int ret = super.getSpanEnd(tag);
			if(ret > length())
            	ret = length();
			return ret;
		}
		// The end of a suggestion span is stored as the extra value next to its start, and a miss
		// gives -2.
		if(suggestionSpanClass != null && suggestionSpanClass.equals(tag.getClass())){
			synchronized (this){
		        int ret = suggestionSpanCache.getExtra(tag);
		        if (ret == -2) { 	
		            ret = super.getSpanEnd(tag);
		            suggestionSpanCache.putExtra(tag, ret);
		        }
		        if(ret > length())
		        	ret = length();

		        return ret;
			}
		}
		// The composing end is cached in a field until the next clearCaches or until setSpan
		// places a composing span.
		if(composingTextClass != null && composingTextClass.equals(tag.getClass())){
			if(cachedComposingEnd == -2)
				cachedComposingEnd= super.getSpanEnd(tag);
			if(cachedComposingEnd> length())
				cachedComposingEnd = length();
			return cachedComposingEnd;
		}
		// During an edit, and for spans that are not SerializableSpan, the per-span caches are
		// skipped.
		if(inEdit || !(tag instanceof SerializableSpan)) {
			int ret = super.getSpanEnd(tag);
			if(ret > length())
				ret = length();
			return ret;
		}
		
	
		synchronized(this){
			if (tag instanceof ParagraphStyle) {
				int index = paragraphStyleCache.indexOfRecord(tag);
				int se;
				if (index != -1) {
					int ss;
					// For a cached paragraph style, the start and end are widened to whole lines
					// together and both slots are written. This lets the matching getSpanStart
					// call reuse the result.
					se =  paragraphStyleCache.getSecondValue(index);
					if(se < 0){
						ss= super.getSpanStart(tag);
						se= super.getSpanEnd(tag);
						// With empty text no widening is done, and the raw superclass positions
						// are stored.
						if(length() > 0){
							int s = ss;
							if(s > 0){
								s--;
		                        s = TextUtils.lastIndexOf(this, '\n', s) + 1;
							}
							int e = se;
		                    if (e == s)
		                        e = s + 1;
		                    
		                    // Worked case in "ab\ncd\nef" with a span at 4..4: s goes to 3 (just
		                    // after the newline at 2), e becomes 4, then 3, then finds the newline
		                    // at 5 and gives 6. The stored range is 3..6, which is "cd\n".
		                    e--;
		                    e = TextUtils.indexOf(this, '\n', e);
		                    if (e == -1)
		                        e = length();
		                    else
		                        e++;
		                    ss = s;
	                        se = e;
						}
						paragraphStyleCache.setValues(index, ss, se);
					}
				}
				else
					se = super.getSpanEnd(tag);
				if(se > length())
					se = length();
				return se;
			} else if (tag instanceof ReplacementSpan) {
	            int index = replacementCache.indexOfRecord(tag);
	            if (index != -1) {
	            	int ret = replacementCache.getSecondValue(index);
	                if (ret < 0) {
	                    ret = super.getSpanEnd(tag);
	                    // The cached pair is stored as if the replacement covers one character,
	                    // ending at ret.
	                    replacementCache.setValues(index, ret - 1, ret);
	                }
	                if(ret > length())
	                	ret = length();
	                return ret;
	            }
	            
			}
				
			// A span that is not in any cached getSpans result falls through to the plain
			// superclass read below.
			if(tag instanceof MetricAffectingSpan){
				int index = metricAffectingCache.indexOfRecord(tag);
				if(index != -1){
					int ret = metricAffectingCache.getSecondValue(index);
					if(ret < 0){
						ret = super.getSpanEnd(tag);
						metricAffectingCache.setSecondValue(index, ret);
					}
					if(ret > length())
						ret = length();
					return ret;
				}
			}
				
			if(tag instanceof CharacterStyle){
				int index = characterStyleCache.indexOfRecord(tag);
				if(index != -1){
					int ret = characterStyleCache.getSecondValue(index);
					
					if(ret < 0){
						ret = super.getSpanEnd(tag);
						characterStyleCache.setSecondValue(index, ret);
					}
					if(ret > length())
						ret = length();
					return ret;
				}
            }
		}
		int ret = super.getSpanEnd(tag);
		if(ret > length())
        	ret = length();
		return ret;
	}

	/**
	 * For a SerializableSpan the flags are its type id, with no superclass lookup. subSequence
	 * also passes the type id as flags when copying markers.
	 */
	@Override
	public int getSpanFlags(Object tag) {
		if(tag instanceof SerializableSpan)
			return ((SerializableSpan)tag).getTypeId();
		// Wrappers are never stored in the superclass, so fixed flags are reported for them.
		if(tag instanceof LineHeightWrapper)
			return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		
		if(!useSpanCache)
			return super.getSpanFlags(tag);
		
		if(suggestionSpanClass != null && suggestionSpanClass.equals(tag.getClass())){
			// A missing entry means the flags of this span have not been read yet.
			synchronized (this){
				Integer cached = suggestionFlagsCache.get(tag);
				if(cached != null)
					return cached;
				int flag = super.getSpanFlags(tag);
				suggestionFlagsCache.put(tag, flag);
				return flag;
			}
		}

		return super.getSpanFlags(tag);
	}


	/**
	 * Mirrors getSpanEnd. It reads the lower slot of each cache, and also caches the selection
	 * positions, which getSpanEnd does not.
	 */
	@Override
	public int getSpanStart(Object tag) {
		if(tag instanceof LineHeightWrapper){
			return 0;
		}
		
		if(!useSpanCache) {
			int ret = super.getSpanStart(tag);
			if(ret > length())
            	ret = length();
			return ret;
		}
		// The selection position is read once and kept until clearCaches or until setSpan places
		// the selection again.
		if(tag == Selection.SELECTION_START){
			if(cachedSelectionStart == -2)
				cachedSelectionStart= super.getSpanStart(tag);
			if(cachedSelectionStart > length())
				cachedSelectionStart = length();
			return cachedSelectionStart;
		}
		if(tag == Selection.SELECTION_END){
			if(cachedSelectionEnd == -2)
				cachedSelectionEnd= super.getSpanStart(tag);
			if(cachedSelectionEnd> length())
				cachedSelectionEnd = length();
			return cachedSelectionEnd;
		}
		if(composingTextClass != null && composingTextClass.equals(tag.getClass())){
			if(cachedComposingStart== -2)
				cachedComposingStart= super.getSpanStart(tag);
			if(cachedComposingStart> length())
				cachedComposingStart = length();
			return cachedComposingStart;
		}
		if(suggestionSpanClass != null && suggestionSpanClass.equals(tag.getClass())){
			synchronized (this){
		        int ret = suggestionSpanCache.get(tag);
		        if (ret == -2) { // -1 is a valid value for some span implementations	
		            ret = super.getSpanStart(tag);
		            suggestionSpanCache.put(tag, ret);
		        }
		        if(ret > length())
		        	ret = length();

		        return ret;
			}
		}
		// Same bypass as in getSpanEnd: live positions during an edit, and no caching for
		// non-serializable spans.
		if(inEdit || !(tag instanceof SerializableSpan)) {
			int ret = super.getSpanStart(tag);
			if(ret > length())
				ret = length();
			return ret;
		}
		
	
		synchronized(this){
			// Same line widening as in getSpanEnd. Whichever of the two runs first fills both
			// slots.
			if (tag instanceof ParagraphStyle) {
				int index = paragraphStyleCache.indexOfRecord(tag);
				int ss;
				if (index != -1) {
					ss =  paragraphStyleCache.getFirstValue(index);
					if(ss < 0){
						ss= super.getSpanStart(tag);
						int se= super.getSpanEnd(tag);
						if(length() > 0){
							int s = ss;
							if(s > 0){
								s--;
		                        s = TextUtils.lastIndexOf(this, '\n', s) + 1;
							}
							int e = se;
		                    if (e == s)
		                        e = s + 1;
		                    
		                    e--;
		                    e = TextUtils.indexOf(this, '\n', e);
		                    if (e == -1)
		                        e = length();
		                    else
		                        e++;
		                    ss = s;
	                        se = e;
						}
						paragraphStyleCache.setValues(index, ss, se);
					}
				}
				else
					ss = super.getSpanStart(tag);
				if(ss > length())
					ss = length();
				return ss;
			} else if (tag instanceof ReplacementSpan) {
	            int index = replacementCache.indexOfRecord(tag);
	            if (index != -1) {
	            	int ret = replacementCache.getFirstValue(index);
	                if (ret < 0) {
	                    ret = super.getSpanStart(tag);
	                    // The cached pair is stored as if the replacement covers one character,
	                    // starting at ret.
	                    replacementCache.setValues(index, ret, ret + 1);
	                }
	                if(ret > length())
	                	ret = length();
	                return ret;
	            }
	            
			}
				
			if(tag instanceof MetricAffectingSpan){
				int index = metricAffectingCache.indexOfRecord(tag);
				if(index != -1){
					int ret = metricAffectingCache.getFirstValue(index);
					if(ret < 0){
						ret = super.getSpanStart(tag);
						metricAffectingCache.setFirstValue(index, ret);
					}
					if(ret > length())
						ret = length();
					return ret;
				}
			}
				
			if(tag instanceof CharacterStyle){
				int index = characterStyleCache.indexOfRecord(tag);
				if(index != -1){
					int ret = characterStyleCache.getFirstValue(index);
					
					if(ret < 0){
						ret = super.getSpanStart(tag);
						characterStyleCache.setFirstValue(index, ret);
					}
					if(ret > length())
						ret = length();
					return ret;
				}
            }
		}
		int ret = super.getSpanStart(tag);
		if(ret > length())
        	ret = length();
		return ret;
	}
	
	/**
	 * Shared empty results for the paragraph kinds this builder never reports.
	 */
	private static final LineBackgroundSpan[] emptyLineBackgroundSpans = new LineBackgroundSpan[0];
	private static final LeadingMarginSpan[] emptyLeadingMarginSpans = new LeadingMarginSpan[0];
	private static final TabStopSpan[] emptyTabStopSpans = new TabStopSpan[0];
	private static final WrapTogetherSpan[] emptyWrapTogetherSpans = new WrapTogetherSpan[0];
	/**
	 * One shared buffer, so each WrapTogetherSpan query overwrites and returns the same array.
	 */
	private static final WrapTogetherSpan[] wrapTogetherBuffer = new WrapTogetherSpan[1];

	/**
	 * The arrays returned for kinds served from fields or caches are the stored arrays themselves.
	 */
	@Override
	public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
		if(!useSpanCache)
			return super.getSpans(queryStart, queryEnd, kind);

		// these kinds are answered from this builder's own arrays
		if (kind.equals(LineHeightSpan.class)){
			return (T[]) lineHeightSpans;
		}
		if (kind.equals(SpanWatcher.class)){
			return (T[]) spanWatchers;
		}
		if (kind.equals(TextWatcher.class)){
			return (T[]) textWatchers;
		}
		if (kind.equals(LineBackgroundSpan.class)){
			return (T[]) emptyLineBackgroundSpans;
		}
		// LineHeightSpan is itself a WrapTogetherSpan, so the single line-height span is the only
		// wrap-together span ever reported.
		if (kind.equals(WrapTogetherSpan.class)){
			if(lineHeightSpans.length > 0){
				wrapTogetherBuffer[0] = lineHeightSpans[0];
				return (T[]) wrapTogetherBuffer;
			}
			return (T[]) emptyWrapTogetherSpans;
		}
		if (kind.equals(LeadingMarginSpan.class)){
			return (T[]) emptyLeadingMarginSpans;
		}
		if (kind.equals(TabStopSpan.class)){
			return (T[]) emptyTabStopSpans;
		}
		
        // Any ParagraphStyle subtype gets its range widened to whole lines, using the same walk as
        // getSpanStart. For example, a query of 4..4 in "ab\ncd\nef" becomes 3..6.
        if (ParagraphStyle.class.isAssignableFrom(kind) && length() > 0) {
            int start = queryStart;
            if (start > 0){
                start--;
                start = TextUtils.lastIndexOf(this, '\n', start) + 1;
            }
            
            int end = queryEnd; 
            // Empty queryStart-queryEnd needs to encompass 1 paragraph.
            if (end == start) 
                end = start + 1;
            
            end--;
            end = TextUtils.indexOf(this, '\n', end);
            if (end == -1)
                end = length();
            else
                end++;
            
            queryStart = start;
            queryEnd = end;
        }

		// While the superclass is editing, every query goes live, after the widening above.
		if(inEdit)
			return super.getSpans(queryStart, queryEnd, kind);
    	// Only the four exact base classes are cached; subclasses such as an alignment span kind
    	// go to the superclass.
    	if(!(kind.equals(ParagraphStyle.class) || kind.equals(MetricAffectingSpan.class) ||
    			kind.equals(ReplacementSpan.class) || kind.equals(CharacterStyle.class)))
			return super.getSpans(queryStart, queryEnd, kind);
   
    	synchronized(this){

	    	// A cached record for this exact range is returned as is. On a miss, the fresh result
	    	// is pushed first and then filtered.
	    	if(kind.equals(ParagraphStyle.class)){
	        	Object[] ret = paragraphStyleCache.findRecord(queryStart, queryEnd);
	            if (ret == null) {
	                ret = super.getSpans(queryStart, queryEnd, kind);
	                paragraphStyleCache.pushRecord((ParagraphStyle[]) ret,queryStart,queryEnd);
	                if(ret.length > 0){
	                	int count = 0;
	                	for(int i =0;i < ret.length;i++){
	                		// This drops paragraph styles that only touch the query at an edge,
	                		// for example a span starting exactly at queryEnd. Such a span belongs
	                		// to the neighbouring paragraph.
	                		if(queryEnd == this.getSpanStart(ret[i]) || queryStart == this.getSpanEnd(ret[i])){
	                			ret[i] = null;
	                			count++;
	                		}
	                	}
	                	if(count > 0){
	                		ParagraphStyle[] kept = (ParagraphStyle[])Array.newInstance(kind, ret.length-count);
	                		int j = 0;
	                		for(int i = 0; i < ret.length; i++)
	                			if(ret[i] != null)
	                				kept[j++] = (ParagraphStyle) ret[i];
	                		// The stored record is swapped for the filtered array, so later hits
	                		// return the same filtered result.
	                		paragraphStyleCache.replaceRecords(kept);
	                		return (T[]) kept;
	                	}
	                }
	                return (T[]) ret;
	            }
	            
	            return (T[]) ret;
	        } 
	    	else  if(kind.equals(MetricAffectingSpan.class)){
	        	Object[] ret = metricAffectingCache.findRecord(queryStart, queryEnd);
	            if (ret == null) {
	            	ret = super.getSpans(queryStart, queryEnd, kind);	
	            	metricAffectingCache.pushRecord((MetricAffectingSpan[]) ret, queryStart, queryEnd);
	            }
	            
				return (T[]) ret;
	           
	        }
	       else if (kind.equals(ReplacementSpan.class)) {
	    	   Object[] ret = replacementCache.findRecord(queryStart, queryEnd);
	    	   if (ret == null) {
	    		   ret = super.getSpans(queryStart, queryEnd, kind);	
	    		   replacementCache.pushRecord((ReplacementSpan[]) ret, queryStart, queryEnd);
	    	   }
	    	   return (T[]) ret;
	       }
	        else if (kind.equals(CharacterStyle.class)) {
	            Object[] ret = characterStyleCache.findRecord(queryStart, queryEnd);
	            if (ret == null) {
	                ret = super.getSpans(queryStart, queryEnd, kind);
	                characterStyleCache.pushRecord((CharacterStyle[]) ret, queryStart, queryEnd);
	            }
	            return (T[]) ret;
	        }
    	}
        return super.getSpans(queryStart, queryEnd, kind);
	}
	

	
	/**
	 * Insertion is a replace of an empty range, so it clears caches like every other edit.
	 */
	@Override
	public SpannableStringBuilder insert(int where, CharSequence tb){
		return replace(where, where, tb, 0, tb.length());
	}
	
	@Override
	public SpannableStringBuilder insert(int where, CharSequence tb, int start, int end){
		return replace(where, where, tb, start, end);
	}
	
	/**
	 * A wrapper that is also a LineHeightSpan only clears the stored line-height entry when it is
	 * that exact object.
	 */
	@Override
	public void removeSpan(Object what) {
		if(!useSpanCache){
			try{
				super.removeSpan(what);
			}catch(Exception e){}
		}
		else {
			
			// Removing a wrapper or a watcher only edits this class's arrays and leaves the caches
			// alone. Only the first match is removed; with no match the array stays as it is.
			if(what instanceof LineHeightWrapper || what instanceof SpanWatcher || what instanceof TextWatcher){
				if(what instanceof LineHeightSpan){
					if(lineHeightSpans.length > 0 && lineHeightSpans[0] == what)
						lineHeightSpans = new LineHeightSpan[0];
				}
				else {
					if(what instanceof SpanWatcher) {
			            SpanWatcher[] spw = spanWatchers ;
			            int count = 0;

			            int i = 0;
			            for (i = 0; i < spw.length; i++) {
			                // An entry matches either by identity or when it wraps the given
			                // watcher, so callers can remove a watcher by its original object.
			                if (spw[i] == what || ((LineHeightWrapper)spw[i]).getSpan() == what)
			                    break;

			                count++;
			            }

			            SpanWatcher[] nw ;
			            // When no entry matched, count equals the array length and the old array
			            // is kept.
			            if (count == spw.length) {
			                nw =spw;
			            } else {
			                nw = new SpanWatcher[spw.length - 1];
			                if (i > 0)
			                    System.arraycopy(spw, 0, nw, 0, i);

			                if (spw.length > i + 1)
			                    System.arraycopy(spw, i + 1, nw, i, (spw.length - i - 1));

			            }
			            spanWatchers = nw;
					}
					if(what instanceof TextWatcher){
					    TextWatcher[] spw = textWatchers;
			            int count = 0;

			            int i = 0;
			            for (i = 0; i < spw.length; i++) {
			                if (spw[i] == what || ((LineHeightWrapper)spw[i]).getSpan() == what)
			                    break;

			                count++;
			            }

			            TextWatcher[] nw ;
			            if (count == spw.length) {
			                nw =spw;
			            } else {
			                nw = new TextWatcher[spw.length - 1];
			                if (i > 0)
			                    System.arraycopy(spw, 0, nw, 0, i);

			                if (spw.length > i + 1)
			                    System.arraycopy(spw, i + 1, nw, i, (spw.length - i - 1));

			            }
			            textWatchers = nw;
					}
				}
			}
			else{
				// Any other span is removed from the superclass after all caches are cleared.
				clearCaches();
				try{
					super.removeSpan(what);
				}catch(Exception e){}
			}
		}
	}
	

	/**
	 * Delegates to the five-argument replace so the cache clearing and inEdit handling apply.
	 */
	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb) {
		return replace(start, end, tb, 0, tb.length());
	}
	
	protected boolean locked = false;
	public void setLock(boolean lock){
		locked = lock;
	}

	/**
	 * Never changed in this class, so the caching branches are the ones in use.
	 */
	private boolean useSpanCache = true;
	/**
	 * True only inside replace and delete, while super is running.
	 */
	private boolean inEdit = false;
	/**
	 * On an exception from the superclass, the builder is returned unchanged instead of
	 * rethrowing.
	 */
	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
		if(!useSpanCache){
			try{
				return super.replace(start, end, tb, tbstart, tbend);
			}catch(Exception e){}
		}
		else {
			clearCaches();
			inEdit = true;
			try{
				return super.replace(start, end, tb, tbstart, tbend);
			}catch(Exception e){}
			finally{
				inEdit = false;
			}
		}
		return this;
    }

	static final Class composingTextClass;
	static final Class suggestionSpanClass;
	static {
		// Each class is looked up by name, and a lookup that fails leaves the field null. Every
		// comparison against these fields checks for null first.
		Class composingClass=null, suggestionClass = null;

		try{
			composingClass = Class.forName("android.view.inputmethod.ComposingText");
		}catch(Exception e){}
		
		try{
			suggestionClass = Class.forName("android.text.style.SuggestionSpan");
		}catch(Exception e){}
		
		composingTextClass = composingClass;
		suggestionSpanClass = suggestionClass;
	}
			

	/**
	 * Watchers are held here instead of in the superclass, each wrapped in a proxy, and are
	 * returned directly by getSpans.
	 */
	private SpanWatcher[] spanWatchers = new SpanWatcher[0];
	private LineHeightSpan[] lineHeightSpans = new LineHeightSpan[0];
	private TextWatcher[] textWatchers = new TextWatcher[0];
	
	/**
	 * Keeps the array ordered by getId, highest first; a new proxy goes after existing entries
	 * with the same id. For example, ids [5, 3] plus a new 4 stop at i = 1 and give [5, 4, 3]. The
	 * array comes back unchanged if the proxy or its wrapped watcher is already present.
	 */
	private static SpanWatcher[] insertSpanWatcher(SpanWatcher[] spw, SpanWatcherProxy spanWatcher) {

        int i;

        for (i = 0; i < spw.length; i++) {
            if(spw[i] == spanWatcher || ((LineHeightWrapper)spw[i]).getSpan() == spanWatcher.getSpan()) 
            	return spw;
            
            if (((SpanWatcherProxy)spw[i]).getId() < spanWatcher.getId())
                break;
        }

        SpanWatcher[] nw = new SpanWatcher[spw.length + 1];

        if (spw.length > 0) {
            if (i == 0) {
                System.arraycopy(spw, 0, nw, 1, spw.length);
            } else if (i == spw.length) {
                System.arraycopy(spw, 0, nw, 0, spw.length);
            } else {
                System.arraycopy(spw, 0, nw, 0, i);
                System.arraycopy(spw, i, nw, i + 1, spw.length - i);
            }
            nw[i] = spanWatcher;
        } else {
            nw[0] = spanWatcher;
        }

        return nw;
    }
    /**
     * Same ordered, duplicate-free insertion as insertSpanWatcher, applied to text watchers.
     */
    private static TextWatcher[] insertTextWatcher(TextWatcher[] spw, TextWatcherProxy spanWatcher) {

        int i;

        for (i = 0; i < spw.length; i++) {
            if(spw[i] == spanWatcher || ((LineHeightWrapper)spw[i]).getSpan() == spanWatcher.getSpan()) 
            	return spw;
            
            if (((TextWatcherProxy)spw[i]).getId() < spanWatcher.getId())
                break;
        }

        TextWatcher[] nw = new TextWatcher[spw.length + 1];

        if (spw.length > 0) {
            if (i == 0) {
                System.arraycopy(spw, 0, nw, 1, spw.length);
            } else if (i == spw.length) {
                System.arraycopy(spw, 0, nw, 0, spw.length);
            } else {
                System.arraycopy(spw, 0, nw, 0, i);
                System.arraycopy(spw, i, nw, i + 1, spw.length - i);
            }
            nw[i] = spanWatcher;
        } else {
            nw[0] = spanWatcher;
        }

        return nw;
    }
	
	/**
	 * Replaces any held line-height span with this wrapper, without touching the text or the
	 * caches.
	 */
	public void setLineHeight(LineHeightSpanWrapper sp){
		lineHeightSpans = new LineHeightSpan[]{sp};
	}
	public void setLineHeight(LineHeightSpanWrapper2 sp){
		lineHeightSpans = new LineHeightSpan[]{sp};
	}
	
	
	/**
	 * Line-height spans, watchers and wrap-together spans are kept in this class's own fields and
	 * return early. They never reach the superclass, and they leave the caches intact.
	 */
	@Override
	public void setSpan(Object what, int start, int end, int flags) {
		if(!useSpanCache){
			try{
				super.setSpan(what, start, end, flags);
			}catch(Exception e){}
		}
		else {
			if(what instanceof LineHeightSpan){
				if(what instanceof LineHeightWrapper){
					if(lineHeightSpans.length > 0)
						lineHeightSpans[0] = (LineHeightSpan) what;
					else
						lineHeightSpans = new LineHeightSpan[]{(LineHeightSpan) what};
				}
				else {
					// A plain line-height span is wrapped before it is stored, with a
					// density-aware wrapper when it implements WithDensity. A new span overwrites
					// slot 0, so only one is ever held.
					if(what instanceof LineHeightSpan.WithDensity){
						if(lineHeightSpans.length>0)
							lineHeightSpans[0] = new LineHeightSpanWrapper2((LineHeightSpan.WithDensity)what);
						else
							lineHeightSpans = new LineHeightSpan[]{new LineHeightSpanWrapper2((LineHeightSpan.WithDensity)what)};
					}
					else {
						if(lineHeightSpans.length>0)
							lineHeightSpans[0] = new LineHeightSpanWrapper((LineHeightSpan)what);
						else
							lineHeightSpans = new LineHeightSpan[]{new LineHeightSpanWrapper((LineHeightSpan)what)};
					}
				}
				return;
			}
	
			if(what instanceof SpanWatcher || what instanceof TextWatcher){
				if(what instanceof SpanWatcher){
					// A wrapper that is also a watcher is attached to this builder and inserted as
					// its own proxy. Other watchers get a new proxy that carries only the priority
					// bits of the flags.
					if(what instanceof LineHeightWrapper){
						((LineHeightWrapper)what).onAttach(this);
						spanWatchers = insertSpanWatcher(spanWatchers, (SpanWatcherProxy) what);
					}
					else {
						spanWatchers = insertSpanWatcher(spanWatchers, new SpanWatcherProxy(this,(SpanWatcher)what, flags & Spanned.SPAN_PRIORITY));
					}
				}
				if(what instanceof TextWatcher){
					if(what instanceof LineHeightWrapper){
						((LineHeightWrapper)what).onAttach(this);
						textWatchers = insertTextWatcher(textWatchers, (TextWatcherProxy) what);
					}
					else {
						textWatchers = insertTextWatcher(textWatchers, new TextWatcherProxy(this,(TextWatcher)what, flags & Spanned.SPAN_PRIORITY));
					}
				}
				return;
			}
			
			// other wrap-together spans are not stored
	        if (what instanceof WrapTogetherSpan)
	        	return;
			
			// The selection, suggestion and composing spans update their cached positions, and
			// every other span clears all caches before being stored. Both selection ends are
			// point spans, so their start is their position.
			if (what == Selection.SELECTION_START) {
				cachedSelectionStart=start;
			}
			else if(what == Selection.SELECTION_END) {
				cachedSelectionEnd=start;
			}
			else if(suggestionSpanClass != null && suggestionSpanClass.equals( what.getClass()))
				synchronized(this){
					// The flags cache entry is dropped because the new flags may differ.
					suggestionSpanCache.putWithExtra(what, start, end);
					suggestionFlagsCache.remove(what);
				}
			else if(composingTextClass != null && composingTextClass.equals(what.getClass())){
				cachedComposingStart = start;
				cachedComposingEnd = end;
			}
			else
				clearCaches();
			// Exceptions from the superclass, such as an out-of-range position, are caught and
			// ignored.
			try{
				super.setSpan(what, start, end, flags);
			}catch(Exception e){}
		}
	}

	/**
	 * Builds a new builder over the plain characters and then copies the spans one by one.
	 * Watchers and the line-height span live outside the superclass, so they are not copied.
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		// toString() strips the spans, so the constructor receives only text.
		FiiSpannableStringBuilder ret = new FiiSpannableStringBuilder(toString(), start, end);
		Object[] objs = getSpans(start, end, Object.class);
		for(int i =0;i < objs.length;i++){
			// Spans marked NoCopySpan are left out of the copy.
			if(objs[i] instanceof NoCopySpan)
				continue;
			
			int spanStart = getSpanStart(objs[i]) -start;
			
			// A marker is copied as a one-character span at its start, and only if that start lies
			// inside the copied range, with its type id as flags.
			if(objs[i] instanceof SpanMarker) {
				if(spanStart >= 0 && spanStart < end-start) {
					try{
						SerializableSpan span = (SerializableSpan)objs[i];
						ret.setSpan(span,spanStart,spanStart+1,span.getTypeId());
					}catch(Exception e){}
				}
			}
			else {
				int spanEnd = getSpanEnd(objs[i]) - start;
				
				// Other spans are kept when they overlap the copied range and are not empty; their
				// bounds are shifted by start.
				if(spanStart < end-start && spanEnd > 0
						&& spanStart < spanEnd){
					int flags = getSpanFlags(objs[i]);
					try{
						ret.setSpan(objs[i], spanStart, spanEnd, flags);
					}catch(Exception e){}
				}	
			}
		}
		return ret;
	}

	/**
	 * Sends onSpanAdded with the given range to each held span watcher, in array order, without
	 * storing or moving anything.
	 */
	public void updateSpan(Object what, int start, int end){
		SpanWatcher[] spw = spanWatchers;
		for(SpanWatcher w:spw)
			w.onSpanAdded(this,what,start,end);
	}

	/**
	 * Snaps the paragraph styles around the range to whole paragraphs and returns the alignment of
	 * the last FiiAlignmentSpan met. Empty text gives AppSettings.lastAlignment, and with no
	 * alignment span the result is ALIGN_NORMAL.
	 */
	public Layout.Alignment resetAlignment(int queryStart, int queryEnd, boolean morePara){
		// Only the end of the range is widened to a line end here. getSpans widens both ends again
		// for the paragraph-style query.
		Layout.Alignment lastAlign = Layout.Alignment.ALIGN_NORMAL;
		if(length() == 0)
			lastAlign = AppSettings.lastAlignment;
		else {
			int start = queryStart;
	        
	        int end = queryEnd; 
	        // Empty queryStart-queryEnd needs to encompass 1 paragraph.
	        if (end == start) 
	            end = start + 1;
	        
	        // Worked case in "ab\ncd" with a query of 1..1: end becomes 2, then 1, then finds the
	        // newline at 2 and gives 3, which is the end of the first line.
	        end--;
	        end = TextUtils.indexOf(this, '\n', end);
	        if (end == -1)
	            end = length();
	        else
	            end++;
	       
	        ParagraphStyle[] note_spans = (ParagraphStyle[]) this.getSpans(queryStart, queryEnd, ParagraphStyle.class);

			boolean changedFlag = false;
			for(int i = 0;i < note_spans.length;i++ ){
				ParagraphStyle style = note_spans[i];
				int spanAlignS = getSpanStart(style);
				int spanAlignE = getSpanEnd(style);
				// A span covering only a newline that ends a non-empty line is removed. For
				// example, in "ab\ncd" a span at 2..3 qualifies because charAt(1) is 'b'.
				if(spanAlignE == spanAlignS+1 
						&& charAt(spanAlignS) == '\n'
						&& spanAlignS > 0 && charAt(spanAlignS-1) != '\n'){
					removeSpan(style);
					continue;
				}
				
				int newStart = spanAlignS; 
				int newEnd = spanAlignE;
				
				// With a caret inside a line, styles starting at or after the caret are handled
				// here. Those that end by the line end are removed, and longer ones are moved to
				// start at that line end.
				if(queryStart == queryEnd && queryStart > 0 
						&& charAt(queryStart-1) != '\n' 
						&& newStart >= queryStart){
					if(newEnd <= end){
						removeSpan(style);
						continue;
					}
					else
						newStart = end;
				}
				
				// The span's start is moved back to the start of its line, and its end forward
				// past the next newline, with the same walk getSpans uses.
				if(newStart  > 0){
					newStart  --;
                    newStart  = TextUtils.lastIndexOf(this, '\n', newStart ) + 1;
				}

                if (newEnd == newStart )
                	newEnd = newStart  + 1;
                
                newEnd --;
                newEnd  = TextUtils.indexOf(this, '\n', newEnd );
                if (newEnd  == -1)
                	newEnd  = length();
                else
                	newEnd ++;
                
				// Once one span has changed, every later span in the loop is set again as well.
				// Each setSpan call here also clears the caches.
				if(changedFlag || spanAlignS != newStart || spanAlignE != newEnd){
					changedFlag = true;
					setSpan(style, newStart, newEnd, getSpanFlags(style));
				}
				// The last alignment span in the result order wins; any other style leaves
				// lastAlign unchanged.
				if(style instanceof FiiAlignmentSpan)
					lastAlign = ((FiiAlignmentSpan)style).alignment;
				
			}
		}
		return lastAlign;
	}
}

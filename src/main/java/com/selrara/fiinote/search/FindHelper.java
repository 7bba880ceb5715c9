/*
 * Finds matches inside the open note and builds the note lists shown in the browser. A note is
 * searched as one run of positions: the title's characters (text filters 0 and 8 only), then the
 * editor's text, then the text of each document item, with groups expanded child by child.
 * Positions count characters for text filters and span indices for span filters. search() runs
 * searchPlainText, searchInTextRange and searchAcrossItems forward or in reverse, each using
 * selectMatchInText, and stores the hit in the static matchOffset so that a later call with
 * lastMatch -1 resumes from there. A hit shows a finding prompt, and a miss shows a not-found bar
 * or opens a neighbouring cached note.
 */
package com.selrara.fiinote.search;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.FontStyleSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * All state is static, so every caller shares one search position across notes and calls.
 */
public final class FindHelper {
   /**
    * Last known match location.
    */
   static int matchOffset;
   
   /**
    * Match location from before the current search.
    */
   static int previousOffset;
   
   /**
    * Whether searching all notes.
    */
   static boolean searchAllNotes;
   
   /**
    * Measures a buffer in the units its filter searches by: mode 4 counts FontStyleSpans, any mode
    * with bit 1 or bit 2 set (1, 2, 3, 5) counts CheckboxSpans, and the rest, such as 0 and 8,
    * count characters. Every offset passed between the search methods is in these units, so the
    * sums built in search() and searchAcrossItems() must use this same function.
    */
   private static int countSpans(SpannableStringBuilder buffer, int mode) {
      if(mode == 4) {
         FontStyleSpan[] spans = buffer.getSpans(0, buffer.length(), FontStyleSpan.class);
         return spans.length;
      }
      if((mode & 2) == 2 || (mode & 1) == 1) {
         CheckboxSpan[] spans = buffer.getSpans(0, buffer.length(), CheckboxSpan.class);
         return spans.length;
      }
      return buffer.length();
   }
   
   /**
    * Selects the next match in one buffer and returns the local offset to resume from, or -1.
    * Direction 2 searches backward, and 0 or 1 forward. Span modes return one past the selected
    * span's index in either direction. Text returns the match end going forward, and the match
    * start plus one going backward; search() subtracts one before a backward resume, so the same
    * hit is not selected again.
    */
   private static int selectMatchInText(SpannableStringBuilder buffer, int startOffset, int mode, String query, int direction) {
      if(startOffset < 0) return -1;
      if(query == null) {
         // Navigate by index for non-text modes
         if(mode == 4) {
            FontStyleSpan[] spans = buffer.getSpans(0, buffer.length(), FontStyleSpan.class);
            // startOffset counts spans here, so it can equal spans.length only as a backward start
            // from past the last span.
            if(spans == null || spans.length == 0 || startOffset > spans.length) return -1;
            if((direction == 2 && startOffset <= 0) || (direction != 2 && startOffset == spans.length)) return -1;
            // Example: going forward from 2 selects span 2 and returns 3; going backward from 3
            // also selects span 2 and returns 3.
            int spanIndex = direction == 2 ? startOffset - 1 : startOffset;
            try {
               int spanPos = buffer.getSpanStart(spans[spanIndex]);
               Selection.setSelection(buffer, spanPos, spanPos + 1);
            }catch(Exception e) {}
            return direction == 2 ? startOffset : startOffset + 1;
         }
         CheckboxSpan[] spans = buffer.getSpans(0, buffer.length(), CheckboxSpan.class);
         if(spans == null || spans.length == 0 || startOffset > spans.length) return -1;
         if((direction == 2 && startOffset <= 0) || (direction != 2 && startOffset == spans.length)) return -1;
         // Mode 3 steps through every checkbox whatever its state.
         if(mode == 3) {
            int spanIndex = direction == 2 ? startOffset - 1 : startOffset;
            try {
               int spanPos = buffer.getSpanStart(spans[spanIndex]);
               Selection.setSelection(buffer, spanPos, spanPos + 1);
            }catch(Exception e) {}
            return direction == 2 ? startOffset : startOffset + 1;
         }
         // Mode 1 looks for checked boxes and mode 2 for unchecked ones.
         boolean targetDone = (mode & 1) == 1;
         if(direction == 2) {
            // Scans from the span just before startOffset down to the first one.
            for(int i=startOffset-1; i>=0; i--) {
               CheckboxSpan span = spans[i];
               if(span.isChecked() == targetDone) {
                  try {
                     int spanPos = buffer.getSpanStart(span);
                     Selection.setSelection(buffer, spanPos, spanPos + 1);
                  }catch(Exception e) {}
                  return i + 1;
               }
            }
            return -1;
         }
         for(int i=startOffset; i<spans.length; i++) {
            CheckboxSpan span = spans[i];
            if(span.isChecked() == targetDone) {
               try {
                  int spanPos = buffer.getSpanStart(span);
                  Selection.setSelection(buffer, spanPos, spanPos + 1);
               }catch(Exception e) {}
               return i + 1;
            }
         }
         return -1;
      }
      String[] words;
      // Bit 8 splits the query on single spaces and accepts whichever word matches nearest; empty
      // pieces from repeated spaces are skipped in the loop.
      if((mode & 8) == 8) {
         words = query.split(" ");
      } else {
         words = new String[] {query};
      }
      int bestStart = -1;
      int bestEnd = -1;
      // Forward search seeds bestStart with the buffer length so that any real hit is smaller; the
      // check after the loop treats an unchanged seed as no match.
      if(direction == 0 || direction == 1) bestStart = buffer.length();
      // Compares against a lower-cased copy, so the query must already be lower case, as search()
      // makes it.
      String text = buffer.toString().toLowerCase();
      for(int w=0; w<words.length; w++) {
         if(words[w].length() <= 0) continue;
         if(direction == 0 || direction == 1) {
            int pos = text.indexOf(words[w], startOffset);
            if(pos == -1) continue;
            // The earliest start wins; on an equal start the longer word wins.
            if(pos < bestStart || (pos == bestStart && pos + words[w].length() > bestEnd)) {
               bestStart = pos;
               bestEnd = pos + words[w].length();
            }
         } else {
            // Starting lastIndexOf at startOffset minus the word length finds only hits that end
            // at or before startOffset. Example: in "cat hat" with "at" from 7, the search begins
            // at 5, selects 5..7 and returns 6; search() resumes from 5, which finds 1..3.
            int to = startOffset - words[w].length();
            int pos = text.lastIndexOf(words[w], to);
            if(pos == -1) continue;
            // Backward keeps the hit that ends latest, and on equal ends the one that starts
            // earlier.
            if(pos + words[w].length() > bestEnd || (pos + words[w].length() == bestEnd && pos < bestStart)) {
               bestStart = pos;
               bestEnd = pos + words[w].length();
            }
         }
      }
      if(bestEnd == -1 || bestStart == buffer.length()) return -1;
      try {
         Selection.setSelection(buffer, bestStart, bestEnd);
      }catch(Exception e) {}
      // Example: going forward in "cat hat" from 0 selects 1..3 and returns 3, so the next call
      // starts after this hit.
      return direction == 2 ? bestStart + 1 : bestEnd;
   }
   
   /**
    * Reads a filter prefix. A lone digit 1 to 5 gives that number, and "0_" or "8_" followed by at
    * least one more character gives 0 or 8. Anything else gives -1, including a bare "8_" or an
    * empty string.
    */
   public static int parseLevel(String filter) {
      if(filter.length() == 1) {
         char c = filter.charAt(0);
         switch(c){
            case '1':
               return 1;
            case '2':
               return 2;
            case '3':
               return 3;
            case '4':
               return 4;
            case '5':
               return 5;
            default:
               return -1;
         }
      } 
      if(filter.length() > 1 && filter.charAt(1) == '_') {
         if(filter.length() == 2) return -1;
         char c = filter.charAt(0);
         switch(c){
            case '0':
               return 0;
            case '8':
               return 8;
            default:
               return -1;
         }
      } 
      return -1;
   }
   
   /**
    * Puts highlight, in dark text on yellow, in place of the first "%s" of the resource text; a
    * template without "%s" is returned without it. A null highlight is inserted as empty text.
    */
   private static SpannableStringBuilder buildHighlightedPrompt(Context ctx, int template, String highlight) {
      if(highlight == null) highlight = "";
      SpannableStringBuilder styled = new SpannableStringBuilder(highlight);
      styled.setSpan(new BackgroundColorSpan(0xFFFFFF00), 0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      styled.setSpan(new ForegroundColorSpan(0xFF333333), 0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      SpannableStringBuilder result = new SpannableStringBuilder(ctx.getString(template));
      int idx = TextUtils.indexOf(result, "%s");
      if(idx != -1) result.replace(idx, idx + 2, styled);
      return result;
   }
   
   /**
    * For options 0 and 8 drops the first two characters, the "0_" or "8_" form that parseLevel
    * reads; other options give null. A label shorter than two characters throws.
    */
   public static String stripPrefix(int opts, String label) {
      if(opts == 8 || opts == 0) return label.substring(2);
      else return null;
   }
   
   /**
    * Builds one line per folder for the first total entries, each being the browser_categories
    * resource with %s set to the folder's file name and %d to its count. A total of 0 gives an
    * empty string; folders and counts must hold at least total entries.
    */
   private static String buildCategorySummary(Context ctx, String[] folders, int[] counts, int total) {
      if(total == 0) return "";
      StringBuilder sb = new StringBuilder();
      sb.append(ctx.getString(R.string.browser_categories).replace("%s", AppUtils.getFileName(NoteManager.folderName(ctx, folders[0]))).replace("%d", "" + counts[0]));
      for(int i=1; i<total; i++) {
         sb.append('\n');
         sb.append(ctx.getString(R.string.browser_categories).replace("%s", AppUtils.getFileName(NoteManager.folderName(ctx, folders[i]))).replace("%d", "" + counts[i]));
      }
      return sb.toString();
   }
   
   public static void showSearchDialog(Activity activity, String prefill) {
      AppUtils.runWithProgress(activity, new BrowserFindLauncher(activity, prefill), true);
   }
   
   /**
    * Finds the next match in the open note and shows the result bar. Directions 0 and 1 walk
    * forward through the title, the editor text and the items; 2 walks them in reverse; 3 starts a
    * backward search past the last item. lastMatch is a combined position, and -1 resumes from
    * matchOffset. With no earlier match it goes straight to not-found.
    */
   public static void search(FiiNote note, int lastMatch, int filter, String query, int direction, boolean crossNotes) {
      int resultDirection = 2;
      // Returns without showing anything when no note is current, or when an encrypted note has no
      // pendingSource.
      if(AppSettings.currentHint == null || (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null)) return;
      
      String cleanQuery = null;
      // Lower-casing here matches the lower-cased text that selectMatchInText compares against.
      if(query != null) cleanQuery = query.toLowerCase().trim();
      
      previousOffset = matchOffset;
      searchAllNotes = crossNotes;
      if(lastMatch == -1) {
         lastMatch = matchOffset;
         if(lastMatch == -1) {
            searchAllNotes = false;
            showNotFound(note, filter, cleanQuery, direction);
            return;
         }
         // After a backward hit matchOffset is one past the hit's start, so stepping back one
         // makes the next backward pass end before that hit.
         if(direction == 2) --lastMatch;
      }
      
      if(direction != 0 && direction != 1) {
         int headerLen = 0;
         // Title characters take the first positions only for the text filters 0 and 8.
         if(AppSettings.currentHint != null && AppSettings.currentHint.title != null && (filter == 0 || filter == 8)) {
            headerLen = AppSettings.currentHint.title.length();
         }
         int totalLen = headerLen + countSpans((SpannableStringBuilder)note.editor.getText(), filter);
         if(direction == 3) {
            // Search backwards starting after the last item of the page
            Element elem = (Element)AppSettings.currentHint.document.head;
            int itemsCount = 0;
            for(; elem != null; elem = (Element)elem.next) {
               if(elem instanceof GroupElement) {
                  for(Element child : (LinkedList<Element>)((GroupElement)elem).children) {
                     FiiSpannableStringBuilder childBuffer = Brush.getTextBuilder(child);
                     if(childBuffer != null) itemsCount += countSpans(childBuffer, filter);
                  }
               } else {
                  FiiSpannableStringBuilder itemBuffer = Brush.getTextBuilder(elem);
                  if(itemBuffer != null) itemsCount += countSpans(itemBuffer, filter);
               }
            }
            // Example: a 10-character title, 40 editor characters and items holding 25 give
            // lastMatch 75. That equals the last item's end, which the equal-end test in
            // searchAcrossItems accepts.
            lastMatch = totalLen + itemsCount;
         } else {
            resultDirection = direction;
         }
         // Only positions past the editor text reach the item walk; otherwise totalLen drops to
         // lastMatch so the editor search starts there.
         if(lastMatch > totalLen) {
            if(searchAcrossItems(note, totalLen, lastMatch, filter, cleanQuery, resultDirection)) return;
         } else {
            totalLen = lastMatch;
         }
         // Likewise the editor text is searched only from past the title, or else headerLen drops
         // to the start. A start inside the title then fails the backward check in
         // searchPlainText, so a title hit, stored as 1 and resumed from 0, is not found again.
         if(totalLen > headerLen) {
            if(searchInTextRange(note, totalLen, headerLen, filter, cleanQuery, resultDirection)) return;
         } else {
            headerLen = totalLen;
         }
         if(searchPlainText(note, headerLen, filter, cleanQuery, resultDirection)) return;
      } else {
         // Forward order is the title while lastMatch lies inside it, then the editor text, then
         // the items; each stage that misses moves lastMatch to the start of the next.
         int startPos = 0;
         if(AppSettings.currentHint != null && AppSettings.currentHint.title != null && (filter == 0 || filter == 8)) {
            startPos = AppSettings.currentHint.title.length();
            if(lastMatch < startPos) {
               if(searchPlainText(note, lastMatch, filter, cleanQuery, direction)) return;
               lastMatch = startPos;
            }
         }
         SpannableStringBuilder editorText = (SpannableStringBuilder)note.editor.getText();
         int textSpanCount = startPos + countSpans(editorText, filter);
         if(lastMatch < textSpanCount) {
            if(searchInTextRange(note, lastMatch, startPos, filter, cleanQuery, direction)) return;
            lastMatch = textSpanCount;
         }
         if(searchAcrossItems(note, textSpanCount, lastMatch, filter, cleanQuery, direction)) return;
         resultDirection = direction;
      }
      // On a miss, direction 0 with all-notes search shows the finding prompt instead of the
      // not-found bar.
      if(resultDirection == 0 && searchAllNotes) showFindPrompt(note, filter, cleanQuery);
      else showNotFound(note, filter, cleanQuery, resultDirection);
   }
   
   /**
    * Shows the result bar with the query label highlighted in the finding message and previous and
    * next buttons; the bar's listener gets the note and query, and the buttons' listeners also get
    * the filter.
    */
   private static void showFindPrompt(FiiNote note, int filter, String query) {
      note.editor.decorationRenderer.show(
      buildHighlightedPrompt(note, R.string.prompt_finding, getLabel(note, query, filter)),
      new SearchPanelClickListener(note, query),
      note.getString(R.string.previous),
      new NoteItemSecondaryClickListener(note, filter, query),
      note.getString(R.string.next),
      new NoteItemClickListener(note, filter, query));
   }
   
   /**
    * Reports a miss or moves to a neighbouring note. Clearing matchOffset makes a later resume
    * with lastMatch -1 stop at once. The plain not-found bar with a search button is shown when
    * all-notes search is off, no note is current, or the filter and query have at most one cached
    * result. Otherwise directions 0 and 1 open the earlier cached entry and 2 the later one, and
    * at either end of the list a message is shown.
    */
   private static void showNotFound(FiiNote note, int filter, String query, int direction) {
      View.OnClickListener crossHandler = null;
      String crossLabel = null;
      // Direction 1 adds a previous button and 2 a next button; other directions leave both null.
      if(direction == 1) {
         crossLabel = note.getString(R.string.previous);
         crossHandler = new NoteItemResetClickListener(note, filter, query);
      } else {
         if(direction == 2) {
            crossLabel = note.getString(R.string.next);
            crossHandler = new NoteItemResetDefaultClickListener(note, filter, query);
         }
      }
      matchOffset = -1;
      NoteEntry[] notes = SearchCache.getInstance().getCachedNotes(filter, query);
      if(searchAllNotes == false || AppSettings.currentHint == null || notes == null || notes.length <= 1) {
         note.editor.decorationRenderer.show(
         buildHighlightedPrompt(note, R.string.not_found_search, getLabel(note, query, filter)),
         new SearchMenuClickListener(note, query),
         note.getString(android.R.string.search_go),
         new NoteIdClickListener(note, filter, query),
         crossLabel,
         crossHandler);
         return;
      }
      // Move on to the neighbouring note of the cached results
      int idx = 0;
      // If the current note is not in the list, idx ends at notes.length: directions 0 and 1 then
      // open the last entry, and direction 2 reaches the end message.
      for(; idx<notes.length; ++idx) {
         if(notes[idx].fileName.equals(AppSettings.currentHint.storage)) break;
      }
      if(direction == 1 || direction == 0) {
         if(idx - 1 >= 0) {
            note.openNoteAt(notes[--idx].fileName, filter, query, false);
            return;
         }
      } else {
         if(idx + 1 < notes.length) {
            note.openNoteAt(notes[++idx].fileName, filter, query, true);
            return;
         }
      }
      note.editor.decorationRenderer.show(
      buildHighlightedPrompt(note, (direction == 1 || direction == 0) ? R.string.not_found_from_b : R.string.not_found_from_e, getLabel(note, query, filter)),
      new SearchDialogClickListener(note, query),
      note.getString(android.R.string.ok),
      new NavigationClickListener(direction, note, notes, filter, query),
      crossLabel,
      crossHandler);
   }
   
   /**
    * Option 5 gathers starred notes from the notes, archive and trash stores, in that order.
    * Otherwise a non-null query runs a cached text search with bit 8 as its flag, and a null query
    * lists all notes for option 4 or a category listing for the rest. A null search result becomes
    * an empty array.
    */
   public static BrowserItem[] buildSearchResults(Context ctx, PageCache pages, int filterOpts, String query, ProgressTaskDialog dlg) {
      BrowserItem[] results;
      if(filterOpts == 5) {
         ArrayList<NoteEntry> array = new ArrayList<>();
         NoteManager.getNotes().collectStarred(array);
         NoteManager.getArchive().collectStarred(array);
         NoteManager.getTrash().collectStarred(array);
         results = new BrowserItem[array.size()];
         int i = 0;
         for(NoteEntry it : array) results[i++] = new BrowserItem(it, false);
      } else if(query != null) {
         NoteEntry[] searchResults = SearchCache.getInstance().search(ctx, pages, query, (filterOpts & 8) == 8, dlg);
         if(searchResults != null) {
            results = new BrowserItem[searchResults.length];
            for(int i=0; i<results.length; ++i) results[i] = new BrowserItem(searchResults[i], false);
         } else results = new BrowserItem[0];
      } else {
         results = filterOpts == 4 ? SearchCache.getInstance().getAllResults(ctx, dlg) : SearchCache.getInstance().getCategoryResults(ctx, filterOpts, dlg);
      }
      return results;
   }
   
   /**
    * Lists a category's notes. Sort options 0 and 1 walk the entries from last to first and emit a
    * month header whenever the year or month changes, using sortTime for 0 and getTime() for 1.
    * Other options give a flat list in the store's order.
    */
   public static BrowserItem[] buildGroupedList(Context ctx, String category, int sortOpt) {
      NoteEntry[] entries = NoteManager.findStore(category).listNotesInCategory(NoteManager.stripFolder(category), sortOpt);
      BrowserItem[] result;
      if(sortOpt == 0 || sortOpt == 1) {
         LinkedList itemList = new LinkedList();
         String midFolders = null;
         int midCount = 0;
         // Per-header tally of up to three folders; slots past midCount hold values from an
         // earlier header and are overwritten before use.
         String[] folderNames = new String[3];
         int[] breakCount = new int[3];
         BrowserItem dateHeader = null;
         // lastTime starts at 0, so the first entry opens a header unless it falls in the same
         // local month as time 0.
         long lastTime = 0;
         for(int i=entries.length-1; i>=0; --i) {
            if(entries[i] == null) continue;
            long paperRatios = sortOpt == 0 ? entries[i].sortTime : entries[i].getTime();
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(paperRatios);
            int year = cal.get(Calendar.YEAR);
            int splitPaper = cal.get(Calendar.MONTH);
            cal.setTimeInMillis(lastTime);
            if(cal.get(Calendar.YEAR) != year || cal.get(Calendar.MONTH) != splitPaper) {
               if(sortOpt == 0) lastTime = entries[i].sortTime;
               else lastTime = entries[i].getTime();
               // Before the new header starts, the previous one gets its folder summary as its
               // title and the tally restarts.
               if(dateHeader != null) {
                  dateHeader.title = buildCategorySummary(ctx, folderNames, breakCount, midCount);
                  midCount = 0;
               }
               dateHeader = new BrowserItem(DateFormat.format(AppSettings.monthYearFormat, new Date(lastTime)).toString());
               itemList.add(dateHeader);
            }
            itemList.add(new BrowserItem(entries[i], false));
            midFolders = NoteManager.stripFolder(entries[i].folder);
            // Counts the entry under its folder; a fourth or later distinct folder in one month
            // goes uncounted. Example: folders x, y, x, z, w give x 2, y 1 and z 1.
            int k = 0;
            for(; k < midCount; ++k) if(midFolders.equals(folderNames[k])) { 
               breakCount[k]++; 
               break; 
            }
            if(k == midCount && midCount < 3) {
               breakCount[k] = 1;
               folderNames[k] = midFolders;
               midCount++;
            }
         }
         // The last header is closed after the loop, since no later month change closes it.
         if(dateHeader != null) {
            dateHeader.title = buildCategorySummary(ctx, folderNames, breakCount, midCount);
         }
         result = (BrowserItem[])itemList.toArray(new BrowserItem[0]);
      } else {
         result = new BrowserItem[entries.length];
         for(int i=0; i<entries.length; ++i) result[i] = new BrowserItem(entries[i], false);
      }
      return result;
   }
   
   /**
    * Gives the text shown in prompts: filters 1 to 5 become a bracketed resource label, filter -1
    * or an empty query gives null, and any other filter keeps the query.
    */
   public static String getLabel(Context ctx, String query, int filter) {
      if(filter == 1) {
         query = "[" + ctx.getString(R.string.done) + "]";
      } else if(filter == 2) {
         query = "[" + ctx.getString(R.string.todo) + "]";
      } else if(filter == 3) {
         query = "[" + ctx.getString(R.string.todo) + " " + ctx.getString(R.string.done) + "]";
      } else if(filter == 4) {
         query = "[" + ctx.getString(R.string.bookmark) + "]";
      } else if(filter == 5) {
         query = "[" + ctx.getString(R.string.secret) + "]";
      } else if(filter == -1) {
         query = null;
      } else if(query == null || query.length() <= 0) {
         query = null;
      }
      return query;
   }
   
   /**
    * lastMatch and startPos are combined positions: subtracting startPos makes the offset local to
    * the editor text, and adding it back stores matchOffset in the combined space. Example: a
    * 10-character title and lastMatch 15 search from local 5, and a local return of 8 stores 18.
    */
   private static boolean searchInTextRange(FiiNote note, int lastMatch, int startPos, int filter, String query, int direction) {
      SpannableStringBuilder buffer = (SpannableStringBuilder)note.editor.getText();
      int result = selectMatchInText(buffer, lastMatch - startPos, filter, query, direction);
      if(result != -1) {
         matchOffset = result + startPos;
         // When activeTarget is not 1 or 2 the mode changes first: to inputType if activeTarget is
         // 5 and inputType is 1 or 2. Otherwise it changes to 2 when the background index is 2, or
         // when it is not 1 and handwriteFirst is set, and to 1 in other cases.
         if(note.activeTarget != 2 && note.activeTarget != 1) {
            if(note.activeTarget == 5 && (note.inputType == 2 || note.inputType == 1)) note.onModeChanged(note.inputType, false);
            else {
               int orientation = AppSettings.currentHint.getBackgroundIndex();
               boolean useTyping = orientation == 2 || (orientation != 1 && AppSettings.load((Context)null).handwriteFirst);
               note.onModeChanged(useTyping ? 2:1, false);
            }
            showFindPrompt(note, filter, query);
         } else {
            showFindPrompt(note, filter, query);
         }
         return true;
      }
      return false;
   }
   
   /**
    * Tests whether the title contains the query and, on a hit, puts the editor cursor at 0 and
    * treats the whole title as one match. Only filters 0 and 8 search the title. A forward call
    * needs lastMatch inside the title and a backward one needs it at or past the title's end; the
    * position is used only for these checks.
    */
   private static boolean searchPlainText(FiiNote note, int lastMatch, int filter, String query, int direction) {
      if(AppSettings.currentHint == null || AppSettings.currentHint.title == null || (filter != 8 && filter != 0)) return false;
      String headerText = AppSettings.currentHint.title.toLowerCase();
      if((direction == 1 || direction == 0) && lastMatch >= headerText.length()) return false;
      if(direction == 2 && lastMatch < headerText.length()) return false;
      if(filter == 8) {
         // Filter 8 accepts any whitespace-separated word, a looser split than the single-space
         // split in selectMatchInText.
         for(String word : query.split("\\s+")) {
            if(word.length() > 0 && headerText.indexOf(word) != -1) {
               try {
                  note.editor.setSelection(0);
               }catch(Exception e) {}
               // A backward hit stores 1, so the resumed position 0 falls before the title; a
               // forward hit stores the title length, so the next pass starts in the editor text.
               matchOffset = direction == 2 ? 1 : headerText.length();
               showFindPrompt(note, filter, query);
               return true;
            }
         }
         return false;
      }
      if(headerText.indexOf(query) == -1) return false;
      try {
         note.editor.setSelection(0);
      }catch(Exception e) {}
      matchOffset = direction == 2 ? 1 : headerText.length();
      showFindPrompt(note, filter, query);
      return true;
   }
   
   /**
    * Walks the items in list order and expands groups, with count holding each item's start,
    * beginning at startPos. The item holding lastMatch is searched from its local offset, and a
    * forward miss moves lastMatch to the next item's start. A backward miss stops the walk,
    * leaving elem and childPos where it stopped, and the loops after it search earlier items from
    * their ends.
    */
   private static boolean searchAcrossItems(FiiNote note, int startPos, int lastMatch, int filter, String query, int direction) {
      Element elem = (Element)AppSettings.currentHint.document.head;
      int childPos = -1;
      int count = startPos;
      boolean passedTarget = false;
      while(true) {
         if(elem == null) break;
         if(elem instanceof GroupElement) {
            childPos = -1;
            for(Element child : (LinkedList<Element>)((GroupElement)elem).children) {
               childPos++;
               FiiSpannableStringBuilder childBuffer = Brush.getTextBuilder(child);
               if(childBuffer != null) {
                  int newCount = count + countSpans(childBuffer, filter);
                  // A backward start exactly at an item's end belongs to that item, so a start at
                  // the very end, as from direction 3, still reaches the last item.
                  if(lastMatch < newCount || (direction == 2 && lastMatch == newCount)) {
                     int matchPos = selectMatchInText(childBuffer, lastMatch - count, filter, query, direction);
                     if(matchPos != -1) {
                        matchOffset = matchPos + count;
                        int selStart = Selection.getSelectionStart(childBuffer);
                        int selEnd = Selection.getSelectionEnd(childBuffer);
                        // Group children show their match through decorationRenderer; mode 0 is
                        // set unless activeTarget is 3 or 4.
                        if(note.activeTarget != 3 && note.activeTarget != 4) note.onModeChanged(0, true);
                        showFindPrompt(note, filter, query);
                        note.editor.decorationRenderer.showMatch((child instanceof TextBox2) ? (TextBox2)child : ((PolyShape)child).text, selStart, selEnd, (child instanceof TextBox2));
                        return true;
                     }
                     if(direction == 2) {
                        passedTarget = true;
                        // count is still this child's start here, so the backward loops subtract
                        // sizes from it.
                        lastMatch = count;
                        break;
                     }
                     lastMatch = newCount;
                  }
                  count = newCount;
               }
            }
            if(passedTarget) break;
         } else {
            FiiSpannableStringBuilder itemBuffer = Brush.getTextBuilder(elem);
            if(itemBuffer != null) {
               int newCount = count + countSpans(itemBuffer, filter);
               if(lastMatch < newCount || (direction == 2 && lastMatch == newCount)) {
                  int matchPos = selectMatchInText(itemBuffer, lastMatch - count, filter, query, direction);
                  if(matchPos != -1) {
                     matchOffset = matchPos + count;
                     // The selection is read before onModeChanged and select run, and set on the
                     // buffer again after them.
                     int selStart = Selection.getSelectionStart(itemBuffer);
                     int selEnd = Selection.getSelectionEnd(itemBuffer);
                     note.onModeChanged(5, false);
                     note.editor.selectionActive = true;
                     note.editor.drawManager.select(elem, false);
                     try {
                        Selection.setSelection(itemBuffer, selStart, selEnd);
                     }catch(Exception e) {}
                     showFindPrompt(note, filter, query);
                     return true;
                  }
                  if(direction == 2) {
                     passedTarget = true;
                     childPos = -1;
                     lastMatch = count;
                     break;
                  }
                  lastMatch = newCount;
               }
               count = newCount;
            }
         }
         elem = (Element)elem.next;
      }
      // elem is non-null only after a backward miss broke the walk; a forward walk that runs out
      // returns false.
      if(elem != null) {
         // Searching backwards: walk the earlier children of the current group, then the earlier items
         if(childPos != -1) {
            // Starting listIterator at childPos makes previous() yield the siblings before the
            // child that missed.
            ListIterator iter = ((GroupElement)elem).children.listIterator(childPos);
            while(iter.hasPrevious()) {
               Element child = (Element)iter.previous();
               FiiSpannableStringBuilder childBuffer = Brush.getTextBuilder(child);
               if(childBuffer != null) {
                  int newCount = count - countSpans(childBuffer, filter);
                  // Each earlier item spans newCount to count and is searched from its local end;
                  // a miss moves lastMatch to its start. Example: count 30 and a child of 6 units
                  // give newCount 24 and a local start of 6.
                  if(lastMatch > newCount) {
                     int matchPos = selectMatchInText(childBuffer, lastMatch - newCount, filter, query, direction);
                     if(matchPos != -1) {
                        matchOffset = matchPos + newCount;
                        int selStart = Selection.getSelectionStart(childBuffer);
                        int selEnd = Selection.getSelectionEnd(childBuffer);
                        if(note.activeTarget != 3 && note.activeTarget != 4) note.onModeChanged(0, true);
                        showFindPrompt(note, filter, query);
                        note.editor.decorationRenderer.showMatch((child instanceof TextBox2) ? (TextBox2)child : ((PolyShape)child).text, selStart, selEnd, (child instanceof TextBox2));
                        return true;
                     }
                     lastMatch = newCount;
                  }
                  count = newCount;
               }
            }
         }
         // Once the group's earlier children are done, the walk goes on with the items before
         // elem.
         elem = (Element)elem.prev;
         while(elem != null) {
            if(elem instanceof GroupElement) {
               // Children are walked last to first, matching the falling count.
               for(Iterator<Element> it = ((LinkedList<Element>)((GroupElement)elem).children).descendingIterator(); it.hasNext(); ) {
                  Element child = it.next();
                  FiiSpannableStringBuilder childBuffer = Brush.getTextBuilder(child);
                  if(childBuffer != null) {
                     int newCount = count - countSpans(childBuffer, filter);
                     if(lastMatch > newCount) {
                        int matchPos = selectMatchInText(childBuffer, lastMatch - newCount, filter, query, direction);
                        if(matchPos != -1) {
                           matchOffset = matchPos + newCount;
                           int selStart = Selection.getSelectionStart(childBuffer);
                           int selEnd = Selection.getSelectionEnd(childBuffer);
                           if(note.activeTarget != 3 && note.activeTarget != 4) note.onModeChanged(0, true);
                           showFindPrompt(note, filter, query);
                           note.editor.decorationRenderer.showMatch((child instanceof TextBox2) ? (TextBox2)child : ((PolyShape)child).text, selStart, selEnd, (child instanceof TextBox2));
                           return true;
                        }
                        lastMatch = newCount;
                     }
                     count = newCount;
                  }
               }
            } else {
               FiiSpannableStringBuilder itemBuffer = Brush.getTextBuilder(elem);
               if(itemBuffer != null) {
                  int newCount = count - countSpans(itemBuffer, filter);
                  if(lastMatch > newCount) {
                     int matchPos = selectMatchInText(itemBuffer, lastMatch - newCount, filter, query, direction);
                     if(matchPos != -1) {
                        matchOffset = newCount + matchPos;
                        int selStart = Selection.getSelectionStart(itemBuffer);
                        int selEnd = Selection.getSelectionEnd(itemBuffer);
                        note.onModeChanged(5, false);
                        note.editor.selectionActive = true;
                        note.editor.drawManager.select(elem, false);
                        try {
                           Selection.setSelection(itemBuffer, selStart, selEnd);
                        }catch(Exception e) {}
                        showFindPrompt(note, filter, query);
                        return true;
                     }
                     lastMatch = newCount;
                  }
                  count = newCount;
               }
            }
            elem = (Element)elem.prev;
         }
      }
      return false;
   }
}

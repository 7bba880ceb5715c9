/*
 * Handles a click on one item of an ArticleTypeViewGroup. With neither a source nor a title view,
 * it works on the note open in a FiiNote. There the last item opens the symbol or shortcut dialog,
 * and any other item inserts the plain label or the styled spannable at the editor selection, then
 * hides the menu. With a title view, it merges the label into a semicolon-separated tag list
 * without duplicates. With a source, it appends the spannable's text to the source input. Those
 * last two paths leave the cursor at the end.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.dialog.ShortcutListDialog;
import com.selrara.fiinote.dialog.SymbolInputDialog;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.ScaleSpan;

import java.util.LinkedHashSet;
import java.util.Set;

final class TagInsertListener implements View.OnClickListener {
  final ArticleTypeViewGroup group;
  /**
   * Styled content used in non-plain mode. It may be null; the source path then appends an empty
   * string, which gives just a space when input already exists.
   */
  private final FiiSpannableStringBuilder spannable;
  private final int position;
  private final String label;

  TagInsertListener(ArticleTypeViewGroup viewGroup, int position, String label, FiiSpannableStringBuilder spannable) {
    group = viewGroup;
    this.position = position;
    this.label = label;
    this.spannable = spannable;
  }

  @Override
  public final void onClick(View view) {
    if (group.source == null && group.titleView == null) {
      // Without an open note hint, or outside a FiiNote, even the dialog item is ignored.
      if (!(group.activity instanceof FiiNote) || AppSettings.currentHint == null) {
        return;
      }
      // The last item opens the full picker dialog
      if (group.itemCount - 1 == position) {
        if (group.plainMode) {
          new SymbolInputDialog(group.activity, group).show();
        } else {
          new ShortcutListDialog(group.activity, group).show();
        }
        return;
      }

      // Plain mode inserts only the label text. The styled path below passes the full spannable
      // instead.
      if (group.plainMode) {
        ((FiiNote) group.activity).showKeyboardForMode();
        ((FiiNote) group.activity).editor.textInput.replaceSelectionStyled(label, false, true);
        ((FiiNote) group.activity).scrollLayout.hideContent(true);
      } else {
        // If the last link is type 1 with text starting "0_", the text after those two characters
        // becomes the label of the last marker with imageId 6. Example: "0_abc" gives "abc". count
        // is the number of other notes with that tag in the current store plus 1.
        LinkSpan[] links = spannable.getSpans(0, spannable.length(), LinkSpan.class);
        if (links.length > 0 && links[links.length - 1].linkType == 1
            && links[links.length - 1].text != null
            && ((String) links[links.length - 1].text).startsWith("0_")) {
          MarkerSpan[] markers = spannable.getSpans(0, spannable.length(), MarkerSpan.class);
          if (markers.length > 0 && markers[markers.length - 1].imageId == 6) {
            markers[markers.length - 1].label = ((String) links[links.length - 1].text).substring(2);
            markers[markers.length - 1].count = (NoteManager.findStore(AppSettings.currentPath)
                .countNotesWithTag(markers[markers.length - 1].label, AppSettings.currentHint.storage) + 1);
          }
        }
        ((FiiNote) group.activity).showKeyboardForMode();
        ((FiiNote) group.activity).editor.textInput
            .replaceSelectionStyled(spannable, spannable.getSpans(0, spannable.length(), ScaleSpan.class).length > 0, true);
        ((FiiNote) group.activity).scrollLayout.hideContent(true);
      }
    } else {
      Editable editable;
      if (group.titleView != null) {
        editable = (Editable) group.titleView.getText();
        if (editable.length() != 0) {
          // LinkedHashSet keeps the tags in first-seen order and drops duplicates, so a label
          // already in the list is not added twice. Example, with names that sanitizeName leaves
          // unchanged: "a；b;a" plus label c becomes "a;b;c;", and label b gives "a;b;".
          Set set = new LinkedHashSet();
          // The full-width semicolon is mapped to ';' first, so either separator splits the tags.
          String[] parts = AppUtils.split(editable.toString().replace('\uff1b', ';'), ';');
          int i = 0;
          do {
            if (i >= parts.length) {
              break;
            }
            String s = parts[i].trim();
            // Blank parts are dropped.
            if (s.length() > 0) {
              set.add(AppUtils.sanitizeName(s));
            }
            i++;
          } while (true);
          set.add(AppUtils.sanitizeName(label));
          group.titleView.setText(AppUtils.join((String[]) set.toArray(new String[0]), ';') + ";");
          // Moves the cursor to the end of the rebuilt text. The return skips the later
          // setSelection on editable.
          Selection.setSelection((Spannable) group.titleView.getText(), group.titleView.getText().length());
          return;
        }

        // An empty title receives only the sanitized label and its ';' terminator.
        editable.append(AppUtils.sanitizeName(label)).append(';');
      } else {
        String content;
        editable = group.source.inputText.getText();
        if (spannable != null) {
          content = spannable.toString();
        } else {
          content = "";
        }
        // The object replacement character U+FFFC becomes a space, and the result is trimmed at
        // both ends.
        content = content.replace('\ufffc', ' ').trim();
        // A single space separates the new text from existing input; empty input gets no leading
        // space.
        if (editable.length() == 0) {
          editable.append(content);
        } else {
          editable.append(" " + content);
        }
      }
      Selection.setSelection(editable, editable.length());
    }
  }
}

/*
 * Clickable link inside note text that holds an integer link type and the link text, persisted as
 * a type byte followed by the text. A click finds the FiiNote behind the TextBox or Editor and
 * shows a top-menu prompt whose %s placeholder is filled with a styled label. The menu buttons are
 * wired to this package's listener classes, which open, copy, edit, remove or search. Type 2
 * resolves a note id to its title, types 3 and 4 go through showLinkMenu, and type 1 goes through
 * showSearchMenu.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.search.FindHelper;

import java.io.IOException;

public class LinkSpan extends ClickableSpan implements Clickable, SerializableSpan {
    /**
     * 1 is a search, 2 a note, and 3 and 4 are handled by showLinkMenu; other values do nothing on
     * click.
     */
    public int linkType;
    /**
     * For type 2, a note id optionally followed by '+' and a marker index; for type 4, a path
     * relative to the current attach directory.
     */
    public CharSequence text;

    protected LinkSpan() {
    }

    public LinkSpan(final int linkType, final CharSequence text) {
        this.text = text;
        this.linkType = linkType;
    }

    public static FiiSpannableStringBuilder appendLink(final FiiSpannableStringBuilder ssb,
                                                       final String text,
                                                       final int linkType,
                                                       final int linkMark) {
        // A U+FFFC object character carries the MarkerSpan, giving the link a single anchor
        // character.
        ssb.append('\ufffc');
        ssb.setSpan(new MarkerSpan(linkMark, 0, null), ssb.length() - 1, ssb.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link span covers the builder from index 0, so any text already in it becomes part of
        // the link. The small scale covers everything before the marker character.
        SpanUtils.applyLinkSpan(ssb, 0, ssb.length(), linkType, text);
        SpanUtils.applySmallScale(ssb, 0, ssb.length() - 1);
        // The space is appended after the spans are set, outside the ranges given to them.
        ssb.append(' ');
        return ssb;
    }

    public static String resolveLinkText(final String link) {
        String linkText = null;

        // For example, "abc+2" splits into note id abc and marker 2 and yields the note's title
        // followed by "[3]", the marker shown 1-based. Three or more parts, or an unknown note,
        // give null. A negative or unparsable marker gives the plain title.
        final String[] sp = AppUtils.split(link, '+');
        if (sp.length <= 2) {
            final NoteEntry entry = NoteManager.findNote(sp[0], (NoteIndex) null);
            if (entry != null) {
                linkText = entry.getTitle(true);
                if (sp.length == 2) {
                    final int marker = AppUtils.parseIntOr(sp[1], -1);
                    if (marker >= 0) {
                        linkText = linkText + "[" + (1 + marker) + "]";
                    }
                }
            }
        }
        return linkText;
    }

    public static void applyLinkStyle(final SpannableStringBuilder builder,
                                      final int start,
                                      final int end) {
        // Applies the link colour from settings, an underline and italic, all exclusive at both
        // ends.
        builder.setSpan(new ForegroundColorSpan(AppSettings.load((Context) null).linkColor), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getTypeId() {
        return 33;
    }

    @Override
    public int readFrom(final String src, final String dst, final int version, final DataReader reader, final int[] readState /*Not used*/)
            throws IOException {
        this.linkType = reader.readByte();
        this.text = reader.readShortString();

        // Consumed count: one for the type byte, one for the string's length prefix, plus the
        // text's characters.
        return this.text == null ? 2 : this.text.length() + 2;
    }

    @Override
    public void writeTo(final DataWriter writer) throws IOException {
        writer.writeLength(this.linkType);

        writer.writeString((String) this.text);
    }

    @Override
    public SerializableSpan copy() {
        return new LinkSpan(linkType, text);
    }

    @Override
    public int getVersion() {
        return 126;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void onClick(final View widget) {
        // Only TextBox and Editor widgets carry a note; clicks from other views are ignored, as
        // are holders that are not a FiiNote.
        FiiNoteBase holder = null;
        if (widget instanceof TextBox) {
            holder = ((TextBox) widget).noteBase;
        } else if (widget instanceof Editor) {
            holder = ((Editor) widget).noteBase;
        } else {
            return;
        }

        if (holder instanceof FiiNote) {
            final FiiNote note = (FiiNote) holder;
            if (this.linkType == 2) {
                SpannableStringBuilder builder = new SpannableStringBuilder(note.getString(R
                        .string.prompt_link_goto));

                // A prompt string without a %s placeholder shows no menu.
                final int index = TextUtils.indexOf(builder, "%s");
                if (index != -1) {
                    final String linkText = resolveLinkText((String) this.text);
                    // A note id that no longer resolves leaves the click with no menu.
                    if (linkText != null) {
                        // Two characters are replaced because the placeholder %s is two long, and
                        // the style then covers exactly the inserted title.
                        builder.replace(index, index + 2, linkText);

                        applyLinkStyle(builder, index, index + linkText.length());

                        final OpenNoteLinkListener openListener = new OpenNoteLinkListener(this,
                                note);
                        // OK opens the note and the second button removes the link; the same open
                        // listener is also passed again as a later argument.
                        note.topMenu.show(builder, note.getString(android.R.string.ok),
                                openListener, note.getString(R.string.remove),
                                new RemoveLinkListener(this, note), openListener, true, true, true,
                                0, true);
                    }
                }
            } else if (this.linkType == 3 ||
                    this.linkType == 4) {
                showLinkMenu(note);
            } else if (this.linkType == 1) {
                showSearchMenu(note);
            }
        }
    }

    public void showLinkMenu(final FiiNote note) {
        final EditLinkListener editListener = new EditLinkListener(this, note);

        // For type 3, the copy listener is the primary action and Edit is the second button.
        if (this.linkType == 3) {
            SpannableStringBuilder builder = new SpannableStringBuilder(note.getString(R
                    .string.prompt_link_goto));

            final int index = TextUtils.indexOf(builder, "%s");
            if (index != -1) {
                builder.replace(index, index + 2, this.text);

                applyLinkStyle(builder, index, index + this.text.length());

                final CopyLinkListener copyListener = new CopyLinkListener(this, note);
                note.topMenu.show(builder, null, copyListener, note.getString(R.string.edit),
                        editListener, copyListener, true, true, true, 0, true);
            }
        } else if (this.linkType == 4) {
            // The extension of the link text is mapped to a MIME type through the note's settings;
            // an audio type opens in the side panel with no prompt.
            final String type = AppUtils.getExtension(this.text.toString());
            final String mime = note.settingsHolder.getTypeForExt(type);

            if (mime != null && mime.startsWith("audio")) {
                // The audio path is the current attach directory plus the link text, the same base
                // OpenFileLinkListener uses.
                note.sidePanel.openAudio(AppSettings.currentHint.getAttachDir() + this.text);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(note.getString(R
                        .string.prompt_link_open));

                final int index = TextUtils.indexOf(builder, "%s");
                if (index != -1) {
                    builder.replace(index, index + 2, this.text);

                    applyLinkStyle(builder, index, index + this.text.length());

                    final OpenFileLinkListener fileListener = new OpenFileLinkListener(this, note);
                    note.topMenu.show(builder, null, fileListener,
                            note.getString(R.string.edit),
                            editListener, fileListener, true, true, true, 0, true);
                }
            }
        }
    }

    public void showSearchMenu(final FiiNote note) {
        SpannableStringBuilder builder = new SpannableStringBuilder(note.getString(R
                .string.prompt_link_search));

        final int index = TextUtils.indexOf(builder, "%s");
        if (index != -1) {
            // A level of -1 leaves the click without a menu; otherwise the level's prefix is
            // stripped and a label is built from the rest.
            final int level = FindHelper.parseLevel((String) text);
            if (level != -1) {
                final String linkText = FindHelper.stripPrefix(level, (String) text);
                final String label = FindHelper.getLabel(note, linkText, level);
                // A null label also suppresses the menu.
                if (label != null) {
                    builder.replace(index, index + 2, label);
                    applyLinkStyle(builder, index, index + label.length());
                    final SearchLinkListener listener = new SearchLinkListener(this, note,
                            level, linkText);

                    // Search runs the stripped query through SearchLinkListener, and Edit reopens
                    // the link in the search panel.
                    note.topMenu.show(builder, note.getString(android.R.string.search_go),
                            listener, note.getString(R.string.edit),
                            new SearchEditLinkListener(this, note), listener, true, true, true, 0,
                            true);
                }
            }
        }
    }
}

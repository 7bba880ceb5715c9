/*
 * Undo step that swaps a range of an element's text with stored text. applyText and revertText
 * both copy the range from position to position plus length, replace that range with the stored
 * text or with nothing, and then keep the copy and the new length, so each call undoes the one
 * before. revertText can also put back the formatting spans of the text it inserts when keepSpans
 * is set.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.text.BackgroundSpan;
import com.selrara.fiinote.text.BoldItalicSpan;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CharDataBlock;
import com.selrara.fiinote.text.ColorSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.ScaleSpan;
import com.selrara.fiinote.text.ScriptSpan;
import com.selrara.fiinote.text.SerializableSpan;
import com.selrara.fiinote.text.TextEffectSpan;

// Replaces the text of the given length at the position; a null text removes it.
public final class TextReplaceAction extends RangeAction {
  /**
   * Start offset in the element text; it stays fixed while length and text change on every swap.
   */
  public final int position;

  /**
   * Length of the range to replace on the next swap; 0 means a pure insertion point.
   */
  public int length;
  /**
   * Text to put into the range on the next swap; null inserts nothing.
   */
  public FiiSpannableStringBuilder text;
  /* Whether the spans of the saved text are restored on revert. */
  private boolean keepSpans;

  public TextReplaceAction(int type, Element element, int position, int length,
    FiiSpannableStringBuilder text, boolean keepSpans) {
    super(1, type, element);

    this.position = position;
    this.length = length;
    this.text = text;
    this.keepSpans = keepSpans;
  }

  @Override
  protected final void applyText(FiiNoteBase note, FiiSpannableStringBuilder current) {
    FiiSpannableStringBuilder backup = null;
    // For example, position 4 and length 3 over abcdefghij saves efg; inserting XY gives
    // abcdXYhij, then length becomes 2 and text becomes efg, so the next call turns XY back into
    // efg. When length is 0 nothing is copied and the next swap inserts nothing.
    if (length != 0)
    {
      AppSettings.currentHint.ensureLoaded();
      backup = SpanUtils.copySpans(current, position, position + length, null, null);
    }

    SpanUtils.replaceRange(note, current, position, position + length, text == null ? "" : text);
    // length is updated only after replaceRange, which still needs the old end offset.
    length = text == null ? 0 : text.length();
    text = backup;
  }

  @Override
  protected final void revertText(FiiNoteBase note, FiiSpannableStringBuilder current) {
    FiiSpannableStringBuilder backup = null;
    if (length != 0)
    {
      AppSettings.currentHint.ensureLoaded();
      backup = SpanUtils.copySpans(current, position, position + length, null, null);
    }

    SpanUtils.replaceRange(note, current, position, position + length, text == null ? "" : text);
    // Spans are read from the text being inserted, before text is replaced by the backup.
    if (keepSpans && text != null)
    {
      SerializableSpan[] spans = text.getSpans(0, text.length(), SerializableSpan.class);
      SpanUtils.applyStylesMatrix(null, current, position, position + (text).length(), true);
      for (int k = 0; k < spans.length; k++)
      {
        if ((spans[k] instanceof FiiStrikethroughSpan) || (spans[k] instanceof FiiUnderlineSpan) ||
          (spans[k] instanceof ScaleSpan) ||
          (spans[k] instanceof BackgroundSpan) ||
          (spans[k] instanceof CharDataBlock) ||
          (spans[k] instanceof ColorSpan) ||
          (spans[k] instanceof BoldStyleSpan) ||
          (spans[k] instanceof BoldItalicSpan) ||
          (spans[k] instanceof ScriptSpan) ||
          (spans[k] instanceof TextEffectSpan))
        {
          // Span offsets in the saved copy are relative to its start, so adding position maps them
          // onto the element text: a span at 1 to 3 with position 4 lands at 5 to 7.
          int start = text.getSpanStart(spans[k]) + position;
          int end = text.getSpanEnd(spans[k]) + position;
          // Empty spans, and spans that would fall outside the inserted range, are skipped.
          if (end > start &&
            start >= position && end <= position + text.length())
          {
            // The span's own type id is passed as the flags argument of setSpan.
            current.setSpan(spans[k], start, end, spans[k].getTypeId());
          }
        }
      }
    }

    length = text == null ? 0 : text.length();
    text = backup;
  }
}

/*
 * Converts between HTML and the app's styled text. parseHtml tries HtmlParser first, then
 * Android's Html.fromHtml reduced to plain text, then the raw string. toHtml works in two levels:
 * appendParagraphs cuts the text where paragraph spans change and wraps aligned ranges in a div,
 * and appendRuns cuts each range at newline runs and at character-span changes, with appendEscaped
 * writing the characters between the tags. wrapHtml puts a finished fragment inside html, head and
 * body tags.
 */
package com.selrara.fiinote.io;

import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.BoldItalicSpan;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.ColorSpan;
import com.selrara.fiinote.text.DotMarkerSpan;
import com.selrara.fiinote.text.FontStyleSpan;
import com.selrara.fiinote.text.LineStyleSpan;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NumberedListSpan;
import com.selrara.fiinote.text.ScaleSpan;
import com.selrara.fiinote.text.ScriptSpan;

/**
 * HTML conversion.
 *
 */
public final class HtmlConverter {
	/**
	 * Each fallback keeps less: the second keeps only the text Html.fromHtml extracts, without
	 * styles, and the third keeps any markup as literal characters.
	 */
	public static FiiSpannableStringBuilder parseHtml(String text) {
		FiiSpannableStringBuilder ssb = null;
		try {
			ssb = new HtmlParser(text).parse();
		} catch (Exception e) {
			try {
				ssb = new FiiSpannableStringBuilder(Html.fromHtml(text)
						.toString());
			} catch (Exception e2) {
				ssb = new FiiSpannableStringBuilder(text);
			}
		}
		return ssb;
	}

	public static String toHtml(Spanned spanned) {
		StringBuilder out = new StringBuilder();
		out.append("<span style=\"font-size:").append(11).append("pt\">");

		appendParagraphs(out, spanned);
		out.append("</span>");

		return out.toString();
	}

	/**
	 * The charset goes unescaped into the Content-Type meta tag, and html is placed in the body as
	 * given.
	 */
	public static String wrapHtml(String html, String charset) {
		return "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + "<head><meta http-equiv=\"Content-Type\" content=\""
				+ "text/html; charset=" + charset + "\"/></head>" + "<body>" + html + "</body>";
	}

	private static void appendParagraphs(StringBuilder out, Spanned spanned) {
		final int end = spanned.length();
		// nextSpanTransition returns a position past i while i is before end, so each pass covers
		// a range with one fixed set of paragraph spans, and the loop ends.
		for (int i = 0, next; i < spanned.length(); i = next) {
			next = spanned.nextSpanTransition(i, end, ParagraphStyle.class);
			ParagraphStyle[] spans = spanned.getSpans(i, next, ParagraphStyle.class);

			// Each AlignmentSpan prepends its own align attribute to the initial space, so
			// overlapping alignment spans give the div several align attributes.
			String style = " ";
			boolean isInDiv = false;

			for (int j = 0; j < spans.length; j++) {
				if (spans[j] instanceof AlignmentSpan) {
					Layout.Alignment alignment = ((AlignmentSpan) spans[j]).getAlignment();

					isInDiv = true;
					if (alignment == Layout.Alignment.ALIGN_CENTER) {
						style = "align=\"center\" " + style;
					} else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
						style = "align=\"right\" " + style;
					} else {
						style = "align=\"left\" " + style;
					}
				}
			}

			if (isInDiv) {
				out.append("<div " + style + ">");
			}

			appendRuns(out, spanned, i, next);

			if (isInDiv) {
				out.append("</div>");
			}
		}
	}

	private static void appendRuns(StringBuilder out, Spanned spanned, int start, int end) {
		out.append("<p>");

		for (int i = start; i < end;) {
			int textEndPosition = TextUtils.indexOf(spanned, '\n', i, end);
			if (textEndPosition < 0) {
				textEndPosition = end;
			}

			int nlCount = 0;
			// Counts the whole run of newlines after the text. endOfParagraph is true when that
			// run reaches the range end, and textEndPosition is then moved back to the first
			// newline so that only the text is styled.
			while (textEndPosition < end && spanned.charAt(textEndPosition) == '\n') {
				textEndPosition++;
				nlCount++;
			}

			boolean endOfParagraph = textEndPosition == end;
			textEndPosition -= nlCount;

			// Splits the line's text wherever the set of character spans changes, so each piece is
			// written under one set of tags.
			for (int j = i, next; j < textEndPosition; j = next) {
				next = spanned.nextSpanTransition(j, textEndPosition, CharacterStyle.class);
				CharacterStyle[] spans = spanned.getSpans(j, next, CharacterStyle.class);

				// spans drawn as objects replace their covered text, so it is skipped
				for (int k = 0; k < spans.length; k++) {
					// Opening tags follow the order of the spans array, and the loop after
					// appendEscaped closes them in reverse order so that the tags nest.
					if (spans[k] instanceof BoldStyleSpan) {
						out.append("<b>");
					} else if (spans[k] instanceof BoldItalicSpan) {
						out.append("<i>");
					} else if (spans[k] instanceof ScriptSpan) {
						if (((ScriptSpan) spans[k]).position == 1) {
							out.append("<sup>");
						} else {
							out.append("<sub>");
						}
					} else if (spans[k] instanceof UnderlineSpan) {
						out.append("<u>");
					} else if (spans[k] instanceof StrikethroughSpan) {
						out.append("<strike>");
					} else if (spans[k] instanceof LinkSpan) {
						// Only linkType 3 writes the span's text, HTML-encoded, as the link
						// target; every other link type points to #.
						if (((LinkSpan) spans[k]).linkType == 3) {
							out.append("<a href=\"").append(TextUtils.htmlEncode(String.valueOf(((LinkSpan) spans[k]).text))).append("\">");
						} else {
							out.append("<a href=\"#\">");
						}
					} else if (spans[k] instanceof NumberedListSpan) {
						out.append("")
							.append(((NumberedListSpan) spans[k]).getLabel())
							.append("");
						j = next;
					} else if (spans[k] instanceof DotMarkerSpan) {
						out.append("");
						j = next;
					} else if (spans[k] instanceof FontStyleSpan) {
						out.append("");
						j = next;
					} else if (spans[k] instanceof CheckboxSpan) {
						String s = ((CheckboxSpan) spans[k]).imageId == 9
								? ""
								: "";
						out.append(s);
						j = next;
					} else if (spans[k] instanceof MarkerSpan) {
						if (((MarkerSpan) spans[k]).imageId == 6) {
							if (((MarkerSpan) spans[k]).count > 0) {
								out.append("<a href=\"#\">(" + ((MarkerSpan) spans[k]).count + "");
							} else {
								out.append("");
							}
						} else if (((MarkerSpan) spans[k]).imageId == 8
								|| ((MarkerSpan) spans[k]).imageId == 7
								|| ((MarkerSpan) spans[k]).imageId == 3
								|| ((MarkerSpan) spans[k]).imageId == 1
								|| ((MarkerSpan) spans[k]).imageId == 5
								|| ((MarkerSpan) spans[k]).imageId == 2) {
							out.append("");
						} else {
							out.append("");
						}
						j = next;
					} else if (spans[k] instanceof LineStyleSpan) {
						out.append("");
						j = next;
					} else if (spans[k] instanceof ReplacementSpan) {
						out.append("*");
						j = next;
					} else if (spans[k] instanceof ScaleSpan) {
						// The size is 11pt times scale, truncated: a scale of 1 gives 11pt, and
						// 1.5 gives 16pt from 16.5.
						out.append("<span style=\"font-size:").append((int) (22f * 0.5f * ((ScaleSpan) spans[k]).scale)).append("pt\">");
					} else if (spans[k] instanceof ColorSpan) {
						out.append("<span style=\"color:#");
						String hex = Integer.toHexString(((ColorSpan) spans[k]).color + 0x1000000);
						while (hex.length() < 6) {
							hex = "0" + hex;
						}
						out.append(hex).append("\">");
					}
				}

				appendEscaped(out, spanned, j, next);

				for (int k = spans.length - 1; k >= 0; k--) {
					if (spans[k] instanceof ColorSpan) {
						out.append("</span>");
					} else if (spans[k] instanceof ScaleSpan) {
						out.append("</span>");
					} else if (spans[k] instanceof LinkSpan) {
						out.append("</a>");
					} else if (spans[k] instanceof StrikethroughSpan) {
						out.append("</strike>");
					} else if (spans[k] instanceof UnderlineSpan) {
						out.append("</u>");
					} else if (spans[k] instanceof ScriptSpan) {
						if (((ScriptSpan) spans[k]).position == 1) {
							out.append("</sup>");
						} else {
							out.append("</sub>");
						}
					} else if (spans[k] instanceof BoldStyleSpan) {
						out.append("</b>");
					} else if (spans[k] instanceof BoldItalicSpan) {
						out.append("</i>");
					}
				}
			}

			// When the newline run reaches the range end, no break is written here, because the
			// closing tag after the loop ends the paragraph.
			String p = endOfParagraph ? "" : "</p>\n<p>";

			// One newline becomes a line break and two a paragraph break. A count n above two
			// gives n minus two line breaks and then a paragraph break, so four newlines give two
			// line breaks. A count of zero only occurs when the text reaches the range end, where
			// p is empty and nothing is written.
			int numParagraphs = nlCount;
			if (numParagraphs == 1) {
				out.append("<br>\n");
			} else if (numParagraphs == 2) {
				out.append(p);
			} else {
				for (int i1 = 2; i1 < numParagraphs; i1++) {
					out.append("<br>");
				}
				out.append(p);
			}

			i = textEndPosition + nlCount;
		}

		out.append("</p>\n");
	}

	private static void appendEscaped(StringBuilder out, Spanned spanned, int start, int end) {
		for (int i = start; i < end; i++) {
			char c = spanned.charAt(i);

			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(spanned.charAt(i + 1))) {
				// A character outside the BMP is written as one reference, not one per surrogate.
				out.append("&#").append(Character.toCodePoint(c, spanned.charAt(++i))).append(";");
			} else if (c > 0x7E || c < ' ') {
				out.append("&#").append((int) c).append(";");
			} else if (c == ' ') {
				while (i + 1 < end && spanned.charAt(i + 1) == ' ') {
					out.append("&nbsp;");
					i++;
				}

				out.append(' ');
			} else {
				out.append(c);
			}
		}
	}
}

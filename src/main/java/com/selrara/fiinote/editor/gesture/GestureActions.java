/*
 * Encodes, parses, builds and labels gesture actions. Each action is stored as a string holding a
 * numeric id, optionally followed by a comma and an argument, such as "3,2" or "9,some text".
 * encodeAction makes that string from an id and its parameter, and parseActionId and parseArgument
 * split it back apart. buildAction turns a text action into insertable styled text, and describe
 * renders any action as a colored label using the localized names loaded in the constructor. Ids
 * start at 1, so id n is labeled with actionNames[n - 1].
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.DotMarkerSpan;
import com.selrara.fiinote.text.FontStyleSpan;

public final class GestureActions {
	
	/**
	 * Localized label for the repeat count, which describe shows for ids 1 to 7 when they carry an
	 * argument.
	 */
	private String repeatText;
	/**
	 * Labels indexed by id minus one. The 18 entries cover ids 1 to 18, and any other id makes
	 * describe fall back to its error label.
	 */
	public String[] actionNames;

	public GestureActions(Context context) {
		repeatText = context.getString(R.string.alarm_repeat);
		actionNames = new String[]{
				"TAB",
				context.getString(R.string.space),
				"BACKSPACE",
				context.getString(R.string.del_line),
				context.getString(R.string.add_line),
				context.getString(R.string.undo),
				context.getString(R.string.redo),
				context.getString(R.string.add_tag),
				context.getString(R.string.insert_txt),
				context.getString(R.string.select_paragraph),
				context.getString(android.R.string.selectAll),
				context.getString(R.string.todo),
				context.getString(R.string.bookmark),
				context.getString(R.string.del_page),
				context.getString(R.string.new_page),
				context.getString(R.string.highlight_line),
				context.getString(R.string.bullet),
				context.getString(R.string.start_app)
		};
	}

	/**
	 * Returns a builder holding c exactly count times; a count of zero or less gives an empty
	 * builder.
	 */
	private static final FiiSpannableStringBuilder repeatChar(char c, int count) {
		final FiiSpannableStringBuilder builder = new FiiSpannableStringBuilder();
		for (int ii = 0; ii < count; ++ii) {
			builder.append(c);
		}
		return builder;
	}

	/**
	 * Builds text for ids 1, 2 and 5 (tab, space or newline repeated repeat times), for ids 8 and
	 * 9 (from params), and for ids 12, 13 and 17 (one object replacement character carrying a
	 * span). Any other id returns null, so the caller must handle it by id. Throws for id 0, which
	 * parseActionId returns on bad input; for ids up to 7 with a repeat of zero or less; and for
	 * ids 8 and 9 with null or empty params.
	 */
	public static FiiSpannableStringBuilder buildAction(int id, String params,int repeat) throws Exception{
		if (id == 0) {
			throw new Exception();
		}
		if (id <= 7 && repeat <=0){
			throw new Exception();
		}
		FiiSpannableStringBuilder ssb = null;
		if (id == 1) {
			ssb = repeatChar('\t', repeat);
		} else if (id == 2) {
			ssb = repeatChar(' ', repeat);
		} else if (id == 5) {
			ssb = repeatChar('\n', repeat);
		} else if (id == 8 || id == 9) {
			if ( params ==null || params.length() == 0){
				throw new Exception();
			}
			// Id 9 inserts params as plain text, while id 8 passes them through
			// ShortcutCache.toStyledText.
			ssb = (id == 9 ? new FiiSpannableStringBuilder(
					params)
					: ShortcutCache.toStyledText(params, true));
		} else if (id == 12) {
			ssb = SpanUtils.createSpannedText("\ufffc", new CheckboxSpan(0, null));
		} else if (id == 13) {
			ssb = SpanUtils.createSpannedText("\ufffc", new FontStyleSpan(0, null));
		} else if ( id ==17 ){
			ssb = SpanUtils.createSpannedText("\ufffc", new DotMarkerSpan( 0, null));
		}
		return ssb;
	}

	/**
	 * Ids up to 7 need a positive integer parameter, so encodeAction(4, "2") gives "4,2" while
	 * encodeAction(4, "x") falls through to null. Ids 8, 9 and 18 need non-empty params, and all
	 * other ids carry no argument.
	 */
	public static String encodeAction(int id, String params) {
		if (id <= 7) {
			int repeat =0;
			try {
				repeat = Integer.parseInt(params);
			} catch (Exception ignore) {
			}
			if (repeat > 0) {
				return id + "," + repeat;
			}
		} else if (id == 8 || id == 9 || id == 18) {
			if (params.length() == 0) {
				return null;
			}
			return id + "," + params;
		} else {
			return id + "";
		}
		return null;
	}

	/**
	 * Reads the integer before the first comma, or the whole string when there is no comma, so
	 * "18,a;b" gives 18. Any parse failure gives 0.
	 */
	public static int parseActionId(String action) {
		try {
			int index = action.indexOf(',');
			if (index == -1) {
				return Integer.parseInt(action);
			}
			return Integer.parseInt(action.substring(0, index));
		} catch (Exception e) {
		}
		return 0;
	}
	
	/**
	 * Returns the text after the first comma, "" when there is no comma, or null when the id part
	 * is not an integer. For example, "5,3" gives "3", "5" gives "" and "x,3" gives null.
	 */
	public static String parseArgument(String action){
		try{
			int index = action.indexOf(',');
			if (index == -1) {
				Integer.parseInt(action);
				return "";
			}
			Integer.parseInt(action.substring(0, index));
			return action.substring(index + 1);
		}catch(Exception e){
		}
		return null;
	}

	/**
	 * An id-only string shows just the bracketed name. Ids up to 7 with an argument add the repeat
	 * label and the count. Any exception, including an id outside 1 to 18, yields a red "[ERROR]".
	 */
	public final SpannableStringBuilder describe(String action) {
		try {
			int index = action.indexOf(',');
			if (index == -1) {
				int id = Integer.parseInt(action);
				return SpanUtils.createColoredText("[" + actionNames[id - 1] + "]",-13388830);
			} else {
				int id = Integer.parseInt(action.substring(0, index));
				if (id <= 7) {
					return SpanUtils.createColoredText("[" + actionNames[id - 1] + "] ",-13388830).append(
							SpanUtils.createColoredText(repeatText + ": " + action.substring(index + 1),-8355712));
				} else if (id == 18) {
					// An id 18 argument holds three ';'-separated parts. When the third part is
					// non-empty only it is shown, so "18,a;b;Cam" shows "Cam"; otherwise the whole
					// argument is shown by the general case below.
					int index2 = action.indexOf(';',index+1);
					if (index2 != -1) {
						int index3 = action.indexOf(';',index2 + 1);
						if (index3 != -1 && index3 < action.length() - 1) {
							return SpanUtils.createColoredText("[" + actionNames[id - 1] + "] ",-13388830).append(SpanUtils.createColoredText(
									action.substring(index3 + 1),-8355712));
						}
					}
				}
				return SpanUtils.createColoredText("[" + actionNames[id - 1] + "] ",-13388830).append(
						SpanUtils.createColoredText(action.substring(index + 1),-8355712));
			}
		} catch (Exception e) {
		}
		return SpanUtils.createColoredText("[ERROR]",Color.RED);
	}
}

/*
 * Breaks text into lines by reaching StaticLayout, Layout and MeasuredText internals through
 * reflection. generate walks the source paragraph by paragraph and has MeasuredText measure each
 * style run. It adds character widths until the outer width is exceeded, then passes the chosen
 * span of text to StaticLayout's private out method. The fields hold classes and internal objects
 * that generate loads first, and outValue carries what out returns into the next out call.
 * newStaticLayout picks a framework constructor by API level and falls back to this class when
 * those constructors fail.
 */
package com.selrara.fiinote.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class MyStaticLayout extends StaticLayout {
	/**
	 * Set by generate through Class.forName before any reflective call uses them.
	 */
	private Class staticLayoutClass,layoutBaseClass;
	/**
	 * Layout's work paint; it scales emoji widths when the text is spanned.
	 */
	private TextPaint workPaint;
	private Class tabStopsClass=null;
	/**
	 * Layout's emoji factory; only code points within minEmoji and maxEmoji are sent to it.
	 */
	private Object emojiFactory;
	private int minEmoji,maxEmoji;
	/**
	 * StaticLayout's own MeasuredText, reset for each paragraph by setPara and then read for
	 * chars, widths and levels.
	 */
	private Object measuredText;
	@SuppressLint("NewApi")
	public MyStaticLayout(CharSequence source, int bufstart, int bufend,
			TextPaint paint, int outerwidth, Alignment align,
			float spacingmult, float spacingadd, boolean includepad,
			TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
		super(source, bufstart, bufend, paint, outerwidth, align, spacingmult,
				spacingadd, includepad, ellipsize, ellipsizedWidth);
	}

	public MyStaticLayout(CharSequence source, int bufstart, int bufend,
			TextPaint paint, int outerwidth, Alignment align,
			float spacingmult, float spacingadd, boolean includepad) {
		super(source, bufstart, bufend, paint, outerwidth, align, spacingmult,
				spacingadd, includepad);
	}

	public MyStaticLayout(CharSequence source, TextPaint paint, int outerwidth,
			Alignment align, float spacingmult, float spacingadd,
			boolean includepad) {
		super(source, paint, outerwidth, align, spacingmult, spacingadd,
				includepad);
	}
	
	/**
	 * Result of the last successful out call. It is passed back as out's eighth argument and is
	 * the start height of LineHeightSpans that begin in the current paragraph. A failed call
	 * leaves it unchanged.
	 */
	int outValue=0;

	/**
	 * Looks up the declared addStyleRun overload by its parameter types and invokes it on obj. Any
	 * lookup or call failure is printed and otherwise ignored.
	 */
	private static void invokeAddStyleRun(Class c,Object obj,Object args[],Class... ac) {
			try {
				Method m = c.getDeclaredMethod("addStyleRun",ac);
				m.setAccessible(true);
				m.invoke(obj, args);
			} catch (Exception e) {

				e.printStackTrace();
			}
	}
	private void invokeOut(Object args[]) 
	{
		// The 29 types must match the private out method's signature exactly, or getDeclaredMethod
		// throws and out is not called.
		Class ac[]=new Class[]{CharSequence.class, int.class,
				int.class, int.class, int.class,
				int.class, int.class, int.class,
				float.class, float.class, LineHeightSpan[].class,
				int[].class, Paint.FontMetricsInt.class,
				boolean.class, boolean.class, byte[].class, int.class,
				boolean.class, int.class, boolean.class,
				boolean.class, char[].class, float[].class, int.class,
				TextUtils.TruncateAt.class, float.class, float.class,
				TextPaint.class, boolean.class};
		try {
			Method m = staticLayoutClass.getDeclaredMethod("out",ac);
			m.setAccessible(true);
			outValue=(Integer)m.invoke(this, args);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	// Whether a line may break after c (before == true) or before c (before == false).
	private final static boolean canBreakAt(char c,boolean before)
	{
		// Every character in this range, and the single extra value, is breakable on both sides.
		if((c>=11904&&c<=12287)||c==12288)return true;
		// In this and the next range, breaking after c is always allowed, while breaking before c
		// is refused for each listed exception.
		if(c>=12352&&c<=12447)return before||(c!=12353&&c!=12355&&c!=12357&&c!=12359&&c!=12361&&c!=12387&&c!=12419&&c!=12421&&c!=12423&&c!=12430&&c!=12437&&c!=12438&&c!=12443&&c!=12444&&c!=12445&&c!=12446);
		if(c>=12448&&c<=12543)return before||(c!=12448&&c!=12449&&c!=12451&&c!=12453&&c!=12455&&c!=12457&&c!=12483&&c!=12515&&c!=12517&&c!=12519&&c!=12526&&c!=12533&&c!=12534&&c!=12539&&c!=12540&&c!=12541&&c!=12542);
		// Outside the first three ranges, the answer ignores before and depends only on these
		// ranges.
		return (c>=13312 && c<=19893) || (c>=19968 && c<=40891) || (c>=63744 && c<=64217) || (c>=40960 && c<=42127) || (c>=42128 && c<=42191) || (c>=65122 && c<=65126) || (c>=65296 && c<=65305);
	}
	/**
	 * Rounds need up to the first value of the form (1 << i) - 12 for i from 4 to 31. For example,
	 * need 10 skips 4 and returns 20. A need above every such value is returned unchanged.
	 */
	public static   int idealByteArraySize(int need) {
		for (int i = 4; i < 32; i++)
			if (need <= (1 << i) - 12)
				return (1 << i) - 12;

		return need;
	}
	
	/**
	 * Rounds in bytes, so need 3 becomes 12 bytes, rounds to 20 and gives 5 ints.
	 */
	public static   int idealIntArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}

	/**
	 * Calls the declared method s with parameter types ac on obj and returns its result. It
	 * returns null both for void methods and after any failure, which is printed.
	 */
	@SuppressWarnings("rawtypes")
	public    static  Object invokeMethod(Class c,Object obj,String s,Object args[],Class... ac)
	{
		
			try {
				Method m = c.getDeclaredMethod(s,ac);
				m.setAccessible(true);
				return m.invoke(obj, args);
			} catch (Exception e) {

				e.printStackTrace();
			}
		
		return null;
	}
	/**
	 * Below Honeycomb, uses the plain constructor. Otherwise it reflectively calls the constructor
	 * that takes a TextDirectionHeuristic, passing FIRSTSTRONG_RTL when isRTL is set and
	 * FIRSTSTRONG_LTR otherwise.
	 */
	public final static StaticLayout newStaticLayout(CharSequence s, TextPaint p, int w, Alignment al, float spacingmult, float spacingadd, boolean includepad,boolean isRTL)
	{
		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			return new StaticLayout(s, p, w, al, spacingmult, spacingadd, includepad);
		else
		{
			try {
				Class raiClass=Class.forName("android.text.StaticLayout");
				Constructor con=raiClass.getDeclaredConstructor(CharSequence.class, TextPaint.class, int.class, Alignment.class, Class.forName("android.text.TextDirectionHeuristic"), float.class, float.class, boolean.class);
				return (StaticLayout)con.newInstance(s, p, w, al,Class.forName("android.text.TextDirectionHeuristics").getField(isRTL?"FIRSTSTRONG_RTL":"FIRSTSTRONG_LTR").get(null),spacingmult, spacingadd, includepad);
				
				
			} catch (Exception e) {
				// An exception with a cause, such as the wrapper newInstance throws when the
				// constructor itself fails, goes straight to MyStaticLayout on Jelly Bean and
				// later. Other failures try the plain StaticLayout first and use MyStaticLayout
				// only if that throws.
				if(e.getCause()!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
					return new  MyStaticLayout(s, p, w, al, spacingmult, spacingadd, includepad);
				else
				{
					try{return new StaticLayout(s, p, w, al, spacingmult, spacingadd, includepad);}catch(Exception e0){
						return new  MyStaticLayout(s, p, w, al, spacingmult, spacingadd, includepad);
					}}
				
			}
		}
	}


	/**
	 * Reads the declared field fieldId of class c from obj, returning null after printing the
	 * exception when the field is missing or inaccessible.
	 */
	@SuppressWarnings("rawtypes")
	public static Object readFromField(String fieldId,Class c,Object obj)
	{
			try {
				Field f = c.getDeclaredField(fieldId);
				f.setAccessible(true);
				return f.get(obj);
			} catch (Exception e) {

				e.printStackTrace();
			}
		
		return null;
	}
	
	/**
	 * Returns spans without those whose start equals their end, as a new array of the given
	 * component type, or the same array when none is empty. Example: a over 0-3, b over 2-2 and c
	 * over 3-5 give [a, c].
	 */
	public static Object[] removeEmptySpans(Object[] spans, Spanned text,
			Class type) {
		Object[] copy = null;
		int count = 0;

		for (int i = 0; i < spans.length; i++) {
			Object span = spans[i];
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);

			if (start == end) {
				if (copy == null) {
					// The first empty span sizes copy for one fewer element and keeps the spans
					// before it; later non-empty spans go in at count.
					copy = (Object[]) Array.newInstance(type, spans.length - 1);
					System.arraycopy(spans, 0, copy, 0, i);
					count = i;
				}
			} else {
				if (copy != null) {
					copy[count] = span;
					count++;
				}
			}
		}

		if (copy != null) {
			Object[] result = (Object[]) Array.newInstance(type, count);
			System.arraycopy(copy, 0, result, 0, count);

			return result;
		} else {
			return spans;
		}
	}

	/**
	 * Sets the declared field fieldId on obj, printing and ignoring any failure.
	 */
	public static void writeField(String fieldId, Class c, Object obj, Object value) {
		try {
			Field f = c.getDeclaredField(fieldId);
			f.setAccessible(true);
			f.set(obj, value);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Line breaking through reflection on StaticLayout/MeasuredText internals,
	// with extra break rules for punctuation and CJK text.
	@SuppressWarnings({  "unchecked", "rawtypes" })
	public void generate(CharSequence source, int bufstart, int bufend,
			TextPaint paint, int outerwidth, TextDirectionHeuristic pDir,
			float spacingmult, float spacingadd, boolean includepad,
			boolean trackpad, float ellipsizedWidth, TextUtils.TruncateAt where) {

		// Loaded on every call, before the field reads below need them.
		try {
					tabStopsClass=Class.forName("android.text.Layout$TabStops");
					
					staticLayoutClass = Class.forName("android.text.StaticLayout");
				
					layoutBaseClass=Class.forName("android.text.Layout");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}

		// Resets the line count so out adds lines from the first one.
		writeField("mLineCount", staticLayoutClass, this, 0);
		workPaint=(TextPaint)readFromField("mWorkPaint", this.layoutBaseClass, this);
		emojiFactory = readFromField("EMOJI_FACTORY", layoutBaseClass, this);
		minEmoji = ((Integer)readFromField("MIN_EMOJI", layoutBaseClass, this)).intValue();

		maxEmoji =((Integer)readFromField("MAX_EMOJI", layoutBaseClass, this)).intValue();
		measuredText = readFromField("mMeasured", staticLayoutClass, this);
		
		
		// The first line's value starts at 0.
		outValue = 0;

		// needMultiply is false only for the neutral pair of 1 and 0.
		boolean needMultiply = (spacingmult != 1) || (spacingadd != 0);

		// One FontMetricsInt is shared: addStyleRun receives it with each run, its values are read
		// as that run's metrics, and out receives it too.
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

		int[] chooseHtv = null;

		// Non-spanned text has no LineHeightSpans and forms one style run per paragraph.
		Spanned spanned = (source instanceof Spanned) ? (Spanned) source : null;

		int paraEnd;
		// Each paragraph ends just after its newline, or at bufend for the last one. Example:
		// "ab\ncd" with bufstart 0 and bufend 5 gives paragraphs 0-3 and 3-5.
		for (int paraStart = bufstart; paraStart <= bufend; paraStart = paraEnd) {
			paraEnd = TextUtils.indexOf(source, '\n', paraStart, bufend);

			if (paraEnd < 0) {
				paraEnd = bufend;
			} else {
				paraEnd++;
			}

			getLineCount();

			LineHeightSpan[] spans;
			if (spanned != null)
			{
				spans = (LineHeightSpan[]) invokeMethod(layoutBaseClass, this, "getParagraphSpans",
						new Object[]{spanned, paraStart, paraEnd, LineHeightSpan.class},
						Spanned.class, int.class, int.class, Class.class);

				if (spans.length != 0)
				{
					// chooseHtv is reused across paragraphs and regrown, padded by
					// idealIntArraySize, only when more spans appear than it holds.
					if ((chooseHtv == null) || (chooseHtv.length < spans.length)) {
						chooseHtv = new int[idealIntArraySize(spans.length)];
					}

					for (int i = 0; i < spans.length; i++)
					{
						int o = spanned.getSpanStart(spans[i]);

						// A span that began in an earlier paragraph keeps the top of the line
						// holding its start; one starting here uses the current outValue.
						if (o < paraStart)
							chooseHtv[i] = getLineTop(getLineForOffset(o));
						else {
							chooseHtv[i] = outValue;
						}
					}
				}
			}
			else {
				spans = null;
			}

			// Without MeasuredText the method returns, keeping only the lines already added.
			Class MeasuredText;
			try {
				MeasuredText= Class.forName("android.text.MeasuredText");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Class []ac=new Class[]{CharSequence.class, int.class,int.class, TextDirectionHeuristic.class};
			// setPara measures only this paragraph, so the arrays read next are indexed from
			// paraStart, hence j - paraStart below.
			invokeMethod(MeasuredText, measuredText, "setPara", new Object[]{source, paraStart, paraEnd, pDir},ac);
			char []mChars=(char[])readFromField("mChars", MeasuredText, measuredText);
			float []mWidths=(float[])readFromField("mWidths", MeasuredText, measuredText);
			byte []mLevels=(byte[])readFromField("mLevels", MeasuredText, measuredText);
			int mDir=(Integer)readFromField("mDir", MeasuredText, measuredText);
			boolean mEasy=(Boolean)readFromField("mEasy", MeasuredText, measuredText);

			// The fit values track the furthest point that still fits, the ok values track the
			// last allowed break, and here marks where the current line begins. The metrics widen
			// as characters are added and go back to 0 after each line.
			int fitAscent = 0, fitDescent = 0, fitTop = 0, fitBottom = 0;
			boolean hasTab = false;
			int okAscent = 0, okDescent = 0, okTop = 0, okBottom = 0;
			float okWidth = 0;
			float w = 0;
			float fitWidth = 0;
			boolean hasTabOrEmoji = false;
			int fit = paraStart;
			int here = paraStart;
			int ok = paraStart;
			int spanEnd = paraStart;
			int next;

			for (int spanStart = paraStart; spanStart < paraEnd; spanStart = next) {
				// A new style run starts when spanStart reaches the previous run's end. Spanned
				// text ends the run at the next MetricAffectingSpan change and drops zero-length
				// spans before addStyleRun measures it.
				if (spanStart == spanEnd) {
					if (spanned == null) {
						invokeAddStyleRun(MeasuredText, measuredText, new Object[]{paint, paraEnd - spanStart, fm},TextPaint.class, int.class,
								Paint.FontMetricsInt.class);
						spanEnd = paraEnd;
					} else {
						spanEnd = spanned.nextSpanTransition(spanStart, paraEnd, MetricAffectingSpan.class);
						MetricAffectingSpan baseSo[] = (MetricAffectingSpan[]) removeEmptySpans(
								spanned.getSpans(spanStart, spanEnd, MetricAffectingSpan.class), spanned,
								MetricAffectingSpan.class);
						invokeAddStyleRun(MeasuredText, measuredText, new Object[]{paint, baseSo, spanEnd - spanStart, fm},TextPaint.class, MetricAffectingSpan[].class, int.class,Paint.FontMetricsInt.class);
					}
				}

				// The current run's metrics, merged into the fit values for each character that
				// fits.
				int fmTop = fm.top;
				int fmBottom = fm.bottom;
				int fmAscent = fm.ascent;
				int fmDescent = fm.descent;
				next = spanEnd;

				for (int j = spanStart; j < spanEnd; j++) {
					char ch = mChars[j - paraStart];

					// A newline adds no width but still goes through the fit and break checks.
					if (ch != '\n') {
						if (ch == '\t') {
							if (!hasTab) {
								hasTabOrEmoji = true;
								hasTab = true;
							}
							// A tab moves w to the next default stop computed by Layout$TabStops
							// instead of adding a measured width.
							w = ((Float) invokeMethod(tabStopsClass, null,
									"nextDefaultStop", new Object[]{w, 20},float.class,int.class));
						} else if ((ch >= 55296) && (ch <= 57343)
								&& (j + 1 < spanEnd)) {
							// The code point combines this char with the following one.
							int c = Character.codePointAt(mChars, j - paraStart);

							if ((c >= minEmoji) && (c <= maxEmoji))
							{
								Bitmap bm=(Bitmap)invokeMethod(emojiFactory.getClass(), emojiFactory, "getBitmapFromAndroidPua", 
										new Object[]{c},Integer.TYPE);
									
								if (bm != null) {
									Paint work = spanned == null ? paint : workPaint;
									float wid = bm.getWidth();

									// The bitmap width is scaled to the ascent height; for
									// example, a 32 by 32 bitmap with ascent -14 adds 14. j++ then
									// skips the second char of the code point.
									w += -work.ascent() * wid / bm.getHeight();
									j++;
									hasTabOrEmoji = true;
								}
								else
								{
									w += mWidths[(j - paraStart)];
								}
							}
							else
							{
								w += mWidths[(j - paraStart)];
							}
						} else {
							w += mWidths[(j - paraStart)];
						}
					}

					// The character fits, so fit moves past it and the fit metrics widen to cover
					// this run, keeping the smaller top and ascent and the larger descent and
					// bottom.
					if (w <= outerwidth) {
						fit = j + 1;

						if (fmTop < fitTop)
							fitTop = fmTop;
						if (fmAscent < fitAscent)
							fitAscent = fmAscent;
						if (fmDescent > fitDescent)
							fitDescent = fmDescent;
						if (fmBottom > fitBottom)
							fitBottom = fmBottom;

						// True means no break after j. A break is allowed after a space or tab,
						// after . , : ; with no digit on either side, after / or - not followed by
						// a digit, and from a char from 11904 up to a next char in the run, as
						// canBreakAt allows. Example: in "3.5" the dot sits between digits, so no
						// break there.
						if ((ch != ' ') && (ch != '\t')
								&& (((ch != '.') && (ch != ',') && (ch != ':') && (ch != ';'))
										|| (j - 1 >= here && Character.isDigit(mChars[j - 1 - paraStart]))
										|| (j + 1 < spanEnd && Character.isDigit(mChars[j + 1 - paraStart])))
								&& (((ch != '/') && (ch != '-'))
										|| (j + 1 < spanEnd && Character.isDigit(mChars[j + 1 - paraStart])))
								&& (ch < 11904 || !canBreakAt(ch, true) || j + 1 >= spanEnd
										|| !canBreakAt(mChars[j + 1 - paraStart], false)))
						{
							fitWidth = w;
						}
						else
						{
							// A break is allowed after j, so the ok values take over the fit
							// metrics and the width.
							ok = j + 1;

							if (fitTop < okTop)
								okTop = fitTop;
							if (fitAscent < okAscent)
								okAscent = fitAscent;
							if (fitDescent > okDescent)
								okDescent = fitDescent;
							if (fitBottom > okBottom)
								okBottom = fitBottom;

							okWidth = w;
							fitWidth = w;
						}
					} else {
						// The character overflows, so a line is emitted now.
						boolean moreChars = j + 1 < spanEnd;
						float currentTextWidth;

						// With a break point, an overflowing space joins the line and further
						// spaces are skipped, so the next line starts on text.
						if (ok != here) {
							if (ch == ' ')
								ok = j + 1;

							while (ok < spanEnd && mChars[ok - paraStart] == ' ')
								ok++;

							currentTextWidth = okWidth;
						} else if (fit != here) {
							currentTextWidth = fitWidth;
							ok = fit;
							okDescent = fitDescent;
							okBottom = fitBottom;
							okTop = fitTop;
							okAscent = fitAscent;
						} else {
							ok = here + 1;
							okAscent = fm.ascent;
							okDescent = fm.descent;
							okTop = fm.top;
							okBottom = fm.bottom;
							currentTextWidth = mWidths[here - paraStart];
						}

						// out adds the line from here to ok; its result is kept in outValue.
						invokeOut(new Object[]{source, here, ok, okAscent, okDescent,
								okTop, okBottom, outValue, spacingmult, spacingadd, spans, chooseHtv,
								fm, hasTabOrEmoji, needMultiply, mLevels, mDir, mEasy, bufend, includepad,
								trackpad, mChars, mWidths, paraStart, where, ellipsizedWidth,
								currentTextWidth, paint, moreChars});

						if (ok < spanStart) {
							next = ok;
							j = ok;
						} else {
							// After the loop's increment, scanning resumes at ok, the first char
							// of the new line.
							j = ok - 1;
						}

						// The new line starts empty at ok. here equal to ok marks that no break
						// has been found yet.
						okDescent = 0;
						fitAscent = 0;
						fitTop = 0;
						fitBottom = 0;
						fitDescent = 0;
						fit = ok;
						here = ok;
						okBottom = 0;
						okTop = 0;
						okAscent = 0;
						w = 0;
					}

					if (getLineCount() >= Integer.MAX_VALUE)
						break;
				}
			}

			// Text left after the last break forms the paragraph's final line, flagged as having
			// more chars unless the paragraph reaches bufend.
			if ((paraEnd != here) && (getLineCount() < Integer.MAX_VALUE)) {
				// All four fit metrics being zero means none were collected, so the paint's own
				// metrics are used.
				if ((fitTop | fitBottom | fitDescent | fitAscent) == 0) {
					paint.getFontMetricsInt(fm);

					fitTop = fm.top;
					fitBottom = fm.bottom;
					fitAscent = fm.ascent;
					fitDescent = fm.descent;
				}

				invokeOut(new Object[]{source, here, paraEnd, fitAscent, fitDescent, fitTop,
						fitBottom, outValue, spacingmult, spacingadd, spans, chooseHtv,
						fm, hasTabOrEmoji, needMultiply, mLevels, mDir, mEasy, bufend, includepad, trackpad,
						mChars, mWidths, paraStart, where, ellipsizedWidth, w,
						paint, paraEnd != bufend});
			}

			// Needed because paraStart would otherwise stay at bufend, and the loop condition
			// would repeat the last paragraph forever.
			if ((paraEnd == bufend))
				break;
		}

		// Empty text, or text ending in a newline, gets one more empty line at bufend built from
		// the paint's metrics.
		if ((bufstart == bufend || source.charAt(bufend - 1) == '\n')
				&& (getLineCount() < Integer.MAX_VALUE)) {
			paint.getFontMetricsInt(fm);

			// args follows out's 29 parameters. Spans, chooseHtv, levels, chars and widths stay
			// null, the direction is 1 and the line width is 0.
			Object[] args = new Object[29];
			args[0] = source;
			args[1] = bufend;
			args[2] = bufend;
			args[3] = fm.ascent;
			args[4] = fm.descent;
			args[5] = fm.top;
			args[6] = fm.bottom;
			args[7] = outValue;
			args[8] = spacingmult;
			args[9] = spacingadd;
			args[12] = fm;
			args[13] = false;
			args[14] = needMultiply;
			args[16] = 1;
			args[17] = true;
			args[18] = bufend;
			args[19] = includepad;
			args[20] = trackpad;
			args[23] = bufstart;
			args[24] = where;
			args[25] = ellipsizedWidth;
			args[26] = 0;
			args[27] = paint;
			args[28] = false;
			invokeOut(args);
		}
	}

}

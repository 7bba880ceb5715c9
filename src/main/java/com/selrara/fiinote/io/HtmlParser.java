/*
 * Converts an HTML string into a FiiSpannableStringBuilder, using the TagSoup SAX reader with this
 * object as its content handler. startElement puts zero-length marker spans at the end of output,
 * and characters appends text with collapsed whitespace. endElement finds the latest marker of the
 * matching class, removes it and sets the real style span over the text written since. Block tags
 * add line breaks through appendParagraphBreak. output is never reset, so a second parse call
 * appends to the first result.
 */
package com.selrara.fiinote.io;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.ScaleSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

final class HtmlParser implements ContentHandler {
	/**
	 * Text scale for each heading level, where h1 gets 1.5 and h6 gets 1.0, indexed by
	 * HeadingMarker.level.
	 */
	private static final float[] HEADING_SCALES = { 1.5F, 1.4F, 1.3F, 1.2F, 1.1F, 1.0F };

	private String html;

	private Html.TagHandler tagHandler;

	/**
	 * Holds both the text and the open marker spans; each marker stays here until its end tag
	 * replaces it.
	 */
	private FiiSpannableStringBuilder output;

	private XMLReader reader;

	/**
	 * Plain RGB values with no alpha; the font branch of endElement makes them opaque by ORing
	 * 0xFF000000.
	 */
	private static HashMap NAMED_COLORS = new HashMap() {
		{
			put("aqua", Integer.valueOf(65535));
			put("black", Integer.valueOf(0));
			put("blue", Integer.valueOf(255));
			put("fuchsia", Integer.valueOf(16711935));
			put("green", Integer.valueOf(32768));
			put("grey", Integer.valueOf(8421504));
			put("lime", Integer.valueOf(65280));
			put("maroon", Integer.valueOf(8388608));
			put("navy", Integer.valueOf(128));
			put("olive", Integer.valueOf(8421376));
			put("purple", Integer.valueOf(8388736));
			put("red", Integer.valueOf(16711680));
			put("silver", Integer.valueOf(12632256));
			put("teal", Integer.valueOf(32896));
			put("white", Integer.valueOf(16777215));
			put("yellow", Integer.valueOf(16776960));
		}
	};

	public HtmlParser(String html) throws ClassNotFoundException,			IllegalAccessException, InstantiationException,
			ParserConfigurationException, SAXException {
		this.html = html;
		this.output = new FiiSpannableStringBuilder();
		// With no tag handler, tags that have no branch of their own add nothing in either element
		// callback.
		this.tagHandler = null;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = factory.newSAXParser();
		// The platform's parser knows no TagSoup properties: TagSoup's own reader takes the schema.
		this.reader = (XMLReader) Class.forName("org.ccil.cowan.tagsoup.Parser").newInstance();
		// 禁止解析外部实体
		try {
			this.reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持该特性时忽略
		}
		Class clazz = Class.forName("org.ccil.cowan.tagsoup.HTMLSchema");
		if (clazz != null) {
			Object schema = clazz.newInstance();
			this.reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
		}
	}

	/**
	 * Returns a named color, or else parses an integer with an optional minus sign, where a 0x or
	 * # prefix selects radix 16, a leading 0 selects radix 8, and anything else is decimal. A
	 * result of -1 means no color, e.g. "#ff0000" gives 16711680 and "010" gives 8.
	 */
	private static int parseColor(String value)
	  {
	    int color = -1;
	    Integer named = (Integer)NAMED_COLORS.get(value.toLowerCase());
	    if (named != null){
	    	color=named.intValue();
	    }else{
	    	if(value==null){
	    		color=0xffffffff;
	    	}else{
	    	      try {
                    value = value.toString();
                    int len = value.length();
                    int indx = 0;
                    
                    boolean bool =('-' == value.charAt(indx)) ?
                    		true : false;                 
                    color = 1;
                    if(bool){
                    	color=-1;
                    	indx++;
                    }

                    int local_radix = 0;
                    if('0' == value.charAt(indx)) {
                        // A lone "0" returns 0 here, before the prefix check reads the next
                        // character.
                        if (indx == len - 1) {                           
                            return 0;
                        }
                        char ch = value.charAt(indx + 1);
                        if('x' == ch || 'X' == ch ) {
                            local_radix = 16;
                            indx += 2;
                        } else {
                            local_radix = 8;
                            indx += 1;
                        }
                    } else if('#' == value.charAt(indx)) {
                        local_radix = 16;
                        indx += 1;
                    } else {
                        local_radix = 10;
                    }
                    
                    // The sign is applied by multiplying; a value that overflows int, such as
                    // eight hex digits above 7fffffff, throws NumberFormatException and ends up as
                    // -1.
                    color = color * Integer.parseInt(value.substring(indx), local_radix);
                    
	    		}catch(NumberFormatException e){
	    			color=-1;
	    		}
	    	}
	    }
	    return color;
	}
	
	/**
	 * Returns the last span of the class in getSpans order, which callers take as the marker to
	 * close, or null when there is none.
	 */
	private static Object findLastSpan(Spanned text, Class kind)
	{
	    Object[] spans = text.getSpans(0, text.length(), kind);
	    return spans.length == 0 ? null : spans[(spans.length - 1)];
	}
	/**
	 * Makes non-empty text end in a blank line: with no trailing newline it adds two, after one
	 * newline it adds one more, and after two it adds nothing. For example "ab" and "ab\n" both
	 * become "ab\n\n", while empty text stays empty, so output never starts with blank lines.
	 */
	private static void appendParagraphBreak(SpannableStringBuilder text)
	{
	    int i = text.length();
	    if ((i > 0) && (text.charAt(i - 1) == '\n'))
	    {
	      int j = 2;
	      if (j <= i) {
	        if (text.charAt(i - j) == '\n') {
	        	j = 0;
	        }else
	        {
	          j=1;
	        }
	      }else{
		        j=1;
	         }
	         if (j > 0)
	        	 text.append("\n");
	      }else {
	      if (i != 0) {
	    	  text.append("\n\n");
	      }
	    }
	}
	/**
	 * Replaces the latest marker with the style span over the text since it opened, and an empty
	 * range gets no span.
	 */
	private static void closeSpan(SpannableStringBuilder text, Class kind, Object span)
	{
	    int i = text.length();
	    Object marker = findLastSpan(text, kind);
	    int j = text.getSpanStart(marker);
	    text.removeSpan(marker);
	    if (j != i)
	    	text.setSpan(span, j, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * Zero-length marker with SPAN_MARK_MARK, so appended text goes after it and its
	 * start stays at the opening position.
	 */
	private static void openSpan(SpannableStringBuilder text, Object marker)
	{
	    int i = text.length();
	    text.setSpan(marker, i, i, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * Works like closeSpan but first trims trailing newlines from the range, because endElement
	 * adds a paragraph break just before calling this. For example, "Title\n\n" starting at 0 gets
	 * scale and bold over 0..5 only.
	 */
	private static void closeHeading(SpannableStringBuilder text)
	{
	    int i = text.length();
	    Object marker = findLastSpan(text, HeadingMarker.class);
	    int j = text.getSpanStart(marker);
	    text.removeSpan(marker);
	    int k = i;
	    while ((k > j) && (text.charAt(k - 1) == '\n')) {
	      k--;
	    }
	    // A heading that holds only newlines gets no spans.
	    if (j != k){
	    	int level = ((HeadingMarker)marker).level;
	    	text.setSpan(new ScaleSpan(HEADING_SCALES[level]), j, k, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	text.setSpan(new BoldStyleSpan(), j, k, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	  }

	/**
	 * IO and SAX errors come back as an unchecked RuntimeException, so callers need no checked
	 * handling.
	 */
	public final FiiSpannableStringBuilder parse() {
		this.reader.setContentHandler(this);
		try {
			this.reader.parse(new InputSource(new StringReader(this.html)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
		return this.output;
	}

	/**
	 * Collapses each run of spaces and newlines into one space, and drops that space when the
	 * character before it, whether in this chunk or at the end of output, is already a space or
	 * newline. Tabs pass through unchanged. For example, "  a \n b" after output ending in "\n"
	 * appends "a b".
	 */
	public final void characters(char[] ch, int start, int length) {
		StringBuilder collapsed = new StringBuilder();
		for (int k = 0; k < length; k++) {
			char i = ch[(k + start)];
			if ((i == ' ') || (i == '\n')) {
				// 32 and 10 are the char codes of space and newline. An empty output counts as
				// ending in a newline, so leading whitespace is dropped.
				int n= collapsed.length() == 0 ? this.output.length() == 0 ? 10 : this.output.charAt(this.output.length() - 1) : collapsed.charAt(collapsed.length() - 1);
				if ((n != 32) && (n != 10))
					collapsed.append(' ');
			} else {
				collapsed.append(i);
			}
		}
		this.output.append(collapsed);
	}

	public final void endDocument() {
	}

	/**
	 * Each branch must close the same marker class that startElement opened for the tag: em, cite,
	 * dfn and i close ItalicMarker into a BoldItalicSpan, and small, u, sup and sub pair with
	 * AccessTokenR, AccessTokenU, AccessTokenT and AccessTokenS.
	 */
	public final void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("br")) {// br
			this.output.append("\n");
		} else if (localName.equalsIgnoreCase("p")) {// p
			appendParagraphBreak(this.output);
		} else if (localName.equalsIgnoreCase("div")) {
			appendParagraphBreak(this.output);
		} else if (localName.equalsIgnoreCase("strong")) {
			closeSpan(this.output, BoldMarker.class,  new com.selrara.fiinote.text.BoldStyleSpan());
		} else if (localName.equalsIgnoreCase("b")) {
			closeSpan(this.output, BoldMarker.class,  new com.selrara.fiinote.text.BoldStyleSpan());
		} else if (localName.equalsIgnoreCase("em")) {
			closeSpan(this.output, ItalicMarker.class,  new com.selrara.fiinote.text.BoldItalicSpan());
		} else if (localName.equalsIgnoreCase("cite")) {
			closeSpan(this.output, ItalicMarker.class,  new com.selrara.fiinote.text.BoldItalicSpan());
		} else if (localName.equalsIgnoreCase("dfn")) {
			closeSpan(this.output, ItalicMarker.class,  new com.selrara.fiinote.text.BoldItalicSpan());
		} else if (localName.equalsIgnoreCase("i")) {
			closeSpan(this.output, ItalicMarker.class,  new com.selrara.fiinote.text.BoldItalicSpan());
		} else if (localName.equalsIgnoreCase("big")) {
			closeSpan(this.output, BigSpanMarker.class,  new com.selrara.fiinote.text.ScaleSpan(1.25F));
		} else if (localName.equalsIgnoreCase("small")) {
			closeSpan(this.output, AccessTokenR.class,  new com.selrara.fiinote.text.ScaleSpan(0.8F));
		} else if (localName.equalsIgnoreCase("font")) {
			  // Works like closeSpan inlined for font. A color starting with @ names an Android
			  // system color resource; any other color goes through parseColor, and a result of -1
			  // adds no span. ORing 0xFF000000 makes the color opaque, e.g. "#ff0000" becomes
			  // 0xFFFF0000.
			  int j = output.length();
			    Object marker = findLastSpan(output, FontMarker.class);
			    int k = output.getSpanStart(marker);
			    output.removeSpan(marker);
			    if (k != j) {
			      FontMarker font = (FontMarker)marker;
			      if (!TextUtils.isEmpty(font.color))
			      {
			        if (font.color.startsWith("@"))
			        {
			          Resources resources = Resources.getSystem();
			          int m = resources.getIdentifier(font.color.substring(1), "color", "android");
			          // getIdentifier returns 0 for an unknown resource name, so such a color adds
			          // no span.
			          if (m != 0)
			          {
			            ColorStateList colors = resources.getColorStateList(m);
			            output.setSpan(new com.selrara.fiinote.text.ColorSpan(0xFF000000 | colors.getDefaultColor()), k, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			          }
			        }
			        else
			        {
			          int color = parseColor(font.color);
			          if (color != -1){
			        	  output.setSpan(new com.selrara.fiinote.text.ColorSpan(0xFF000000 | color), k, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			          }
			        }
			      }
			      if (!TextUtils.isEmpty(font.face));
			    }
			  } else if (localName.equalsIgnoreCase("blockquote")) {// blockquote
			    appendParagraphBreak(output);
			  } else if (localName.equalsIgnoreCase("a")) {// a
			    int end = output.length();
			    Object marker = findLastSpan(output, LinkMarker.class);
			    int start = output.getSpanStart(marker);
			    output.removeSpan(marker);
			    if (start != end) {
			    	LinkMarker link = (LinkMarker)marker;
			    	// A missing href drops the link but keeps its text.
			    	if (link.href != null) {
			    		String href = link.href;
			    		// 没有协议时补上 http://
			    		String url = href.indexOf(':') == -1 ? "http://" + href : href;
			    		output.setSpan(new LinkSpan(3, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	}
			    }
			  } else if (localName.equalsIgnoreCase("u")) {// u
			    closeSpan(output, AccessTokenU.class, new FiiUnderlineSpan());
			  } else if (localName.equalsIgnoreCase("sup")) {// sup
			    closeSpan(output, AccessTokenT.class, new com.selrara.fiinote.text.ScriptSpan(1));
			  } else if (localName.equalsIgnoreCase("sub")) {// sub
				  closeSpan(output, AccessTokenS.class, new com.selrara.fiinote.text.ScriptSpan(2));
			  } else if (localName.equalsIgnoreCase("tt")) {// tt
				  closeSpan(output, MonospaceMarker.class, new android.text.style.TypefaceSpan("monospace"));
			  } else if ((localName.length() == 2) && (Character.toLowerCase(localName.charAt(0)) == 'h')&& (localName.charAt(1) >= '1') && (localName.charAt(1) <= '6')) {
			    // The break goes in first, and closeHeading then trims those newlines out of the
			    // styled range.
			    appendParagraphBreak(output);
			    closeHeading(output);
			  } else if (tagHandler!=null){
			    tagHandler.handleTag(false, localName, output, reader);
			  }
			}

	public final void endPrefixMapping(String prefix) {
	}

	public final void ignorableWhitespace(char[] ch,			int start, int length) {
	}

	public final void processingInstruction(String target,			String data) {
	}

	public final void setDocumentLocator(Locator locator) {
	}

	public final void skippedEntity(String name) {
	}

	public final void startDocument() {
	}

	/**
	 * Opens markers at the current end of output or writes breaks directly; the matching
	 * endElement branch finishes the work.
	 */
	public final void startElement(String uri,
			String localName, String qName, Attributes attributes) {
		if (localName.equalsIgnoreCase("br")) {// br
			// 换行符在 endElement 中追加
			} else if (localName.equalsIgnoreCase("p")) {// p
			appendParagraphBreak(output);
		} else if (localName.equalsIgnoreCase("div")) {// div
			appendParagraphBreak(output);
		} else if (localName.equalsIgnoreCase("strong")) {// b/strong
			openSpan(output,new BoldMarker());
		} else if (localName.equalsIgnoreCase("b")) {// b/strong
			openSpan(output,new BoldMarker());
		} else if (localName.equalsIgnoreCase("em")) {// i/em
			openSpan(output,new ItalicMarker());
		} else if (localName.equalsIgnoreCase("cite")) {// i/em
			openSpan(output,new ItalicMarker());
		} else if (localName.equalsIgnoreCase("dfn")) {// i/em
			openSpan(output,new ItalicMarker());
		} else if (localName.equalsIgnoreCase("i")) {// i/em
			openSpan(output,new ItalicMarker());
		} else if (localName.equalsIgnoreCase("big")) {// big
			openSpan(output,new BigSpanMarker());
		} else if (localName.equalsIgnoreCase("small")) {// small
			openSpan(output,new AccessTokenR());
		} else if (localName.equalsIgnoreCase("font")) {// font
			// SAX getValue returns null for a missing attribute, and TextUtils.isEmpty treats that
			// null as absent when the font closes.
			int j = output.length();
		    String color = attributes.getValue("", "color");
			String face = attributes.getValue("", "face");
		    output.setSpan(new FontMarker(color, face), j, j, Spanned.SPAN_MARK_MARK);
		} else if (localName.equalsIgnoreCase("blockquote")) {//blockquote
		    // The break comes before the marker, so the quoted block begins its own paragraph.
		    appendParagraphBreak(output);
		    openSpan(output,new BlockquoteMarker());
		} else if(localName.equalsIgnoreCase("tt")){//tt
			openSpan(output,new MonospaceMarker());
		} else if (localName.equalsIgnoreCase("a")) {// a
			int len=output.length();
			String href = attributes.getValue("", "href");
			output.setSpan(new LinkMarker(href),len, len, Spanned.SPAN_MARK_MARK);
		} else if (localName.equalsIgnoreCase("u")) {// u
			openSpan(output,new AccessTokenU());
		} else if (localName.equalsIgnoreCase("sup")) {// sup
			openSpan(output,new AccessTokenT());
		} else if (localName.equalsIgnoreCase("sub")) {// sub
			openSpan(output,new AccessTokenS());
		} else if ((localName.length() == 2)  && (Character.toLowerCase(localName.charAt(0)) == 'h') && (localName.charAt(1) >= '1')
				&& (localName.charAt(1) <= '6')) {
		    appendParagraphBreak(output);
		    // Character arithmetic gives h1 level 0 through h6 level 5, which matches the
		    // HEADING_SCALES indices.
		    openSpan(output,new HeadingMarker(localName.charAt(1) - '1'));
		} else if (localName.equalsIgnoreCase("img")) {// img
			// U+FFFC is the object replacement character; each image takes one position with no
			// span attached.
			output.append("\ufffc");
		} else if(tagHandler!=null){
			tagHandler.handleTag(true, localName,output, reader);
		}
	}

	public final void startPrefixMapping(String prefix,			String uri) {
	}

}

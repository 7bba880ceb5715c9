/*
 * Reads and writes a styled text record: a marker byte of 1, the text, then span records that each
 * start with a type byte equal to the span's getVersion. parseSpans rebuilds the builder and
 * checks every consumed unit against a declared length. It applies alignment records last through
 * AlignmentTracker and resolves marker labels from link spans. writeSpans emits point markers,
 * ranged spans and alignments in that order, and writeSpansWithLength adds an int size prefix that
 * the other parseSpans overload consumes. collectLinks scans built text for link targets and image
 * paths.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.graphics.Rect;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.NodeList;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class RichTextCodec {
	public static final Rect tempRect = new Rect();

	/**
	 * The loop must drain span_len exactly to zero. Any overshoot, unknown type byte, reversed
	 * range or cancelled request raises IOException.
	 */
	public static FiiSpannableStringBuilder parseSpans(int span_len,
			String file_path, String sdcard_path, DataReader dr, int max_line_width, 
			LoadRequest request, int handwriteStyle,
			Paint.FontMetricsInt fontMetrics, LinkedList<MarkerSpan> markers)
					throws IOException {
		if (dr.readByte() != 1)
			throw new IOException();
		String text = dr.readShortString();
		FiiSpannableStringBuilder ssb;
		// Two units are charged before the text's characters, one of them being the marker byte
		// just read.
		span_len -= 1 + 1;
		if (text == null) {
			// A null text is valid only when nothing follows it, and then no builder is returned.
			if(span_len != 0){
				throw new IOException();
			}
			else {
				return null;
			}
		}
		span_len -= text.length();
		ssb = new FiiSpannableStringBuilder(text);
		if(span_len < 0){
			throw new IOException();
		}
		
		// Plain text with no spans returns directly. Empty text yields null, just as it does after
		// span parsing.
		if (span_len == 0) {
			if(ssb.length() == 0)
				ssb = null;
			return ssb;
		}
		AlignmentTracker alignmentTracker = new AlignmentTracker();
		int[] version_ref = new int[32];

		do {
			if(request != null && !request.active){
				throw new IOException();
			}
			// Type bytes 90 to 99 and 80 to 89 map to placeholder and character data spans that
			// carry their type id. Any other unlisted byte leaves span null.
			int type_id = dr.readByte();
			--span_len;
			SerializableSpan span = null;
			int begin, end, delta;
			
			switch (type_id) { 
			case 1 : span = new FiiAlignmentSpan(); break;
			case 2 : span = new ColorSpan(); break;
			case 5 : span = new FiiStrikethroughSpan(); break;
			case 6 :
				span = new FiiUnderlineSpan(); break;
			case 12 : span = new BackgroundSpan(); break;
			case 107 : span = new ScriptSpan(); break;
			case 108 : span = new TextEffectSpan(); break;
			case 109 : span = new BoldItalicSpan(); break;
			case 110 : span = new BoldStyleSpan(); break;
			case 111 : span = new LineStyleSpan(); break;
			case 112 :
				span = new NumberedListSpan(handwriteStyle,fontMetrics); break;
			case 113 :
				span = new DotMarkerSpan(handwriteStyle,fontMetrics); break;
			case 115 :
				span = new ScaleSpan(fontMetrics==null);break;
			case 116 : span = new MarkerSpan(handwriteStyle,fontMetrics); break;
			case 117 : span = new ImageAttachmentSpan(handwriteStyle,fontMetrics);break;
			case 118 : span = new CheckboxSpan(handwriteStyle,fontMetrics); break;
			case 119 : span = new FontStyleSpan(handwriteStyle,fontMetrics); break;
			case 120 : //load EquationSpan
				span = new EquationSpan(handwriteStyle,fontMetrics); break;
			case 126 : //load LinkSpan
				span = new LinkSpan(); break;
			default:
				if (type_id >= 90 && type_id < 100) {
					span = new PlaceholderSpan(type_id); break;
				}
				else if(type_id >= 80 && type_id < 90) {
					span = new CharDataBlock(type_id); break;
				}
			}
			if(span == null)
				throw new IOException();
			if (span instanceof FiiAlignmentSpan) {
				delta = 1;
				begin = dr.readByte();
				// the alignment record always counts as two bytes
				span.readFrom(file_path, sdcard_path, max_line_width,
						dr, version_ref);
				// Alignments beyond the text are still consumed but not kept. Kept ones are
				// applied only after all spans are read.
				if(begin < ssb.length())
					alignmentTracker.addAlignment((FiiAlignmentSpan) span,begin);
				delta += 1;
			} else {
				delta = 0;
				begin = dr.readByte();
				// Single-position markers store only a start and cover one character.
				if (span instanceof SpanMarker) {
					end = begin + 1;
					delta += 1;
				}
				else {
					end = dr.readByte();
					if(begin > end)
						throw new IOException();
					delta += 2;
				}
				delta += span.readFrom(file_path, sdcard_path, max_line_width,
						dr, version_ref);
				// Empty ranges and ranges starting past the text are read and counted but not
				// attached.
				if (begin < end && begin < ssb.length()) {
					// Marker spans with image id 6 are collected, with their start held in count
					// until the post-pass below.
					if(markers != null && span instanceof MarkerSpan
							&& ((MarkerSpan) span).imageId == 6){
						((MarkerSpan)span).count = begin;
						markers.add((MarkerSpan)span);
					}
					ssb.setSpan( span, begin, end, span.getTypeId());
				}
			}
			if((span_len -= delta) < 0){
				throw new IOException();
			}
		} while (span_len != 0);
		if(ssb.length() == 0)
			ssb = null;
		else{
			alignmentTracker.applyAlignments(ssb);
			if(markers != null){
				Iterator<MarkerSpan> it = markers.iterator();
				while(it.hasNext()){
					MarkerSpan next = it.next();
					// A marker at offset 0 has no preceding character to look up, so it is
					// dropped.
					if(next.count == 0){
						it.remove();
						continue;
					}
					// The last link span over the character before the marker decides its label. A
					// type 1 link with text "0_abc" labels it "abc" and keeps it; otherwise the
					// marker is removed. count is reset to 0 either way.
					LinkSpan[] spans = ssb.getSpans(next.count - 1, next.count ,LinkSpan.class);
					if(spans.length != 0 && spans[spans.length-1].linkType == 1
							&& spans[spans.length-1].text != null
							&& ((String)spans[spans.length-1].text).startsWith("0_")){
						next.count = 0;
						next.label = ((String)spans[spans.length-1].text).substring(2);
					}
					else{
						next.count = 0;
						it.remove();
					}
				}
			}
		}
		return ssb;
	}

	public static FiiSpannableStringBuilder parseSpans(String file_path,
			String sdcard_path, DataReader dr, int max_line_width, LoadRequest request, 
			int handwriteStyle, Paint.FontMetricsInt fontMetrics, LinkedList<MarkerSpan> markers)
					throws IOException {
		return parseSpans(dr.readInt(), file_path, sdcard_path, dr, max_line_width,
				request, handwriteStyle, fontMetrics, markers);
	}

	/**
	 * In checkFile mode, type 4 links are prefixed with fileName. Type 3 links are added only when
	 * they name an existing local path, either starting with a slash and containing no colon or
	 * starting with "file:". Otherwise, type 4 link texts and image attachment paths are
	 * collected. A null builder adds nothing.
	 */
	public static void collectLinks(FiiSpannableStringBuilder ssb,HashSet<String> out,boolean checkFile,String fileName){
		if(ssb == null)
			return;
		Object[] spans = ssb.getSpans(0, ssb.length(), SerializableSpan.class);
		for(Object span : spans){
			if(span instanceof LinkSpan){
				if(checkFile){
					if(((LinkSpan) span).linkType == 4)
						out.add(new StringBuilder(String.valueOf(fileName)).append(((LinkSpan) span).text.toString()).toString());
					else if(((LinkSpan) span).linkType == 3){
						String url = ((LinkSpan) span).text.toString();
						if((url.indexOf(":") == -1 && url.charAt(0) == '/') || url.startsWith("file:")){
							File file = AppUtils.toFile(url);
							if(file.exists())
								out.add(file.getAbsolutePath());
						}
					}
				}
				else{
					if(((LinkSpan) span).linkType == 4)
						out.add(((LinkSpan) span).text.toString());
				}
			}
			else if(!checkFile && span instanceof ImageAttachmentSpan){
				String imgPath = ((ImageAttachmentSpan)span).getPath();
				if(imgPath != null)
					out.add(imgPath);
			}
		}
	}

	public static void writeSpans(DataWriter dw, FiiSpannableStringBuilder ssb)
			throws IOException {
		// The leading 1 is the marker byte that parseSpans requires.
		dw.writeLength(1);
		if (ssb != null && ssb.length() != 0) {
			dw.writeString(ssb.toString());
			NodeList lst = new NodeList();
			AlignmentTracker alignmentTracker = new AlignmentTracker();
			HashSet<Integer> setMarkLine = new HashSet<Integer>();
			NodeList markList = new NodeList();

			SerializableSpan[] spans = ssb.getSpans(0, ssb.length(),
					SerializableSpan.class);
			// Walking backwards and adding to the front keeps both lists in the builder's span
			// order.
			for (int i = spans.length - 1; i >= 0; --i) {
				SerializableSpan span = spans[i];
				int begin = ssb.getSpanStart(span);
				// Spans not attached to the builder, or starting past the writer's length limit,
				// are skipped; ends are clamped to that limit below.
				if (begin == -1 || begin >= DataWriter.maxLength)
					continue;
				if(span instanceof FiiAlignmentSpan){
					int end = ssb.getSpanEnd(span);
					if(end > DataWriter.maxLength)
						end = DataWriter.maxLength;
					if(begin < end)
						alignmentTracker.addAlignmentRange((FiiAlignmentSpan)span,begin,end);
					continue;
				}
				else if(span instanceof SpanMarker){
					// Only one marker per position is written, the first one met in this backward
					// walk.
					if(setMarkLine.add(begin)){
						int end = begin + 1;
						SpanRange sr = new SpanRange(span, begin, end);
						markList.addFirst(sr);
					}
					continue;
				}
				
				int end = ssb.getSpanEnd(span);
				if (end > DataWriter.maxLength)
					end = DataWriter.maxLength;
				if (begin < end) {
					boolean allow = true;
					boolean need_adj_same = false;
					boolean need_adj_lower = false;
					// A span lying fully inside a kept span of the same version is dropped, and
					// one overlapping an edge is trimmed to the kept span's boundary. A second
					// pass runs only when the span both enclosed a kept span and was trimmed.
					for (int k = 0; k < 2; ++k) {
						for (SpanRange n = (SpanRange) lst.head; n != null; n = (SpanRange) n.next) {
							if (n.span.getVersion() == span.getVersion()) {
								if (begin >= n.start && end <= n.end) {
									allow = false;
									break;
								} else if (begin < n.start && end > n.end) {
									need_adj_same = true;
								} else if (begin < n.start && end > n.start) {
									end = n.start;
									need_adj_lower = true;
								} else if (begin < n.end && end > n.end) {
									begin = n.end;
									need_adj_lower = true;
								}
							}
						}
						if (!allow || !need_adj_same || !need_adj_lower)
							break;
					}
					if (allow) {
						SpanRange sr = new SpanRange(span, begin, end);
						lst.addFirst(sr);
					}
				}
			}
			// Markers are written as version and start, and ranged spans as version, start and
			// end, matching what parseSpans reads for each kind; alignments follow last.
			SpanRange sr = (SpanRange) markList.head;
			while(sr != null){
				dw.writeLength(sr.span.getVersion());
				dw.writeLength(sr.start);
				sr.span.writeTo(dw);
				sr = (SpanRange) sr.next;
			}
			sr = (SpanRange) lst.head;
			while (sr != null) {
				dw.writeLength(sr.span.getVersion());
				dw.writeLength(sr.start);
				dw.writeLength(sr.end);
				sr.span.writeTo(dw);
				sr = (SpanRange) sr.next;
			}
			alignmentTracker.writeAlignments(dw);
		} else
			dw.writeString(null);
		dw.close();
	}
	public static void writeSpansWithLength(DataWriter dw,FiiSpannableStringBuilder ssb) throws IOException{
		// Buffering the record first gives its size for the int prefix that the length-reading
		// parseSpans overload consumes.
		CharArrayWriter baos = new CharArrayWriter();
		DataWriter dw2 = new DataWriter(baos);
		writeSpans(dw2,ssb);
		dw.writeInt(baos.size());
		baos.writeTo(dw);
	}
}

/*
 * Groups runs described in StrokeWriter.segments into one batch, tracking their combined bounding
 * box, and build flattens them into a single short command array. Runs are added through the
 * constructor, addIndex or addAll. build then sorts them by index and copies each run's data slice
 * from source.data, inserting a header whenever the run's tag changes.
 */
package com.selrara.fiinote.editor.core.write;

import java.util.Arrays;

final class TextRunBatch {
   final StrokeWriter source;
   transient TextRunBatch prev, next;
   int[] indices;
   /**
    * Number of used slots in indices; adding more runs than the constructor's size throws
    * ArrayIndexOutOfBoundsException.
    */
   private int count;
   int minLeft, maxRight, minTop, maxBottom;
   short[] commands;
   boolean hasBreaks;
   int firstTag;
   int[] starts;
   // Each run occupies 9 ints in source.runInfo:
   // [0] start, [1]/[2] data range, [3] left, [4] top, [5] right, [6] bottom, [8] tag
   public TextRunBatch(StrokeWriter writer, int size, int originIndex) {
      source = writer;
      indices = new int[size];
      count = 1;
      indices[0] = originIndex;
      final int si = originIndex * 9;
      minLeft = writer.segments[si + 3];
      maxRight = writer.segments[si + 5];
      minTop = writer.segments[si + 4];
      maxBottom = writer.segments[si + 6];
   }
   public final void build() {
      Arrays.sort(indices, 0, count);
      starts = new int[count];
      int prevTag = 0;
      int size = 0;
      for (int i = 0; i < count; i++) {
         final int si = indices[i] * 9;
         int tag = source.segments[si + 8];
         // The first non-zero tag met becomes firstTag and is mapped to 0, so runs with that tag
         // get no header; firstTag is a field and keeps its value on later build calls.
         if (firstTag == 0)
            firstTag = tag;
         if (tag == firstTag)
            tag = 0;
         if (prevTag != tag) {
            // A switch to 0 costs 2 shorts and a switch to another tag costs 5; for example, four
            // 10-short runs tagged A, A, B, A give 40 + 5 + 2 = 47.
            size += tag == 0 ? 2 : 5;
            hasBreaks = true;
            prevTag = tag;
         }
         size += source.segments[si + 2] - source.segments[si + 1];
         starts[i] = source.segments[si];
      }
      commands = new short[size];
      int p = 0;
      int prevTag2 = 0;
      for (int i = 0; i < count; i++) {
         final int si = indices[i] * 9;
         int tag = source.segments[si + 8];
         if (tag == firstTag)
            tag = 0;//zero means colorless
         if (prevTag2 != tag) {
            commands[p++] = 32001;
            if (tag == 0)
               commands[p++] = 4; //composite colorless
            else {
               commands[p++] = 8;
               // The tag's three low bytes are stored as separate shorts, highest first.
               commands[p++] = (short) ((tag >> 16) & 0xff);
               commands[p++] = (short) ((tag >> 8) & 0xff);
               commands[p++] = (short) ((tag) & 0xff);
            }
            prevTag2 = tag;
         }
         final int len = source.segments[si + 2] - source.segments[si + 1];
         System.arraycopy(source.data, source.segments[si + 1], commands, p, len);
         p += len;
      }
   }
   public final void addIndex(int index) {
      indices[count++] = index;
      final int si = index * 9;
      minLeft = Math.min(minLeft, source.segments[si + 3]);
      maxRight = Math.max(maxRight, source.segments[si + 5]);
      minTop = Math.min(minTop, source.segments[si + 4]);
      maxBottom = Math.max(maxBottom, source.segments[si + 6]);
   }
   public final void addAll(TextRunBatch other) {
      for (int i = 0; i < other.count; i++) {
         addIndex(other.indices[i]);
      }
   }
}

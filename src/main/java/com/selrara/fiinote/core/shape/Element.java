/*
 * Base type for drawable note elements kept in linked lists, plus the binary decoding entry point
 * for them. readElement reads a type byte and looks up the matching Brush. It then builds a Box
 * mark from inline data, skips a record it cannot match, or has the brush create an element whose
 * subclass read fills it. writeMatrix and readMatrix give subclasses a shared fixed-point encoding
 * for a 3x3 Matrix, and both overwrite the nine-float scratch array the caller passes in.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.ListNode;
import com.selrara.fiinote.io.NodeList;

import java.io.IOException;

public abstract class Element extends ListNode {
    /**
     * Brush key: readElement and Page pass it to getBrush to find the brush that decodes and draws
     * this element.
     */
    public int		type;
    /**
     * Bounding box, not serialized; Page uses it for clip culling and to grow its min/max extent.
     */
    public transient RectF	bounds	   = new RectF();
    public transient boolean selected;
    
    public Element(int type) {
        this.type = type;
    }

    public abstract Element duplicate	 (Context c, String noteId, String storageId);
    public abstract void	swapWith	 (Element data);
    public abstract float[] getMatrixValues();
    public abstract void	transform	 (float r, float m, float n, float l, float s, float t, Matrix in);
    public abstract void	translate	 (float x, float y);
        
    /**
     * Returns a Box, an Element, or null for a skipped record, so callers must test the result
     * with instanceof. The brush lookup picks the branch: a brush of the highlighter type means a
     * Box follows inline; a brush whose type differs from the byte means the registry had no
     * match; otherwise the brush creates the element and its read takes the rest of the record.
     */
    public static Object readElement	 (String noteId, String storageId, DataReader in, int ver, boolean paste, LoadRequest request, float[] mat0, int mirror, Paint.FontMetricsInt fm) throws IOException {
        Object r;
        int type = in.readByte();
        Brush b = BrushRegistry.NONE.getBrush(type);
        if (b.type == Brush.highlighter.type) {
            in.readByte();
            // position, size and an optional text
            Box box = new Box();
            // Coordinates are stored as 5 * (value + 15000); a stored 75500 decodes to 15100 -
            // 15000 = 100, then is multiplied by AppSettings.scale.
            box.bounds.left = (in.readInt() / 5f - 15000f) * AppSettings.scale;
            box.bounds.top = (in.readInt() / 5f - 15000f) * AppSettings.scale;
            // Width and height are one byte each, scaled and truncated to whole pixels.
            box.bounds.right = box.bounds.left + (int) (in.readByte() * AppSettings.scale);
            box.bounds.bottom = box.bounds.top + (int) (in.readByte() * AppSettings.scale);
            // A length of 0 or less means no text, 1 means empty text, and anything larger is read
            // as that many chars; a short read throws.
            int len = in.readByte();
            String text;
            if (len <= 0) {
                text = null;
            }
            else if (len == 1) {
                text = "";
            }
            else {
                char[] chars = new char[len];
                if (chars.length != in.read(chars))
                    throw new IOException();
                text = new String(chars);
            }
            box.text = text;
            // Empty text is kept as null plus the pinned flag, so box.text is never "".
            if (box.text != null && box.text.length() == 0) {
                box.text = null;
                box.pinned = true;
            }
            else {
                box.pinned = false;
            }
            r = box;
        }
        else if (b.type != type) {
            // bad data load, skip it
            int skip = in.readByte();
            if (skip != in.skip(skip))
                throw new IOException();
            r = null;
        }
        else {
            // The subclass read consumes the remaining bytes of the record, using mat0 as scratch.
            Element e = b.createElement (0, null, 1);
            r = e;
            e.read(noteId, storageId, in, ver, paste, request, mat0, mirror,fm);
        }
        return r;
    }
    
    public abstract void write		(DataWriter out, float[] mat0) throws IOException;
    
    public abstract void read		(String noteId, String storageId, DataReader in, int ver, boolean paste, LoadRequest request, float[] mat0, int mirror, Paint.FontMetricsInt fm) throws IOException;
	
    /**
     * Translation entries 2 and 5 are written as 5 * (v / scale + 15000) and the rest as 50000 *
     * (v + 15000), so a scale entry of 1 becomes 750050000. Any value whose encoding would reach
     * DataWriter.magic is written as magic itself.
     */
    protected static void writeMatrix(DataWriter out, Matrix m, float[] mat0) throws IOException {
    	m.getValues(mat0);
    	 for (int i = 0; i < 9; i++) {
                 if (i == 2|| i ==5){
                	 if(mat0[i]>=(DataWriter.magic/5f - 15000)*AppSettings.scale){
						out.writeInt(DataWriter.magic);
                	 }
                	 else{
                		 out.writeInt ((int) (5 * ((mat0[i]/AppSettings.scale+ 15000))));
                	 }
                 }
                 else {
                	 if(mat0[i]>=DataWriter.magic/50000f - 15000){
 						out.writeInt(DataWriter.magic);
                	 }
                	 else{
                		 out.writeInt ((int) (50000 * (mat0[i] + 15000)));
                	 }
                 }
             }
    }

    /**
     * Reverses writeMatrix with the same offsets and factors, fills mat0 and loads it into m; a
     * stored 750050000 decodes back to 1.
     */
    protected static void readMatrix(DataReader in, Matrix m, float[] mat0) throws IOException {
        
        for (int i = 0; i < 9; i++) {
                if (i == 2|| i ==5){
             		float value = in.readInt()/5f - 15000;
             		mat0[i] =(value) * AppSettings.scale;
                }
                else {
                	   mat0[i] = in.readInt()/50000f - 15000;
                }
            }
        m.setValues			(mat0);
    }

    /**
     * Page.copyStateExcept calls this for each element with its target list; this version adds
     * nothing, so only overriding subclasses contribute.
     */
    public void release(NodeList pool, boolean deep) {
        
    }
}

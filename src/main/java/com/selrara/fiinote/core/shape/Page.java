/*
 * Holds one page's elements as an ordered linked list, plus an optional background image and a
 * list of Box marks. It keeps an extent (minX..maxX, minY..maxY) over every element except type
 * 20, and over the background measured from the origin. addElement and read only grow the extent,
 * while write and updateBounds rebuild it from scratch. Drawing goes through draw for the editor
 * and other views, drawAll for two fill passes, drawEffects for point numbers and the static
 * drawForExport for a whole NoteFile. write and read share one layout: a zero byte, the
 * background, a count, then elements and marks counted together.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.PointShape;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.NodeList;
import com.selrara.fiinote.text.RichTextCodec;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class Page extends NodeList {

    /**
     * Static scratch rect for draw's clip test, reused by every Page.
     */
    private static Rect clipRect = new Rect();

    public ImagePlaceholder background;
    /**
     * The four sides start inverted so the first extended element sets all of them; a page with no
     * counted content keeps these sentinels.
     */
    public transient float	minX		= Float.MAX_VALUE;
    public transient float	minY		= Float.MAX_VALUE;
    public transient float	maxX		= -Float.MAX_VALUE;
    public transient float	maxY		= -Float.MAX_VALUE;
    /**
     * Set only by markDirty and cleared by read.
     */
    public transient boolean dirty;
    
    private transient NodeList  cachedRegion = new NodeList();
    /**
     * True means the next getRegion must rebuild cachedRegion.
     */
    private transient boolean   cacheValid = true;
    /**
     * Box marks decoded from the element stream; write appends them after the elements and
     * includes them in the count.
     */
    public BoxList marks = new BoxList();
    
    /**
     * Draws a whole note document, skipping elements whose bounds miss clipBounds when one is
     * given and the canvas clip is non-empty. The background gets an extra 1 / note.getScale(0)
     * scale inside the outer one. Each element is drawn through its brush's drawLabelEx, and
     * PointShape brushes also draw their text.
     */
    public static void drawForExport(Context c, BrushRegistry brushRegistry, Canvas g, Path temp, float scale, NoteFile note, Rect clipBounds, boolean fullQuality) {
        
        // isEmpty is true only with no elements and no background, so a page with only a
        // background is still drawn.
        if (note.document.isEmpty()) 
            return;
        
        g.save();
        g.scale    	(scale, scale);
        
        if (note.document.background != null) {
            g.save();
            float inv = 1.0f / note.getScale(0);
            g.scale    	(inv, inv); 
            note.document.background.draw(c, g, note.noteId, note.storage, brushRegistry, false, fullQuality);
            g.restore	();
        }
        boolean clip = clipBounds == null? false : g.getClipBounds(clipBounds);
        
        Brush b;
        for (Element s = (Element)note.document.head; s != null; s=(Element)s.next) {
            if (clip && !clipBounds.intersects((int)s.bounds.left, (int)s.bounds.top, (int)s.bounds.right, (int)s.bounds.bottom))
                continue;
            b = brushRegistry.getBrush(s.type);
            b.drawLabelEx(c, brushRegistry, g, s, temp, scale, note.noteId, note.storage, note.rtl,note.getLineSpacingIndex(),false);
            if (b instanceof PointShape)
            	PointShape.drawText(brushRegistry.textBrushHolder, g, (PolyShape)s, scale, note.rtl,note.getLineSpacingIndex());
            
        }
        g.restore		();
    }

    /**
     * Adds the file names one element refers to. A LinkShape counts only with a non-zero
     * colorIndex and a target. In plain mode .jpg targets are skipped, targets with a path
     * separator are added as they are, and bare names get basePath prefixed. Otherwise only bare
     * names are added, each with a .jpg sibling made by replacing the AppUtils.getExtension
     * suffix. Text-bearing elements defer to RichTextCodec, and groups recurse, adding their label
     * only at the top level.
     */
    private void collectReferencedFiles(Element b, HashSet<String> out, boolean plain, String basePath, boolean isLabel) {        
        if (b instanceof LinkShape) {
            if (plain) {
                if (((LinkShape)b).colorIndex != 0 && ((LinkShape)b).target != null) {
                    String it = LinkShape.extractPrefix(((LinkShape)b).target);
                    if(it.endsWith(".jpg")){
                    }
                    else if (it.indexOf('/') != -1 || it.indexOf('\\') != -1)
                        out.add(it);
                    else if(basePath!= null)
                    	out.add(basePath+"/"+it);
                }
            }
            else {
                if (((LinkShape)b).colorIndex != 0 && ((LinkShape)b).target != null) {
                    String it = LinkShape.extractPrefix(((LinkShape)b).target);
                    if (it.indexOf('/') == -1 && it.indexOf('\\') == -1) {
                        out.add(it);
                        String ext = AppUtils.getExtension(it);
                        if(it.endsWith(".jpg")){
                        }
                        else{
                        	it = it.substring(0, it.length() - ext.length()) + ".jpg";
                         	out.add(it);
                        }
                    }
                }
            }
        }
        else {
            FiiSpannableStringBuilder ssb = Brush.getTextBuilder(b);
            if (ssb != null) {
                RichTextCodec.collectLinks(ssb, out, plain,basePath);
            }
            else if (b instanceof GroupElement) {
                if (isLabel && ((GroupElement)b).label != null)
                    out.add(((GroupElement)b).label);
                for (Element t : (LinkedList<Element>) ((GroupElement)b).children)
                    collectReferencedFiles(t, out, plain, basePath,false);
            }
        }
    }

    /**
     * Grows the extent over the rectangle from the origin to the background size; an 800x600
     * background makes maxX at least 800, maxY at least 600, and minX and minY at most 0.
     */
    private void extendBackgroundBounds(ImagePlaceholder bg) {
		if(bg == null){
			return;
		}
		if (bg.width > maxX)
			maxX = bg.width;
				
		if (bg.height > maxY)
			maxY = bg.height;

		if (0 < minX)
			minX = 0;
			
		if (0 < minY)
			minY = 0;
	}
    
	/**
	 * Unions the extent with the element's bounds; it only grows, so removals need updateBounds.
	 */
	private void extendBoundsWith(Element s) {
		if (s.bounds.right > maxX)
			maxX = s.bounds.right;
				
		if (s.bounds.bottom > maxY)
			maxY = s.bounds.bottom;

		if (s.bounds.left < minX)
			minX = s.bounds.left;
			
		if (s.bounds.top < minY)
			minY = s.bounds.top;
	}
	
	/**
	 * Draws fills in two passes over every element except hidden type 9 links: first with k, then,
	 * unless draft, again with k / 3 (k = 3 gives 1). The index handed to drawFill starts at 1 in
	 * each pass, and the method returns one past the last index, so four drawable elements give 5.
	 */
	public final int drawAll(Context c, BrushRegistry brushRegistry, Canvas g, Path temp, boolean draft, float k) {
        Element s;
        Brush b;
        int it = 1;
        
        for (s = (Element)head; s != null; s=(Element)s.next) {
        	if(s.type==9 && ((LinkShape)s).hidden){
        		continue;
        	}
            b = brushRegistry.getBrush(s.type);
            b.drawFill(c, brushRegistry, g, s, temp, it,k);
            it++;
        }
        
        if(draft) return it;
        
        float scale = k / 3f;
        it = 1;
        
        for (s = (Element)head; s != null; s=(Element)s.next) {
        	if(s.type==9 && ((LinkShape)s).hidden){
        		continue;
        	}
            b = brushRegistry.getBrush(s.type);
            b.drawFill(c, brushRegistry, g, s, temp, it, scale);
            it++;
        }

        return it;
    }
	
	/**
	 * Returns the k-th qualifying element, counting from 0 and never counting ret. With highLevel
	 * only type 40, visible type 9 and selectable PolyShapes with a non-zero top strokeIndex byte
	 * or with text qualify; otherwise all but hidden type 9 do. If exactly k qualify, ret is
	 * returned as if it were last: with two qualifiers and k = 2 the result is ret.
	 */
	public final Element findElement(int k, boolean highLevel, Element ret) {        
        int i = 0;
        for (Element s = (Element)head; s != null; s=(Element)s.next) {
            if (s == ret) continue;
            if (highLevel) {
            	if( (s.type==40 ||
            			(s.type==9&& !((LinkShape)s).hidden)
            			||(s instanceof  PolyShape &&  Brush.isSelectable(s) && ((((PolyShape)s).strokeIndex&0xff000000)!=0x00000000 
            			|| ((PolyShape)s).hasText())))){
            		if (i == k) return s;
            		i++;
            	}
            }
            else {
            	if(s.type==9 && ((LinkShape)s).hidden){
            		continue;
            	}
            	if (i == k) return s;
        		i++;
            }
        }
        if (i == k) return ret;
        return null;      
    }
	
	 /**
	  * In a FiiNoteBase context, draws the background at the current hint's inverse scale, then
	  * each element that passes the skips below. Skipped are selected elements during a drag or
	  * transform with activeTarget 4, the visible text box target, members of selectedItems, and
	  * elements outside the clip. Any other context draws every element with no note ids and no
	  * culling.
	  */
	 public final void draw(Context c, BrushRegistry brushRegistry, Canvas g, Path temp, float k, boolean inEditView) {
	        Element s;
	        Brush b;
	        boolean clip = g.getClipBounds(clipRect);
	        
	        if (c instanceof FiiNoteBase) {
	            if(background!=null){	  
	        		 g.save();
	        		 float scale = 1.0f/AppSettings.currentHint.getScale(0);
	        		 g.scale    	(scale, scale); 
	        		 background.draw(c, g,AppSettings.currentHint.noteId,AppSettings.currentHint.storage, brushRegistry,true, false);
	        		 g.restore();
	            }
	            
	            FiiNoteBase fii = (FiiNoteBase) c;
	            Iterator iit;
	            boolean paint;
	            
	            for (s = (Element)head; s != null; s=(Element)s.next) {
	                if (s.selected && fii.activeTarget == 4 && 
	                        (fii.editor.drawManager.isDragging() || (fii.editor.inputHandler.isTransforming())))
	                    continue;
	                if(fii.editor.textBoxHandler.visible){
	                	if(s == fii.editor.textBoxHandler.target){
	                		continue;
	                	}
	                }
	                if (!fii.editor.pageView.selectedItems.isEmpty()) {
	                    paint = true;
	                    iit = fii.editor.pageView.selectedItems.iterator();
	                    while (iit.hasNext()) {
	                        if (s == iit.next()) {
	                            paint = false;
	                            break;
	                        }
	                    }
	                }
	                else {
	                    paint = true;
	                }
	                if (!paint || (clip && !clipRect.intersects((int)s.bounds.left, (int)s.bounds.top, (int)s.bounds.right, (int)s.bounds.bottom)))
	                    continue;
	                b = brushRegistry.getBrush(s.type);
	                // The selected type 40 text box gets no label here, and the selected element
	                // never gets PointShape text.
	                if(s!=fii.editor.textBoxManager.selected || s.type != 40){
	                	b.drawLabelEx(c, brushRegistry, g, s, temp, k, AppSettings.currentHint.noteId, AppSettings.currentHint.storage, AppSettings.currentHint.rtl,AppSettings.currentHint.getLineSpacingIndex(),false);
	                }
	                if(s!=fii.editor.textBoxManager.selected)
	                	if (b instanceof PointShape)
	                		PointShape.drawText(brushRegistry.textBrushHolder, g, (PolyShape)s, k, AppSettings.currentHint.rtl,AppSettings.currentHint.getLineSpacingIndex());
	            }
	            
	            // Marks are drawn only in the edit view and after all elements, so they end up on
	            // top.
	            if (inEditView && marks.count != 0) {
	                marks.drawAll(fii, g);
	            }
	        }
	       	      
	        else {
	            for (s = (Element)head; s != null; s=(Element)s.next) {
	                brushRegistry.getBrush(s.type).drawLabelEx(c, brushRegistry, g, s, temp, k, null, null,false, 1,false);
	            }
	        }
	        
	    }
	 /**
	  * Only grows the extent, so a smaller replacement background leaves the old size in place
	  * until updateBounds.
	  */
	 public final void setBackground(ImagePlaceholder b){
		 background = b;
		 extendBackgroundBounds(background);
	 }

    /**
     * Numbers the points of selected elements whose brush is a PointShape; drawPointNumbers
     * returns the next index, so numbering runs on across elements from it.
     */
    public final void drawEffects(BrushRegistry brushRegistry, Canvas g, float k, int it) {
        
        for (Element s = (Element)head; s != null; s=(Element)s.next) {
            
            if (s.selected) {
                Brush b = brushRegistry.getBrush(s.type);
                if (b instanceof PointShape)
                	it = ((PointShape)b).drawPointNumbers(g, s, it, k);
            }
                
        }
    }


  /**
   * Writes the layout read expects: a 0 byte, a background flag with the suffix and unscaled size,
   * the count, each element preceded by its type, and then the marks. It also changes the page:
   * empty type 40 text boxes are removed, and the extent is rebuilt from what gets written.
   */
  public final void write(DataWriter out) throws IOException {
	  out.writeLength(0);
      float[] mat = new float[9];
      if(background!=null){
    	  out.writeLength(1);
          ImagePlaceholder b = background;
          out.writeString(b.fileSuffix);
          // The size is stored divided by scale; with scale 2 a 1000-wide background is stored as
          // 500 and read back as 1000.
          out.writeLength((int)(b.width/AppSettings.scale));
          out.writeLength((int)(b.height/AppSettings.scale));
      }
      else{
    	  out.writeLength(0);
      }
      Element s,t;
      // Each PolyShape with text adds one extra type 40 record, and each removed empty text box
      // subtracts one.
      int count = size;
      
      // shapes carrying text are written with an extra text box, empty text boxes are dropped
      for (s = (Element)head; s != null; ) {
          // next is taken before remove so the walk survives unlinking s.
          t = (Element)s.next;
          if(s instanceof PolyShape && ((PolyShape)s).hasText()){
        	  count++;
          }
          else if(s.type==40){
        	  if(((TextBox2)s).text.length()==0){
        		  remove(s);
        		  count--;
        	  }
          }
          s = t;
      }
      s = (Element)head;
      // Without a background, leading type 20 elements are neither written nor counted; type 20
      // elements further down are still written.
      if(background==null){
    	  while(s != null && s.type== 20){
    		  s = (Element)s.next;
    		  count--;
    	  }
      }
      
      out.writeLength(count+marks.count);
      // The extent restarts here and is regrown from the written elements and the background.
      maxX = maxY = -Float.MAX_VALUE;
      minX = minY = Float.MAX_VALUE;

      for (; s != null; s = (Element)s.next) {
    	  out.writeLength(s.type);
          s.write(out, mat);
          if(s instanceof PolyShape && ((PolyShape)s).hasText()){
        	  out.writeLength(40);
        	  ((PolyShape)s).text.write(out, mat);
          }
          if(s.type!=20)
        	  extendBoundsWith(s);
      }
      extendBackgroundBounds(background);       
      marks.write(out);
	}

    /**
     * Returns the target's old nodes to the PoolableElement pool, then lets each element except
     * ignore add to target through release.
     */
    public final void copyStateExcept(NodeList target, Element ignore) {
        PoolableElement.recycle(target);
        
        for (Element e = (Element)head; e != null; e=(Element)e.next) {            
            if (ignore != e) {
                e.release(target,false);
            }
        }
    }

    /**
     * Clears the page and decodes the layout write produces; a non-zero first byte throws. Before
     * each element, a request that is no longer active aborts with IOException. Box results go to
     * marks and null results are dropped, though both still count toward the loop total.
     */
    public final void read(String noteId, String storageId, DataReader in, int ver, boolean paste, LoadRequest request, int mirror, Paint.FontMetricsInt fm) throws IOException {
        clear();
       
        {
	    	int isBackground = in.readByte();
	    	if(isBackground !=0){
	    		throw (new IOException());
	    	}
    	}
        float[] mat = new float[9];
        {
        	int isBackground = in.readByte();
        	if(isBackground!=0){
        		 background = new ImagePlaceholder();
                 ImagePlaceholder b = background;
                 b.fileSuffix = in.readShortString();
                 int width = in.readByte();
                 int height = in.readByte();  
                 // Sizes are scaled and rounded to the nearest pixel.
                 b.width = (int) (0.5f + width * AppSettings.scale);
                 b.height = (int) (0.5f + height * AppSettings.scale);
             	 extendBackgroundBounds(background);
        	}

        }
    	
        int i = 0;
        int s = in.readByte();
        
        PolyShape p = null;
        while (i < s) {
            if(request!=null && ! request.active){
            	throw new IOException();
            }
            Object o = Element.readElement(noteId, storageId, in, ver, paste, request, mat, mirror,fm);
            i++;
            if (o == null) continue;            
            
            if(o instanceof Box){
            	marks.add((Box)o, true);
            	continue;
            }
            
            Element e = (Element)o;
            boolean add;
            if (p == null) {
                add = true;
            }
            else { // the element after a shape with text is its text layer
                if (e.type == 40) {
                    p.text = (TextBox2)e;
                    add = false;
                }
                else {
                    p.text = null;
                    add = true;
                }
                p = null;
            }
            // When a PolyShape comes back with text, the next element replaces that text and is
            // not added if it is type 40; any other next element clears it.
            if (add) {
                addElement(e);
                if (e instanceof PolyShape && ((PolyShape)e).text != null)
                    p = (PolyShape)e;
            }
        }
        // A freshly read page is not dirty, and its region is rebuilt on the next getRegion.
        dirty = false;
        cacheValid = true;
    }

	/**
	 * The background suffix is added only outside plain mode.
	 */
	public final void collectFiles(HashSet<String> out, boolean plain, String basePath, boolean isLabel) {
		 if(!plain && background!=null){
			 out.add(background.fileSuffix);
       }
		for (Element s = (Element)head; s != null; s=(Element)s.next) {
			collectReferencedFiles(s, out, plain,basePath,isLabel);
		}
	}

	/**
	 * Marks are not considered, so a page holding only marks counts as empty.
	 */
	public final boolean isEmpty(){
		 if(size==0 && background==null){
			 return true;
		 }
		 return false;
	}
	
	public final boolean contains(Element element){
		if(element==null)return false;
		if(head == element){
			return true;
		}
		// Otherwise the element is a member only if it is found in this page's list.
		for (Element s = (Element)head; s != null; s=(Element)s.next) {
			if(s == element){
				return true;
			}
		}
		return false;
	}

	public final void addElement(Element s) {
		if(s.type!=20)
			extendBoundsWith(s);
	    super.addLast(s);		
	}

	/**
	 * Returns false for fewer than 10 elements or when all are type 20, and true for more than
	 * 100. Otherwise it sums GroupElement.lengthOf from the first non-type-20 element and returns
	 * true once the running length passes 100.
	 */
	public final boolean isComplex() {
		if(size < 10){
			  return false;
		}
	    Element s;
	    for (s = (Element)head; s != null; s = (Element)s.next) {
	        if(s.type != 20){
	        	 break;
	        }
	    }
	    if(s==null){
	    	return false;
	    }
	    
	    if (size > 100) {
	        return true;
	    }
		int len = 0;
		for (; s != null; s = (Element)s.next) {
			len = GroupElement.lengthOf(s, len);
			if (len > 100) {
			    return true;
			}
		}
		return false;
	}

    /**
     * Flags the region for a rebuild and recomputes the extent, which is needed after moves or
     * removals because addElement only grows it.
     */
    public final void markDirty() {
        dirty = true;
        cacheValid = true;
        updateBounds();
    }

    /**
     * Returns the shared cachedRegion, rebuilding it only on the first call after creation,
     * markDirty or read.
     */
    public final NodeList getRegion() {
        if (cacheValid) {
            cacheValid = false;
            copyStateExcept(cachedRegion, null);
        }
        return cachedRegion;
    }

    /**
     * Also drops marks, background and the extent.
     */
    @Override
    public final void clear() {
        super.clear();
        marks.reset();
        maxX = maxY = -Float.MAX_VALUE;
        minX = minY = Float.MAX_VALUE;
        background = null;
    }

	/**
	 * Rebuilds the extent from every non-type-20 element and the background.
	 */
	public final void updateBounds() {
		maxX = maxY = -Float.MAX_VALUE;
		minX = minY = Float.MAX_VALUE;
		 for (Element s = (Element)head; s != null; s=(Element)s.next) {
	        	if(s.type!=20){
	        		extendBoundsWith(s);
	        	}
	        }
		 extendBackgroundBounds(background);
		
	}		
}

/*
 * Records handwritten strokes as a flat stream of shorts, then redraws them or lays them out as
 * spans. For each stroke the calls must run in order: addSegment opens it (an optional color tag,
 * a 32000 marker, then x, y, pressure), addPoint appends x, y, pressure triples and draws a
 * midpoint-smoothed quadratic curve, and endSegment adds an optional 32002 pressure tag and draws
 * the closing line or dot. A parallel int array keeps nine slots per segment; the erase toggles,
 * draw and layoutLines all read it. In path mode the same calls build a Path, which takePath hands
 * over, instead of drawing.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.editor.core.write.undo.EditRecorder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.EquationSpan;

final public class StrokeWriter
{
	/**
	 * Number of shorts in use in data; draw, shiftX and layoutLines ignore anything past it.
	 */
	public int bufferSize;
	/**
	 * Counts every segment record, erased ones included; activeCount counts only the visible ones.
	 */
	int segmentCount;
	protected Path path=new Path();
	/**
	 * Tags are 32000 (stroke start, then x, y, pressure), 32001 (color: flag 4 for the default
	 * color, or flag 8 followed by three RGB values) and 32002 (pressure plus one value); any
	 * other value starts an x, y, pressure triple.
	 */
	public short[] data=new short[300];
	// per segment: [point_count, start_ptr, end_ptr(exclusive), min_x, min_y, max_x, max_y, is_erased, color]
	int[] segments=new int[80]; 
	/**
	 * Used when callers pass no paint; beginStroke then colors it with the segment index.
	 */
	private Paint strokePaint=new Paint();

	public StrokeWriter()
	{
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		reset();
	}

	/**
	 * prevX/prevY hold the last curve end, which is a midpoint between samples, and lastX/lastY
	 * hold the last raw sample used as the next control point.
	 */
	private float prevX, prevY;
	/**
	 * Set to the first color addSegment sees; segments in that color are stored as 0 and get the
	 * flag-4 tag instead of RGB.
	 */
	private int defaultColor;
	private int lastColor;
	private boolean hasColor;
	private boolean bold;
	private boolean rounded;
	/**
	 * Width for bold or rounded strokes, driven by pressure and changed step by step in drawCurve.
	 */
	private float currentWidth;
	
	public short lastX, lastY;

	// Reusable Paint for mirror/zoom canvas drawing (avoid allocation)
	private static Paint scratchPaint=new Paint();

	// Width used for mirror canvas strokes (in scaled mirror-canvas pixels)
	private static float scaleWidth(float gameWidth, float mirrorScale)
	{
		// Converts a game width to mirror units; e.g. pencilWidth 3, width 6 and scale 0.5 give
		// 1.5/3*6/0.5 = 6, which draws as 3 pixels after the mirror scale.
		return 1.5f/AppSettings.load(null).pencilWidth*gameWidth/mirrorScale;
	}

	private static int adjustColor(int color,float mirrorX)
	{	
		// Float.MAX_VALUE marks the no-mirror mode, which resolves colors through PaintPool; any
		// other value goes through AppUtils.orDefaultColor.
		if(mirrorX==Float.MAX_VALUE)
			return PaintPool.resolveColor(color);
		else
			return AppUtils.orDefaultColor(color);
	}
	
	/**
	 * Draws a quadratic curve from prevX/prevY, with the last sample as control point, to the
	 * midpoint cx, cy; in path mode it only extends this.path. Afterwards sx, sy become the last
	 * sample and cx, cy the next start, so calls must come after beginStroke and follow sample
	 * order.
	 */
	private void drawCurve(Canvas game,Canvas mirror,short sx, short sy,short pressure,float cx,float cy,float mirrorX,Paint p,boolean tab,boolean path)
	{
		if(path)
		{
			this.path.quadTo(lastX,lastY,cx,cy);
		}
		else if(game!=null)
			{
				boolean shouldRecycle=false;
				if(p==null)
				{
					shouldRecycle=true;
					p=strokePaint;
				}
				
				// Tab strokes use pencilWidth/1.7; vOff is half of 1.37 times that width in
				// pixels, rounded.
				float baseWidth=tab?AppSettings.load(null).pencilWidth/1.7f:AppSettings.load(null).pencilWidth;
				int vOff=(int)(0.5f+1.37f*baseWidth*AppSettings.scale/2);
				this.path.rewind();
				this.path.moveTo(prevX,prevY);
				this.path.quadTo(lastX,lastY,cx,cy);
					
				// Any mirrorX other than Float.MAX_VALUE moves the game canvas down by
				// 50*scale+vOff for this draw only; the opposite translate below undoes it.
				if(mirrorX!=Float.MAX_VALUE)
					game.translate(0,50*AppSettings.scale+vOff);
					
				// A paint passed in by the caller gets an underlay drawn with roundStrokePaint2
				// first when strokes are bold or rounded.
				if(!shouldRecycle&&(bold||rounded))
					game.drawPath(this.path,PaintPool.roundStrokePaint2);
				game.drawPath(this.path,p);
				
				if(mirrorX!=Float.MAX_VALUE)
					game.translate(0,-(50*AppSettings.scale+vOff));
				
				// Both +Float.MAX_VALUE and -Float.MAX_VALUE skip the mirror copy, which is drawn
				// with the shared scratchPaint at a width set by scaleWidth.
				if(mirrorX!=Float.MAX_VALUE&&mirrorX!=-Float.MAX_VALUE)
				{
					float scale=35.5f*AppSettings.scale/AppSettings.load(null).writeAreaHeight;
					mirror.save();
					mirror.scale(scale,scale);
					mirror.translate(mirrorX,0);
					scratchPaint.set(p);
					scratchPaint.setStrokeWidth(scaleWidth(p.getStrokeWidth(),scale));
					mirror.drawPath(this.path,scratchPaint);
					mirror.restore();
				}
					
				// The width changes after drawing, so it takes effect on the next curve. Pressure
				// 0..10000 maps onto sw..1.37*baseWidth, and currentWidth moves toward that target
				// by at most creep; e.g. rounded with baseWidth 4 gives sw 2 and a full-pressure
				// target of 5.48, so from 2 it steps to 2.8.
				if(bold||rounded)
				{
					float creep=bold?1.5f:0.8f;
					float sw=bold?baseWidth/8:baseWidth/2;
					float target=(1.37f*baseWidth-(bold?baseWidth/8:baseWidth/2))*pressure/10000+sw;
					if(target>currentWidth+creep)
						currentWidth+=creep;
					else if(target<currentWidth-creep)
							currentWidth-=creep;
					else  currentWidth=target;
					p.setStrokeWidth(currentWidth*AppSettings.scale);
				}
			}
		lastX=sx; lastY=sy;
		prevX=cx; prevY=cy;
	}
	
	/**
	 * Sets both prev and last to the start sample, so the first curve or dot starts there. The
	 * first bold or rounded width is baseWidth at pressure 0; otherwise pressure maps linearly
	 * from baseWidth/2 to 1.37*baseWidth.
	 */
	private void beginStroke(short sx,short sy,short pressure,int segIdx,Paint p,boolean tab,boolean path)
	{
		prevX=sx; prevY=sy;
		lastX=sx; lastY=sy;
		if(path)
			this.path.moveTo(sx,sy);
		else
		{
			if(p==null)
				p=strokePaint;
		
			if(bold||rounded)
			{
				float baseWidth=tab?AppSettings.load(null).pencilWidth/1.7f:AppSettings.load(null).pencilWidth;
				if(pressure==0) currentWidth=baseWidth;
				else currentWidth=(1.37f*baseWidth-baseWidth/2)*pressure/10000+baseWidth/2;
				p.setStrokeWidth(currentWidth*AppSettings.scale);
			}
			
			// With segIdx -1 the paint color stays as it is; otherwise it becomes opaque index+1
			// (segment 0 gives 0xFF000001), so each segment's pixels carry its index.
			if(segIdx!=-1)
				p.setColor(0xFF000000+segIdx+1);
		}
	}
	
	/**
	 * Ends a stroke. In path mode it adds a line to the last sample (offset by vOff for dots);
	 * otherwise it draws a dot, or a straight line from the last midpoint to the last sample. Here
	 * alternateRed serves as a minimum width.
	 */
	private void drawStroke(boolean isDot,Canvas game,Canvas mirror,float mirrorX,Paint p,float alternateRed,short pressure,boolean tab,boolean path)
	{
		float baseWidth=tab?AppSettings.load(null).pencilWidth/1.7f:AppSettings.load(null).pencilWidth;
		final int vOff=(int)(0.5f+1.37f*baseWidth*AppSettings.scale/2);
		if(path)
		{
			if(isDot)
				this.path.lineTo(lastX+vOff,lastY+vOff);
			else this.path.lineTo(lastX,lastY);
		}
		else
		{
				boolean shouldRecycle=false;
				if(p==null)
				{
					shouldRecycle=true;
					p=strokePaint;
				}
				if(isDot)
				{
					if(game!=null)
					{
						// A dot is 0.978 of the pencil width in pixels, but never thinner than
						// alternateRed.
						p.setStrokeWidth(Math.max(baseWidth*AppSettings.scale*0.9781022f,alternateRed));
						if(mirrorX!=Float.MAX_VALUE)
							game.translate(0,50*AppSettings.scale+vOff);
						game.drawPoint(lastX,lastY,p);
						if(mirrorX!=Float.MAX_VALUE)
							game.translate(0, -(50*AppSettings.scale+vOff));
						if(mirrorX!=Float.MAX_VALUE&&mirrorX!=-Float.MAX_VALUE)
						{
							final float scale=35.5f*AppSettings.scale/AppSettings.load(null).writeAreaHeight;
							mirror.save();
							mirror.scale(scale,scale);
							mirror.translate(mirrorX,0);
							scratchPaint.set(p);
							scratchPaint.setStrokeWidth(scaleWidth(p.getStrokeWidth(),scale));
							mirror.drawPoint(lastX,lastY,scratchPaint);
							mirror.restore();
						}
					}
				}
				else
				{
					// Nothing is drawn when the last sample equals the last midpoint, as happens
					// when no point followed the start.
					if((lastX!=prevX||lastY!=prevY)&&game!=null)
					{
					 	float width=p.getStrokeWidth();
					 	// For rounded strokes with end pressure, the tip is pushed out by
					 	// pressure*scale along the main axis while the slope is kept. lastX/lastY
					 	// are overwritten, so endSegment's bounds include the longer tip.
					 	if(rounded&&pressure>0)
					 	{
					 		// When x moves less than one unit, only y is extended; this also
					 		// avoids dividing by a zero x difference.
					 		if(Math.abs(lastX-prevX)<1.0f)
					 		{
					 			if(lastY>prevY)
									lastY+=pressure*AppSettings.scale;
								else lastY-=pressure*AppSettings.scale;
					 		}
					 		else
					 		{
					 			float slope=(lastY-prevY)/(lastX-prevX);
					 			// Steep lines step y and derive x from the slope, and shallow ones
					 			// do the reverse; e.g. prev (0,0), last (10,5), pressure 2, scale
					 			// 1: slope 0.5, so x becomes 12 and y becomes 6.
					 			if(slope>1.0f||slope<-1.0f)
					 			{
					 				if(lastY>prevY)
										lastY+=pressure*AppSettings.scale;
									else lastY-=pressure*AppSettings.scale;
									lastX=(short)(prevX+(lastY-prevY)/slope);
					 			}
					 			else
					 			{
					 				if(lastX>prevX)
										lastX+=pressure*AppSettings.scale;
									else lastX-=pressure*AppSettings.scale;
									lastY=(short)(prevY+slope*(lastX-prevX));
					 			}
					 		}
					 		
					 		this.path.rewind();
							this.path.moveTo(prevX,prevY);
							this.path.lineTo(lastX,lastY);
							
							if(mirrorX!=Float.MAX_VALUE)
								game.translate(0,50*AppSettings.scale+vOff);
							if(!shouldRecycle)
								game.drawPath(this.path,PaintPool.roundStrokePaint2);
							
							// Arrow head lines at the tip
							if(width>1.2*AppSettings.scale)
							{
							// ax, ay sit len back from the tip along the stroke; rotating that
							// point by ±angle around the tip gives the ends of the two barbs.
							float len=(float) Math.sqrt(width*width/10.0f+(prevX-lastX)*(prevX-lastX)+(prevY-lastY)*(prevY-lastY));
							float angle=(float)Math.asin(width/3.16f/len);
							float dist=AppUtils.pointDistance(prevX,prevY,lastX,lastY);
							if(dist!=0)
							{
							float ax=lastX-(lastX-prevX)*len/dist;
							float ay=lastY-len*(lastY-prevY)/dist;
							float ax2=(ax-lastX)*(float) Math.cos(-angle)-(ay-lastY)*(float) Math.sin(-angle)+lastX;
							float ay2=(ay-lastY)*(float) Math.cos(-angle)+(ax-lastX)*(float) Math.sin(-angle)+lastY;
							float ax3=(ax-lastX)*(float) Math.cos(angle)-(ay-lastY)*(float) Math.sin(angle)+lastX;
							float ay3=(ay-lastY)*(float) Math.cos(angle)+(float) Math.sin(angle)*(ax-lastX)+lastY;
							this.path.moveTo(ax2,ay2);
							this.path.lineTo(lastX,lastY);
							this.path.moveTo(ax3,ay3);
							this.path.lineTo(lastX,lastY);
							// With barbs the line is drawn at a third of the width (or
							// alternateRed if that is larger); without them, at half.
							p.setStrokeWidth(Math.max(width,alternateRed)/3);
							}
							else p.setStrokeWidth(Math.max(width,alternateRed)/2);
							}
							else p.setStrokeWidth(Math.max(width,alternateRed)/2);
							
							game.drawPath(this.path,p);
							if(mirrorX!=Float.MAX_VALUE)
								game.translate(0,-(50*AppSettings.scale+vOff));
							if(mirrorX!=Float.MAX_VALUE&&mirrorX!=-Float.MAX_VALUE)
							{
								final float scale=35.5f*AppSettings.scale/AppSettings.load(null).writeAreaHeight;
								mirror.save();
								mirror.scale(scale,scale);
								mirror.translate(mirrorX,0);
								scratchPaint.set(p);
								scratchPaint.setStrokeWidth(scaleWidth(p.getStrokeWidth(),scale));
								mirror.drawPath(this.path,scratchPaint);
								mirror.restore();
							}
					 	}
					 	else if(!isWithin(lastX,lastY,prevX,prevY,(26.28f*AppSettings.scale/AppSettings.load(null).writeAreaHeight)))
					 	{
							// Reached only when the closing line is at least as long as the
							// addPoint sampling distance.
							this.path.rewind();
							this.path.moveTo(prevX,prevY);
							this.path.lineTo(lastX,lastY);
							
							if(mirrorX!=Float.MAX_VALUE)
								game.translate(0,50*AppSettings.scale+vOff);
							if(!shouldRecycle&&bold)
								game.drawPath(this.path,PaintPool.roundStrokePaint2);
							game.drawPath(this.path,p);
							if(mirrorX!=Float.MAX_VALUE)
								game.translate(0,-(50*AppSettings.scale+vOff));
							if(mirrorX!=Float.MAX_VALUE&&mirrorX!=-Float.MAX_VALUE)
							{
								final float scale=35.5f*AppSettings.scale/AppSettings.load(null).writeAreaHeight;
								mirror.save();
								mirror.scale(scale,scale);
								mirror.translate(mirrorX,0);
								scratchPaint.set(p);
								scratchPaint.setStrokeWidth(scaleWidth(p.getStrokeWidth(),scale));
								mirror.drawPath(this.path,scratchPaint);
								mirror.restore();
							}
						}
					}
		 		}
		 	}
	}

	/**
	 * Compares Manhattan distance with a threshold. With multiplier 26.28*scale/writeAreaHeight, a
	 * point is within when |dx|+|dy| < writeAreaHeight/26.28, e.g. under 10 for a height of 262.8.
	 */
	private static boolean isWithin(float sx,float sy,float px,float py,float multiplier)
	{
		return (Math.abs(sx-px)+Math.abs(sy-py))*multiplier < 1*AppSettings.scale;
	}

	/**
	 * Number of segments not erased; isEmpty and the single-row test in layoutLines rely on it.
	 */
	private int activeCount;
	/**
	 * Union box of visible segments; it holds the MAX/MIN sentinels while no segment is visible.
	 */
	protected int minX,maxX,minY,maxY;

	// Grow data array if needed
	private void ensureCapacity(int additional)
	{
		// Grows by a fixed 200 shorts, which covers callers here since they ask for at most 9.
		if(bufferSize+additional>data.length)
		{
			short[] n=new short[data.length+200];
			System.arraycopy(data,0,n,0,bufferSize);
			data=n;
		}
	}

	/**
	 * Rebuilds the union only from records whose erased flag is 0; a box can't shrink step by
	 * step, so every erase toggle calls this.
	 */
	private void updateBounds()
	{
		minX=Integer.MAX_VALUE; maxX=Integer.MIN_VALUE;
		minY=Integer.MAX_VALUE; maxY=Integer.MIN_VALUE;
		for(int i=0;i<segmentCount;i++)
		{
			int si=i*9;
			if(segments[si+7]==0)
			{
				minX=Math.min(minX,segments[si+3]);
				minY=Math.min(minY,segments[si+4]);
				maxX=Math.max(maxX,segments[si+5]);
				maxY=Math.max(maxY,segments[si+6]);
			}
		}
	}

	/**
	 * Groups visible segments into rows by horizontal overlap and returns one EquationSpan per
	 * row, ordered by left edge and chained through copy. Each row is shifted to start at x 0, y
	 * is moved by yOffset, and both are multiplied by zoom2.
	 */
	final public EquationSpan layoutLines(int areaWidth,boolean ascending,boolean descending,boolean alignCharCode,boolean respectEdge)
	{
		final float desiredZoom=AppSettings.alignPercent/100f;
		int areaHeight=AppSettings.load(null).writeAreaHeight;
		// halfHeight is half of areaWidth. With respectEdge, ink that crosses that value turns the
		// edge handling off; otherwise the height used is capped at halfHeight.
		final int halfHeight=areaWidth>>1;
		if(respectEdge)
		{
			if(minY<=halfHeight&&maxY>=halfHeight)
			{
				respectEdge=false;
			}
			else if(areaHeight>halfHeight)
				areaHeight=halfHeight;
		}
		// zoom combines the cache zoom, alignPercent and scale per unit of areaHeight; it sizes
		// the padding and is passed to each InkStroke.
		float zoom=26.28f*(HandwriteCache.getInstance().getZoom()*desiredZoom)*AppSettings.scale/areaHeight;
		int yOffset;
		float zoom2;
		if(ascending)
		{
			yOffset=-areaHeight;
			zoom2=1f;
		}
		else
		{
			// -- Compute yOffset and zoom2 --
			int padding=(int)(1.37f*AppSettings.load(null).boldWidth*AppSettings.scale/zoom/2)+1;
			int height=(maxY-minY)+padding+padding; //union height +2xpadding
			// Ink shorter than half the area keeps zoom2 at 1 and only gets a y offset.
			if(height+height<areaHeight)
			{
				if(respectEdge)
				{
					if(maxY>=halfHeight)
						yOffset=-areaHeight-(int)(((minY-halfHeight-padding))*(1-(float)areaHeight/halfHeight))-halfHeight;
					else yOffset=-areaHeight-(int)(((minY-padding))*(1-(float)areaHeight/halfHeight));
				}
				else
				{
					yOffset=-areaHeight-(int)(((minY-padding)*(1-(float)areaHeight/areaWidth)));
				}
				zoom2=1f;
			}
			else
			{
				// Taller ink is shrunk. Up to areaHeight, zoom2 = 0.75*areaHeight/height (100 and
				// 80 give 0.9375). Above 1.467*areaHeight, zoom2 = 1.1*areaHeight/height (100 and
				// 200 give 0.55). In between, zoom2 is a flat 0.75.
				float zoomReduction=.75f;
				if(height<=areaHeight)
				{
					yOffset=-maxY;
					zoom2=zoomReduction*areaHeight/height;
				}
				else if(height>1.467f*areaHeight)
				{
					zoom2=1.1f*(areaHeight/(float)height);
					yOffset=(int)(-minY+(-areaHeight/zoom2)+(1.25f*areaHeight/zoom2-height)/2);
				}
				else
				{
					zoom2=zoomReduction;
					yOffset=(int)(-minY+(-areaHeight/zoom2)+(1.25f*areaHeight/zoom2-height)/2);
				}
			}
		}
		// -- Create head row --
		int headerSegments=0;
		// The head row starts at the first segment not erased; if every segment is erased it gets
		// index segmentCount.
		while(headerSegments<segmentCount&&segments[headerSegments*9+7]!=0)
			headerSegments++;
		TextRunBatch head=new TextRunBatch(this,activeCount,headerSegments);
		TextRunBatch tail=head;
		int rows=1;
		// Overlap slack: a quarter of the writing-area height divided by zoom2.
		final float trim=0.25f*AppSettings.load(null).writeAreaHeight/zoom2;
		
		
		// With alignCharCode or mergeAll set, every segment goes into one row.
		boolean singleRow=alignCharCode||AppSettings.load(null).mergeAll;
		for(int n=headerSegments+1;n<segmentCount;n++)
		{
			int si=n*9;
			if(segments[si+7]==1) continue;
			TextRunBatch row=head;
			TextRunBatch end=tail;
			TextRunBatch match=null;
			while(row!=null)
			{
				// A segment joins the first row whose [minLeft, maxRight] overlaps its x range
				// widened by trim; any later row it also overlaps is merged into that first row
				// and unlinked, so one segment can join two rows. Head is visited first, so a
				// removed row always has a prev.
				if(singleRow||(row.minLeft<segments[si+5]+trim&&row.maxRight>segments[si+3]-trim))
				{
					if(match==null)
					{
						row.addIndex(n);
						match=row;
					}
					else
					{
						match.addAll(row);
						rows--;
						// end follows the real last row as rows are removed, so a new row is added
						// after it.
						if(row==end) end=row.prev;
						row.prev.next=row.next;
						if(row.next!=null) row.next.prev=row.prev;
					}
				}
				row=row.next;

			}
			if(match==null)
			{
				TextRunBatch newRow=new TextRunBatch(this,activeCount,n);
				end.next=newRow;
				newRow.prev=end;
				tail=newRow;
				rows++;
			}
			else tail=end;
		}

		//-- Detect if all segments form a single row --
		boolean singleRowResult=head.next==null&&segmentCount==activeCount;
		TextRunBatch[] rowArray;
		// Taken only when one row holds every segment and none is erased; then the whole stream is
		// copied as it is.
		if(singleRowResult)
		{
			head.commands=new short[bufferSize];
			System.arraycopy(data,0,head.commands,0,bufferSize);
			head.starts=new int[activeCount];
			head.hasBreaks=hasColor;
			head.firstTag=defaultColor;
			// Each starts entry takes slot 0 of a segment record, which is its point count.
			for(int i=0,n=0;i<segmentCount;i++)
				head.starts[n++]=segments[i*9+0];
			rowArray=new TextRunBatch[]{head};
		}
		else
		{
			rowArray=new TextRunBatch[rows];
			// build() fills each row's commands and starts from the segment indices it collected.
			for(int i=0;head!=null;head=head.next,i++)
			{
				head.build();
				rowArray[i]=head;
			}
			//-- Sort rows by left edge --
			if(rows>1)
				for(int i=0;i<rows;i++)
					for(int j=i+1;j<rows;j++)
					{
						// Exchange sort by minLeft: ascending, or largest left edge first when
						// descending is set.
						if((descending&&rowArray[j].minLeft>rowArray[i].minLeft)||(!descending&&rowArray[j].minLeft<rowArray[i].minLeft))
						{
							TextRunBatch t=rowArray[j];
							rowArray[j]=rowArray[i];
							rowArray[i]=t;
						}
					}
		}

		// -- Create EquationSpan nodes for each row --
		EquationSpan list=null;
		EquationSpan listTail=null;
		for(TextRunBatch row:rowArray)
		{
			// x is rebased to minLeft, so maxRight becomes the scaled row width; top and bottom
			// get yOffset and zoom2 like the points.
			row.maxRight=(short)(0.5f+(row.maxRight-row.minLeft)*zoom2);
			row.minTop=(short)(0.5f+(row.minTop+yOffset)*zoom2);
			row.maxBottom=(short)(0.5f+(row.maxBottom+yOffset)*zoom2);
			for(int i=0;i<row.commands.length;)
			{
				// Tags move to the bottom of the short range (32000 to -32768, 32001 to -32767,
				// 32002 to -32766) and their payload is skipped: four values for an RGB color, one
				// for a default color or pressure.
				if(row.commands[i]>=32000)
				{
					row.commands[i]=(short)(Short.MIN_VALUE+(row.commands[i]-32000));
					i++;
					switch(row.commands[i-1])
					{
						case -32767: // color tag, with RGB values when flag 8 is set
							i+=(row.commands[i]&0x08)==0x08?4:1;
							break;
						case -32766: // pressure tag
							i++;
							break;
					}
				}
				else if(i+2<row.commands.length)
				{
					// x is rebased, scaled and clamped at 0, y is shifted and scaled, and pressure
					// is left unchanged; a trailing piece shorter than three values ends the loop.
					row.commands[i]=(short)(0.5f+(row.commands[i]-row.minLeft)*zoom2);
					if(row.commands[i]<0) row.commands[i]=0;
					row.commands[i+1]=(short)(0.5f+(row.commands[i+1]+yOffset)*zoom2);
					i+=3;
				}
				else break;
			}
			row.minLeft=0;
			// The first row starts the chain; later rows are appended through copy in sorted
			// order.
			if(list==null)
			{
				list=new EquationSpan(HandwriteCache.getInstance().createChar(
						new InkStroke(null,row.commands,row.commands.length,row.starts,row.starts.length,bold,rounded,areaHeight,zoom,desiredZoom,
								row.hasBreaks,row.maxRight,row.minTop,row.maxBottom)
								,row.firstTag,AppSettings.alignPending,AppSettings.alignIndex,AppSettings.alignFlagB,AppSettings.alignFlagC,AppSettings.alignFlagD));
				listTail=list;
			}
			else
			{
				EquationSpan newNode=new EquationSpan(
							HandwriteCache.getInstance().createChar(
								new InkStroke(null,row.commands,row.commands.length,row.starts,row.starts.length,bold,rounded,areaHeight,zoom,desiredZoom,
									row.hasBreaks,row.maxRight,row.minTop,row.maxBottom)
							,row.firstTag,AppSettings.alignPending,AppSettings.alignIndex,AppSettings.alignFlagB,AppSettings.alignFlagC,AppSettings.alignFlagD));
				listTail.copy=newNode;
				listTail=newNode;
			}
		}
		return list;
	}

	// Shift all points by deltaX
	protected final void shiftX(int deltaX)
	{
		// Only x moves: the union box and the boxes of visible segments.
		minX+=deltaX; maxX+=deltaX;
		minY+=0; maxY+=0;
		for(int i=0;i<segmentCount;i++)
		{
			int si=i*9;
			if(segments[si+7]==0)
			{
				segments[si+3]+=deltaX;
				segments[si+5]+=deltaX;
				segments[si+4]+=0;
				segments[si+6]+=0;
			}
		}
		// The stream is walked tag by tag so that only x values of triples shift: 32000 has no
		// payload, 32002 has one value, and 32001 has a flag plus three RGB values when bit 8 is
		// set.
		for(int i=0;i<bufferSize;)
			switch(data[i++])
			{
				case 32000: break;
				case 32002: i++; break;
				case 32001: if((data[i++]&0x08)==0x08) i+=3; break;
				default:
					if(i+1<bufferSize)
					{
						data[i-1]+=deltaX;
						data[i]+=0;
						i+=2;
					}
					else i++;
			}
	}

	// Toggle erase state for cluster index ranges
	protected final void toggleRange(int start,int count)
	{
		// Each segment flips between visible and erased, so a second call with the same range
		// restores the first state.
		for(int i=0;i<count;i++)
		{
			int si=(start+i)*9;
			if(segments[si+7]==0)
			{
				segments[si+7]=1;
				activeCount--;
			}
			else
			{
				segments[si+7]=0;
				activeCount++;
			}
		}
		updateBounds();
	}

	// Draw all segments onto canvas
	final public void draw(Canvas canvas,Canvas defaultCanvas,float alternateRed,Paint style,float alternateRed2)
	{
		// A non-null style starts in the default color; a null style lets beginStroke give
		// strokePaint index colors.
		if(style!=null)
			style.setColor(adjustColor(defaultColor,alternateRed));

		short penPressure=0;
		boolean penDown=false;
		boolean visible=false;
		short[] D=data;
		int segIdx=0;
		boolean isDot=false;
		for(int i=0;i<bufferSize;)
		{
			short s=D[i];
			// Any tag met while the pen is down ends the current stroke; a 32002 tag gives the end
			// pressure, and other tags end it with pressure 0.
			if(s>=32000&&penDown)
			{
				penDown=false;
				if(visible)
				{
					if(s==32002)
						penPressure=D[i+1];
					else penPressure=0;
					drawStroke(isDot,canvas,defaultCanvas,alternateRed,style,alternateRed2,penPressure,true,false);
				}
			}
			i++;
			switch(s)
			{
				case 32000:
					break;
				case 32001:
					s=D[i++];
					if((s&0x04)==0x04)
					{
						if(style!=null)
							style.setColor(adjustColor(defaultColor,alternateRed));
					}
					else if((s&0x08)==0x08)
					{
						if(style!=null&&i+2<bufferSize)
						{
							style.setColor(adjustColor(AppUtils.makeColor(D[i],D[i+1],D[i+2]),alternateRed));
						}
						i+=3;
					}
					break;
				case 32002:
					penPressure=D[i++];
					break;
				default:
					if(i+1<bufferSize)
					{
						if(penDown)
						{
							// The sum is divided as an integer before it becomes a float, so 3 and
							// 6 give 4.
							float cx=(lastX+s)/2;
							float cy=(lastY+D[i])/2;
							if(visible)
							{
								drawCurve(canvas,defaultCanvas,s,D[i],D[i+1],cx,cy,alternateRed,style,true,false);
								i+=2;
							}
							else i+=2;
							isDot=false;
						}
						else
						{
							// Visibility is set per stroke from the erased flag of the segment
							// whose marker opened it; hidden strokes still move i and segIdx
							// forward, so later strokes keep their index.
							if(segments[segIdx*9+7]==0)
								visible=true;
							else visible=false;
							if(visible)
							{
								beginStroke(s,D[i++],D[i++],style==null?segIdx:-1,style,true,false);
							}
							else i+=2;
							penDown=true;
							segIdx++;
							// isDot stays true until a second point arrives, so a one-sample
							// stroke ends as a dot.
							isDot=true;
						}
					}
					else i++;
			}
		}
		// No tag follows the last stroke, so it is ended here.
		if(penDown&&visible)
			drawStroke(isDot,canvas,defaultCanvas,alternateRed,style,alternateRed2,penPressure,true,false);
	}

	// Mark specific segments as erased
	protected final void hideSegments(EditRecorder mergeHandler,int startIndex,short[] segIndices,int count)
	{
		// Indices at or past segmentCount are skipped, and so are segments already erased, so a
		// duplicate index is recorded only once; each new erase goes to the recorder before its
		// flag is set.
		for(int i=0;i<count;i++)
		{
			short seg=segIndices[i];
			if(seg<segmentCount)
			{
				int si=seg*9;
				if(segments[si+7]==0)
				{
					mergeHandler.recordInsertRun(startIndex,seg,segmentCount);
					segments[si+7]=1;
					activeCount--;
				}
			}
		}
		updateBounds();
	}

	/**
	 * Adds a new segment
	 */
	public final void addSegment(short sx,short sy,short sr,boolean bold,boolean rounded,int color,boolean maintainHue,boolean tab,boolean path)
	 {
		 // The first color seen becomes the default, and any later color equal to it is stored as
		 // 0.
		 if(defaultColor==0)
		 	defaultColor=color;
		 if(color==defaultColor)
		 	color=0;
		 this.bold=bold;
		 this.rounded=rounded;

		 // Nine shorts cover the worst case: five for an RGB color tag, plus the marker, x, y and
		 // pressure.
		 ensureCapacity(9);
		 if((segmentCount+1)*9>segments.length)
		 {
			 int[] n=new int[segments.length+90];
			 System.arraycopy(segments,0,n,0,segmentCount*9);
			 segments=n;
		 }
		 int si=segmentCount*9;
		 // A new record holds one point, a box around the start point, erased flag 0 and the
		 // resolved color.
		 segments[si+0]=1;
		 segments[si+3]=sx;
		 segments[si+5]=sx;
		 segments[si+4]=sy;
		 segments[si+6]=sy;
		 segments[si+7]=0;
		 segments[si+8]=color==0?defaultColor:color;

		 // A color tag is written only when the color differs from the last segment's. lastColor
		 // starts at 0, so a first stroke in the default color gets no tag.
		 if(color!=lastColor)
		 {
			 lastColor=color;
			 if(color!=0)
			 {
				 hasColor=true;
				 data[bufferSize++]=32001;
				 data[bufferSize++]=8;
				 data[bufferSize++]=(short)(color>>16&0xFF);
				 data[bufferSize++]=(short)(color>>8&0xFF);
				 data[bufferSize++]=(short)(color&0xFF);
				 PaintPool.roundStrokePaint.setColor(maintainHue?AppUtils.orDefaultColor(color):color);
			 }
			 else
			 {
				 data[bufferSize++]=32001;
				 data[bufferSize++]=4;
				 PaintPool.roundStrokePaint.setColor(maintainHue?AppUtils.orDefaultColor(defaultColor):defaultColor);
			 }
		 }

		 // The start offset points at the 32000 marker, after any color tag.
		 segments[si+1]=bufferSize;
		 data[bufferSize++]=32000;
		 data[bufferSize++]=sx;
		 data[bufferSize++]=sy;
		 data[bufferSize++]=sr;
		 segments[si+2]=bufferSize;

		 segmentCount++;
		 activeCount++;
		 minX=Math.min(minX,sx);
		 minY=Math.min(minY,sy);
		 maxX=Math.max(maxX,sx);
		 maxY=Math.max(maxY,sy);

		 // Drawing state starts with the shared roundStrokePaint, whose color was set above if the
		 // color changed.
		 beginStroke(sx,sy,sr,-1,PaintPool.roundStrokePaint,tab,path);
	}

	/**
	 * Finalizes segment drawing
	 */
	public final void endSegment(boolean isDot,Rect store,Canvas canvas,Canvas defaultCanvas,float alternateRed,Paint style,short pressure,boolean tab,boolean path)
	{
		// The pressure tag is written inside the segment's range so that draw reads it as the end
		// pressure.
		if(pressure>0)
		{
			ensureCapacity(2);
			data[bufferSize++]=32002;
			data[bufferSize++]=pressure;
			int si=(segmentCount-1)*9;
			segments[si+2]=bufferSize;
		}
		// Runs before the bounds update, because drawStroke may move lastX/lastY for rounded
		// strokes.
		drawStroke(isDot,canvas,defaultCanvas,alternateRed,style,0,pressure,tab,path);

		float w=tab?AppSettings.load(null).pencilWidth/1.7f:AppSettings.load(null).pencilWidth;
		int vOff=(int)(0.5f+(1.37f*w*AppSettings.scale)/2);
		minX=Math.min(minX,lastX);
		minY=Math.min(minY,lastY);
		maxX=Math.max(maxX,lastX);
		maxY=Math.max(maxY,lastY);
		int si=(segmentCount-1)*9;
		segments[si+3]=Math.min(segments[si+3],lastX);
		segments[si+5]=Math.max(segments[si+5],lastX);
		segments[si+4]=Math.min(segments[si+4],lastY);
		segments[si+6]=Math.max(segments[si+6],lastY);
		{
			int min_x=(int)Math.min(lastX,prevX);
			int min_y=(int)Math.min(lastY,prevY);
			int max_x=(int)(0.5f+Math.max(lastX,prevX));
			int max_y=(int)(0.5f+Math.max(lastY,prevY));
			
			// store.right equal to Integer.MIN_VALUE marks an empty dirty rect; the first call
			// sets it and later calls grow it, always padded by vOff.
			if(store.right==Integer.MIN_VALUE)
				store.set(min_x-vOff,min_y-vOff,max_x+vOff,max_y+vOff);
			else
				store.union(min_x-vOff,min_y-vOff,max_x+vOff,max_y+vOff);
		}
	}

	protected final void toggleIndices(int[] indices, int count)
	{
		for(int i=0;i<count;i++)
		{
			// Same flip as toggleRange but for scattered indices; there is no range check, so
			// every index must be below segmentCount.
			int si=indices[i]*9;
			if(segments[si+7]==0)
			{
				segments[si+7]=1;
				activeCount--;
			}
			else
			{
				segments[si+7]=0;
				activeCount++;
			}
		}
		updateBounds();
	}

	/**
	 * Adds a new point
	 *
	 * @param x x position of point
	 * @param y y position of point
	 * @param pressure pen pressure
	 */
	public final boolean addPoint(short x,short y,short pressure,Rect store,Canvas canvas,Canvas defaultCanvas,float alternateRed,boolean tab,boolean path)	
	{
		// Samples within writeAreaHeight/26.28 (Manhattan distance) of the last sample are
		// dropped, and the method returns false without drawing.
		if(!isWithin(x,y,lastX,lastY,26.28f*AppSettings.scale/AppSettings.load(null).writeAreaHeight))
		{
			ensureCapacity(3);
			data[bufferSize++]=x;
			data[bufferSize++]=y;
			data[bufferSize++]=pressure;

			int si=(segmentCount-1)*9;
			segments[si+0]++;
			segments[si+2]=bufferSize;
			segments[si+3]=Math.min(segments[si+3],x);
			segments[si+5]=Math.max(segments[si+5],x);
			segments[si+4]=Math.min(segments[si+4],y);
			segments[si+6]=Math.max(segments[si+6],y);

			int vOff;
			float cx=(lastX+x)/2f;
			float cy=(lastY+y)/2f;
			int min_x,max_x,min_y,max_y;
			{
				// The dirty area spans the last sample and the new midpoint; the first time, it
				// also includes the previous midpoint where the curve starts.
				min_x=Math.min(lastX,(int)cx);
				min_y=Math.min(lastY,(int)cy);
				max_x=(int)(0.5f+Math.max(lastX,cx));
				max_y=(int)(0.5f+Math.max(lastY,cy));
				float w=tab?AppSettings.load(null).pencilWidth/1.7f:AppSettings.load(null).pencilWidth;
				vOff=(int)(0.5f+(1.37f*w*AppSettings.scale)/2);
				if(store.right==Integer.MIN_VALUE)
					store.set((int)Math.min(prevX,min_x)-vOff,(int)Math.min(prevY,min_y)-vOff,(int)(Math.max(prevX,max_x)+0.5f)+vOff,(int)(Math.max(prevY,max_y)+0.5f)+vOff);
				else
					store.union(min_x-vOff,min_y-vOff,max_x+vOff,max_y+vOff);
			}

			minX=Math.min(minX,x);
			minY=Math.min(minY,y);
			maxX=Math.max(maxX,x);
			maxY=Math.max(maxY,y);

			// Comes last because drawCurve replaces lastX/lastY and prevX/prevY with the new
			// sample and midpoint.
			drawCurve(canvas,defaultCanvas,x,y,pressure,cx,cy,alternateRed,PaintPool.roundStrokePaint,tab,path);

			return true;
		}
		return false;
	}

	protected final boolean isEmpty(){return activeCount==0;}

	/**
	 * Hands back the built path and starts a new one, so later path-mode strokes don't change the
	 * object returned.
	 */
	public final Path takePath()
	{
		Path old=path;
		path=new Path();
		return old;
	}

	/**
	 * Clears counts, colors and bounds but keeps both arrays, so capacity grown earlier is reused.
	 */
	public final void reset()
	{
		lastColor=0;
		hasColor=false;
		currentWidth=0;
		defaultColor=0;
		path.rewind();
		bufferSize=0;
		activeCount=0;
		segmentCount=0;
		minX=Integer.MAX_VALUE;
		maxX=Integer.MIN_VALUE;
		minY=Integer.MAX_VALUE;
		maxY=Integer.MIN_VALUE;
	}
}

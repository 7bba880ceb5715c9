/*
 * Turns the most recent strokes of the current document into a recognized shape when it gets a
 * message with what 1 and arg1 equal to Integer.MIN_VALUE; any other arg1 is passed to the
 * controller's link-tap handling. It walks back from the document tail over consecutive type 1 or
 * 2 elements, feeding each to the controller's gesture state, then builds one shape from the
 * collected segments. With arg2 equal to 1 it only asks through the prompt bar whether the shape
 * is right. Otherwise it changes the document: it replaces the merged strokes or rewrites a single
 * stroke as a line, snaps the points and redraws. When that pass fails or yields three or more
 * segments, it posts a delayed arg2 = 1 message to the controller's message handler.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.action.IndexedState;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.recognition.ShapeSegment;
import com.selrara.fiinote.recognition.ShapeSelector;
import com.selrara.fiinote.recognition.ShapeTool;

import java.util.LinkedList;

final class ShapeHandler extends Handler
{
	/**
	 * Controller whose activity, editor view, gesture state and message handler are read and
	 * changed here.
	 */
	final EditorTouchHandler2 view;
	 
	ShapeHandler(EditorTouchHandler2 controller)
	{
		super();
		view = controller;
	}
	 
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// Nothing happens once the note is saved or when there is no current document.
				if (!view.noteActivity.isSaved && AppSettings.currentHint != null)
				{
					if(msg.arg1 == Integer.MIN_VALUE)
					{
						Element poly = (Element)AppSettings.currentHint.document.tail;
						if(poly == null)
							break;
						if(poly.type == 1 || poly.type == 2)
						{
							final float scale = AppSettings.currentHint.getScale(view.noteActivity.selectionEnd);
							// The tolerance is kept constant on screen: for example,
							// AppSettings.scale 2, page scale 1 and zoom 2 give 25.
							float tolerance = 25.0F * AppSettings.scale / scale / view.editorView.zoom;
							view.gestureState.segmentCount = 0;
							// maxSegment[i] holds the running segment count after i + 1 strokes
							// were accepted, and mseg_len counts the accepted strokes.
							final int maxSegment[] = new int[view.gestureState.segments.length];
							int mseg_len = 0;
							final Element lastele = poly;
							Element current = lastele;
							PolyShape shape = null;
							int matched = 0;
							// Snap distance, e.g. density 2 and defaultGrid 1 gives 14.6.
							float snap = 29.2F * AppSettings.scale * AppSettings.load(null).defaultGrid / 4.0F;
							// Stops at the first element that is not type 1 or 2, or that
							// addStroke rejects; current is then left on that element or null.
							while (current != null)
							{
								if (current.type != 1 && current.type != 2)
									break;
								if (!view.gestureState.addStroke((PolyShape)current, tolerance, msg.arg2 != 0))
									break;
								maxSegment[mseg_len] = view.gestureState.segmentCount;
								current = (Element)current.prev;
								mseg_len++;
							}
							// The shape is kept only if its cachedIndex equals a recorded count,
							// so it covers whole strokes; matched ends as the index of that count,
							// meaning matched + 1 strokes are used.
							if (view.gestureState.segmentCount > 0)
							{
								shape = view.gestureState.buildShape((PolyShape)lastele, tolerance, msg.arg2 != 0);
								if (shape != null)
								{
									for(; matched < mseg_len; matched++)
										if(maxSegment[matched] == shape.cachedIndex)
											break;
									if(matched == mseg_len)
										shape = null;
								}
							}
							if (msg.arg2 == 1)
							{
								if (shape == null)
								{
									if(lastele.type != 1)
										break;
									// Fallback recognition of the last stroke alone, only for type
									// 1, with double tolerance.
									shape = ShapeSelector.recognize((PolyShape)lastele, 2.0F * tolerance);
									if(shape == null)
									{
										// A straight-line preview is offered only when the last
										// stroke by itself gave exactly one segment.
										if(maxSegment[0] != 1)
											break;
										// preview the stroke as a straight line
										PolyShape stroke = (PolyShape)lastele;
										boolean freeAngle = (Boolean)msg.obj;
										ShapeSegment seg = view.gestureState.segments[0];
										// A stroke whose x plus y extent is under twice the
										// tolerance counts as too short and gets no prompt.
										if (Math.abs(seg.x2 - seg.x1) + Math.abs(seg.y2 - seg.y1) < 2.0F * tolerance)
											shape = null;
										else
										{
											shape = ShapeTool.copy(stroke, 4);
											shape.type = 2;
											// Points are x,y pairs: slots 0 and 1 hold the first
											// point, slots 2 and 3 the last.
											shape.points[0] = stroke.points[0];
											shape.points[1] = stroke.points[1];
											shape.points[2] = stroke.points[stroke.pointCount - 2];
											shape.points[3] = stroke.points[stroke.pointCount - 1];
											if (!freeAngle)
											{
												// snap to horizontal below 5 degrees, to vertical above 85 degrees
												if (Math.abs(seg.angle) < 0.08726646F)
												{
													seg.angle = 0.0F;
													shape.points[3] = shape.points[1];
												}
												else if (Math.abs(seg.angle) > 1.4835298667338233)
												{
													seg.angle = (float)(seg.angle > 0.0F ? 1.5707963267948966 : -1.5707963267948966);
													shape.points[2] = shape.points[0];
												}
											}
											// cachedIndex 1 marks a one-stroke shape, which is
											// later refreshed in place instead of being added as a
											// new element.
											shape.cachedIndex = 1;
										}
										if (shape == null)
											break;
									}
								}
								boolean freeAngle = (Boolean)msg.obj;
								int idr;
		                        // Polygon is the label for any type not listed below.
		                        idr = R.string.polygon;
		                        switch(shape.type)
		                        {
							       case 2:
							           idr = (shape.styleFlags & 0x38) != 0 ? R.string.arrow_line : R.string.line;
							           break;
							       case 11:
							           idr = (shape.curved && shape.pointCount == 6) ? R.string.triangle : R.string.polygon;
							           break;
							       case 3:
							           idr = R.string.rect;
							           break;
							       case 4:
							           idr = R.string.circle;
							           break;
		                        }
						        // The prompt fills the %s of the question with the shape's label
						        // and stays for 5000 ms.
						        view.noteActivity.promptBar.show(view.noteActivity.getString(R.string.is_it_).replace("%s", view.noteActivity.getString(idr)), new ModeClickListener(this,freeAngle), 5000);
							}
							else
							{
								if(shape == null)
								{
									// When tryConvert returns true, the stroke itself becomes the
									// shape.
									if(lastele.type != 1 || !ShapeSelector.tryConvert(view.noteActivity, (PolyShape)lastele, 2.0F * tolerance))
									{
										boolean converted = false;
										if(lastele.type == 1 && maxSegment[0] == 1)
										{
											// turn the stroke itself into a straight line
											PolyShape stroke = (PolyShape)lastele;
											boolean freeAngle = (Boolean)msg.obj;
											ShapeSegment seg = view.gestureState.segments[0];
											if (Math.abs(seg.x2 - seg.x1) + Math.abs(seg.y2 - seg.y1) < tolerance * 2.0F)
												converted = false;
											else
											{
												// The stroke is recorded before its type and points
												// change.
												view.noteActivity.toolHandler.recordNodeStyle(stroke, null);
												stroke.type = 2;
												stroke.points[2] = stroke.points[stroke.pointCount - 2];
												stroke.points[3] = stroke.points[stroke.pointCount - 1];
												// Truncating to four values leaves just the first
												// and last points.
												stroke.pointCount = 4;
												if (!freeAngle)
												{
													// snap to horizontal below 5 degrees, to vertical above 85 degrees
													if (Math.abs(seg.angle) < 0.08726646F)
													{
														seg.angle = 0.0F;
														stroke.points[3] = stroke.points[1];
													}
													else if (Math.abs(seg.angle) > 1.4835298667338233)
													{
														seg.angle = (float)(seg.angle > 0.0F ? 1.5707963267948966 : -1.5707963267948966);
														stroke.points[2] = stroke.points[0];
													}
												}
												stroke.cachedIndex = 1;
												converted = true;
											}
										}
										if(converted)
										{
											shape = (PolyShape)lastele;
											// A converted line that came from three or more
											// segments still gets a prompt pass 210 ms later.
											if (msg.arg2 == 0 && view.gestureState.segmentCount >= 3)
												view.messageHandler.sendMessageDelayed(view.messageHandler.obtainMessage(1, Integer.MIN_VALUE, 1, (Boolean)msg.obj), 210L);
										}
										else
										{
											if (msg.arg2 == 0)
												view.messageHandler.sendMessageDelayed(view.messageHandler.obtainMessage(1, Integer.MIN_VALUE, 1, (Boolean)msg.obj), 210L);
											break;
										}
									}
									else
										shape = (PolyShape)lastele;
								}

								// Snapping uses the grid snap distance, zoom times page scale, and
								// the layout-derived width.
								final float widthf = AppSettings.currentHint.getLayoutMode() * AppSettings.scale;
								EditorTouchHandler2.snapToPoints((AbstractBrush)BrushRegistry.NONE.getBrush(shape.type), shape.points, shape.pointCount, snap, view.editorView.zoom * scale, widthf);
	
								if(shape.cachedIndex != 1)
								{
									// Collects the last matched + 1 elements, oldest first,
									// stopping early at current, so they can be recorded together
									// before the new shape is added.
									final LinkedList<IndexedState> elist = new LinkedList<IndexedState>();
									Element ele = (Element)AppSettings.currentHint.document.tail;
									Element tmp;
									// remove the adjacent elements
									while(ele != current)
									{
										tmp = (Element)ele.prev;
										elist.addFirst(new IndexedState(ele, AppSettings.currentHint.document.size - 1));
										EditorTouchHandler2.addUniqueLink(ele);
										if(matched-- == 0)
											break;
										ele = tmp;
									}
									
									view.noteActivity.toolHandler.recordList(elist);
									shape.refresh();
									AppSettings.currentHint.document.addElement(shape);
								}
								else
									shape.refresh();
								
								// The document is marked dirty and the cached bitmap rebuilt
								// before the view invalidates.
								AppSettings.currentHint.document.markDirty();
								view.refreshBitmap();
								view.editorView.invalidate();
								
								if(Brush.isFilledType(shape))
								{
									// Filled shapes switch the activity into mode 4.
									view.noteActivity.onModeChanged(4, true);
									view.editorView.invalidate();
								}
							}
						}
					}
					else
						view.handleLinkTap(msg.arg1, msg.arg2, (Element)msg.obj, false);
				}
				break;
		}
	}
}

/*
 * An EditText subclass that serves as the in-place editor for the selected note element, either a
 * TextBox2 or a PolyShape with text. It never paints through its own onDraw; drawBox renders it
 * onto a canvas under the element's transform. Invalidation and scrolling are routed to
 * noteBase.editor: invalidate repaints the editor, scrollTo does nothing, and bringPointIntoView
 * maps the cursor rectangle into editor space. Before each draw, onPreDraw keeps desiredWidth in
 * step with the element and writes the layout's height, text and width back into it. The factory
 * sc from AppSettings.currentHint.getScale converts between element units and view pixels
 * throughout.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.filter.FlingScroller;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public class TextBox extends FiiEditText
{

	/**
	 * The on-screen scale of the box, computed in drawBox as the length of the transformed x axis
	 * divided by sc, or 0 when the text is empty; it keeps border and circle sizes constant on
	 * screen and decides whether HandwriteCache is suspended.
	 */
	public float	zoomScale;

	public FiiNoteBase	noteBase;

	public TextBox(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// The context must be a FiiNoteBase or this cast throws; every method reaches the editor
		// through this field.
		noteBase = (FiiNoteBase) context;
		// No scroller, and scrollTo does nothing; bringPointIntoView hands visibility to
		// editor.ensureRectVisible instead.
		setScroller((FlingScroller) null);
		getPaint().setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFF00DD00);
		// Dash and gap are each 2 * AppSettings.scale long.
		final float[] intervals =
		{ AppSettings.scale * 2, AppSettings.scale * 2 };
		final DashPathEffect effect = new DashPathEffect(intervals, 0);
		borderPaint.setPathEffect(effect);
		// onPreDraw casts getText() to FiiSpannableStringBuilder when copying the text into the
		// element.
		setText(new FiiSpannableStringBuilder());
		textWatcher = new EditorTextWatcher(noteBase, this);
		addTextChangedListener(textWatcher);
	}

	/**
	 * Static, so one paint is shared by every instance; drawBox sets its stroke width on each
	 * draw.
	 */
	private static final Paint		borderPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch objects reused on every draw and scroll request instead of allocating new ones.
	 */
	private final float[]			matrixValues	= new float[9];
	private Matrix					drawMatrix	= new Matrix();
	private RectF					tempRect = new RectF();
	private Matrix					tempMatrix = new Matrix();

	private final TextWatcher	textWatcher;

	@Override
	final protected float getLineBottomInset(int line)
	{
		// Ignores the line argument: it returns the editor's layout height, or 55 * scale while
		// the editor has no layout.
		return (noteBase.editor.getLayout() != null ? noteBase.editor.getLayoutHeight() : 55 * AppSettings.scale);
	}

	/**
	 * Width forced on onMeasure as an exact spec; onPreDraw updates it and calls requestLayout
	 * when it changes.
	 */
	int	desiredWidth;

	public void drawBox(final Canvas canvas)
	{
		final Element element = noteBase.editor.textBoxManager.selected;
		if (element == null) return;
		if (AppSettings.currentHint == null) return;
		final float sc = AppSettings.currentHint.getScale(noteBase.selectionEnd);
		// On a hardware-accelerated canvas the captured matrix is shifted down by the window's
		// vertical location before it is set back.
		canvas.getMatrix(drawMatrix);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated())
		{
			drawMatrix.postTranslate(0, AppSettings.getWindowLocation(noteBase)[1]);
		}
		
		if (element instanceof TextBox2)
		{
			drawMatrix.preConcat(((TextBox2) element).transform);
			// Right-to-left text is shifted left by the view width in element units, so the box
			// ends at the element's origin instead of starting there.
			if (((TextBox2) element).mirrored) drawMatrix.preTranslate(-getWidth() / sc, 0);
		}
		else
		{
			drawMatrix.preConcat(((PolyShape) element).matrix);
			// Text in a PolyShape starts at the shape's minimum x and is centered vertically: top
			// = centerY - text.height / 2.
			drawMatrix.preTranslate(((PolyShape) element).minX(), ((PolyShape) element).centerY() - ((PolyShape) element).text.height / 2);
		}
		canvas.setMatrix(drawMatrix);
		// Converts view pixels to element units; with sc = 2, a 200-pixel-wide view spans 100
		// element units.
		canvas.scale(1 / sc, 1 / sc);
		if (getText().length() > 0)
		{
			drawMatrix.getValues(matrixValues);
			final float scaleX = matrixValues[Matrix.MSCALE_X];
			final float skewY = matrixValues[Matrix.MSKEW_Y];
			// Example: a matrix scaled by 3 with no rotation and sc = 2 gives 3 / 2 = 1.5; rotated
			// 90 degrees, scaleX is 0 and skewY is 3, so the result is the same.
			zoomScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY) / sc;
			float bottom;
			 // While the text is being resized, the bottom edge follows the last touch y instead
			 // of the laid-out height.
			 if (noteBase.editor.textBoxManager.resizingText)
				 bottom = noteBase.editor.textBoxManager.lastTouchY;
			 else
			 bottom = getLayoutHeight();
			// Dividing by zoomScale keeps the border 2 * scale pixels wide on screen at any zoom.
			borderPaint.setStrokeWidth(2 * AppSettings.scale / zoomScale);
			canvas.drawRect(0, 0, getWidth(), bottom, borderPaint);
			if (element instanceof TextBox2)
			{
				PaintPool.outlinePaint.setColor(0xFF808080);
				PaintPool.outlinePaint.setStrokeWidth(5 * AppSettings.scale / zoomScale);
				canvas.drawCircle(getWidth(), bottom, 10 * AppSettings.scale / zoomScale, PaintPool.outlinePaint);
			}
		}
		else zoomScale = 0;
		// When zoomed in by more than 5 percent, the text is drawn while holding the
		// HandwriteCache instance's lock with its suspended flag set. super.onDraw is called
		// directly because this class's own onDraw is empty.
		if (zoomScale > 1.05f) synchronized (HandwriteCache.getInstance())
		{
			HandwriteCache.getInstance().suspended = true;
			super.onDraw(canvas);
			HandwriteCache.getInstance().suspended = false;
		}
		else super.onDraw(canvas);
	}

	@Override
	public int getHorizontalScrollRange()
	{
		return computeHorizontalScrollRange();
	}

	@Override
	public boolean bringPointIntoView(int offset)
	{
		// Skipped when the view is invisible or its width has reached the 8192 * scale fallback
		// width that onMeasure uses.
		if (noteBase != null && getVisibility() != View.INVISIBLE && getWidth() < (int) (8192 * AppSettings.scale))
		{
			Element element = noteBase.editor.textBoxManager.selected;
			if (element != null && AppSettings.currentHint != null)
			{
				Log.d("FreeNote", "bringPointIntoView");
				final Layout layout = getLayout();
				if (layout != null)
				{
					final int line = layout.getLineForOffset(offset);
					// The cursor rectangle runs from the offset's x position, from the line's top
					// to the next line's top, and is half a line height wide. Example: a 40-pixel
					// line gives 20 pixels, extending leftward for right-to-left text.
					final int x0 = (int) layout.getPrimaryHorizontal(offset);
					final int y0 = layout.getLineTop(line);
					final int y1 = layout.getLineTop(line + 1);
					final float sc = AppSettings.currentHint.getScale(noteBase.selectionEnd);
					if (element instanceof TextBox2)
					{
						((TextBox2) element).mirrored = layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT;
						// Coordinates are divided by sc into element units before being mapped
						// through the element's transform, including the same mirrored shift that
						// drawBox applies.
						tempRect.set(x0 / sc, y0 / sc, (x0 + (((TextBox2) element).mirrored ? -(y1 - y0) : (y1 - y0)) / 2) / sc, y1 / sc);
						if (((TextBox2) element).mirrored)
						{
							tempMatrix.set(((TextBox2) element).transform);
							tempMatrix.preTranslate(-getWidth() / sc, 0);
							tempMatrix.mapRect(tempRect);
						}
						else ((TextBox2) element).transform.mapRect(tempRect);
					}
					else
					{
						// A PolyShape uses the direction of the cursor's own line, while a
						// TextBox2 uses the direction of paragraph 0 only.
						boolean dir = layout.getParagraphDirection(line) != Layout.DIR_RIGHT_TO_LEFT;
						tempRect.set(x0 / sc, y0 / sc, (x0 + (dir ? (y1 - y0) : -(y1 - y0)) / 2) / sc, y1 / sc);
						tempMatrix.set(((PolyShape) element).matrix);
						tempMatrix.preTranslate(((PolyShape) element).minX(), ((PolyShape) element).centerY() - ((PolyShape) element).text.height / 2);
						tempMatrix.mapRect(tempRect);
					}
					// The mapped rectangle is scaled back up by sc before it is passed to
					// ensureRectVisible.
					tempRect.left *= sc;
					tempRect.right *= sc;
					tempRect.top *= sc;
					tempRect.bottom *= sc;
					noteBase.editor.ensureRectVisible(tempRect);
				}
			}
		}
		// Always reports that nothing scrolled; visibility is handled by the editor.
		return false;
	}
	
	@Override
	protected final Editable.Factory createEditableFactory()
	{
		return SpanEditableFactory.getInstance();
	}

	@Override
	public int getLineHeight()
	{
		// Rescales the text size from a 22 * scale base to 29.2 * scale and rounds it. With scale
		// 1 and a size of 22, that is 29.2 plus 0.5, truncated to 29. The result is then
		// multiplied by the line-spacing factor, with index 0 used when there is no hint.
		float fontSize = (int) (getPaint().getTextSize() / (22 * AppSettings.scale) * (29.2f * AppSettings.scale) + 0.5f);
		return (int) (AppSettings.lineScales[AppSettings.currentHint == null ? 0 : AppSettings.currentHint.getLineSpacingIndex()] * fontSize + 0.5f);
	}

	@Override
	public int getTotalPaddingLeft()
	{
		// Zero padding lets drawBox and bringPointIntoView use layout coordinates directly as view
		// coordinates.
		return 0;
	}

	@Override
	public int getTotalPaddingTop()
	{
		return 0;
	}

	@Override
	public int getVerticalScrollRange()
	{
		return computeVerticalScrollRange();
	}

	@Override
	public void invalidate()
	{
		// This view's onDraw is empty, so a repaint request is forwarded to the editor.
		if (noteBase != null && noteBase.editor != null) noteBase.editor.invalidate();
	}

	@Override
	public void invalidate(int left, int top, int right, int bottom)
	{
		// A partial invalidation is forwarded only when the note is not zoomed and the box is
		// visible. It also needs a region wider than the stroke width or a hidden cursor, so
		// narrow regions are dropped while the cursor shows.
		if (noteBase != null && noteBase.editor != null && !noteBase.isZoomed && getVisibility() == VISIBLE && (right - left > AppSettings.strokeWidth || !noteBase.editor.isCursorVisible())) noteBase.editor.invalidate();
	}

	@Override
	public boolean isFocused()
	{
		// Reports focus whenever noteBase is set, which the constructor always does.
		return (noteBase != null ? true : super.isFocused());
	}

	/**
	 * Cursor movement requests are ignored.
	 */
	@Override
	public void move(int offset, int line, final boolean selecting)
	{
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		// Normally true; it is false only for the duration of the super.onFocusChanged call in the
		// handwriting branch below.
		return isTextEditor;
	}

	@Override
	public void onDraw(final Canvas canvas)
	{}

	private boolean	isTextEditor	= true;

	@Override
	protected void onFocusChanged(final boolean hasFocus, final int direction, final Rect previouslyFocusedRect)
	{
		// In active target 2, or in target 5 with handwriting input (inputType 2, or inputType 3
		// with handwriteFirst), super.onFocusChanged runs while onCheckIsTextEditor returns false.
		if (noteBase != null && (noteBase.activeTarget == 2 || (noteBase.activeTarget == 5 && (noteBase.inputType == 2 || (noteBase.inputType == 3 && AppSettings.load(null).handwriteFirst)))))
		{
			isTextEditor = false;
			super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
			isTextEditor = true;
		}
		else super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	}

	public final float getDesiredWidth()
	{
		final Element element = noteBase.editor.textBoxManager.selected;
		if (element == null || AppSettings.currentHint == null) return 0;
		final float sc = AppSettings.currentHint.getScale(noteBase.selectionEnd);
		if (element instanceof TextBox2)
		{
			// Returns 0 with no selection or hint. An outlined TextBox2 uses its fixed width times
			// sc. Other TextBox2 elements use the text's single-line natural width, capped at 8192
			// * scale. A PolyShape uses its bounds width times sc.
			return (((TextBox2) element).outlined ? ((TextBox2) element).width * sc : Math.min(StaticLayout.getDesiredWidth(getText(), getPaint()), (int) (8192 * AppSettings.scale)));
		}
		else return ((PolyShape) element).boundsWidth * sc;
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		Log.d("FreeNote", "onMeasure:" + desiredWidth);
		// A value under 10 falls back to 8192 * scale. Height is fixed at 0x100000 pixels, and the
		// content height is read from the layout through getLayoutHeight.
		if (desiredWidth < 10) desiredWidth = (int) (8192 * AppSettings.scale);
		super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (0x100000), MeasureSpec.EXACTLY));		
	}

	@Override
	public boolean onPreDraw()
	{
		if (getVisibility() == INVISIBLE) return super.onPreDraw();
		final Layout layout = getLayout();
		if (layout == null || AppSettings.currentHint == null) return super.onPreDraw();
		float sc = AppSettings.currentHint.getScale(noteBase.selectionEnd);
		final Element element = noteBase.editor.textBoxManager.selected;
		int desWidth;
		if (element == null || element instanceof TextBox2 && !((TextBox2) element).outlined)
		{
			desWidth = (int) getDesiredWidth();
			// The width is kept between desWidth + 50 * scale and desWidth + 150 * scale, and
			// reset to the middle only when it leaves that range. Example at scale 1: text 300
			// wide accepts 350 to 450; if it grows to 410, 450 is below 460, so the width becomes
			// 510.
			if (desiredWidth < desWidth + 50 * AppSettings.scale || desiredWidth > desWidth + 150 * AppSettings.scale)
			{
				desiredWidth = (int) (desWidth + 100 * AppSettings.scale);
				if (desWidth > 0 ) noteBase.editor.invalidate();
				requestLayout();
			}
		}
		else
		{
			// Fixed-width elements get exactly their width times sc, rounded, and the view is
			// remeasured on any difference.
			desWidth = (int) ((element instanceof TextBox2 ? ((TextBox2) element).width : ((PolyShape) element).boundsWidth) * sc + 0.5f);
			if (desiredWidth != desWidth)
			{
				desiredWidth = desWidth;
				noteBase.editor.invalidate();
				requestLayout();
			}
		}
		if (element != null)
		{
			if (element instanceof TextBox2)
			{
				((TextBox2) element).mirrored = layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT;
				// An unoutlined TextBox2 stores desiredWidth / sc, margin included, or 0 when
				// there is no natural width. Height is always the layout height in element units,
				// rounded.
				if (!((TextBox2) element).outlined)
				{ 
					((TextBox2) element).width = (int) (desWidth > 0 ? desiredWidth / sc : 0);
				}
				((TextBox2) element).height = (int) (getLayoutHeight() / sc + 0.5f);
				((TextBox2) element).text = (FiiSpannableStringBuilder) getText();
				((TextBox2) element).invalidateScale();
				((TextBox2) element).updateBounds();
			}
			else if (((PolyShape) element).text != null)
			{
				((PolyShape) element).text.height = (int) (getLayoutHeight() / sc + 0.5f);
				((PolyShape) element).text.text = (FiiSpannableStringBuilder) getText();
				((PolyShape) element).text.invalidateScale();
			}
		}
		return super.onPreDraw();
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd)
	{
		// The editor's cursor handler is notified before the base class processes the change.
		if (noteBase != null) noteBase.editor.cursorHandler.onSelectionChanged(selStart, selEnd);
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		// Context menu actions are handled by the editor, not by this view.
		return noteBase.editor.onTextContextMenuItem(id);
	}

	@Override
	public void scrollTo(final int x, final int y)
	{}

	/**
	 * Drawing happens only through drawBox.
	 */
	@Override
	public void superOnDraw(final Canvas canvas)
	{}

	@Override
	public void click(MotionEvent event)
	{
		Layout layout = getLayout();
		if (layout != null)
		{
			// When getAccurateOffset returns anything other than -1, that value is passed to
			// SpanUtils.handleClickAt.
			int line = getAccurateOffset(layout, (int) event.getX(), (int) event.getY(), true);
			if (line != -1)
			{
				event.getX();
				event.getY();
				SpanUtils.handleClickAt(noteBase, this, line);
			}
		}
		// In handwriting input modes the caret is placed directly at the touched offset, any
		// exception from that is ignored, and the cursor is refreshed; other modes use the base
		// click handling.
		if (noteBase.inputType == 2 || (noteBase.inputType == 3 && AppSettings.load(null).handwriteFirst))
		{
			try
			{
				Selection.setSelection(getText(), getOffset(getLayout(), (int) event.getX(), (int) event.getY(), false));
			}
			catch (final Exception ex)
			{
			}
			noteBase.editor.cursorHandler.refresh(false, true);
		}
		else super.click(event);
	}

	public final float getLayoutHeight()
	{
		Layout layout = getLayout();
		// Before a layout exists, the height of one line is used.
		return layout != null ? layout.getHeight() : getLineHeight();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		
		// Shortcuts apply only in active target 5; otherwise the event passes through unchanged.
		if (noteBase.activeTarget != 5) return super.dispatchKeyEvent(event);
		int c = event.getKeyCode();
		if (c == KeyEvent.KEYCODE_TAB)
		{
			// Tab inserts a tab character on key down; the key up is consumed too, so tab never
			// reaches the base class.
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				noteBase.showKeyboardForMode();
				noteBase.editor.textInput.replaceSelectionStyled("\t", false, true);
			}
			return true;
		}
		// Every Ctrl event is consumed, down and up, including letters with no action. Ctrl+A
		// selects this box's text when it is visible. Otherwise, in input types 1 and 2, it
		// switches mode and selects in the editor.
		if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (c == KeyEvent.KEYCODE_A)
				{
					if (getVisibility() == VISIBLE)
					{
						selectAll();
						invalidate();
						return true;
					}
					else if (noteBase.inputType == 2 || noteBase.inputType == 1)
					{
						noteBase.onModeChanged(noteBase.inputType, true);
						noteBase.editor.selectAll();
						invalidate();
						return true;
					}
				}
				else
				{
					// C and X call applyEditResult with true and false. Z calls advance and Y
					// calls back, on the selection's write buffer when the selection controller is
					// visible, otherwise on toolHandler.
					if (c == KeyEvent.KEYCODE_C)
					{
						noteBase.applyEditResult(true);
					}
					else if (c == KeyEvent.KEYCODE_B)
					{
						if (getVisibility() == VISIBLE)
						{
							// The toolbar state and the text style are toggled together, so both
							// stay in sync.
							noteBase.toolbarMenu.menuGroup.toggleBold();
							noteBase.editor.textInput.toggleBold();
						}
					}
					else if (c == KeyEvent.KEYCODE_I)
					{
						if (getVisibility() == VISIBLE)
						{
							noteBase.toolbarMenu.menuGroup.toggleItalic();
							noteBase.editor.textInput.toggleItalic();
						}
					}
					else if (c == KeyEvent.KEYCODE_U)
					{
						if (getVisibility() == VISIBLE)
						{
							noteBase.toolbarMenu.menuGroup.toggleUnderline();
							noteBase.editor.textInput.toggleUnderline();
						}
					}
					else if (c == KeyEvent.KEYCODE_F)
					{
						if (noteBase instanceof FiiNote) ((FiiNote) noteBase).showSearchMenu();
					}
					else if (c == KeyEvent.KEYCODE_N)
					{
						if (noteBase instanceof FiiNote) ((FiiNote) noteBase).openDefaultNote();
					}
					else if (c == KeyEvent.KEYCODE_X)
					{
						noteBase.applyEditResult(false);
					}
					else if (c == KeyEvent.KEYCODE_V)
					{
						noteBase.undoHandler.paste();
					}
					else if (c == KeyEvent.KEYCODE_Z)
					{
						(noteBase.editor.selectionController.isVisible() ? noteBase.editor.selectionController.writeArea.writeBuffer : noteBase.toolHandler).advance();
					}
					else if (c == KeyEvent.KEYCODE_Y)
					{
						(noteBase.editor.selectionController.isVisible() ? noteBase.editor.selectionController.writeArea.writeBuffer : noteBase.toolHandler).back();
					}
				}
				return true;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}

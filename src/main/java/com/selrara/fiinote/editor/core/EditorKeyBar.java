/*
 * Draws four on-canvas keys (an arrow key, space, new line and backspace) over the editor and
 * turns touches on them into edits, or, when target 0 or 6 is active and the current hint is
 * encrypted, draws a red secret label instead. drawKeys lays out buttonRects in scrolled, zoomed
 * canvas coordinates, and handleTouch hit-tests against those same rects, so the keys respond only
 * after a draw. The pressed, pressedIndex and longPressed fields carry one press from ACTION_DOWN
 * to release. The handler gets a delayed message on each press, and that message is removed on
 * release or when the finger slides off.
 */
package com.selrara.fiinote.editor.core;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.leftmenu.SettingsPanel;

public final class EditorKeyBar {
	private final TextPaint textPaint = new TextPaint();
	private final Paint circlePaint = new Paint();
	final FiiNoteBase note;
	final Editor editor;
	/**
	 * Indexed as [key][theme]: column 0 holds the icons for a light page and column 1 those for a
	 * dark page or no hint.
	 */
	private final Drawable[][] icons = new Drawable[4][2];
	/**
	 * Written by drawKeys and read by handleTouch; each rect is stretched to 55 * scale tall after
	 * its icon is drawn, so the hit area and highlight are taller than the icon.
	 */
	private final Rect[] buttonRects = { new Rect(), new Rect(), new Rect(), new Rect() };
	private boolean pressed;
	/**
	 * One-based key number while a key is held, and 0 once the finger has slid off it.
	 */
	int pressedIndex;
	boolean longPressed;
	private final Handler handler = new KeyRepeatHandler(this);
	private Paint.FontMetrics fontMetrics;
	/**
	 * Popup text per key; slot 0 stays null, so the arrow key shows no popup.
	 */
	private final String[] labels = new String[4];

	public EditorKeyBar(FiiNoteBase note, Editor editor)
	{
		this.note = note;
		this.editor = editor;
		labels[1] = note.getString(R.string.space);
		labels[2] = note.getString(R.string.add_line);
		labels[3] = "BACKSPACE";
		

		final Resources r = note.getResources();
		icons[1][0] = r.getDrawable(R.drawable.kongge_b);
		icons[2][0] = r.getDrawable(R.drawable.huanhang_b);
		icons[3][0] = r.getDrawable(R.drawable.backspace_b);

		// Under FiiNote with handwriteMode 0 both themes use the same right arrow.
		icons[0][0] = r.getDrawable(note instanceof FiiNote && AppSettings.load(note).handwriteMode == 0 ? R.drawable.arrow_right_r : R.drawable.arrow_up_b);

		icons[1][1] = r.getDrawable(R.drawable.kongge_w);
		icons[2][1] = r.getDrawable(R.drawable.huanhang_w);
		icons[3][1] = r.getDrawable(R.drawable.backspace_w);

		icons[0][1] = r.getDrawable(note instanceof FiiNote && AppSettings.load(note).handwriteMode == 0 ? R.drawable.arrow_right_r : R.drawable.arrow_up_w);

		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(0x80FF7200);
	}

	// Marks the current press as a long press.
	static void markLongPressed(EditorKeyBar keyBar)
	{
		keyBar.longPressed = true;
	}

	public final void updateIcons()
	{
		final Resources r = note.getResources();

		icons[0][0] = r.getDrawable(note instanceof FiiNote && AppSettings.load(note).handwriteMode == 0 ? R.drawable.arrow_right_r : R.drawable.arrow_up_b);
		icons[0][1] = r.getDrawable(!(note instanceof FiiNote) || AppSettings.load(note).handwriteMode != 0 ? R.drawable.arrow_up_w : R.drawable.arrow_right_r);
	}

	public final void drawKeys(Canvas canvas)
	{
		// The scroll offsets are scaled by zoom so that they match the zoomed pixels drawn on the
		// canvas.
		final float scrollX = editor.getScrollX() * editor.zoom;
		final float scrollY = editor.getScrollY() * editor.zoom;

		int n, br;

		if ((note.activeTarget == 0 || note.activeTarget == 6) && AppSettings.currentHint != null && AppSettings.currentHint.encrypted)
		{
			final String txt = note.getString(R.string.secret);
			textPaint.set(editor.getPaint());
			textPaint.setTextSize(16 * AppSettings.scale);
			textPaint.setColor(0xffff0000);
			textPaint.setFakeBoldText(true);

			float x;
			if (AppSettings.load(note).leftHand)
			{
				textPaint.setTextAlign(Paint.Align.RIGHT);
				x = note.selectionStart + scrollX - 14 * AppSettings.scale;
			}
			else
			{
				textPaint.setTextAlign(Paint.Align.LEFT);
				x = 14 * AppSettings.scale + scrollX;
			}

			// Cached from the first secret label drawn and reused afterwards.
			if (fontMetrics == null)
				fontMetrics = textPaint.getFontMetrics();

			// Centres the text in the 55 * scale band that ends at cursorPosition; with scale 1,
			// ascent -12 and descent 4, the baseline is cursorPosition - 55 + 31.5.
			canvas.drawText(txt, x, note.cursorPosition + scrollY - 55 * AppSettings.scale + (-fontMetrics.descent - fontMetrics.ascent + 55 * AppSettings.scale) / 2, textPaint);
		}
		else if (note.activeTarget == 2 && AppSettings.load(null).handwriteMode != 4 && !(editor.selectionController.isVisible()))
		{
			// Key width is a quarter of (width - 106 * scale), capped at 58 * scale; a 480 px
			// editor at scale 1 gives 94, capped to 58.
			n = (int)(0.5f + (editor.getWidth() - 424 * AppSettings.scale / 4) / 4);
			if (n > 58 * AppSettings.scale)
				n = (int)(0.5f + 58 * AppSettings.scale);
			// Vertical centre of the key row, 27.5 * scale above the cursor position.
			br = (int)(scrollY + note.cursorPosition - 55 * AppSettings.scale / 2);

			final int ind = (AppSettings.currentHint == null || AppSettings.currentHint.isDarkMode()) ? 1 : 0;

			float r = 10 * AppSettings.scale;
			for (int i = 0; i < 4; i++)
			{
				// Left-hand mode lays the keys out from the right edge leftwards.
				if (AppSettings.load(null).leftHand)
				{
					buttonRects[i].set(editor.getWidth() - (int)((i + 1) * n - scrollX), (int)(br - 39 * AppSettings.scale / 2), editor.getWidth() - (int)(i * n - scrollX), (int)(br + 39 * AppSettings.scale / 2));
				}
				else
				{
					buttonRects[i].set((int)(i * n + scrollX), (int)(br - 39 * AppSettings.scale / 2), (int)((i + 1) * n + scrollX), (int)(br + 39 * AppSettings.scale / 2));
				}
				// The backing circle is inset by r from the key's half width.
				canvas.drawCircle((float)buttonRects[i].centerX(), (float)buttonRects[i].centerY(), buttonRects[i].width() / 2 - r, PaintPool.guidePaint);

				icons[i][ind].setBounds(buttonRects[i]);
				icons[i][ind].draw(canvas);
				
				buttonRects[i].top = (int)(br - 55 * AppSettings.scale / 2);
				buttonRects[i].bottom = (int)(br + 55 * AppSettings.scale / 2 + 2);
				
				// Only the held key is highlighted; pressedIndex 0 highlights nothing.
				if (this.pressed && this.pressedIndex == i + 1)
				{
					canvas.drawRect(buttonRects[i], circlePaint);
				}
			}
		}
	}

	public final boolean handleTouch(MotionEvent event)
	{
		// Same condition as the key branch of drawKeys; otherwise it returns false and the caller
		// keeps the event.
		if (note.activeTarget == 2 && AppSettings.load(null).handwriteMode != 4 && !(editor.selectionController.isVisible()))
		{
			final float scrollX = editor.getScrollX() * editor.zoom;
			final float scrollY = editor.getScrollY() * editor.zoom;
			// Moves the touch into the canvas coordinates used by buttonRects.
			final float x = event.getX() + scrollX;
			final float y = event.getY() + scrollY;
			int ac = event.getAction();

			if (ac == MotionEvent.ACTION_DOWN)
			{
				for (int i = 0; i < 4; i++)
				{
					if (buttonRects[i].contains((int)x, (int)y))
					{
						if (labels[i] != null)
						{
							editor.menuPopup.setDarkTheme(AppSettings.currentHint == null || AppSettings.currentHint.isDarkMode());
							// The y offset subtracts the window's top so that the popup lines up
							// on screen.
							editor.menuPopup.showAt(editor, labels[i], buttonRects[i], scrollX, scrollY - AppSettings.getWindowLocation(note)[1]);
						}

						this.pressed = true;
						this.longPressed = false;
						this.pressedIndex = i + 1;
						// Subtracting the zoomed scroll and adding the raw scroll converts the
						// rect back to view coordinates for the invalidate.
						editor.superInvalidate((int)(buttonRects[i].left - scrollX + editor.getScrollX()), (int)(buttonRects[i].top - scrollY + editor.getScrollY()),
											   (int)(buttonRects[i].right - scrollX + editor.getScrollX() + 0.5f), (int)(buttonRects[i].bottom - scrollY + editor.getScrollY() + 0.5f));

						// Space and backspace wait 400 ms before the message fires; the other keys
						// wait 520 ms.
						handler.sendMessageDelayed(handler.obtainMessage(2), this.pressedIndex == 2 || this.pressedIndex == 4 ? 400 : 520);

						return true;
					}
				}
			}

			// Every event after a press is consumed, even once the finger has left the key.
			if (pressed)
			{
				if (ac == MotionEvent.ACTION_UP || ac == MotionEvent.ACTION_CANCEL)
				{
					// Removing the pending message stops it from firing after release.
					handler.removeMessages(2);
					this.pressed = false;
					// If the finger slid off, release only clears the press state.
					if (this.pressedIndex > 0)
					{
						editor.menuPopup.fadeOut();
						editor.superInvalidate((int)(buttonRects[this.pressedIndex - 1].left - scrollX + editor.getScrollX()), (int)(buttonRects[this.pressedIndex - 1].top - scrollY + editor.getScrollY()),
											   (int)(buttonRects[this.pressedIndex - 1].right - scrollX + editor.getScrollX() + 0.5f), (int)(buttonRects[this.pressedIndex - 1].bottom - scrollY + editor.getScrollY() + 0.5f));

						// A press marked long through markLongPressed does nothing on release.
						if (!this.longPressed)
						{
							if (this.pressedIndex == 2)
							{
								editor.textInput.replaceSelectionStyled(" ", false, true);
								return true;
							}
							if (this.pressedIndex == 4)
							{
								editor.textInput.deleteBackward(1);
								return true;
							}
							if (this.pressedIndex == 3)
							{
								editor.textInput.replaceSelectionStyled("\n", false, true);
								return true;
							}
							if (this.pressedIndex == 1)
							{
								// The arrow key opens the writing settings panel under FiiNote
								// with handwriteMode 0 and shows the selection controller
								// otherwise.
								if (note instanceof FiiNote && AppSettings.load(note).handwriteMode == 0)
								{
									note.scrollLayout.showContent(R.layout.nest_menu_write_layout, true, true, null);								
									new SettingsPanel((FiiNote)note);
								}
								else
								{
									editor.selectionController.show();
								}

								return true;
							}
						}							
					}

					return true;
				}
				// Sliding off cancels the press: the message is removed, the key is redrawn
				// unhighlighted and the popup fades.
				if (this.pressedIndex > 0 && !(buttonRects[this.pressedIndex - 1].contains((int)x, (int)y)))
				{
					handler.removeMessages(2);
					editor.superInvalidate((int)(buttonRects[this.pressedIndex - 1].left - scrollX + editor.getScrollX()), (int)(buttonRects[this.pressedIndex - 1].top - scrollY + editor.getScrollY()),
							(int)(buttonRects[this.pressedIndex - 1].right - scrollX + editor.getScrollX() + 0.5f), (int)(buttonRects[this.pressedIndex - 1].bottom - scrollY + editor.getScrollY() + 0.5f));

					this.pressedIndex = 0;
					editor.menuPopup.fadeOut();

					return true;
				}

				return true;
			}
		}

		return false;
	}
}

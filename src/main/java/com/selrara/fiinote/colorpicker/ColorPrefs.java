/*
 * Stores color-picker state in the default SharedPreferences: a sixteen-slot palette under
 * cp_color1 to cp_color16, the current slot and pen style, recently used slots and brushes saved
 * as joined strings, and per-index paint size, opacity, fill, line style and grid size. The
 * constructor seeds the palette and the current choices once, guarded by cp_init. The static put
 * methods only stage values in an editor that the caller commits. The save methods and
 * resolveColor commit on their own, using commit before Gingerbread and apply after it.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

public final class ColorPrefs {
	public SharedPreferences prefs;
	/**
	 * Written to slots 1 to 16 in order on first run.
	 */
	private static final int[] DEFAULT_PALETTE = { -16733511, -256, -13749870, -7485633, -65536,
			-891614, -8355712, -16777216, -16711936, -1245044,
			-10080879, -9090012, -9580297, -16733795, -8847360,
			-889475 };
	/**
	 * Slot numbers in recent order, used until a recent list is saved; the first entry is also the
	 * default current slot.
	 */
	private static final int[] DEFAULT_RECENT_COLORS = { 8, 1, 2, 3, 4, 5, 6, 7,
			9, 10, 11, 12, 13, 14, 15, 16 };
	/**
	 * Brush ids in recent order, used until a list is saved; the first entry is the default pen
	 * style.
	 */
	private static final int[] DEFAULT_RECENT_BRUSHES = { 1, 2, 5, 6, 12, 10, 7, 8, 3, 4, 11, 9 };

	public ColorPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// initDefaults sets cp_init, so later constructions do not overwrite the user's palette.
		if (!prefs.getBoolean("cp_init", false))
			initDefaults();
	}

	public static void putPaintSize(SharedPreferences.Editor editor, int idx, float val) {
		editor.putFloat("cp_paintsize" + idx, val);
	}

	public static void putLineStyle(SharedPreferences.Editor editor, int idx, int val) {
		editor.putInt("cp_line_style" + idx, val);
	}

	public static void putFill(SharedPreferences.Editor editor, int idx, boolean val) {
		editor.putBoolean("cp_fill" + idx, val);
	}
	
	public static void putColor(SharedPreferences.Editor editor, String idx, int val) {
		editor.putInt("cp_color" + idx, val);
	}
	
	public static void putGridSize(SharedPreferences.Editor editor, int idx, int val) {
		editor.putInt("cp_grid_size" + idx, val);
	}
	
	public static void putOpacity(SharedPreferences.Editor editor, int idx, int val) {
		editor.putInt("cp_opacity" + idx, val);
	}
	
	private void initDefaults() {
		SharedPreferences.Editor editor = this.prefs.edit();
		for (int i = 0; i < 16; i++)
			editor.putInt("cp_color" + (i + 1), DEFAULT_PALETTE[i]);
		editor.putInt("cp_color_index", DEFAULT_RECENT_COLORS[0]);
		editor.putInt("cp_pen_style", DEFAULT_RECENT_BRUSHES[0]);
		editor.putBoolean("cp_init", true);
		// commit is synchronous, so the defaults are in place when the constructor returns.
		editor.commit();
	}

	public final float getPaintSize(int idx, float preset) {
		return prefs.getFloat("cp_paintsize"+idx, preset);
	}

	public final int getCurrentColor() {
		int index = getColorIndex();
		int color = prefs.getInt("cp_color"+index, 0xff000000);
		// Slots 8 and below pass their stored color through PaintPool.resolveColor; higher slots
		// are returned as stored, with opaque black when unset.
		if (index <= 8)
			color = PaintPool.resolveColor(color);
		return color;
	}
	
	public final int getColor(int index) {
		return prefs.getInt("cp_color"+index, 0xff000000);
	}

	public final int getOpacity(int idx, int preset) {
		return prefs.getInt("cp_opacity"+idx, preset);
	}

	public final void setPaintSize(float size) {
		SharedPreferences.Editor editor = prefs.edit();
		// Writes index 20 only; other indexes go through putPaintSize.
		editor.putFloat("cp_paintsize20", size);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
	}

	/**
	 * Moves c to the front of the recent list and keeps its length. For example, 8,1,2,3 with c=2
	 * becomes 2,8,1,3. If c is absent, the last entry drops. When c already leads, only
	 * cp_color_index is written.
	 */
	public final void putRecentColor(SharedPreferences.Editor editor, int c) {
		editor.putInt("cp_color_index", c);
		final int[] recentColors = getRecentColors();
		if (recentColors[0] != c) {
			final int[] colors = new int[recentColors.length];
			colors[0] = (c);
			int idx = 1;
			for (int i = 0; i < recentColors.length; i++) {
				if (recentColors[i] != c) {
					// Stops copying once the new list is full, which happens only when c was not
					// in the old one.
					if (idx == colors.length)
						break;
					colors[idx++] = recentColors[i];
				}
			}
			editor.putString("cp_recent_color",
					AppUtils.join(colors));
		}
	}

	public final boolean isFilled(int idx, boolean preset) {
		return prefs.getBoolean("cp_fill"+idx, preset);
	}

	public final int getLineStyle(int idx, int preset) {
		return prefs.getInt("cp_line_style"+idx, preset);
	}
	
	public final AbstractBrush getBrush() {
		return (AbstractBrush)BrushRegistry.NONE.getBrush(getPenStyle());
	}

	/**
	 * Same move-to-front rule as putRecentColor, applied to brush ids under cp_recent_brush.
	 */
	public final void putRecentBrush(SharedPreferences.Editor editor, int b) {
		editor.putInt("cp_pen_style", b);
		final int[] recentBrushes = getRecentBrushes();
		if (recentBrushes[0] != b) {
			final int[] brushes = new int[recentBrushes.length];
			brushes[0] = b;
			int idx = 1;
			for (int i = 0; i < recentBrushes.length; i++) {
				if (idx < recentBrushes.length) {
					if (recentBrushes[i] != b) {
						brushes[idx++] = recentBrushes[i];
					}
				}
			}
			editor.putString("cp_recent_brush", AppUtils.join(brushes));
		}
	}

	public final void saveRecentColor(int c) {
		SharedPreferences.Editor editor = prefs.edit();
		putRecentColor(editor, c);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
	}

	public final int getColorIndex() {
		return prefs.getInt("cp_color_index", DEFAULT_RECENT_COLORS[0]);
	}

	public final int getGridSize(int idx, int preset) {
		return prefs.getInt("cp_grid_size"+idx, preset);
	}
	
	public final void saveRecentBrush(int b) {
		SharedPreferences.Editor editor = prefs.edit();
		putRecentBrush(editor, b);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
	}

	/**
	 * resolveColor with slot 16 as the fallback.
	 */
	public final int pickColor(int c) {
		return resolveColor(16, c);
	}
	
	// returns the palette slot holding color c, storing c in the fallback slot when no recent slot has it
	public final int resolveColor(int fallback, int c) {
		SharedPreferences.Editor editor = prefs.edit();
		final int[] recentColors = getRecentColors();
		// Compares c with the stored color of each recent slot in order; the first match wins.
		int i = 0;
		for (; i < recentColors.length; i++) {
			if (c == getColor(recentColors[i]))
				break;
		}
		// No slot holds c, so c overwrites the fallback slot. For example, pickColor stores an
		// unmatched c as cp_color16 and returns 16.
		if (i == recentColors.length) {
			putColor(editor, "" + fallback, c);
		} else {
			fallback = recentColors[i];
		}
		// Whichever slot is returned moves to the front of the recent list in the same edit.
		putRecentColor(editor, fallback);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
		return fallback;
	}

	public final int[] getRecentColors() {
		String json = prefs.getString("cp_recent_color", null);
		// Returns the shared static default array itself, so callers must not modify the result.
		if (json == null)
			return DEFAULT_RECENT_COLORS;
		return AppUtils.parseIntList(json, 8);
	}

	public final int[] getRecentBrushes() {
		String json = prefs.getString("cp_recent_brush", null);
		if (json == null)
			return DEFAULT_RECENT_BRUSHES;
		return AppUtils.parseIntList(json, 1);
	}

	public final int getPenStyle() {
		return prefs.getInt("cp_pen_style", DEFAULT_RECENT_BRUSHES[0]);
	}
}

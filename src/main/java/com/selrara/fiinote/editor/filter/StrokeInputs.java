package com.selrara.fiinote.editor.filter;

import android.view.MotionEvent;

import com.selrara.fiinote.fileops.AppSettings;

/**
 * Pressure of the stroke being written, on the 0..10000 scale the stroke writers and brushes
 * use (0: no pressure, drawn at the base width). A stylus gives it from the event; with
 * fusiform ink and no stylus it follows the pen speed, thinner as the pen moves faster.
 * One stroke is written at a time, so the state is static.
 */
public final class StrokeInputs {
	/** Pressure given to a stroke that starts with no measure of it yet. */
	private static final int START_PRESSURE = 5000;

	private static boolean eraser;
	private static int pressure;
	private static float lastX, lastY;
	private static long lastTime;
	private static float eventPressure = -1;

	private StrokeInputs() {
	}

	/** A stylus writing session starts. */
	public static void begin() {
		pressure = 0;
	}

	/** The stylus writing session ends. */
	public static void end() {
		pressure = 0;
		eventPressure = -1;
	}

	/** The stroke is drawn with the stylus' eraser end: full pressure throughout. */
	public static void beginEraser() {
		eraser = true;
	}

	public static void endEraser() {
		eraser = false;
	}

	/** Pressure of the stroke's first point at the event's down position. */
	public static short firstPressure(MotionEvent ev, boolean stylus, boolean fusiform) {
		lastX = ev.getX();
		lastY = ev.getY();
		lastTime = ev.getEventTime();
		eventPressure = -1;
		if (eraser)
			pressure = 10000;
		else if (stylus)
			pressure = fromEvent(ev.getPressure());
		else if (fusiform)
			pressure = START_PRESSURE;
		else
			pressure = 0;
		return (short) pressure;
	}

	/** Reads the newest pressure of the pointer at pointerIndex before its samples are taken. */
	public static void track(MotionEvent ev, boolean fusiform, int pointerIndex) {
		if (pointerIndex >= 0 && pointerIndex < ev.getPointerCount())
			eventPressure = ev.getPressure(pointerIndex);
	}

	/**
	 * Pressure at one sample of the move: historyIndex -1 is the event's current sample. A stylus
	 * pressure is eased toward the event's; a simulated one follows the speed since the last
	 * sample.
	 */
	public static short pressureAt(MotionEvent ev, int historyIndex, float x, float y, boolean stylus, boolean fusiform, long time, int pointerIndex) {
		if (eraser) {
			pressure = 10000;
		} else if (stylus) {
			float p;
			if (pointerIndex < 0 || pointerIndex >= ev.getPointerCount())
				p = eventPressure;
			else if (historyIndex >= 0 && historyIndex < ev.getHistorySize())
				p = ev.getHistoricalPressure(pointerIndex, historyIndex);
			else
				p = ev.getPressure(pointerIndex);
			int target = fromEvent(p);
			pressure = pressure == 0 ? target : (pressure + target) / 2;
		} else if (fusiform) {
			long dt = Math.max(1, time - lastTime);
			float distance = (float) Math.hypot(x - lastX, y - lastY) / Math.max(AppSettings.scale, 0.1f);
			// Speed in density-independent pixels per millisecond: 0 gives full pressure, 1 gives
			// half, eased so that one fast sample doesn't snap the width.
			int target = (int) (10000 / (1 + distance / dt));
			pressure = pressure == 0 ? target : (pressure * 3 + target) / 4;
		} else {
			pressure = 0;
		}
		lastX = x;
		lastY = y;
		lastTime = time;
		return (short) pressure;
	}

	/**
	 * Pressure value for the pen's lift: with fusiform ink, the length in pixels by which the
	 * stroke's tail is drawn out, longer for a light fast stroke; 0 otherwise.
	 */
	public static short releasePressure(boolean fusiform) {
		if (!fusiform || pressure == 0 || eraser)
			return 0;
		return (short) Math.max(1, (10000 - pressure) * 4 / 10000);
	}

	/**
	 * The stroke width in pixels at the current pressure for the pencil width; with pressure
	 * false, the base width.
	 */
	public static float getWidth(boolean pressure) {
		float base = AppSettings.load(null).pencilWidth * AppSettings.scale;
		if (!pressure || StrokeInputs.pressure == 0)
			return base;
		return base / 2 + (1.37f * base - base / 2) * StrokeInputs.pressure / 10000;
	}

	private static int fromEvent(float p) {
		if (p < 0)
			return START_PRESSURE;
		return Math.max(1, Math.min(10000, (int) (p * 10000)));
	}
}

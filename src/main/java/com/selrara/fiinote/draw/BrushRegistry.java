/*
 * Holds one instance of every drawing tool and maps element type ids to them through getBrush,
 * while applyColors pushes colour preferences into the tools. Each of the three static registries
 * builds its own separate set of tools.
 */
package com.selrara.fiinote.draw;

import android.content.Context;

import com.selrara.fiinote.colorpicker.ColorPrefs;

public final class BrushRegistry {

	public final static BrushRegistry NONE = new BrushRegistry();
	public final static BrushRegistry DEFAULT = new BrushRegistry();
	public final static BrushRegistry EMPTY = new BrushRegistry();

	public final AbstractBrush penBrush = new PenTool3(1, true);
	public final AbstractBrush markerBrush = new ArrowTool(2);
	public final PointShape shapeBrush = new RectTool(3);
	public final AbstractBrush lineBrush = new OvalBrush();
	public final PenBrush pencilBrush = new PenBrush();
	public final AbstractBrush strokeBrush = new PencilBrush();
	public final AbstractBrush dashBrush = new PenTool2();
	public final AbstractBrush eraseBrush = new HighlighterTool();
	public final ImageTool2 arrowBrush = new ImageTool2();
	public final AbstractBrush blurBrush = new BlurBrush();
	public final AbstractBrush fillBrush = new LineTool();
	public final AbstractBrush textBrush = new InkBrush();

	/**
	 * Order matters: getBrush picks entry type - 1 for types 1 to 12, so type 10 yields blurBrush.
	 */
	public final AbstractBrush[] allBrushes = new AbstractBrush[] {
		penBrush, markerBrush, shapeBrush, lineBrush, pencilBrush, strokeBrush,
		dashBrush, eraseBrush, arrowBrush, blurBrush, fillBrush, textBrush
	};

	public final PenTool textStyleBrush = new PenTool(20);
	public final TextBrush textBrushHolder = new TextBrush();
	public final ImageTool ovalBrushHolder = new ImageTool();

	public final PenTool3 highlightBrush = new PenTool3(80, false);
	public final PenTool selectionBrush = new PenTool(81);

	public BrushRegistry() {
		// Each registry sets its own selection tool to size -1 on construction.
		selectionBrush.setSize(-1f);
	}
	
	public final Brush getBrush(int elementType) {
		Brush brush;
		if (elementType > 0 && elementType <= 12) {
			brush = allBrushes[elementType - 1];
		} else {
			switch (elementType) {
			case 20:
				brush = textStyleBrush;
				break;
			case 40:
				brush = textBrushHolder;
				break;
			case 60:
				brush = ovalBrushHolder;
				break;
			case 61:
				brush = Brush.eraser;
				break;
			case 75:
				brush = Brush.highlighter;
				break;
			case 80:
				brush = highlightBrush;
				break;
			case 81:
				brush = selectionBrush;
				break;
			default:
				// Any id outside 1 to 12 that is not listed, including 0 and negatives, falls back
				// to penBrush.
				brush = penBrush;
				break;
			}
		}
		return brush;
	}

	public final void applyColors(Context c, ColorPrefs style) {
		// Only the twelve array tools and textStyleBrush receive the settings; the other fields
		// keep what their constructors set.
		for(int k = 0; k < allBrushes.length; k++)
			allBrushes[k].applySettings(c, style);
		textStyleBrush.applySettings(c, style);
	}

}

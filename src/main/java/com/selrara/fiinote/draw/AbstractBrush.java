/*
 * Shared base for brushes that draw a vector stroke. Per-brush configuration (spacing, base width,
 * pressure flag, variant, opacity rules) is fixed at construction. Size, alpha, style and enabled
 * state are mutable, and applySettings reloads them from ColorPrefs. Subclasses build an Element
 * point by point through beginStroke, addPoint and drawQuadTo, and supply measureWidth, which this
 * class reuses to size the outline, fill, label highlight and hit radius. Static helpers map
 * variants to drawable ids, append arrowheads to a Path and set dash effects from PolyShape style
 * bits. The three Paints get round caps and joins once, and the draw methods here change only
 * their width and color.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.PressureShape;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.util.Random;

/**
 * Base class for brushes that draw a vector stroke.
 */
public abstract class AbstractBrush extends Brush {
  /**
   * Opacity compared against 255 by isOpaque; applySettings replaces it with the stored opacity
   * for this brush type.
   */
  protected int alpha;

  public final float spacing;

  /**
   * Base width of this brush.
   */
  public final float baseWidth;

  /**
   * Shared by every brush instance; InkBrush reseeds it from the stroke timestamp so a stroke's
   * random sequence repeats when it is drawn again.
   */
  protected static final Random random = new Random();

  /**
   * Style index of this brush; -1 when the brush has no style.
   */
  protected int styleId;

  public final boolean pressureSensitive;

  /**
   * When true, getHitRadius skips the style-flag branch and uses the half-width radius.
   */
  public final boolean eraser2;

  public final int variant;

  /**
   * Draws a quadratic bezier stroke to the canvas
   * 
   * @param r
   *          the region which is changed
   * @param canvas
   *          the canvas to draw on
   */
  public abstract boolean drawQuadTo(Element e, boolean lastpoint, float x, float y, int p, Rect r, Canvas canvas, Path realPath, float scale);

  /**
   * How much width of the stroke visually displaying on the screen
   */
  public abstract float measureWidth(Element e);

  public abstract void erase(Element e);

  // brush size
  protected float size = 10.0f;
  /**
   * Public and reused by drawFill for every filled element, so its color and width reflect the
   * last call.
   */
  public Paint strokePaint = new Paint(); // hold the color & style for this brush model
  protected Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  protected int cursor;
  protected boolean enabled;
  private final boolean alwaysOpaque;
  private final boolean blendable;

  /**
   * Stores configuration only; cursor starts at -1, while styleId and enabled keep their defaults
   * until a subclass or applySettings sets them.
   */
  protected AbstractBrush(int type, float spacing, float bw, float size, int alpha, boolean pressure, boolean alwaysOpaque, boolean blendable, boolean eraser2, int variant) {
    super(type);
    this.baseWidth = bw;
    this.spacing = spacing;
    this.pressureSensitive = pressure;
    this.alwaysOpaque = alwaysOpaque;
    this.blendable = blendable;
    this.alpha = alpha;
    this.cursor = -1;
    this.size = size;
    this.eraser2 = eraser2;
    this.variant = variant;

    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);

    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    outlinePaint.setColor(0x80CC9D70);

    highlightPaint.setStyle(Paint.Style.STROKE);
    highlightPaint.setStrokeJoin(Paint.Join.ROUND);
    highlightPaint.setStrokeCap(Paint.Cap.ROUND);
    highlightPaint.setColor(0x800000FF);
  }

  private static final int[] blackBrushIds = new int[] {
      R.drawable.huabi1_b, R.drawable.huabi2_b, R.drawable.huabi3_b, R.drawable.huabi4_b, R.drawable.huabi5_b,
      R.drawable.huabi6_b, R.drawable.huabi7_b, R.drawable.huabi8_b, R.drawable.huabi9_b, R.drawable.huabi10_b,
      R.drawable.huabi11_b, R.drawable.huabi12_b
  };

  private static final int[] whiteBrushIds = new int[] {
      R.drawable.huabi1_w, R.drawable.huabi2_w, R.drawable.huabi3_w, R.drawable.huabi4_w, R.drawable.huabi5_w,
      R.drawable.huabi6_w, R.drawable.huabi7_w, R.drawable.huabi8_w, R.drawable.huabi9_w, R.drawable.huabi10_w,
      R.drawable.huabi11_w, R.drawable.huabi12_w
  };

  /**
   * Variants 1 to 12 index the numbered arrays (variant 3 reads index 2), and black selects the _b
   * resource over _w. The highlighter's type is checked only after that range, and anything else,
   * including 0 and negatives, falls back to the first pair.
   */
  public static int getBrushDrawable(int variant, boolean black) {
    if (variant > 0 && variant <= 12) {
      return black ? blackBrushIds[variant - 1] : whiteBrushIds[variant - 1];
    }
    else if (variant == Brush.highlighter.type) {
      return black ? R.drawable.fpt_b : R.drawable.fpt_w;
    }
    else {
      return black ? R.drawable.huabi1_b : R.drawable.huabi1_w;
    }
  }

  /**
   * Appends two arms starting at the tip (posNewX, posNewY), each turned ±30° from the segment
   * pointing back toward the previous point. Arm length is (5·AppSettings.scale + brushWidth)·2,
   * e.g. scale 1 and width 4 give 18. Nothing is added when both points coincide, which also keeps
   * pd out of the divisions.
   */
  public static void drawArrowHead(float brushWidth, float posNewLastX, float posNewLastY, float posNewX, float posNewY, Path imageStroking) {
    // asin(0.5) is π/6, so the full opening is π/3 and each arm is rotated by half of it.
    final float arrowTipDegreeRati = (float) Math.asin(0.5) * 2;
    final float arrowTipLenDegreeRati = (5 * AppSettings.scale + brushWidth) * 10 / 5;
    float pd = AppUtils.pointDistance(posNewLastX, posNewLastY, posNewX, posNewY);
    if (pd != 0) {
      // step back from the tip by the arrow length along the segment
      float NewPosTip1X = posNewX - (posNewX - posNewLastX) * arrowTipLenDegreeRati / pd;
      float NewPosTip1Y =
          posNewY - (posNewY - posNewLastY) * arrowTipLenDegreeRati /
              pd;
      // Rotating (x2, y2) around (x1, y1) gives
      // (x2-x1)*cos - (y2-y1)*sin + x1
      // (y2-y1)*cos + (x2-x1)*sin + y1
      float NewPosTip2Ax =
          (NewPosTip1X - posNewX) * (float) Math.cos(-arrowTipDegreeRati / 2) - (NewPosTip1Y - posNewY) * (float) Math.sin(-arrowTipDegreeRati / 2) + posNewX;
      float NewPosTip2Ay =
          (NewPosTip1X - posNewX) * (float) Math.sin(-arrowTipDegreeRati / 2) + (NewPosTip1Y - posNewY) * (float) Math.cos(-arrowTipDegreeRati / 2) + posNewY;
      float NewPosTip2Bx = (NewPosTip1X - posNewX) * (float) Math.cos(arrowTipDegreeRati / 2) - (NewPosTip1Y - posNewY) * (float) Math.sin(arrowTipDegreeRati / 2) + posNewX;
      float NewPosTip2By =
          (NewPosTip1X - posNewX) * (float) Math.sin(arrowTipDegreeRati / 2) + (NewPosTip1Y - posNewY) * (float) Math.cos(arrowTipDegreeRati / 2) + posNewY;

      // Each arm begins with its own moveTo at the tip, so the path gets two separate lines rather
      // than a closed triangle.
      imageStroking.moveTo(posNewX, posNewY);
      imageStroking.lineTo(NewPosTip2Ax, NewPosTip2Ay);
      imageStroking.moveTo(posNewX, posNewY);
      imageStroking.lineTo(NewPosTip2Bx, NewPosTip2By);
    }
  }

  public final void setSize(float newSize) {
    this.size = newSize;
  }

  /**
   * The bits are tested in order, so dotted (1) wins over long dash (2) and dash-dot (4) when
   * several are set. Each gap adds strokeWidth, e.g. dotted at scale 1 and width 3 gives 2 on and
   * 4 off. With none set the effect is cleared, so a Paint reused after a dashed shape does not
   * carry its pattern over.
   */
  public static void applyDashEffect(PolyShape s, Paint p) {
    if (1 == (s.styleFlags & 1)) { // dotted
      float dashpat[] =
          new float[] {
              2 * AppSettings.scale, s.strokeWidth + 1 * AppSettings.scale
          };
      p.setPathEffect(new DashPathEffect(dashpat, 0));
    }
    else if (2 == (s.styleFlags & 2)) { // long dash
      float dashpat[] =
          new float[] {
              12 * AppSettings.scale, s.strokeWidth + 6 * AppSettings.scale
          };
      p.setPathEffect(new DashPathEffect(dashpat, 0));
    }
    else if (4 == (s.styleFlags & 4)) { // dash-dot
      float dashpat[] =
          new float[] {
              s.strokeWidth + 10 * AppSettings.scale, s.strokeWidth + 4 * AppSettings.scale, 1 * AppSettings.scale, s.strokeWidth + 4 * AppSettings.scale
          };
      p.setPathEffect(new DashPathEffect(dashpat, 0));
    }
    else {
      p.setPathEffect(null);
    }
  }

  /**
   * Returns the radius within which the given element counts as hit.
   */
  public static int getHitRadius(Element s) {
    // Types without an AbstractBrush and brushes sized -1 get radius 0. If the brush's current
    // styleId is set and the shape has bit 8, 16 or 32, the radius is 1 + 2.5·width + 10·scale,
    // e.g. width 4 at scale 1 gives 21. Otherwise it is half the width plus 1, e.g. width 7 gives
    // 3 + 1 = 4.
    int hitRadius = 0;

    Brush bh = BrushRegistry.NONE.getBrush(s.type);
    if (bh instanceof AbstractBrush) {
      AbstractBrush ba = (AbstractBrush) bh;
      if (ba.size == -1.0f) {
        hitRadius = 0;
      }
      else {
        // Elements of these brush types are treated as PolyShapes; any other element class throws
        // here.
        PolyShape ps = (PolyShape) s;
        if (!ba.eraser2 && ba.styleId != -1
            && ((8 == (ps.styleFlags & 8))
                || (32 == (ps.styleFlags & 0x20))
                || (16 == (ps.styleFlags & 0x10)))) {
          hitRadius = (int) (1 + ba.measureWidth(ps) * 2.5f + 10 * AppSettings.scale);
        }
        else {
          hitRadius = ((int) ba.measureWidth(s) >> 1) + 1;
        }
      }
    }

    return hitRadius;
  }

  public boolean isStraight() {
    return false;
  }

  /**
   * PressureShape stores x, y, pressure triples, so its last point sits at pointCount-3 and -2,
   * while other shapes store pairs ending at pointCount-2 and -1. The /3 > 1 and /2 > 1 checks
   * need at least two points, so a one-point shape tests only its start. Returns false when
   * neither end hits.
   */
  @Override
  public boolean hitTest(Bitmap bitmap, Element e, float x, float y, int brushWidth, int strokeRadius) {
    // only the first and the last point of the stroke are tested

    boolean hit = false;
    PolyShape s = (PolyShape) e;
    if (s.pointCount > 1) {
      if (isPixelRed(bitmap, s.points[0], s.points[1], x, y, brushWidth, strokeRadius)) {
        return true;
      }
    }
    if (s instanceof PressureShape) {
      if (s.pointCount / 3 > 1
          && (isPixelRed(bitmap, s.points[s.pointCount - 3], s.points[s.pointCount - 2], x, y, brushWidth, strokeRadius))) {
        return true;
      }
    }
    else if (s.pointCount / 2 > 1 && (isPixelRed(bitmap, s.points[s.pointCount - 2], s.points[s.pointCount - 1], x, y, brushWidth, strokeRadius))) {
      return true;
    }
    return hit;
  }

  public abstract boolean beginStroke(Element e, float x, float y, int pressure, float scale);

  public abstract boolean addPoint(Element e, boolean lastpoint, float x, float y);

  /**
   * Hook to adjust a width; returns it unchanged by default.
   */
  protected float adjustWidth(float baseWidth) {
    return baseWidth;
  }

  public final int getAlpha() {
    return alpha;
  }

  public final int getStyleId() {
    return styleId;
  }

  public final float getSize() {
    return size;
  }

  public final int getCursor() {
    return cursor;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final boolean isOpaque() {
    return this.alwaysOpaque || (this.blendable && this.alpha != 255);
  }

  public abstract void drawStroke(Context context, BrushRegistry registry, Canvas canvas, int x, int y, int color, int style, float brushRatio, int brushWidth, Path hiliPath);

  /**
   * Each getter receives the current value as its default, so unset preferences keep the
   * constructor's values; the cursor is reset to -1 on every call.
   */
  public void applySettings(Context context, ColorPrefs cp) {
    styleId = cp.getLineStyle(type, styleId);
    alpha = cp.getOpacity(type, alpha);
    size = cp.getPaintSize(type, size);
    cursor = -1;
    enabled = cp.isFilled(type, enabled);
  }

  @Override
  public void drawOutline(Context context, BrushRegistry registry, Canvas canvas, Element e, Path outlinePath, float scale) {
    PolyShape ps = (PolyShape) e;
    // The minimum is 40·AppSettings.scale divided by the view scale, e.g. 20 at scale 1 and zoom
    // 2, so thin strokes still get a visible outline.
    outlinePaint.setStrokeWidth(Math.max(measureWidth(e), 40 * AppSettings.scale / scale));
    canvas.drawPath(ps.path, outlinePaint);
  }

  @Override
  public void drawFill(Context context, BrushRegistry registry, Canvas fill, Element e, Path p, int fillColor, float fillWidth) {
    PolyShape ps = (PolyShape) e;
    // Adds an opaque alpha byte to fillColor, which is taken as a bare RGB value.
    strokePaint.setColor(0xff000000 + fillColor);
    strokePaint.setStrokeWidth(Math.max(measureWidth(e), fillWidth));
    fill.drawPath(ps.path, strokePaint);
  }

  @Override
  public void drawLabel(Context context, BrushRegistry registry, Canvas canvas, Element e, Path cpath, float scale, String desiredFont, String label, boolean fineStroke, int hl) {
    PolyShape ps = (PolyShape) e;
    // Draws a highlight 5·AppSettings.scale/scale wider than the stroke, then hands the label
    // itself to drawLabelEx with a final flag of false.
    highlightPaint.setStrokeWidth(measureWidth(e) + 5 * AppSettings.scale / scale);
    canvas.drawPath(ps.path, highlightPaint);

    drawLabelEx(context, registry, canvas, e, cpath, scale, desiredFont, label, fineStroke, hl, false);
  }
}

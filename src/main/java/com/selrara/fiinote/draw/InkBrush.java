/*
 * Draws a pressure ink stroke by stamping a colored brush bitmap from BitmapCache at many points
 * along each segment. beginStroke seeds position, width and the random generator. drawQuadTo then
 * extends the TimestampShape's path and bounds and stamps from the previous midpoint to the new
 * one, while addPoint only extends path and bounds. drawLabelEx replays a stored shape through the
 * same startStroke and stampSmoothed steps, reseeding from the stored timestamp. The instance
 * fields lastX, lastY, startX, startY, smoothedWidth and currentWidth carry state between these
 * calls, so the calls for one stroke must not interleave with another's.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PressureShape;
import com.selrara.fiinote.core.shape.TimestampShape;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Brush that stamps a bitmap along the stroke.
 */
public final class InkBrush extends AbstractBrush {
  /**
   * Last raw input point; it is the quad control point and is averaged with the next point to get
   * the next midpoint.
   */
  protected float lastX, lastY;
  /**
   * End of the last stamped segment (a midpoint after the first segment), where the next segment
   * starts.
   */
  private float startX; // start point
  private float startY;
  /**
   * Target width divided by AppSettings.scale, moved toward the pressure width by a bounded amount
   * per point.
   */
  private float smoothedWidth;

  /**
   * Width in scaled pixels reached at the end of the last stamped segment; stampSegment ramps from
   * it.
   */
  private float currentWidth;
  private Matrix matrix = new Matrix();
  private final Paint stampPaint = new Paint();

  private float samplePoints[];

  {
    // Triples of x, y and pressure for the preview stroke in drawStroke; x and y are multiplied by
    // AppSettings.scale in place on the first drawStroke call.
    samplePoints =
        new float[] {
            15, 17, 1, //
            22.875f, 21.25f, 351, //
            30.75f, 23.375f, 661, //
            38.625f, 25.5f, 941, //
            46.5f, 25.5f, 1171, //
            54.375f, 25.5f, 1561, //
            62.25f, 23.375f, 1901, //
            70.125f, 21.25f, 2251, //
            78, 17, 2521, //
            78, 17, 2871, //
            85.875f, 12.75f, 2545, //
            93.75f, 10.625f, 2206, //
            101.625f, 8.5f, 1818, //
            109.5f, 8.5f, 1571, //
            117.375f, 8.5f, 1352, //
            125.25f, 10.625f, 1133, //
            133.125f, 12.75f, 828, //
            141, 17, 626, //
        };
  }

  /**
   * Preview shape built from samplePoints on the first drawStroke; later calls update only its
   * color and width.
   */
  private PressureShape cachedElement;
  private final float tipRatio;
  private final int brushDrawableId;

  /**
   * Since alwaysOpaque and blendable are both false, isOpaque is always false for this brush, and
   * eraser2 true makes getHitRadius use the half-width radius.
   */
  protected InkBrush() {
    super(12, 2.4f // spacing
        , 30// baseWidth
        , 15 // default size
        , 255, true, false, false, true,// pressureSensitive
        17);
    styleId = -1;
    tipRatio = 0.10f;
    brushDrawableId = R.drawable.brush_black;
    stampPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    density = 0.80f;
  }

  /**
   * Stamps dabs from (x1,y1) toward (x2,y2) and returns the width reached, which callers store as
   * currentWidth. On a zero-length segment nothing is stamped and startWidth is returned. Example:
   * currentWidth 10, startWidth 20, scale 1, distance 50 give a step of 0.02 and a stepWidth of
   * 0.2 (if AppSettings.scale ≥ 0.4), so 50 steps take the width to 20.
   */
  private float stampSegment(Bitmap o, Canvas c, float x1, float y1, float x2, float y2, float startWidth, final float scale) {
    float distance = AppUtils.pointDistance(x1, y1, x2, y2);

    if (distance == 0) {
      return startWidth;
    }
    // interpolate position and width along the segment, stamping as we go
    float endWidth = startWidth;
    float startPos = 0;

    // The 0.001 floor caps a segment at about 1001 stamp positions.
    float step = Math.min(currentWidth, endWidth) / 10 / scale / distance;
    if (step < 0.001f) {
      step = 0.001f;
    }
    // Width change per step is limited to 0.5·AppSettings.scale/scale in either direction.
    float stepWidth =
        endWidth > currentWidth ? //
            Math.min(0.5f * AppSettings.scale / scale, ((endWidth - currentWidth) * step))
            : Math.max(-0.5f * AppSettings.scale / scale, (endWidth - currentWidth) * step);
    float curWidth = currentWidth;

    float minWidth = 10 * AppSettings.scale / scale;

    // Each position is stamped with probability 1 - scale·(1 - density), e.g. density 0.8 at scale
    // 1 skips about 20% of dabs. Dabs narrower than minWidth are always stamped.
    float rand = scale * (1.0f - density);

    for (;;) {
      if ((random.nextFloat() < (1 - rand)) || curWidth < minWidth) {
        stampDab(o, c, 0 + (x1 + (x2 - x1) * startPos), 0 + (y1 + (y2 - y1) * startPos), curWidth);
      }
      // Tested after stamping, so the exact endpoint startPos = 1 gets its chance at a dab before
      // leaving.
      if (startPos == 1) {
        break;
      }

      startPos += step;
      if (startPos > 1) {
        startPos = 1;
      }
      curWidth += stepWidth;
    }

    return curWidth;
  }

  /**
   * Resets every position to the first point and computes the initial width. Pressure 0 uses
   * strokeWidth directly. Otherwise it uses the fixed-plus-pressure formula also used by
   * stampSmoothed, e.g. pressure mode, strokeWidth 16, both scales 1: fixed 2, pressureWidth 21.92
   * - 2 = 19.92, pressure 5000 adds 9.96, giving 11.96.
   */
  private void startStroke(float x, float y, int p, long ts, float strokeWidth, int color, boolean pressureMode, float scale) {
    startX = x;
    startY = y;
    lastX = x;
    lastY = y;

    if (p == 0) {
      smoothedWidth = strokeWidth / AppSettings.scale;
    }
    else {
      float fixedWidth;
      {
        fixedWidth = 0.75f / AppSettings.scale / scale;
        if (pressureMode) {
          if (strokeWidth > 6 / scale) {
            fixedWidth = (strokeWidth / 8f) / AppSettings.scale;
          }
        }
        else {
          fixedWidth = 1.2f / AppSettings.scale / scale;
          if (strokeWidth > (2.4f / scale)) {
            fixedWidth = (strokeWidth / 2.0f) / AppSettings.scale;
          }
        }
      }
      float pressureWidth = (strokeWidth * 1.37f) / AppSettings.scale - fixedWidth;
      if (pressureWidth > 0) {
        fixedWidth += (pressureWidth * p) / 10000.0f;
      }

      smoothedWidth = fixedWidth;
    }

    currentWidth = smoothedWidth * AppSettings.scale;

    // Seeding with the stroke timestamp gives a replay the same random sequence as the live stroke
    // whenever the same dabs are attempted.
    random.setSeed(ts);
    // Dabs take the element color's alpha byte, while BitmapCache supplies a bitmap per color.
    stampPaint.setAlpha((color >> 24) & 0xff);
  }

  /**
   * Scales the bitmap so its width equals strokeWidth and centers it on (x, y). For example, a
   * 64-pixel bitmap at width 16 is scaled 0.25 and placed at x-8, y-8. A null bitmap draws
   * nothing.
   */
  private void stampDab(Bitmap o, Canvas c, float x, float y, float strokeWidth) {
    if (o != null) {
      try {
        float bitmapScale = strokeWidth / o.getWidth();
        matrix.setScale(bitmapScale, bitmapScale);
        matrix.postTranslate(x - strokeWidth / 2, y - strokeWidth / 2);
        c.drawBitmap(o, matrix, stampPaint);
      }
      catch (Throwable t) {

      }
    }
  }

  /**
   * Moves smoothedWidth toward the pressure target by at most dxN, which is 0.25·strokeWidth in
   * pressure mode and tipRatio·strokeWidth otherwise. Example: strokeWidth 16, smoothed 4, target
   * 11.96 give dxN 4, so smoothed becomes 8.
   */
  private boolean stampSmoothed(Bitmap o, Canvas c, float x, float y, int pressure, float vx, float vy, float strokeWidth, boolean pressureMode, float scale) {
    float dxN;
    if (tipRatio < 0.0f) {
      dxN = -tipRatio / scale;
    }
    else {
      float dx = 0.25f * strokeWidth;
      if (!pressureMode) {
        dx = tipRatio * strokeWidth;
      }
      dxN = dx;
    }

    float fixedWidth = 0.75f / AppSettings.scale / scale;
    if (pressureMode) {
      if (strokeWidth > 6 / scale) {
        fixedWidth = (strokeWidth / 8f) / AppSettings.scale;
      }
    }
    else {
      fixedWidth = 1.2f / AppSettings.scale / scale;
      if (strokeWidth > (2.4f / scale)) {
        fixedWidth = (strokeWidth / 2.0f) / AppSettings.scale;
      }
    }
    float pressureWidth = (strokeWidth * 1.37f) / AppSettings.scale - fixedWidth;
    if (pressureWidth > 0) {
      fixedWidth += (pressureWidth * pressure) / 10000.0f;
    }

    if (fixedWidth > smoothedWidth + dxN) {
      smoothedWidth += dxN;
    }
    else if (fixedWidth < smoothedWidth - dxN) {
      smoothedWidth -= dxN;
    }
    else {
      smoothedWidth = fixedWidth;
    }

    // Stamp a new segment onto the bitmap
    float sw = currentWidth;
    float x1 = startX, y1 = startY, x2 = lastX, y2 = lastY;
    // Stamps from the previous segment end to the midpoint (vx, vy), ramping from currentWidth.
    // The returned width becomes currentWidth and, divided by AppSettings.scale, smoothedWidth.
    sw = stampSegment(o, c, x1, y1, vx, vy, smoothedWidth * AppSettings.scale, scale);
    currentWidth = sw;
    smoothedWidth = currentWidth / AppSettings.scale;

    // The midpoint becomes the next segment's start, and the raw point becomes the next control
    // point.
    startY = vy;
    startX = vx;
    lastX = x;
    lastY = y;
    return true;
  }

  /**
   * Weight for how often a dab is stamped; drawStroke lowers it to 0.60 for the preview only.
   */
  private float density; //density for ink

  @Override
  public Element createElement(int color, float[] t, float scale) {
    // Width is the size in screen pixels divided by the view scale, e.g. size 15 at
    // AppSettings.scale 2 and zoom 1.5 gives 20; the color gets this brush's alpha.
    return new TimestampShape(type, AppUtils.withAlpha(alpha, color), (size * AppSettings.scale) / scale, t, null);
  }

  @Override
  public void drawStroke(Context context, BrushRegistry registry, Canvas canvas, int x, int y, int color, int style, float strokeWidth, int brushWidth, Path hiliPath) {
    // samplePoints is scaled in place, so this runs only while cachedElement is null; scaling
    // again would enlarge the preview each call.
    if (cachedElement == null) {
      for (int i = 0; i < samplePoints.length; i++) {
        if (i % 3 != 2) {
          samplePoints[i] *= AppSettings.scale;
        }
      }
      cachedElement = (PressureShape) createElement(color, samplePoints, 1.0f);
      cachedElement.strokeWidth = strokeWidth;
      // Counts all 54 floats (18 triples).
      cachedElement.pointCount = samplePoints.length;

    }
    else {
      cachedElement.color = AppUtils.withAlpha(alpha, color);
      cachedElement.strokeWidth = strokeWidth;
    }

    // The density is swapped around the preview, so the preview stamps at 0.60 while live strokes
    // keep their own value.
    float savedDensity = density;
    density = 0.60f;
    drawLabelEx(context, registry, canvas, cachedElement, hiliPath, 1.0f, null, null, false, 1, false);
    density = savedDensity;
  }

  /**
   * Replays a TimestampShape: the first triple runs startStroke, each later triple runs
   * stampSmoothed toward its midpoint with the previous point, and an incomplete final triple is
   * dropped. Bitmap lookup and all stamping happen under the BitmapCache lock, and nothing is
   * drawn when no bitmap exists for the color.
   */
  @Override
  public void drawLabelEx(Context context, BrushRegistry registry, Canvas canvas, Element e, Path cpath, float scale, String desiredFont, String label, boolean fineStroke, int hl,
      boolean ignored) {
    TimestampShape ps = (TimestampShape) e;
    int pts = 0;
    boolean start = false;
    synchronized (BitmapCache.instance) {
      Bitmap b = BitmapCache.instance.getBitmap(brushDrawableId, ((TimestampShape) e).color);

      if (b != null) {
        for (int inc = 0; inc < ps.pointCount; inc += 3) {
          if (inc + 2 >= ps.pointCount) {
            break;
          }
          if (start) {
            pts++;
            float vx = (lastX + ps.points[inc]) / 2, vy = (lastY + ps.points[inc + 1]) / 2;
            stampSmoothed(b, canvas, ps.points[inc], ps.points[inc + 1], (int) (0.5f + ps.points[inc + 2]), vx, vy, ps.strokeWidth, ps.closed, scale);
          }
          else {
            start = true;
            pts++;
            startStroke(ps.points[inc], ps.points[inc + 1], (int) (0.5f + ps.points[inc + 2]), ps.timestamp, ps.strokeWidth, ps.color, ps.closed, scale);
          }
        }

        // stampSmoothed only reaches midpoints, so the tail from the last midpoint to the last raw
        // point is stamped here.
        if (start) {
          int endWidth = ps.style;
          float origW = ps.strokeWidth;
          // A single point draws two overlapping dabs at 0.9781022 times the stroke width.
          if (pts == 1) {
            // a single point is drawn as a dab
            final float B_C2 = 0.9781022f;
            currentWidth = B_C2 * origW;
            stampDab(b, canvas, lastX, lastY, currentWidth);
            stampDab(b, canvas, lastX, lastY, currentWidth);
          }
          else if (lastX != startX || lastY != startY) {

            // When the width exceeds 1.2·AppSettings.scale/scale and style is positive, the tail
            // is extended by style·AppSettings.scale and stamped ramping toward a third of the
            // width.
            if (currentWidth > (1.2) * AppSettings.scale / scale && endWidth > 0) {
              if (Math.abs(lastX - startX) < 1) {
                if (lastY > startY) {
                  lastY += endWidth * AppSettings.scale;
                }
                else {
                  lastY -= endWidth * AppSettings.scale;
                }
              }
              else {
                // The slope picks the axis. Steeper than 45° extends y and derives x, otherwise x
                // is extended and y derived. Tails with |dx| < 1 extend y only. Example: start
                // (0,0), last (10,20), style 5, scale 1: slope 2, y becomes 25, x = 12.5 truncated
                // to 12.
                float angle = (lastY - startY) / (lastX - startX);
                if (angle > 1 || angle < -1) {
                  if (lastY > startY) {
                    lastY += endWidth * AppSettings.scale;
                  }
                  else {
                    lastY -= endWidth * AppSettings.scale;
                  }
                  lastX = (short) (int) (startX + (lastY - startY) / angle);
                }
                else {
                  if (lastX > startX) {
                    lastX += endWidth * AppSettings.scale;
                  }
                  else {
                    lastX -= endWidth * AppSettings.scale;
                  }
                  lastY = (short) (int) (startY + (lastX - startX) * angle);
                }
              }

              stampSegment(b, canvas, startX, startY, lastX, lastY, currentWidth / 3, scale);
            }
            else {
              // Otherwise the tail keeps the current width.
              stampSegment(b, canvas, startX, startY, lastX, lastY, currentWidth, scale);
            }
          }
        }
      }
    }
  }

  /**
   * Loads the brush bitmap into the cache before any drawing needs it and keeps styleId at -1;
   * line style and fill state are not read from the preferences.
   */
  @Override
  public void applySettings(Context context, ColorPrefs cp) {
    BitmapCache.instance.load(context, brushDrawableId);
    styleId = -1;
    alpha = cp.getOpacity(type, getAlpha());
    size = cp.getPaintSize(type, getSize());
    cursor = -1;

  }

  /**
   * Sets the timestamp that seeds the jitter, records the first point with its pressure and resets
   * stroke state via startStroke; nothing is stamped yet.
   */
  @Override
  public boolean beginStroke(Element e, float x, float y, int pressure, float scale) {
    TimestampShape ts = (TimestampShape) e;
    ts.timestamp = System.currentTimeMillis();
    ts.path.moveTo(x, y);
    ts.addPoint(x, y, pressure);
    startStroke(x, y, pressure, ts.timestamp, ts.strokeWidth, ts.color, ts.closed, scale);
    return true;
  }

  /**
   * Extends the path with a straight line and grows bounds by half the measured width around the
   * box from the segment start to the new point. The last point is shifted by half the stroke
   * width on both axes. No point is stored in the shape and nothing is stamped.
   */
  @Override
  public boolean addPoint(Element e, boolean lastpoint, float x, float y) {
    TimestampShape tss = (TimestampShape) e;
    if (lastpoint) {
      x += tss.strokeWidth / 2;
      y += tss.strokeWidth / 2;
    }
    tss.path.lineTo(x, y);
    int d = (int) (0.5f + measureWidth(tss) / 2);
    float minX = Math.min(x, startX), maxX = Math.max(x, startX), minY = Math.min(y, startY), maxY = Math.max(y, startY);
    // A right edge of -Float.MAX_VALUE marks bounds not yet set, so the first call sets them
    // instead of uniting.
    if (tss.bounds.right == -Float.MAX_VALUE) {
      tss.bounds.set(minX - d, minY - d, maxX + d, maxY + d);
    }
    else {
      tss.bounds.union(minX - d, minY - d, maxX + d, maxY + d);
    }

    lastX = x;
    lastY = y;

    return true;
  }

  /**
   * A final point within AppSettings.scale of the last point on both axes returns false with
   * nothing recorded. Otherwise it adds a quad through the last point to the midpoint, stores the
   * point, grows the shape bounds and the changedRegion rectangle, and stamps up to the midpoint.
   */
  @Override
  public boolean drawQuadTo(Element e, boolean lastpoint, float x, float y, int pressure, Rect changedRegion, Canvas canvas, Path realPath, float curScale) {

    if (lastpoint) {
      if (!(Math.abs(lastX - x) < (1.0f) * AppSettings.scale && Math.abs(lastY - y) < (1.0f) * AppSettings.scale)) {
        ;
      }
      else {
        return false;
      }
    }

    TimestampShape ts = (TimestampShape) e;
    float midx = (lastX + x) / 2, midy = (lastY + y) / 2;
    ts.path.quadTo(lastX, lastY, midx, midy);
    ts.addPoint(x, y, pressure);

    int brushSize = (int) (0.5f + measureWidth(ts) / 2);
    float moveMinX = Math.min(lastX, midx);
    float moveMaxX = Math.max(lastX, midx);
    float moveMinY = Math.min(lastY, midy);
    float moveMaxY = Math.max(lastY, midy);
    // On the first update of either rectangle, the box also spans the segment start, so the first
    // segment from the start point is covered.
    if (ts.bounds.right == -Float.MAX_VALUE || changedRegion.right == Integer.MIN_VALUE)
    {
      if (!(moveMinX < startX))
        moveMinX = startX;
      if (!(moveMaxX > startX))
        moveMaxX = startX;
      if (!(moveMinY < startY))
        moveMinY = startY;
      if (!(moveMaxY > startY))
        moveMaxY = startY;
    }
    if (ts.bounds.right == -Float.MAX_VALUE) {
      ts.bounds.set(moveMinX - brushSize, moveMinY - brushSize, moveMaxX + brushSize, moveMaxY + brushSize);
    }
    else {
      ts.bounds.union(moveMinX - brushSize, moveMinY - brushSize, moveMaxX + brushSize, moveMaxY + brushSize);
    }

    // A right edge of Integer.MIN_VALUE marks changedRegion as empty, so it is set rather than
    // united.
    if (changedRegion.right == Integer.MIN_VALUE) {
      changedRegion.set((int) (moveMinX - brushSize), (int) (moveMinY - brushSize), (int) (moveMaxX + brushSize), (int) (moveMaxY + brushSize));
    }
    else {
      changedRegion.union((int) (moveMinX - brushSize), (int) (moveMinY - brushSize), (int) (moveMaxX + brushSize), (int) (moveMaxY + brushSize));
    }

    Bitmap o = null;
    synchronized (BitmapCache.instance) {
      o = BitmapCache.instance.getBitmap(brushDrawableId, ((TimestampShape) e).color);
      stampSmoothed(o, canvas, x, y, pressure, midx, midy, ts.strokeWidth, ts.closed, curScale);
    }

    return true;
  }

  @Override
  public float measureWidth(Element e) {
    // Visible width is 1.37 times strokeWidth plus 1, e.g. 10 gives 15.07.
    return 1.37f * (1.0f + ((TimestampShape) e).strokeWidth);
  }

  @Override
  public void erase(Element e) {
    // Erasing is handed to the pencil brush from the registry.
    BrushRegistry.NONE.pencilBrush.erase(e);
  }
}

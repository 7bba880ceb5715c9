/*
 * Draws a bitmap stretched to its bounds and rotated by 0, 90, 180 or 270 degrees, or fills the
 * bounds with a BitmapShader once setTile sets a tile mode. For quarter turns the intrinsic size
 * swaps width and height. Bounds are copied into destRect on the first draw after onBoundsChange,
 * and the shader is rebuilt only when setTile marks it dirty.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class RotatedBitmapDrawable extends Drawable
{
  private boolean needsBounds;
  Shader.TileMode tileX;
  Shader.TileMode tileY;
  Paint paint;
  private Bitmap bitmap;
  boolean dirty;
  private final Rect destRect;
  private int rotation;
  private Matrix matrix;

  public RotatedBitmapDrawable(Bitmap bitmap_, int rotation_)
  {
    super();
    destRect = new Rect();
    matrix = new Matrix();
    tileX = null;
    tileY = null;
    paint=new Paint(Paint.FILTER_BITMAP_FLAG);
    bitmap = bitmap_;
    rotation = rotation_;
  }

  public final int getIntrinsicHeight()
  {
    if(rotation==90 || rotation==270) 
      return bitmap.getWidth();
    else
      return bitmap.getHeight();    
  }

  public final int getIntrinsicWidth()
  {
    if(rotation==90 || rotation==270) 
      return bitmap.getHeight();
    else
      return bitmap.getWidth();
  }

  /**
   * The bitmap may hold transparent pixels, so it reports PixelFormat.TRANSLUCENT.
   */
  public final int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  protected final void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
    needsBounds = true;
  }

  public final void setAlpha(int alpha)
  {
  }

  public final void setColorFilter(ColorFilter cf)
  {
  }

  public final void draw(Canvas canvas)
  {
    Bitmap bitmap_ = bitmap;
    if(bitmap_ != null)
    {
      if(dirty)
      {
        Shader.TileMode tx = tileX;
        Shader.TileMode ty = tileY;
        // A null mode on one axis falls back to CLAMP; when both are null, drawing goes back to
        // the plain bitmap.
        if(tx == null && ty == null)
          paint.setShader(null);
        else
          paint.setShader(new BitmapShader(bitmap_, tx != null ? tx : Shader.TileMode.CLAMP, ty != null ? ty : Shader.TileMode.CLAMP));
        dirty = false;
        copyBounds(destRect);
      }
      if(this.paint.getShader() == null)
      {
        if(needsBounds)
        {
          copyBounds(destRect);
          needsBounds = false;
        }
        if(rotation==0)
          canvas.drawBitmap(bitmap_, null, destRect, paint);
        else {
          // quarter turns swap width and height, so re-centre before scaling
          if(rotation==90 || rotation==270) {
            // For a 100×60 bitmap turned 90°, rotating about (50,30) leaves it at x 20..80, y
            // -20..80; d = (60-100)/2 = -20 moves it by (-20, 20) to 0..60 by 0..100, the rotated
            // size, which postScale then maps to destRect.
            matrix.setRotate(rotation,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
            float d =(bitmap.getHeight()-bitmap.getWidth())/2f;
            matrix.postTranslate(d, -d);
            matrix.postScale((float)destRect.width()/bitmap.getHeight(),(float)destRect.height()/bitmap.getWidth());
          }
          else if(rotation==180) {
            matrix.setRotate(rotation,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
            // A half turn keeps the size, so scaling uses the unrotated width and height.
            matrix.postScale((float)destRect.width()/bitmap.getWidth(),(float)destRect.height()/bitmap.getHeight());
          }
          else matrix.setScale((float)destRect.width()/bitmap.getWidth(),(float)destRect.height()/bitmap.getHeight());
          // Translation comes last so the scaled image starts at the top-left of the bounds.
          matrix.postTranslate(destRect.left, destRect.top);
          canvas.drawBitmap(bitmap_, matrix, paint);
        }
      }
      else {
        if(needsBounds)
        {
          copyBounds(destRect);
          needsBounds = false;
        }
        // In shader mode rotation is ignored, and the tiles line up with the canvas origin.
        canvas.drawRect(destRect, paint);
      }
    }
  }

  public final void setTile(Shader.TileMode xmod, Shader.TileMode ymod)
  {
    // Unchanged modes cause no shader rebuild and no redraw.
    if(tileX != xmod || tileY != ymod)
    {
      tileX = xmod;
      tileY = ymod;
      dirty=true;
      invalidateSelf();
    }
  }
}

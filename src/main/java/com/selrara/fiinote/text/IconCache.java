/*
 * A process-wide, lazily created set of 16 bitmaps decoded from drawable resources. getInstance
 * builds it on the first call that supplies a Context, and later calls return the same instance
 * whatever Context is passed. getBitmap looks icons up by a 1-based id.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrara.fiinote.R;

public final class IconCache
{
    /**
     * Held statically, so the decoded bitmaps stay in memory as long as the class is loaded.
     */
    private static IconCache instance;
    private Bitmap[] bitmaps;

    private IconCache(Context context)
    {
        Resources res = context.getResources();
        int att = 0;
        bitmaps = new Bitmap[16];

        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.attach);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.video);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.audio);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.bookmark);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.pic);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.search);

        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.link_uri);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.link_page);
        bitmaps[att++] = BitmapFactory.decodeResource(res, android.R.drawable.checkbox_off_background);
        bitmaps[att++] = BitmapFactory.decodeResource(res, android.R.drawable.checkbox_on_background);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.fpt_b);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.menu_browser_w);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.menu_add_w);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.fpt_w);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.secret);
        bitmaps[att++] = BitmapFactory.decodeResource(res, R.drawable.menu_browser_b);
    }

    public final static IconCache getInstance(Context context)
    {
        if (instance == null)
        {
            // Before the first successful creation, a null Context yields null rather than an
            // instance.
            if (context == null)
                return null;
            instance = new IconCache(context);
        }
        return instance;
    }

    public final Bitmap getBitmap(int id)
    {
        // Ids are 1-based: 1 returns the first bitmap and 16 the last. An id of 0 or above 16
        // throws ArrayIndexOutOfBoundsException.
        return bitmaps[id - 1];
    }
}

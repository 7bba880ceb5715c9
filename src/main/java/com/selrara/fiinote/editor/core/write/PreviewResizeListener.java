/*
 * Resizes the write area while the user drags the bottom handle, keeping the close button and the
 * handle 18 * AppSettings.scale above the area's bottom edge. Heights are stored in settings
 * multiplied by 0.71 and laid out divided by 0.71, so applyLayout restores what onTouch saved on
 * release.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public final class PreviewResizeListener implements View.OnTouchListener
{

    public PreviewResizeListener(FiiNoteBase editor, WritePanel writeHolder)
    {
        activity = editor;
        holder = writeHolder;
    }

    /**
     * A stored height of 142 lays out at 200 pixels, which puts the handle and the close button at
     * 200 - 18 * AppSettings.scale.
     */
    public final void applyLayout()
    {
        LinearLayout.LayoutParams writeAreaParams = (LinearLayout.LayoutParams)holder.writeArea.getLayoutParams();
        writeAreaParams.height = (int)(AppSettings.load(null).writeAreaHeight / 0.71F);
        holder.writeArea.setLayoutParams(writeAreaParams);
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams)holder.closeButton.getLayoutParams();
        closeParams.topMargin = (int)((float)writeAreaParams.height - (18F * AppSettings.scale));
        holder.closeButton.setLayoutParams(closeParams);
        FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams)holder.bottomDragView.getLayoutParams();
        dragParams.topMargin = (int)((float)writeAreaParams.height - (18F * AppSettings.scale));
        holder.bottomDragView.setLayoutParams(dragParams);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        // Raw screen Y is used because the handle moves with the area it resizes, so a
        // view-relative Y would shift under the finger.
        int y = (int)event.getRawY();
        if (action == MotionEvent.ACTION_DOWN)
        {
            lastRawY = y;
            holder.bottomDragView.setPressed(true);
        }
        if (action == MotionEvent.ACTION_MOVE)
        {
            int dy = y - lastRawY;
            if (dy != 0)
            {
                // lastRawY moves on before the clamping below, so movement beyond a limit is
                // dropped rather than stored up for later moves.
                lastRawY = y;
                LinearLayout.LayoutParams writeAreaParams = (LinearLayout.LayoutParams)holder.writeArea.getLayoutParams();
                int avail;
                // Shrinking stops at a minimum of 85 * AppSettings.scale / 0.71, and growing stops
                // 88 * AppSettings.scale short of the panel height. With AppSettings.scale 2, a
                // 1000-pixel panel and a 700-pixel area, 124 pixels remain, so a 150-pixel drag is
                // cut to 124. When nothing remains, the event is consumed with no change.
                if (dy < 0)
                {
                    avail = (int)((float)writeAreaParams.height - (85F * AppSettings.scale / 0.71F));
                    if (avail + dy <= 0)
                    {
                        if (avail == 0)
                            return true;
                        dy = -avail;
                    }
                } else
                {
                    avail = holder.getHeight() - (int)(88F * AppSettings.scale) - writeAreaParams.height;
                    if (avail - dy <= 0)
                    {
                        if (avail == 0)
                            return true;
                        dy = avail;
                    }
                }
                writeAreaParams.height = dy + writeAreaParams.height;
                holder.writeArea.setLayoutParams(writeAreaParams);
                FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams)holder.closeButton.getLayoutParams();
                closeParams.topMargin = (int)((float)writeAreaParams.height - (18F * AppSettings.scale));
                holder.closeButton.setLayoutParams(closeParams);
                FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams)holder.bottomDragView.getLayoutParams();
                dragParams.topMargin = (int)((float)writeAreaParams.height - (18F * AppSettings.scale));
                holder.bottomDragView.setLayoutParams(dragParams);
            }
        } else
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            holder.bottomDragView.setPressed(false);
            // On release the height is stored times 0.71 and the shield height is reset to 18 for
            // the current pen or non-pen mode. The drag listener is updated only after that.
            AppSettings.setWriteAreaHeight((int)(0.71F * (float)((LinearLayout.LayoutParams)holder.writeArea.getLayoutParams()).height));
            if (activity.isPenMode)
                AppSettings.setShieldHeightL(18);
            else
                AppSettings.setShieldHeightP(18);
            holder.dragListener.updateHeight();
        }
        // Every event is consumed, including actions other than down, move, up and cancel.
        return true;
    }
    private final FiiNoteBase activity;
    private final WritePanel holder;
    private int lastRawY;
}

/*
 * Runs the handwriting overlay. It owns a scratch bitmap, wires each overlay control to its
 * listener, and shows or hides the overlay while keeping the toolbar state in step. The
 * constructor only allocates the bitmap; initViews must run before show, hide, setControlsVisible
 * or isVisible, because the view fields are null until then. The listeners reach the editor, the
 * write area and the settings back through this object.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.PressTouchListener;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.fileops.AppSettings;

public final class WritePanel {
    final Editor editor;
    final FiiNoteBase activity;
    public Bitmap bitmap;
    public Canvas canvas;
    /**
     * 0 means the scratch bitmap could not be made and the editor's layout cache bitmap is
     * borrowed instead.
     */
    private int bitmapWidth;
    public WriteArea writeArea;
    public LinearLayout overlay;
    protected ResizeTouchListener dragListener;
    protected PreviewResizeListener gripListener;
    public View palmButton, clockButton;
    public View colorButton, knifeButton;
    private View okButton, cancelButton;
    protected ImageButton closeButton;
    protected View enterKey, spaceKey, deleteKey;
    public WritePreview preview;
    protected View dragView, bottomDragView;

    public WritePanel(FiiNoteBase eaActivity, Editor edMain) {
        activity = eaActivity;
        editor = edMain;

        DisplayMetrics m = eaActivity.getResources().getDisplayMetrics();
        try {
            // Three times the longer screen side, capped at the maximum: a 1080x1920 display asks
            // for 5760 pixels.
            bitmapWidth = Math.min(3 * Math.max(m.widthPixels,
                            m.heightPixels),
                    AppSettings.getMaxBitmapWidth());
            bitmap = Bitmap.createBitmap(
                    bitmapWidth, (int) (50 * AppSettings.scale),
                    Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        } catch (Throwable e) {
            bitmapWidth = 0;
            canvas = edMain.layoutCache.getCanvas(0);
        }
    }

    public final int getBufferWidth() {
        // Uses the layout cache bitmap's width when the panel has no bitmap of its own.
        return bitmapWidth == 0 ? activity.editor.layoutCache.getBitmap().getWidth() : bitmapWidth;
    }

    /**
     * Writing controls and the preview with its knife, OK and cancel buttons form two groups, and
     * only one group is visible at a time.
     */
    public final void setControlsVisible(boolean value) {
        int visibility = value ? View.VISIBLE : View.INVISIBLE;

        dragView.setVisibility(visibility);
        bottomDragView.setVisibility(visibility);

        enterKey.setVisibility(visibility);
        deleteKey.setVisibility(visibility);
        spaceKey.setVisibility(visibility);
        palmButton.setVisibility(visibility);
        colorButton.setVisibility(visibility);
        clockButton.setVisibility(visibility);

        visibility = !value ? View.VISIBLE : View.INVISIBLE;
        preview.setVisibility(visibility);
        knifeButton.setVisibility(visibility);
        okButton.setVisibility(visibility);
        cancelButton.setVisibility(visibility);
    }

    public final Bitmap getBitmap() {
        return bitmapWidth == 0 ? activity.editor.layoutCache.getBitmap() : bitmap;
    }

    public final void initViews() {
        gripListener = new PreviewResizeListener(activity, this);

        overlay = (LinearLayout) activity.findViewById(R.id.overlay);
        overlay.findViewById(R.id.shadow).setOnTouchListener(new ShadowTouchListener(this));

        preview = (WritePreview) overlay.findViewById(R.id.preview);
        preview.setHolder(this);

        colorButton = overlay.findViewById(R.id.hwcolor);
        knifeButton = overlay.findViewById(R.id.hwknife);
        ColorButtonTouchListener colorListener = new ColorButtonTouchListener(this);
        colorButton.setOnTouchListener(colorListener);
        // Color and knife buttons share one listener, which opens the popup at whichever button
        // was pressed.
        knifeButton.setOnTouchListener(colorListener);

        okButton = overlay.findViewById(R.id.hwok);
        okButton.setOnClickListener(new OkClickListener(this));

        cancelButton = overlay.findViewById(R.id.hwcancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        writeArea = (WriteArea) overlay.findViewById(R.id.inner_rect);
        writeArea.setHost(this);

        dragView = overlay.findViewById(R.id.drag);
        dragListener = new ResizeTouchListener(activity, this);
        dragView.setOnTouchListener(dragListener);

        palmButton = overlay.findViewById(R.id.hwpalm);
        palmButton.setOnClickListener(new PalmClickListener(this));
        // Toggle buttons start from the stored settings.
        palmButton.setSelected(AppSettings.load(activity).palmRejected);

        clockButton = overlay.findViewById(R.id.hwclock);
        clockButton.setOnClickListener(new ClockClickListener(this));
        clockButton.setSelected(AppSettings.load(activity).horizTimeout != 0);

        closeButton = (ImageButton) overlay.findViewById(R.id.close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        enterKey = overlay.findViewById(R.id.enterKey);
        enterKey.setOnTouchListener(
                new PressTouchListener(new EnterAction(this), editor, enterKey,
                        editor.menuPopup, activity.getString(R.string.add_line),
                        true));

        spaceKey = overlay.findViewById(R.id.spaceKey);
        spaceKey.setOnTouchListener(
                new PressTouchListener(new SpaceAction(this), editor, spaceKey,
                        editor.menuPopup, activity.getString(R.string.space),
                        true));

        deleteKey = overlay.findViewById(R.id.deleteKey);
        deleteKey.setOnTouchListener(
                new PressTouchListener(new DeleteAction(this), editor, deleteKey,
                        editor.menuPopup, "BACKSPACE",
                        true));

        bottomDragView = overlay.findViewById(R.id.drag2);
        bottomDragView.setOnTouchListener(gripListener);
    }

    public final void refreshDrag() {
        // Height is only recomputed while the overlay is visible.
        if (isVisible()) dragListener.updateHeight();
    }

    public final boolean isVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public final void show() {
        // Runs even when the overlay is already visible.
        editor.mScroller.abortAll();

        // Layout work happens only on the change from hidden to visible.
        if (overlay.getVisibility() != View.VISIBLE) {
            overlay.setVisibility(View.VISIBLE);

            int start = writeArea.getLayoutParams().height;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();

            // Close button and bottom grip sit 18 * scale above the write area's height, on
            // opposite sides: left-handed puts close on the right and the grip on the left. Their
            // params are only set again when the side or the margin differs.
            if (AppSettings.load(null).leftHand != (params.gravity == Gravity.RIGHT)
                    || params.topMargin != (start - (18 * AppSettings.scale))) {
                final boolean leftHand = AppSettings.load(null).leftHand;
                params.gravity = leftHand ? Gravity.RIGHT : Gravity.LEFT;
                params.topMargin = (int) (start - 18 * AppSettings.scale);
                closeButton.setLayoutParams(params);
            }

            params = (FrameLayout.LayoutParams) bottomDragView
                    .getLayoutParams();
            if (AppSettings.load(null).leftHand != (params.gravity == Gravity.LEFT)
                    || params.topMargin != (start - (18 * AppSettings.scale))) {
                final boolean lefthand = AppSettings.load(null).leftHand;
                params.gravity = !lefthand ? Gravity.RIGHT : Gravity.LEFT;
                params.topMargin = (int) (start - 18 * AppSettings.scale);
                bottomDragView.setLayoutParams(params);
            }

            dragListener.updateHeight();

            // When activeTarget is 5, only the text box is relaid out, and only if it is visible;
            // otherwise the editor is relaid out.
            if (activity.activeTarget == 5) {
                if (activity.editor.textBoxManager.textBox.getVisibility() == View.VISIBLE) {
                    editor.textBoxManager.textBox.requestLayout();
                }
            } else {
                editor.requestLayout();
            }
            // First argument is true when the panel has no state and cannot go back.
            activity.toolbarMenu.updateToolState(
                    !isPanelUsable(),
                    AppSettings.currentHint != null
                            && AppSettings.currentHint.isDarkMode());
        }
    }

    /**
     * Usable means visible, with either a current write state or history to go back to.
     */
    public final boolean isPanelUsable() {
        return isVisible()
                && !(!writeArea.writeBuffer.hasState() && !writeArea.writeBuffer
                .canGoBack());
    }

    public final int getHeight() {
        return overlay.getLayoutParams().height;
    }

    /**
     * GONE removes the overlay from layout; the toolbar then gets true, just as when the panel is
     * not usable.
     */
    public final void hide() {
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
            activity.toolbarMenu.updateToolState(
                    true,
                    AppSettings.currentHint != null
                            && AppSettings.currentHint.isDarkMode());
            activity.editor.invalidate();
        }
    }
}

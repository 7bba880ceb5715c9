/*
 * Manages a message bar with OK and Cancel buttons, inflated from a ViewStub on first use, and
 * draws the current search match over the page. showMatch records a match and scrolls the editor
 * to it, and drawMatch paints it on each frame until clearMatch drops it. hide collapses the bar
 * with a 70 ms scale animation whose listener finishes the hide. The animating flag marks that
 * window, so isShowing reports false during it.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public final class SearchBar {
    final Editor editor;
    private final FiiNoteBase activity;
    View searchBar;
    /**
     * True while the collapse animation runs; cleared by the animation listener, by show, or at
     * the start of hide.
     */
    boolean animating;

    private final Path path = new Path();
    private TextBox2 match;
    private int matchIndex;
    private int matchCount;
    private boolean highlight;

    private TextView textView;
    private Button okButton;
    private Button cancelButton;
    private final View.OnClickListener dismissListener = new SearchBarClickListener(this);

    public SearchBar(FiiNoteBase activity, Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    /**
     * Inflates only once; later calls find searchBar already set and do nothing.
     */
    private void ensureViews() {
        if (this.searchBar == null) {
            ((ViewStub) activity.findViewById(R.id.search_bar_stub)).inflate();
            this.searchBar = activity.findViewById(R.id.search_bar);
            this.textView = (TextView) activity.findViewById(R.id.sb_txt);
            this.okButton = (Button) activity.findViewById(R.id.sb_ok);
            this.cancelButton = (Button) activity.findViewById(R.id.sb_cancel);
        }
    }

    public final void drawMatch(Canvas canvas, float selectionStart) {
        if (match != null) {
            canvas.save();
            // Maps page coordinates onto the canvas: it shifts right by 14 plus the layout-mode
            // offset, times AppSettings.scale, then scales by zoom times selectionStart.
            canvas.translate((14+ AppSettings.currentHint.getLayoutMode()*editor.zoom*selectionStart) * AppSettings.scale, 0 * AppSettings.scale);
            canvas.scale(editor.zoom * selectionStart, editor.zoom * selectionStart);
            BrushRegistry.NONE.textBrushHolder.drawSelection(canvas, match, selectionStart, AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex(), highlight, matchIndex, matchCount, path);
            canvas.restore();
        }
    }

    /**
     * highlight takes the zoom argument and is passed on to drawSelection.
     */
    public final void showMatch(TextBox2 match, int index, int count, boolean zoom) {
        this.match = match;
        this.matchIndex = index;
        this.matchCount = count;
        this.highlight = zoom;
        float scale = AppSettings.currentHint.getScale(activity.selectionEnd);
        // Centre of the match in unzoomed scroll units, with the layout-mode offset added before
        // scaling.
        float cx = (match.bounds.centerX() + AppSettings.currentHint.getLayoutMode()*AppSettings.scale) * scale;
        float cy = (match.bounds.centerY()) * scale;
        float vw = editor.computeHorizontalScrollExtent() * editor.zoom;
        float vh = editor.computeVerticalScrollExtent() * editor.zoom;
        // The visible height leaves out the selection controller when it is shown, so the match is
        // centred in the part still uncovered.
        vh -= (activity.editor.selectionController.isVisible()?activity.editor.selectionController.getHeight():0);
        int tx = (int) (cx * editor.zoom - vw/2);
        int ty = (int) (cy * editor.zoom - vh/2);
        // Moves only when the current scroll is more than an eighth of the viewport away from the
        // centred position. With vw 800 that is 100 px, so nearby matches do not make the page
        // jump.
        if(Math.abs(editor.getScrollX()*editor.zoom-tx)>vw/8 || Math.abs(editor.getScrollY()*editor.zoom-ty)>vh/8)
            editor.move((int) (tx / editor.zoom), (int) (ty / editor.zoom), true);
        editor.invalidate();
    }


    /**
     * A null okText or cancelText falls back to the platform OK or Cancel label, and a null
     * listener makes that button hide the bar. A null click leaves the message text unclickable.
     */
    public final void show(CharSequence message, View.OnClickListener click, String okText, View.OnClickListener onOk, String cancelText, View.OnClickListener onCancel) {
        ensureViews();

        this.okButton.setText(okText == null ? activity.getString(android.R.string.ok) : okText);
        this.okButton.setOnClickListener(onOk == null ? this.dismissListener : onOk);
        this.cancelButton.setText(cancelText == null ? activity.getString(android.R.string.cancel) : cancelText);
        this.cancelButton.setOnClickListener(onCancel == null ? this.dismissListener : onCancel);
        this.textView.setText(message);
        this.textView.setOnClickListener(click);
        this.textView.setClickable(click != null);
        ensureViews();
        // Stops any running animation and clears animating before the bar is shown.
        searchBar.clearAnimation();
        animating = false;
        // Hides the key navigation bar and, on FiiNote, the side panel while the bar is up.
        editor.keyNavigator.setBarVisible(false);
        if (activity instanceof FiiNote)
            ((FiiNote)activity).sidePanel.hide(false);
        // The entry animation and the match reset run only when the bar was not visible; a bar
        // already showing just gets its new text and buttons.
        if (this.searchBar.getVisibility() != View.VISIBLE) {
            clearMatch();
            ScaleAnimation anm = new ScaleAnimation(1, 1, 0, 1);
            anm.setDuration(70);
            searchBar.startAnimation(anm);
            this.searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the bar was never inflated or is already gone.
     */
    public final void hide(boolean animated) {
        if (this.searchBar == null || this.searchBar.getVisibility() == View.GONE) return;
        clearMatch();
        // Cancels an animation already running before a new one starts, and resets animating.
        if (Build.VERSION.SDK_INT >= 8){
            Animation anm = searchBar.getAnimation();
            if(anm!=null)anm.cancel();
            animating = false;
        }
        if (animated) {
            animating = true;
            ScaleAnimation anm = new ScaleAnimation(1, 1, 1, 0);
            anm.setDuration(70);
            searchBar.startAnimation(anm);
            // When the collapse ends, the listener sets the bar to GONE and scrolls to the bottom,
            // as the non-animated branch below does at once.
            anm.setAnimationListener(new SearchBarAnimationListener(this));
        }
        else {
            this.searchBar.setVisibility(View.GONE);
            animating = false;
            editor.scrollToBottom();
        }
    }

    public final boolean isShowing() {
        return this.searchBar != null && !animating && this.searchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Invalidates only when a match was actually cleared.
     */
    public final void clearMatch(){
        if (this.match != null) {
            this.match = null;
            this.matchCount = 0;
            this.matchIndex = 0;
            activity.editor.invalidate();
        }
    }


    public final void dismiss(){
        hide(true);
    }
}

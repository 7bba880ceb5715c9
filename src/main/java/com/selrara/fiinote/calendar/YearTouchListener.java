/*
 * Handles touches on the calendar head buttons. A tap clicks through parent.onViewClicked, holding
 * an add or menu button for 520 ms hands off to PressHandler, and pulling down 40*scale pixels
 * opens the root folder. PressHandler shares the dragged flag; once it is set, every further event
 * of the gesture is consumed without action until the next ACTION_DOWN.
 */
package com.selrara.fiinote.calendar;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class YearTouchListener implements View.OnTouchListener {
    private int pressStartY;
    boolean dragged;
    private final Handler pressHandler;
    final CalendarPagePresenter parent;

    public YearTouchListener(CalendarPagePresenter parent) {
        this.parent = parent;
        this.pressHandler = new PressHandler(this);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int py = (int) event.getY();
        int px = (int) event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each down clears the previous gesture's state and any pending hold message before a
            // new gesture starts.
            this.pressStartY = 0;
            this.dragged = false;
            this.pressHandler.removeMessages(2);
            this.pressStartY = py;
            this.parent.views.titleShadow.setVisibility(View.VISIBLE);
            BitmapDrawable pressBackground = (BitmapDrawable) this.parent.activity.getResources().getDrawable(R.drawable.tile);
            pressBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.parent.views.headTitle.setFillDrawable(pressBackground);
            v.setPressed(true);
            // Only these three buttons get the hold action.
            if (v == this.parent.views.addButton || v == this.parent.views.addAnotherButton || v == this.parent.views.menuButton) {
                this.pressHandler.sendMessageDelayed(this.pressHandler.obtainMessage(2, v), 520L);
            }
        }
        if (this.dragged) {
            return true;
        }
        // Only a downward pull counts, because the difference is signed; moving up never opens the
        // folder.
        if (action == MotionEvent.ACTION_MOVE && ((float) (py - this.pressStartY)) >= 40.0f * AppSettings.scale) {
            this.pressHandler.removeMessages(2);
            this.dragged = true;
            v.setPressed(false);
            this.parent.updateHeadStyle();
            this.parent.activity.openRootFolder();
            return true;
        } else if (action == MotionEvent.ACTION_MOVE && (px < 0 || py < 0 || px > v.getWidth() || py > v.getHeight())) {
            this.pressHandler.removeMessages(2);
            v.setPressed(false);
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            this.pressHandler.removeMessages(2);
            // isPressed decides the click, and it is cleared if the finger drifted out of the
            // view.
            if (v.isPressed()) {
                this.parent.onViewClicked(v);
                v.setPressed(false);
            }
            this.parent.updateHeadStyle();
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            this.pressHandler.removeMessages(2);
            v.setPressed(false);
            this.parent.updateHeadStyle();
            return true;
        } else {
            // Every event is consumed so the view keeps receiving the rest of the gesture.
            return true;
        }
    }
}

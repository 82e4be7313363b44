/*
 * The view draws nothing until setRecording(true). Each call stores the flag and invalidates, so
 * the next onDraw either strokes the frame or leaves the view empty.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the recording state over the screen: while a take runs, a red frame is drawn along the
 * view's edges; otherwise it draws nothing.
 */
public class StatusOverlay extends View {
    private final Paint framePaint = new Paint();
    private boolean recording = false;

    public StatusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(0xFFE00000);
        framePaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels through the display density, e.g. 8 px at density 2.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recording) {
            // A stroke is centred on its path, so the rectangle is pulled in by half the width to
            // keep the whole frame inside the view; an 8 px stroke puts the edges 4 px in.
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}

// Stand-in for com.kikt.view.CustomRatingBar, which no registry here serves: a row of five stars
// that shows the chosen number, takes a touch and reports the chosen number to its listener.
package com.kikt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomRatingBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(CustomRatingBar ratingBar, float star);
    }

    private static final int MAX_STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStarChangeListener listener;
    private float stars = 0;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) MAX_STARS;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < MAX_STARS; i++) {
            paint.setColor(i < stars ? Color.rgb(255, 179, 0) : Color.LTGRAY);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float star = Math.max(1, Math.min(MAX_STARS, (int) (event.getX() / getWidth() * MAX_STARS) + 1));
        if (star != stars) {
            stars = star;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onStarChange(this, stars);
        }
        return true;
    }
}

// Stand-in for the iOS-style ShSwitchView: a track with a knob, green with the knob on the right
// when on, grey with the knob on the left when off; a tap toggles it and tells the listener.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShSwitchView extends View
{
    public interface OnSwitchStateChangeListener
    {
        void onSwitchStateChange(boolean isOn);
    }

    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xD8, 0xD8, 0xD8);

    private boolean on = false;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ShSwitchView(Context context)
    {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
    }

    public void setOn(boolean on)
    {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * A tap flips the state at once with no animation, unlike the library's switch, which animates
     * the knob across.
     */
    @Override
    public boolean performClick()
    {
        on = !on;
        invalidate();
        if (listener != null)
            listener.onSwitchStateChange(on);
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
            performClick();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }
}

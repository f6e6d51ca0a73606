/*
 * Draws the image view's content clipped to the largest circle centered in the view. Each draw
 * rebuilds a circular path from the current size, clips the canvas to it around the normal image
 * drawing, then restores the canvas.
 */
package alnovio.com.alnovio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView（头像）：内容裁成视图中间的圆，任何 drawable（或没有）都可以。
 */
public class CircleImageView extends ImageView {

    private final Path m_clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        m_clip.reset();
        // The radius is half the shorter side, so a 200 by 100 view gets a circle centered at
        // (100, 50) with radius 50.
        m_clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(m_clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

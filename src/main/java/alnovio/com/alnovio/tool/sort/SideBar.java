/*
 * Draws the LETTERS array as equal-height rows down the view and turns vertical touch positions
 * into indexes into that same array. A letter is reported only when the touched row changes, and
 * ACTION_UP or ACTION_CANCEL clears the highlight. choose links touch handling to drawing:
 * dispatchTouchEvent sets it and calls invalidate, and onDraw then paints that row in the
 * highlight colour.
 */
package alnovio.com.alnovio.tool.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：竖排 A-Z 和 "#"。按住时把字母交给监听器，并在 setTextView 给的 TextView 上显示，
 * 松手后隐藏。
 */
public class SideBar extends View {

    /**
     * 27 entries whose order sets both the drawn rows and the touch mapping, so reordering them
     * moves both together.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前按住的字母，-1 表示没有
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        // 12sp is converted to pixels with the display metrics, so the letters follow the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textView) {
        this.mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each row gets an equal share of the height; for example, 540 px over 27 letters gives
        // rows of 20 px.
        float singleHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#19adf9") : Color.parseColor("#666666"));
            // Centres each letter horizontally by subtracting half of its measured width from the
            // middle.
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // 字母在自己那一格里竖直居中
            float y = singleHeight * i + singleHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Maps y to a row by proportion: with a height of 540, y = 250 gives 250 / 540 * 27 =
        // 12.5, truncated to 12, which is M. Because truncation goes toward zero, a point up to
        // one row above the top also maps to 0.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Always true, so the view keeps receiving the whole gesture, including the moves and the
        // final up.
        return true;
    }
}

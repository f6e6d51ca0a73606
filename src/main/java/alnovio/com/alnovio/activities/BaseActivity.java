/*
 * Supplies the shared top bar, toast, progress dialog and message handling for the app's
 * activities. Subclasses call initTopPanel after setContentView so the bar's views exist, then
 * override the two button hooks, which do nothing here. Network callbacks post Message objects to
 * uiHandler, whose handleMessage forwards to the overridable uiHandler(Message) method, so
 * subclasses react to results on the thread that created the handler.
 */
package alnovio.com.alnovio.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.views.DialogView;

public class BaseActivity extends Activity {
    protected TextView m_topTitle;
    protected Button m_btnTopLeft;
    protected Button m_btnTopRight;

    /**
     * Built with the no-argument constructor during field initialisation, so it binds to the
     * Looper of the thread constructing the activity.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uiHandler(msg);
        }
    };

    protected void initTopPanel() {
        m_btnTopLeft = (Button)findViewById(R.id.common_btn_left);
        m_btnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopLeftBtnClickHandler();
            }
        });
        m_topTitle = (TextView)findViewById(R.id.common_title);
        m_btnTopRight = (Button)findViewById(R.id.common_btn_right);
        m_btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopRightBtnClickHandler();
            }
        });
    }

    /**
     * The update helpers do nothing until initTopPanel has found the views, so calling them
     * earlier has no effect.
     */
    protected void updateTitle(String str) {
        if(m_topTitle != null) {
            m_topTitle.setText(str);
        }
    }

    protected void updateTopLeftTitle(String str) {
        if(m_btnTopLeft != null) {
            m_btnTopLeft.setText(str);
        }
    }

    protected void updateTopRightTitle(String str) {
        if(m_btnTopRight != null) {
            m_btnTopRight.setText(str);
        }
    }

    protected void onTopLeftBtnClickHandler() {

    }

    protected void onTopRightBtnClickHandler() {

    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void uiHandler(Message msg) {

    }

    protected void loading(){
        DialogView.loadingDialog(this,getScreenWidth());
    }
    protected void dismissLoading(){
        DialogView.dismissLoading();
    }

    /**
     * Width in pixels of the default display; loading() passes it to size the progress dialog.
     */
    protected int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    /**
     * Rounds dp to the nearest pixel: at density 1.5, 10dp gives 10*1.5+0.5 = 15.5, cast down to
     * 15, and 11dp gives 17.0, so 17.
     */
    public int dp2px(float dpVal) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;
        return (int)(dpVal * scale + 0.5f);
    }
}

/*
 * Lets the signed-in user type feedback and send it with the top-right button.
 */
package alnovio.com.alnovio.activities;

import android.os.Bundle;
import android.widget.EditText;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.tool.web.RequestUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText m_input = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initTopPanel();

        updateTitle(getString(R.string.feedback_title));
        updateTopRightTitle(getString(R.string.feedback_submit));

        m_input = (EditText)findViewById(R.id.feedback_input);
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    protected void onTopRightBtnClickHandler() {
        doSubmit();
    }

    private void doSubmit() {
        // Sent with a null listener, so no result is reported, and the screen closes at once
        // without waiting; empty input is sent as it is.
        new RequestUtils().feedback(UserManager.getInstance().getUser().getUserId(), m_input.getText().toString(), null);
        finish();
    }
}

/*
 * Chat screen with a back button and a title taken from the "title" query parameter of the launch
 * intent's data URI. Any failure reading that parameter, such as a missing URI or parameter, is
 * caught and leaves the layout's default title.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import alnovio.com.alnovio.R;

public class ChatActivity extends ActionBarActivity {
	protected TextView m_topTitle;
	protected Button m_btnTopLeft;
	protected Button m_btnTopRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		initTopPanel();
		try {
			Intent intent = getIntent();
			String title = intent.getData().getQueryParameter("title").toString();
			m_topTitle.setText(title);
		} catch (Exception e) {

		}
	}

	/**
	 * Unlike the version in BaseActivity, only the left button and the title are wired, and the
	 * left button simply finishes.
	 */
	protected void initTopPanel() {
		m_btnTopLeft = (Button)findViewById(R.id.common_btn_left);
		m_btnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_topTitle = (TextView)findViewById(R.id.common_title);
	}
	
}

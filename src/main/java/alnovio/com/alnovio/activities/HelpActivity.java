/*
 * Shows a help screen with two collapsible sections, each made of a SelfItem header above a
 * TextView. Tapping a header toggles its text between shown and GONE, turning the header's arrow
 * down when the section is open and right when it is closed. The two sections toggle
 * independently.
 */
package alnovio.com.alnovio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.views.SelfItem;

public class HelpActivity extends BaseActivity {
    private SelfItem si_title1 = null;
    private SelfItem si_title2 = null;
    private TextView tv_content1 = null;
    private TextView tv_content2 = null;
    /**
     * The two arrow values passed to SelfItem.setArrowDirection for the open and closed states.
     */
    private final String DOWN = "down";
    private final String RIGHT = "right";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initTopPanel();
        updateTitle(getString(R.string.help_title));

        tv_content1 = (TextView) findViewById(R.id.help_detail1);
        tv_content2 = (TextView) findViewById(R.id.help_detail2);
        si_title1 = (SelfItem) findViewById(R.id.help_section1);
        si_title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSection1();
            }
        });

        si_title2 = (SelfItem) findViewById(R.id.help_section2);
        si_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSection2();
            }
        });
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    protected void switchSection1() {
        // Only GONE counts as closed, so a text that starts VISIBLE or INVISIBLE in the layout is
        // hidden on the first tap.
        if (tv_content1.getVisibility() == View.GONE) {
            tv_content1.setVisibility(View.VISIBLE);
            si_title1.setArrowDirection(DOWN);
        } else {
            tv_content1.setVisibility(View.GONE);
            si_title1.setArrowDirection(RIGHT);
        }
    }

    protected void switchSection2() {
        // Works the same way as switchSection1, using the second header and its text.
        if (tv_content2.getVisibility() == View.GONE) {
            tv_content2.setVisibility(View.VISIBLE);
            si_title2.setArrowDirection(DOWN);
        } else {
            tv_content2.setVisibility(View.GONE);
            si_title2.setArrowDirection(RIGHT);
        }
    }
}

/*
 * Draws a three-tab bar from an inflated layout and keeps one tab highlighted. That tab's icon
 * switches to its active drawable and its label turns blue, while the others use normal drawables
 * and black text. A tap on a tab highlights it and reports its index to the registered
 * OnTabClickListener. Page selections from a ViewPager this bar is registered on only move the
 * highlight and report nothing. Tab indices 0, 1 and 2 are shared by the click mapping, the
 * TabWrap list and the pager positions, so they must stay aligned.
 */
package alnovio.com.alnovio.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import alnovio.com.alnovio.R;

public class MainTabs extends FrameLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ImageView m_iconConf;
    private ImageView m_iconAddr;
    private ImageView m_iconSelf;

    private TextView m_lblConf;
    private TextView m_lblAddr;
    private TextView m_lblSelf;
    
    /**
     * Holds one TabWrap per tab; setChecked walks it to repaint every tab on each change.
     */
    private ArrayList<TabWrap> tabs;
    
    public interface OnTabClickListener {
        void onTabClick(int index);
    }
    
    private OnTabClickListener listener;

    public MainTabs(Context context) {
        super(context);
        init(context);
    }

    public MainTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.main_tabs_layout, null);

        root.findViewById(R.id.tab_conf).setOnClickListener(this);
        root.findViewById(R.id.tab_addr).setOnClickListener(this);
        root.findViewById(R.id.tab_self).setOnClickListener(this);
        
        m_iconConf = (ImageView) root.findViewById(R.id.tab_conf_icon);
        m_iconAddr = (ImageView) root.findViewById(R.id.tab_addr_icon);
        m_iconSelf = (ImageView) root.findViewById(R.id.tab_self_icon);

        m_lblConf = (TextView) root.findViewById(R.id.tab_conf_text);
        m_lblAddr = (TextView) root.findViewById(R.id.tab_addr_text);
        m_lblSelf = (TextView) root.findViewById(R.id.tab_self_text);
        
        tabs = new ArrayList<>(3);
        // Each TabWrap's index must match the value onClick assigns to the same tab id and the
        // pager position of its page.
        tabs.add(new TabWrap(0, m_iconConf, m_lblConf, R.drawable.tab_conf_active, R.drawable.tab_conf_normal));
        tabs.add(new TabWrap(1, m_iconAddr, m_lblAddr, R.drawable.tab_addr_book_active, R.drawable.tab_addr_book_normal));
        tabs.add(new TabWrap(2, m_iconSelf, m_lblSelf, R.drawable.tab_self_active, R.drawable.tab_self_normal));

        addView(root);
        // Starts with the first tab highlighted, before any listener can be set, so no click
        // callback fires.
        setChecked(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only repaints and does not call the click listener, so a pager that selects a page in
        // response to onTabClick does not call back into it.
        setChecked(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // A value of -1 marks a view that is not one of the three tabs, and such clicks change
        // nothing.
        int index = -1;
        switch (v.getId()) {
            case R.id.tab_conf:
                index = 0;
                break;
            case R.id.tab_addr:
                index = 1;
                break;
            case R.id.tab_self:
                index = 2;
                break;
        }
        if (index >= 0) {
            // The highlight is updated before the listener runs, so the bar already shows the new
            // tab when the callback starts.
            setChecked(index);
            if (listener != null) {
                listener.onTabClick(index);
            }
        }
    }
    
    /**
     * Every tab is repainted, not only the old and new ones, and an index outside 0 to 2 leaves
     * all three in their normal look. Example: setChecked(1) gives the address tab its active
     * drawable and blue text, and gives the other two their normal drawables and black text.
     */
    private void setChecked(int index) {
        for (TabWrap tw : tabs) {
            if (tw.index == index) {
                tw.icon.setImageResource(tw.checkedRes);
                tw.tv.setTextColor(getResources().getColor(R.color.color_blue));
            } else {
                tw.icon.setImageResource(tw.normalRes);
                tw.tv.setTextColor(getResources().getColor(R.color.color_black));
            }
        }
    }
    
    /**
     * Groups a tab's position, its icon and label views, and the drawables for its selected and
     * normal states.
     */
    private static class TabWrap {
        TabWrap(int index, ImageView icon, TextView tv, int checkedRes, int normalRes) {
            this.index = index;
            this.icon = icon;
            this.tv = tv;
            this.checkedRes = checkedRes;
            this.normalRes = normalRes;
        }
        
        int index;
        ImageView icon;
        TextView tv;
        int checkedRes;
        int normalRes;
    }

}

/*
 * Feeds the home ViewPager one page per fragment in a caller-supplied list, in list order.
 */
package alnovio.com.alnovio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页 ViewPager 的页面：会议、通讯录、我。
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> m_list;

    public MainPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.m_list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls getItem on it.
        return m_list == null ? 0 : m_list.size();
    }
}

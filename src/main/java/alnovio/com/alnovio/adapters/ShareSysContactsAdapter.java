/*
 * Shows system contacts as name and phone rows in item_sharesyscontact, with an index header above
 * the first row of each preName group. getPositionForSection maps a section character to the first
 * row of its group. getCount, getItem and getView all need a non-null list. Grouping joins only
 * equal preName values that sit next to each other.
 */
package alnovio.com.alnovio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySystemContact;

public class ShareSysContactsAdapter extends BaseAdapter {
    private Context context;
    private List<EntrySystemContact> m_data;
    private LayoutInflater m_inflater;

    public ShareSysContactsAdapter(Context context,List<EntrySystemContact> systemData) {
        this.context=context;
        m_data = systemData;
        m_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return m_data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        EntrySystemContact c = m_data.get(position);
        if (convertView == null){
            convertView = m_inflater.inflate(R.layout.item_sharesyscontact, parent, false);
            v = new ViewHolder();
            v.m_name = (TextView) convertView.findViewById(R.id.item_sharesyscontact_name);
            v.m_phone = (TextView) convertView.findViewById(R.id.item_sharesyscontact_phone);
            v.m_preName = (TextView) convertView.findViewById(R.id.item_sharesyscontact_prename);
            convertView.setTag(v);
        }else{
            v = (ViewHolder) convertView.getTag();
        }

        v.m_name.setText(c.getName());
        v.m_phone.setText(c.getPhone());
        //根据position获取分类的首字母
        if (position == 0) {
            v.m_preName.setVisibility(View.VISIBLE);
            v.m_preName.setText(c.getPreName());
        } else {
            // Compared with equals, so preName must be non-null. For example, preNames A, A, B
            // show headers on rows 0 and 2 only.
            String lastCatalog = m_data.get(position - 1).getPreName();
            String currentCatalog = m_data.get(position).getPreName();
            if (lastCatalog.equals(currentCatalog)) {  //如果当前位置等于上一次的位置 隐藏首字母
                v.m_preName.setVisibility(View.GONE);
                v.m_preName.setText(m_data.get(position-1).getPreName());
            } else {
                v.m_preName.setVisibility(View.VISIBLE);
                v.m_preName.setText(m_data.get(position).getPreName());
            }
        }
        return convertView;
    }

    //返回首字母为 section 的第一行的位置，没有则返回 -1
    public int getPositionForSection(int section) {
        // This is a linear scan that matches section against the upper-cased first character of
        // preName, so a group stored as "a" is found with 'A'. An empty preName throws at
        // charAt(0).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = m_data.get(i).getPreName();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder{
        public TextView m_name; //昵称
        public TextView m_phone; //手机号
        /**
         * Although private, the outer adapter can still use this field, because Java lets an
         * enclosing class access its inner class's private members.
         */
        private TextView m_preName; // 索引
    }
}

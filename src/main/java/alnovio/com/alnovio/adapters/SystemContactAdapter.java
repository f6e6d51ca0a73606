/*
 * Lists system contacts in item_contact_system rows with name, phone, an action button and a
 * letter index header. The button's text, background and enabled state depend on whether the
 * contact's phone equals the current user's phone and on apStatus. A click reports only the row
 * position to the ISystemContact delegate, so the caller looks the contact up itself. A preName of
 * "{" is shown as "#" in headers and is matched as "#" in section lookup. Grouping joins only
 * equal preName values that sit next to each other.
 */
package alnovio.com.alnovio.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.tool.UserManager;

public class SystemContactAdapter extends BaseAdapter {

    /**
     * Receives the adapter position stored on the clicked button, not the contact itself.
     */
    public interface ISystemContact{
        void onSystemContactClicked(int position);
    }

    private Context m_ctx;
    private List<EntrySystemContact> m_data;
    private LayoutInflater m_inflater;
    /**
     * Read when the click happens. If it is null, the click is ignored.
     */
    private ISystemContact delegate;

    public ISystemContact getDelegate() {
        return delegate;
    }

    public void setDelegate(ISystemContact delegate) {
        this.delegate = delegate;
    }

    public SystemContactAdapter(Context ctx, List<EntrySystemContact> systemData){
        this.m_ctx = ctx;
        this.m_data = systemData;
        this.m_inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // A null list throws here, because the constructor does not check it.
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
            convertView = m_inflater.inflate(R.layout.item_contact_system, parent, false);
            v = new ViewHolder();
            v.m_name = (TextView) convertView.findViewById(R.id.item_sys_contact_name);
            v.m_phone = (TextView) convertView.findViewById(R.id.item_sys_contact_phone);
            v.m_btn = (Button) convertView.findViewById(R.id.item_sys_contact_btn);
            v.m_preName = (TextView) convertView.findViewById(R.id.item_sys_contact_prename);
            convertView.setTag(v);
        }else{
            v = (ViewHolder) convertView.getTag();
        }

        // The click handler reads the position back from this tag. The tag is rewritten on every
        // bind, so a recycled button always reports its current row.
        v.m_btn.setTag(position);
        v.m_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(delegate != null){
                    // Here v is the clicked button, which shadows the holder variable. The tag is
                    // a boxed Integer and is unboxed to int.
                    int pos = (int) v.getTag();
                    Log.d("pos: ",""+pos);
                    delegate.onSystemContactClicked(pos);
                }
            }
        });

        v.m_name.setText(c.getName());
        v.m_phone.setText(c.getPhone());

        // The order of checks matters: the user's own number first, then apStatus 2 (added), then
        // 1 (add), and anything else means invite. The phone strings are compared exactly.
        // getUser().getPhone() must not be null.
        if(UserManager.getInstance().getUser().getPhone().equals(c.getPhone())){
            // Every branch sets background, text and enabled state, so a recycled button keeps
            // nothing from its previous row. The disabled states use roundrect_greg, the add state
            // is blue and the invite state is orange.
            v.m_btn.setBackgroundResource(R.drawable.roundrect_greg);
            v.m_btn.setText(R.string.contact_system_self);
            v.m_btn.setEnabled(false);
        }else if(c.getApStatus() == 2){
            v.m_btn.setBackgroundResource(R.drawable.roundrect_greg);
            v.m_btn.setText(R.string.contact_system_added);
            v.m_btn.setEnabled(false);
        }else if(c.getApStatus() == 1){
            v.m_btn.setBackgroundResource(R.drawable.btn_blue_bg);
            v.m_btn.setText(R.string.contact_system_add);
            v.m_btn.setEnabled(true);
        }else{
            v.m_btn.setBackgroundResource(R.drawable.btn_orange_bg);
            v.m_btn.setText(R.string.contact_system_invite);
            v.m_btn.setEnabled(true);
        }

        // 分组索引：与上一项相同则隐藏，"{"显示为"#"
        if(position == 0){
            v.m_preName.setVisibility(View.VISIBLE);
            // For example, preNames A, {, { show A on row 0 and # on row 1, and hide the header on
            // row 2.
            if(c.getPreName().equals("{")){
                v.m_preName.setText("#");
            }else{
                v.m_preName.setText(c.getPreName());
            }

        }else{
            String lastCatalog = m_data.get(position-1).getPreName();
            String currentCatalog = m_data.get(position).getPreName();
            // 如果当前位置等于上一次的位置
            if(lastCatalog.equals(currentCatalog)){
                // The text is still written while hidden, so the view always holds a value that
                // matches its group.
                v.m_preName.setVisibility(View.GONE);
                if(m_data.get(position-1).getPreName().equals("{")){
                    v.m_preName.setText("#");
                }else{
                    v.m_preName.setText(m_data.get(position-1).getPreName());
                }

            }else{
                v.m_preName.setVisibility(View.VISIBLE);
                if(m_data.get(position).getPreName().equals("{")){
                    v.m_preName.setText("#");
                }else{
                    v.m_preName.setText(m_data.get(position).getPreName());
                }

            }
        }
        return convertView;
    }

    //返回首字母为 section 的第一行的位置，没有则返回 -1
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = m_data.get(i).getPreName();
            // Mapping "{" to "#" first lets section '#' find those rows. Any other preName is
            // upper-cased, and an empty one throws at charAt(0).
            if("{".equals(sortStr)){
                sortStr="#";
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder{
        public TextView m_name;
        public TextView m_phone;
        public Button m_btn;
        private TextView m_preName;
    }
}

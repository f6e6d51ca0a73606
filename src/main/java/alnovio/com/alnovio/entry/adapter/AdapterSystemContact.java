/*
 * Takes phone contacts, the phone numbers known to the server and the user's own contacts. The
 * constructor flags each phone contact as an AlnoVio user and, unless it was already added
 * locally, as added. getView turns those flags into a button state and shows a section header on
 * the first row of each run of equal prefixes. getPositionForSection maps a section character to
 * the first matching row, and button clicks pass the row position to the delegate. The flags are
 * computed only once in the constructor, so later changes to the server or contact lists do not
 * reach them.
 */
package alnovio.com.alnovio.entry.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySystemContact;
import alnovio.com.alnovio.entry.model.UserModel;

/**
 * Phone contacts with one action button each. It shows "added" (disabled), "add" for AlnoVio users,
 * or "invite", grouped under prefix headers.
 */
public class AdapterSystemContact extends BaseAdapter
{
    public interface ISystemContact
    {
        /**
         * Receives the list position of the tapped row, not the contact itself.
         */
        void onSystemContactClicked(int position);
    }

    private ArrayList<EntrySystemContact>   m_data;
    /**
     * Phone numbers are matched by exact string equality; this list may be null, in which case no
     * contact counts as an AlnoVio user.
     */
    private ArrayList<String>               m_serverData;
    private Context                         m_ctx;
    private LayoutInflater                  m_inflater;
    /**
     * Must be non-null, because isMyFriend iterates it without a check.
     */
    private List<UserModel>                 m_myContacts;

    public ISystemContact getDelegate() {
        return delegate;
    }

    public void setDelegate(ISystemContact delegate) {
        this.delegate = delegate;
    }

    private ISystemContact  delegate;

    public AdapterSystemContact(Context ctx, ArrayList<EntrySystemContact> systemData, ArrayList<String> serverData, List<UserModel> myContacts)
    {
        m_ctx       = ctx;
        m_data      = systemData;
        m_serverData  = serverData;
        m_myContacts = myContacts;
        m_inflater  = LayoutInflater.from(ctx);

        // Set if is AlnoVio User
        for (int i=0; i<m_data.size(); i++) {
            // The flags are written into the caller's contact objects. A contact already added
            // locally keeps its added state instead of having it recomputed from the contact list.
            m_data.get(i).setAlnoVio(isAlnoVioUser(m_data.get(i).getPhone()));
            if (!m_data.get(i).getLocalAdded())
                m_data.get(i).setAdded(isMyFriend(m_data.get(i).getPhone()));
        }
    }

    /**
     * A linear scan with exact equality, so each phone must be non-null. The constructor therefore
     * costs contacts × server numbers comparisons.
     */
    private boolean isAlnoVioUser(String phone) {
        boolean ret = false;
        if (m_serverData != null) {
            for (int i = 0; i < m_serverData.size(); i++) {
                if (phone.equals(m_serverData.get(i).toString())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The same exact phone match, this time against the phone numbers of the user's contacts.
     */
    private boolean isMyFriend(String phone) {
        boolean ret = false;

        for (int i=0; i<m_myContacts.size(); i++) {
            if (phone.equals(m_myContacts.get(i).getPhone())) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public int getCount()
    {
        return m_data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return m_data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        EntrySystemContact c = m_data.get(i);
        ViewHolder                          v;

        if (view == null)
        {
            view        = m_inflater.inflate(R.layout.item_contact_system, viewGroup, false);

            v           = new ViewHolder();
            v.m_name    = (TextView)    view.findViewById(R.id.item_sys_contact_name);
            v.m_phone   = (TextView)    view.findViewById(R.id.item_sys_contact_phone);
            v.m_btn     = (Button)      view.findViewById(R.id.item_sys_contact_btn);
            v.m_preName = (TextView)    view.findViewById(R.id.item_sys_contact_prename);

            view.setTag(v);
        }
        else
            v = (ViewHolder) view.getTag();

        // The position is kept in the button's tag and read back in the listener, so a recycled
        // button reports the row it currently shows. The int cast relies on the tag being an
        // Integer.
        v.m_btn.setTag(i);
        v.m_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    int pos = (int)view.getTag();
                    Log.d("pos: ", "" + pos);
                    delegate.onSystemContactClicked(pos);
                }
            }
        });

        v.m_name.setText(c.getName());
        v.m_phone.setText(c.getPhone());
        // "Added" wins over "AlnoVio user". Only contacts that are neither get the invite button.
        if (c.getAdded()) {
            v.m_btn.setBackgroundResource(R.drawable.roundrect_greg);
            v.m_btn.setText(R.string.contact_system_added);
            v.m_btn.setEnabled(false);
        } else if (c.getAlnoVio()) {
            v.m_btn.setBackgroundResource(R.drawable.btn_blue_bg);
            v.m_btn.setText(R.string.contact_system_add);
            v.m_btn.setEnabled(true);
        } else {
            v.m_btn.setBackgroundResource(R.drawable.btn_orange_bg);
            v.m_btn.setText(R.string.contact_system_invite);
            v.m_btn.setEnabled(true);
        }

        // Section header shown only on the first item of each prefix; "{" is displayed as "#"
        if (i == 0)
        {
            v.m_preName.setVisibility(View.VISIBLE);
            if (c.getPreName().equals("{"))
                v.m_preName.setText("#");
            else
                v.m_preName.setText(c.getPreName());
        }
        else
        {
            // When the prefix is the same as the previous row, the header is hidden. For example,
            // prefixes A, A, B show a header on rows 0 and 2 only.
            if (m_data.get(i-1).getPreName().equals(m_data.get(i).getPreName()))
            {
                v.m_preName.setVisibility(View.GONE);
                if (m_data.get(i-1).getPreName().equals("{"))
                    v.m_preName.setText("#");
                else
                    v.m_preName.setText(m_data.get(i-1).getPreName());
            }
            else
            {
                // A new prefix starts here, so the header is shown with "{" displayed as "#".
                v.m_preName.setVisibility(View.VISIBLE);
                if (m_data.get(i).getPreName().equals("{"))
                    v.m_preName.setText("#");
                else
                    v.m_preName.setText(m_data.get(i).getPreName());
            }
        }
        return view;
    }

    /**
     * Returns the first row whose prefix, with "{" read as "#", has an upper-cased first character
     * equal to section as a char code. For example, section 66 ('B') matches prefix "b". Returns
     * -1 when no row matches. An empty prefix throws at charAt(0).
     */
    public int getPositionForSection(int section)
    {
        for (int i = 0; i < getCount(); i++)
        {
            String sortStr = m_data.get(i).getPreName();
            if ("{".equals(sortStr))
                sortStr = "#";
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section)
                return i;
        }
        return -1;
    }


    public class ViewHolder
    {
        public TextView m_name;
        public TextView m_phone;
        public Button   m_btn;
        /**
         * Although private, this field stays reachable from the enclosing adapter because
         * ViewHolder is an inner class.
         */
        private TextView m_preName;
    }
}

/*
 * Binds a list of conference entries to list rows, where each entry is either a category header
 * (EntryConferenceCategory) or a conference row with topic, host, start time, avatar and two
 * buttons. getView inflates item_conference only for new views, caches the child views in a
 * ConferenceViewHolder kept as the view's tag, and then shows one of the two groups. Join and
 * invited clicks go to the IConfItem and IConfItemInvited listeners. Both are read when the click
 * happens, so they can be set after the adapter is attached. The list is stored by reference and
 * is not copied.
 */
package alnovio.com.alnovio.entry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntryConference;
import alnovio.com.alnovio.entry.EntryConferenceCategory;
import alnovio.com.alnovio.tool.TimeUtils;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.views.CircleImageView;

public class AdapaterConference extends BaseAdapter
{
    /**
     * Callback for the join button of a conference row; it receives the entry bound to that row.
     */
    public interface IConfItem
    {
        void onConfItemJoinClicked(EntryConference conference);
    }

    private ArrayList<EntryConference> m_list;
    private Context                    m_ctx;
    private LayoutInflater             m_inflater;

    /**
     * Join listener; while it is null, join clicks do nothing.
     */
    private IConfItem                  m_delegate;


    /**
     * Listener for the invited button; while it is null, those clicks do nothing.
     */
    private IConfItemInvited m_intevied;

    public IConfItemInvited getM_intevied()
    {
        return m_intevied;
    }

    public void setM_intevied(IConfItemInvited m_intevied)
    {
        this.m_intevied = m_intevied;
    }

    /**
     * Callback for the invited button of a conference row; it receives the entry bound to that
     * row.
     */
    public interface IConfItemInvited
    {
        void onConfItemInvitedClicked(EntryConference conference);
    }

    public IConfItem getM_delegate()
    {
        return m_delegate;
    }

    public void setM_delegate(IConfItem m_delegate)
    {
        this.m_delegate = m_delegate;
    }

    /**
     * The caller's list is kept as given, and null is allowed: getCount then reports 0 rows.
     */
    public AdapaterConference(Context ctx, ArrayList<EntryConference> data)
    {
        m_ctx     = ctx;
        m_list    = data;
        m_inflater  = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return m_list == null ?
                    0 :
                    m_list.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Returns null instead of throwing for a null list or an out-of-range index. For example,
        // i = 3 on a three-item list gives null.
        return m_list == null || i < 0 || i >= getCount() ?
                null :
                m_list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids do not follow an entry when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        try
        {
            // Any exception while binding, including a null list or a bad index, is caught below,
            // logged and thrown on with its cause.
            final EntryConference c = m_list.get(i);
            ConferenceViewHolder  v;
            // A recycled view already carries its holder as the tag, so only new views are
            // inflated and searched with findViewById.
            if (view == null)
            {
                view = m_inflater.inflate(R.layout.item_conference, viewGroup, false);

                v                 = new ConferenceViewHolder();
                v.m_groupTitle    = (RelativeLayout) view.findViewById(R.id.item_conf_group_title);
                v.m_header        = (TextView) view.findViewById(R.id.item_conf_header);
                v.m_groupDetail   = (RelativeLayout) view.findViewById(R.id.item_conf_group_detail);
                v.m_avatar        = (CircleImageView) view.findViewById(R.id.item_conf_avatar);
                v.m_title         = (TextView) view.findViewById(R.id.item_conf_title);
                v.m_host          = (TextView) view.findViewById(R.id.item_conf_host);
                v.m_time          = (TextView) view.findViewById(R.id.item_conf_time);
                v.m_btnJoin       = (Button) view.findViewById(R.id.item_conf_btn_join);
                v.m_btnInvited    = (Button) view.findViewById(R.id.item_conf_btn_invited);

                view.setTag(v);
            }
            else
            {
                v   = (ConferenceViewHolder) view.getTag();
            }

            // Both groups get their visibility set on every bind, because a recycled view may last
            // have shown the other kind of entry.
            if (c instanceof EntryConferenceCategory)
            {
                v.m_groupDetail.setVisibility(View.GONE);
                v.m_groupTitle.setVisibility(View.VISIBLE);

                int fontColor   = R.color.color_black;
                int color       = R.color.colorBG;
                // Headers of type 1 get white text on the running colour. Any other type keeps
                // black text on the background colour.
                if (((EntryConferenceCategory)c).getType() == 1)
                {
                    fontColor   = R.color.colorWhite;
                    color       = R.color.colorRunning;
                }
                v.m_groupTitle.setBackgroundColor(m_ctx.getResources().getColor(color));
                v.m_header.setText(((EntryConferenceCategory) c).getTitle());
                v.m_header.setTextColor(m_ctx.getResources().getColor(fontColor));
            }
            else
            {
                v.m_groupDetail.setVisibility(View.VISIBLE);
                v.m_groupTitle.setVisibility(View.GONE);

                // Joinable when the conference is running or the current user is its host
                if (c.getStatus() == 1
                        || (c.getVzoomid() + "").equals(UserManager.getInstance().getUser().getUserId()))
                   v.m_btnJoin.setEnabled(true);
                else
                    v.m_btnJoin.setEnabled(false);

                // Listeners are attached again on every bind and capture the final c, so a
                // recycled button acts on the conference now shown and not on an earlier one.
                v.m_btnJoin.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (m_delegate != null)
                            m_delegate.onConfItemJoinClicked(c);
                    }
                });

                v.m_btnInvited.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (m_intevied != null)
                            m_intevied.onConfItemInvitedClicked(c);
                    }
                });

                // Each label is a string resource prefix followed by the value. Java string
                // concatenation turns a null host name into the text "null".
                String hostName = m_ctx.getString(R.string.conf_host) + c.getVzoomname();
                String time     = m_ctx.getString(R.string.conf_time) + TimeUtils.parseTime(c.getStart_time());
                v.m_title.setText(c.getTopic());
                v.m_host.setText(hostName);
                v.m_time.setText(time);
                String avatar = c.getVzoomavatar();
                // Glide is called only for a non-empty avatar URL; otherwise the row gets the
                // default avatar. The application context ties the request to the application's
                // lifecycle rather than the activity's.
                if (avatar != null && !avatar.isEmpty())
                {
                    Glide.with(m_ctx.getApplicationContext())
                            .load(avatar)
                            .crossFade()
                            .into(v.m_avatar);
                }
                else
                {
                    // Clearing cancels any pending Glide load on this recycled image view, so an
                    // avatar from an earlier row cannot land after the default image is set.
                    Glide.clear(v.m_avatar);
                    v.m_avatar.setImageResource(R.drawable.avatar_default);
                }
            }
            return view;
        }
        catch (Exception ex)
        {
            // Binding failures are logged and thrown on, so the real cause is reported.
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }

    }
}

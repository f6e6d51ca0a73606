/*
 * Caches the views of one item_conference row for AdapaterConference. These are the header group
 * with its title text, and the detail group with avatar, title, host, time and the join and
 * invited buttons. The adapter makes only one of the two groups visible per row.
 */
package alnovio.com.alnovio.entry.adapter;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alnovio.com.alnovio.views.CircleImageView;

public class ConferenceViewHolder
{
    public RelativeLayout m_groupTitle;
    public TextView       m_header;
    public RelativeLayout m_groupDetail;
    public CircleImageView m_avatar;
    public TextView       m_title;
    public TextView       m_host;
    public TextView       m_time;
    public Button m_btnJoin;
    public Button m_btnInvited;
}

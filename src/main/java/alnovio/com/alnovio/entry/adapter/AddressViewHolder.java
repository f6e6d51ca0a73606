/*
 * Holds the avatar, name and index views of one address row, so an adapter can keep them as the
 * view's tag instead of looking them up on every bind.
 */
package alnovio.com.alnovio.entry.adapter;

import android.widget.TextView;

import alnovio.com.alnovio.views.CircleImageView;

public class AddressViewHolder
{
    public CircleImageView  m_avatar;
    public TextView         m_name;
    public TextView         m_index;
}

/*
 * Binds UserModel entries into adapter_user rows that show one display name and an avatar. The
 * name uses the first non-empty value of contact remarks, then nick name, then phone. The avatar
 * is loaded with Glide only when a URL is present. getCount and getItem treat a null list as
 * empty, and rows are recycled through an AddressViewHolder stored in the view's tag.
 */
package alnovio.com.alnovio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.adapter.AddressViewHolder;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.views.CircleImageView;

public class UserAdapter extends BaseAdapter {

    private Context m_ctx;
    private List<UserModel> m_list;
    private LayoutInflater m_Inflater;

    public UserAdapter(Context ctx,List<UserModel> data){
        this.m_ctx = ctx;
        this.m_list = data;
        this.m_Inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return m_list == null ? 0 : m_list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        return m_list != null && position >= 0 && position < getCount() ? m_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder;
        // Only the avatar and name are looked up. This layout leaves the holder's other fields
        // unset.
        if (convertView == null){
            convertView = m_Inflater.inflate(R.layout.adapter_user, parent, false);
            viewHolder = new AddressViewHolder();
            viewHolder.m_avatar = (CircleImageView) convertView.findViewById(R.id.adapter_user_avatar);
            viewHolder.m_name = (TextView) convertView.findViewById(R.id.adapter_user_nickname);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (AddressViewHolder) convertView.getTag();
        }
        UserModel u = m_list.get(position);
        if(!TextUtils.isEmpty(u.getContactRemarks())){ //显示备注
            viewHolder.m_name.setText(u.getContactRemarks());
        }else{
            if(!TextUtils.isEmpty(u.getNick_name())){ //显示昵称
                viewHolder.m_name.setText(u.getNick_name());
            }else{
                // The phone is shown without an emptiness check once both earlier choices are
                // empty.
                viewHolder.m_name.setText(u.getPhone()); // 显示电话号码
            }
        }
        // A pending load is cleared and the avatar reset before the optional load, so a recycled
        // row whose user has no avatar URL does not get the previous user's picture.
        Glide.clear(viewHolder.m_avatar);
        viewHolder.m_avatar.setImageResource(R.drawable.avatar_default);
        // 显示头像
        String avatar = u.getAvatar();
        if (avatar!=null && !avatar.isEmpty()) {
            // The application context ties the load to the app rather than to the hosting screen's
            // lifecycle. crossFade fades the image in over the default already set.
            Glide.with(m_ctx.getApplicationContext())
                    .load(avatar)
                    .crossFade()
                    .into(viewHolder.m_avatar);
        }

        return convertView;
    }
}

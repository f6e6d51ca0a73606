/*
 * Shows invited entries as grid cells. A group cell shows the default group icon and the group
 * title. A user cell shows an avatar loaded with Glide and a name taken from the remarks, then the
 * nickname, then the phone number. The last position is always drawn as the add-user cell,
 * whatever its entry holds. Cells are reused through a ViewHolder stored as the view's tag. The
 * list is kept by reference and must not be null.
 */
package alnovio.com.alnovio.entry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.InvitedModel;
import alnovio.com.alnovio.entry.model.UserModel;

public class AdapterGridUser extends BaseAdapter {

    private List<InvitedModel> m_list = null;
    private LayoutInflater m_inflater = null;
    private Context m_ctx;


    public AdapterGridUser(Context ctx, List<InvitedModel>  data) {
        m_ctx = ctx;
        m_list = data;
        m_inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        // There is no null guard here, unlike the other adapters, so a null list throws.
        return m_list.size();
    }

    @Override
    public Object getItem(int i) {
        return m_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Both models are read before the last-cell check. For the last cell they are ignored, so
        // its entry only needs to exist.
        UserModel userModel = m_list.get(i).getCheckedUserModel();
        GroupModel groupModel = m_list.get(i).getCheckedGroupModel();

        ViewHolder v;
        if (view == null) {
            view = m_inflater.inflate(R.layout.item_grid_user,viewGroup,false);
            v   = new ViewHolder();

            v.m_avatar  = (ImageView) (view.findViewById(R.id.item_grid_avatar));
            v.m_name    = (TextView) (view.findViewById(R.id.item_grid_name));

            view.setTag(v);
        }
        else
            v = (ViewHolder) view.getTag();

        // The last cell is the "add user" button
        if (i == m_list.size()-1) {
            v.m_avatar.setImageResource(R.drawable.btn_add_user);
            v.m_name.setText("");
        }
        else {
            // A group model takes precedence over a user model. An entry with no group must carry
            // a user model, because the user branch dereferences it.
            if (groupModel != null) {
                v.m_avatar.setImageResource(R.drawable.group_avatar_default);
                v.m_name.setText(groupModel.getGroupTitle());
            }
            else {
                String avatar = userModel.getAvatar();
                // The default avatar is set first so a recycled cell starts from the default
                // image.
                v.m_avatar.setImageResource(R.drawable.avatar_default);
                if (!TextUtils.isEmpty(avatar)) {
                    Glide.with(m_ctx.getApplicationContext())
                            .load(avatar)
                            .crossFade()
                            .into(v.m_avatar);
                }
                // Name fallback order is remarks, then nickname, then phone. For example, empty
                // remarks with nickname "Ann" shows "Ann".
                if (!TextUtils.isEmpty(userModel.getContactRemarks())){
                    v.m_name.setText(userModel.getContactRemarks());
                }
                else if (!TextUtils.isEmpty(userModel.getNick_name()))
                    v.m_name.setText(userModel.getNick_name());
                else
                    v.m_name.setText(userModel.getPhone());
            }
        }

        return view;
    }

    public class ViewHolder {
        public ImageView m_avatar;
        public TextView  m_name;
    }
}

/*
 * Lists users in adapter_addressbook rows with a display name, an avatar and a section label
 * driven by the star field. The name uses the first non-empty value of remarks, then nick name,
 * then phone. The avatar is reset on every bind and then loaded with Glide when a URL is present.
 * A label appears on row 0, reading 标星用户 for star 1 and 全部用户 otherwise, and on each row whose star
 * differs from the row before. Every label after row 0 reads 全部用户.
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

/**
 * 	用户列表adapter
 */
public class UserCategoryAdapter extends BaseAdapter {

	private Context m_ctx;
	private List<UserModel> m_list;
	private LayoutInflater m_Inflater;

	public UserCategoryAdapter(Context ctx,List<UserModel> data){
		this.m_ctx = ctx;
		this.m_list = data;
		this.m_Inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as empty here and in getItem, but getView reads the list directly.
		return m_list == null ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list != null && position >= 0 && position < getCount() ? m_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder viewHolder;
		// A new row gets its three views looked up once. A recycled row reuses the
		// AddressViewHolder from its tag.
		if (convertView == null){
			convertView = m_Inflater.inflate(R.layout.adapter_addressbook, parent, false);
			viewHolder = new AddressViewHolder();
			viewHolder.m_avatar = (CircleImageView) convertView.findViewById(R.id.item_addressbook_avatar);
			viewHolder.m_name = (TextView) convertView.findViewById(R.id.item_addressbook_title);
			viewHolder.m_index = (TextView) convertView.findViewById(R.id.item_addressbook_index);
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
				viewHolder.m_name.setText(u.getPhone()); // 显示电话号码
			}
		}
		// A pending load is cleared and the avatar reset on every bind, so a recycled row without
		// an avatar URL shows the default image, not an earlier user's.
		Glide.clear(viewHolder.m_avatar);
		viewHolder.m_avatar.setImageResource(R.drawable.avatar_default);
		// 显示头像
		String avatar = u.getAvatar();
		if (avatar!=null && !avatar.isEmpty()) {
			// The application context ties the load to the app rather than to the screen's
			// lifecycle.
			Glide.with(m_ctx.getApplicationContext())
					.load(avatar)
					.crossFade()
					.into(viewHolder.m_avatar);
		}

		// For example, stars 1, 1, 0, 0 give 标星用户 on row 0, nothing on row 1, 全部用户 on row 2 and
		// nothing on row 3.
		if(position == 0 ){
			if(u.getStar() == 1){
				viewHolder.m_index.setVisibility(View.VISIBLE);
				viewHolder.m_index.setText("标星用户");
			}else{
				viewHolder.m_index.setVisibility(View.VISIBLE);
				viewHolder.m_index.setText("全部用户");
			}
		}else{
			// Visibility is set in both branches, so a recycled row never keeps an earlier label
			// showing. The text is left unchanged while the label is hidden.
			if(m_list.get(position-1).getStar() == m_list.get(position).getStar()){
				viewHolder.m_index.setVisibility(View.GONE);
			}else{
				viewHolder.m_index.setVisibility(View.VISIBLE);
				viewHolder.m_index.setText("全部用户");
			}
		}
		return convertView;
	}
}

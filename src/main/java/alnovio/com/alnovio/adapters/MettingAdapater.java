/*
 * Binds a list of MettingModel meetings into item_conference rows showing topic, host label, start
 * time and the creator's avatar. A status header appears on the first row and on each row whose
 * status differs from the row before. Because of that rule, each status forms one block only when
 * equal statuses sit next to each other in the list. Each row's join and invite buttons pass the
 * bound meeting to whichever IConfItem or IConfItemInvited listener is set when the click happens.
 * Rows are recycled through a ConferenceViewHolder kept in the view's tag.
 */
package alnovio.com.alnovio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.adapter.ConferenceViewHolder;
import alnovio.com.alnovio.entry.model.MettingModel;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.views.CircleImageView;

/**
 * 邀约Adapter
 */

public class MettingAdapater extends BaseAdapter{

    public interface IConfItem{
        void onConfItemJoinClicked(MettingModel metting); // 点击加入会议
    }
    public interface IConfItemInvited{
        void onConfItemInvitedClicked(MettingModel metting); //点击发邀约
    }
    /**
     * Held by reference. A null list counts as empty in getCount and getItem, but getView reads it
     * directly.
     */
    private List<MettingModel> m_list;

    private Context m_ctx;
    private LayoutInflater m_inflater;
    private MettingAdapater.IConfItemInvited m_intevied;
    /**
     * Read inside the click handlers rather than at bind time, so a listener set after rows exist
     * still receives clicks. A null listener makes the click do nothing.
     */
    private MettingAdapater.IConfItem m_delegate;

    public MettingAdapater.IConfItemInvited getM_intevied() {
        return m_intevied;
    }

    public void setM_intevied(MettingAdapater.IConfItemInvited m_intevied) {
        this.m_intevied = m_intevied;
    }

    public MettingAdapater.IConfItem getM_delegate() {
        return m_delegate;
    }

    public void setM_delegate(MettingAdapater.IConfItem m_delegate) {
        this.m_delegate = m_delegate;
    }

    public MettingAdapater(Context ctx, List<MettingModel> data){
        this.m_ctx = ctx;
        this.m_list = data;
        this.m_inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return m_list == null ? 0 : m_list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return (m_list != null && position >= 0 && position < getCount()) ? m_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and thrown again, wrapped in IllegalStateException.
        try{
            final MettingModel metting = m_list.get(position);
            ConferenceViewHolder v;
            // A new row is inflated and its child views are looked up once. A recycled row reuses
            // the holder from its tag, so every convertView passed in must have been built by this
            // adapter.
            if(convertView == null){
                convertView = m_inflater.inflate(R.layout.item_conference, parent, false);
                v = new ConferenceViewHolder();
                v.m_groupTitle = (RelativeLayout) convertView.findViewById(R.id.item_conf_group_title);
                v.m_header = (TextView) convertView.findViewById(R.id.item_conf_header);
                v.m_groupDetail = (RelativeLayout) convertView.findViewById(R.id.item_conf_group_detail);
                v.m_avatar = (CircleImageView) convertView.findViewById(R.id.item_conf_avatar);
                v.m_title = (TextView) convertView.findViewById(R.id.item_conf_title);
                v.m_host = (TextView) convertView.findViewById(R.id.item_conf_host);
                v.m_time = (TextView) convertView.findViewById(R.id.item_conf_time);
                v.m_btnJoin = (Button) convertView.findViewById(R.id.item_conf_btn_join);
                v.m_btnInvited = (Button) convertView.findViewById(R.id.item_conf_btn_invited);
                convertView.setTag(v);
            }else{
                v = (ConferenceViewHolder) convertView.getTag();
            }

            if(position == 0){              // 设置会议是否显示 进行中
                if(m_list.get(0).getStatus()==1){
                    v.m_groupTitle.setVisibility(View.VISIBLE);
                    v.m_header.setText("进行中");
                    v.m_header.setTextColor(m_ctx.getResources().getColor(R.color.colorRunning));
                }else{
                    v.m_groupTitle.setVisibility(View.VISIBLE);
                    v.m_header.setText("未开始");
                    v.m_header.setTextColor(m_ctx.getResources().getColor(R.color.color_black));
                }
            }else{
                // The header shows only where the status changes from the previous row. For
                // example, statuses 1, 1, 0 give headers on rows 0 and 2 and hide the header on
                // row 1. Visibility is set in every branch so a recycled row never keeps an
                // earlier row's header.
                if(m_list.get(position).getStatus() != m_list.get(position-1).getStatus()){
                    v.m_groupTitle.setVisibility(View.VISIBLE);
                    v.m_header.setText("未开始");
                    v.m_header.setTextColor(m_ctx.getResources().getColor(R.color.color_black));
                }else  {
                    v.m_groupTitle.setVisibility(View.GONE);
                    v.m_header.setText("未开始");
                }
            }

            // 判断会议是否进行中
            String mettingCreateUserId = metting.getCreateUserId();
            // Join is enabled when the meeting is running (status 1) or the current user created
            // it. getUser() and getCreateUserId() must not be null here.
            String userId = UserManager.getInstance().getUser().getUserId();
            if(metting.getStatus()==1 || mettingCreateUserId.equals(userId)){
                v.m_btnJoin.setEnabled(true);
            }else{
                v.m_btnJoin.setEnabled(false);
            }
            // Listeners are replaced on every bind, so a recycled button reports the current row's
            // meeting rather than the one it was first built for.
            v.m_btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(m_delegate != null){
                        m_delegate.onConfItemJoinClicked(metting);
                    }
                }
            });
            v.m_btnInvited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(m_intevied != null){
                        m_intevied.onConfItemInvitedClicked(metting);
                    }
                }
            });
            // The label always starts with conf_host. When both remarks and nick name are empty,
            // the phone is appended with no emptiness check. getCreateUser() must not be null.
            String hostName = "";
            if(!TextUtils.isEmpty(metting.getCreateUser().getContactRemarks())){
                hostName = m_ctx.getString(R.string.conf_host)+metting.getCreateUser().getContactRemarks();
            }else{ // 显示主持人  如果备注不为空，显示备注反之显示 昵称
                if(!TextUtils.isEmpty(metting.getCreateUser().getNick_name())){
                    hostName = m_ctx.getString(R.string.conf_host)+metting.getCreateUser().getNick_name();
                }else{
                    hostName = m_ctx.getString(R.string.conf_host)+metting.getCreateUser().getPhone();
                }
            }
            String time = m_ctx.getString(R.string.conf_time)+metting.getStart_time(); // 显示时间

            v.m_title.setText(metting.getTopic());
            v.m_host.setText(hostName);
            v.m_time.setText(time);
            String avatar = metting.getCreateUser().getAvatar();
            // With no avatar URL, any pending Glide request on the view is cleared before the
            // default image is set. This stops a late load for an earlier row from replacing it.
            if (avatar!=null && !avatar.isEmpty()) {
                // Loading with the application context ties the request to the app rather than to
                // the hosting screen's lifecycle.
                Glide.with(m_ctx.getApplicationContext())
                        .load(avatar)
                        .crossFade()
                        .into(v.m_avatar);
            } else {
                Glide.clear(v.m_avatar);
                v.m_avatar.setImageResource(R.drawable.avatar_default);
            }

            return convertView;
        }catch (Exception ex){
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
    }
}

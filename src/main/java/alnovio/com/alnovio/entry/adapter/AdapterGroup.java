/*
 * Lists groups as address-book rows, each with the group title, the default group avatar and a
 * "more" control. Tapping "more" opens DialogView's group control dialog. The dialog receives the
 * Handler and width given to the constructor, the row position, and whether the current user owns
 * the group. The list is kept by reference. The IUnReadMessageCount listener is only stored and
 * returned through its accessors.
 */
package alnovio.com.alnovio.entry.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.GroupModel;
import alnovio.com.alnovio.entry.model.UserModel;
import alnovio.com.alnovio.tool.UserManager;
import alnovio.com.alnovio.views.CircleImageView;
import alnovio.com.alnovio.views.DialogView;

public class AdapterGroup extends BaseAdapter {
    public interface IUnReadMessageCount{
        void getUnReadMessageCount(int count);
    }

    /**
     * This empty list is replaced by the constructor argument. That argument may be null, in which
     * case getCount returns 0.
     */
    private List<GroupModel> m_data = new ArrayList<GroupModel>();

    private Context m_ctx;
    private LayoutInflater m_inflater;
    private Handler handler;
    private int width;
    private IUnReadMessageCount unReadMessageCount;

    public AdapterGroup(Context ctx, List<GroupModel> data, Handler handler, int width) {
        m_ctx       = ctx;

        m_inflater  = LayoutInflater.from(ctx);
        m_data      = data;
        this.handler=handler;
        this.width=width;
    }

    @Override
    public int getCount() {
        return m_data == null ?
                    0 :
                    m_data.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, there is no null or range guard here.
        return m_data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GroupModel g = m_data.get(position);
        // A final copy of the position so the click listener can pass it to the dialog.
        final int positionClone = position;

        ViewHolder  v;

        if (view == null)
        {
            view        = m_inflater.inflate(R.layout.item_addressbook,viewGroup,false);
            v           = new ViewHolder();

            v.m_avatar  = (CircleImageView) view.findViewById(R.id.item_addressbook_avatar);
            v.m_name    = (TextView) view.findViewById(R.id.item_addressbook_title);
            v.m_unReadCount = (TextView) view.findViewById(R.id.item_addressbook_unreadcount);
            v.m_more    = (TextView) view.findViewById(R.id.item_addressbook_more);
            view.setTag(v);
        }
        else
            v   = (ViewHolder) view.getTag();

        v.m_name.setText(g.getGroupTitle());
        v.m_avatar.setImageResource(R.drawable.group_avatar_default);
        v.m_more.setVisibility(View.VISIBLE);
        // The current user is read when the row is bound, not when "more" is tapped, so the owner
        // check uses the user at bind time.
        final UserModel currentUser= UserManager.getInstance().getUser();
        v.m_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the group owner may delete the group
                boolean isShowDelete =false;
                // Delete is offered only when a user is signed in and their id equals the group's
                // user id. With no current user, the dialog opens without delete.
                if (currentUser != null && currentUser.getUserId().equals(g.getUserId())){
                   isShowDelete=true;
                }

                // The dialog gets the list position, not the GroupModel, so whoever handles its
                // result must look the group up in the same list order.
                DialogView.initGroupControlDialog(m_ctx,handler,width,positionClone,isShowDelete);
            }
        });

        return view;
    }

    public IUnReadMessageCount getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(IUnReadMessageCount unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    private class ViewHolder
    {
        public CircleImageView m_avatar;
        public TextView        m_name;
        public TextView        m_unReadCount;
        public TextView        m_more;
    }
}

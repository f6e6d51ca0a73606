/*
 * Shows each node of an EntrySimpleList as one text row, using the node's value as the text. The
 * list is fetched through getList() on every call, so the adapter always reads the list currently
 * held by the EntrySimpleList. Both the EntrySimpleList and its list must be non-null.
 */
package alnovio.com.alnovio.entry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySimpleList;
import alnovio.com.alnovio.entry.EntrySimpleNode;

public class AdapterSimpleNode extends BaseAdapter
{
    private EntrySimpleList m_data;
    private Context         m_ctx;
    private LayoutInflater  m_inflater;

    public AdapterSimpleNode(Context ctx, EntrySimpleList data)
    {
        m_ctx       = ctx;
        m_data      = data;
        m_inflater  = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return m_data.getList().size();
    }

    @Override
    public Object getItem(int i)
    {
        return m_data.getList().get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        EntrySimpleNode node    = m_data.getList().get(i);
        ViewHolder      v;

        // Only new views are inflated; a recycled view reuses the holder stored in its tag.
        if (view == null)
        {
            view        = m_inflater.inflate(R.layout.item_simple_node, viewGroup, false);

            v           = new ViewHolder();
            v.m_text    = (TextView) view.findViewById(R.id.item_simple_text);
            view.setTag(v);
        }
        else
            v       = (ViewHolder) view.getTag();

        v.m_text.setText(node.getValue());

        return view;
    }

    public class ViewHolder
    {
        public TextView m_text;
    }
}

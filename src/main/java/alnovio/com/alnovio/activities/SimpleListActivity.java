/*
 * Shows a list of nodes passed in through the intent and returns the tapped one to the caller. The
 * caller supplies 'resultid', 'title' and 'data' extras. The tapped EntrySimpleNode goes back
 * under 'data', with resultid as the result code, and the screen closes.
 */
package alnovio.com.alnovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySimpleList;
import alnovio.com.alnovio.entry.EntrySimpleNode;
import alnovio.com.alnovio.entry.adapter.AdapterSimpleNode;

public class SimpleListActivity extends BaseActivity {
    private ListView m_list = null;
    private EntrySimpleList m_data = null;
    /**
     * Passed to setResult as the result code. It stays 0 when the extras or this key are missing.
     */
    private int m_resultID = 0;
    private String m_title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);

        // 初始码标题栏
        initTopPanel();

        m_list = (ListView) findViewById(R.id.simple_list);

        // 点击事件
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same m_data the adapter was built from. Without data no
                // adapter is set, so there are no rows to tap.
                EntrySimpleNode node = m_data.getList().get(position);

                Intent data = new Intent();
                data.putExtra("data", node);
                setResult(m_resultID, data);
                finish();
            }
        });

        // 获取传递过来的数据
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            m_resultID = bundle.getInt("resultid");
            m_title = bundle.getString("title");

            // Read with get and cast, so the extra must be an EntrySimpleList. When it is absent
            // the list stays empty.
            m_data = (EntrySimpleList)bundle.get("data");

            if (m_data != null) {
                setData(m_data);
            }

            // 设置标题
            updateTitle(m_title);
        }
    }

    /**
     * 设置数据
     * @param data
     */
    private void setData(EntrySimpleList data) {
        m_data = data;

        AdapterSimpleNode adapter = new AdapterSimpleNode(this, m_data);

        m_list.setAdapter(adapter);
    }

    /**
     * 标题栏的左按钮事件
     */
    @Override
    protected void onTopLeftBtnClickHandler() {
        this.finish();
    }
}

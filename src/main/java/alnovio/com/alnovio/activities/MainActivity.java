/*
 * Hosts three tab fragments in a ViewPager and checks the server for a newer app version at
 * startup. onCreate finds the pager and tabs, then initFragment builds the fragments in a fixed
 * order (main, address book, self) and puts them into two parallel lists, so one index means the
 * same fragment in both. MainTabs follows page swipes, and tab clicks come back through
 * onTabClick. checkVersion's callbacks post to handler: 36871 compares the server version with the
 * installed versionCode and shows an update dialog when the server one is higher, and 36872 is
 * ignored.
 */
package alnovio.com.alnovio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.adapters.MainPageAdapter;
import alnovio.com.alnovio.entry.model.VersionModel;
import alnovio.com.alnovio.fragment.AddressBookFragment;
import alnovio.com.alnovio.fragment.MainFragment;
import alnovio.com.alnovio.fragment.SelfFragment;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.ISubFragment;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.DialogView;
import alnovio.com.alnovio.views.MainTabs;

public class MainActivity extends AppCompatActivity implements MainTabs.OnTabClickListener{

    private ViewPager m_pager = null;
    private MainTabs m_tabs = null;

    private IUserRequest iUserRequest;


    private MainFragment mainFragment;
    private AddressBookFragment addressBookFragment;
    private SelfFragment selfFragment;


    /**
     * Adapter pages. Index i here and in m_subFragment must be the same fragment, which
     * initFragment ensures by adding them in the same order.
     */
    private List<Fragment> m_fragmentList = new ArrayList<Fragment>(3);
    private List<ISubFragment> m_subFragment = new ArrayList<ISubFragment>(3);

    //查询最新版本
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            // Only a reply with errcode 1 and a parseable VersionModel can lead to the dialog;
            // anything else does nothing.
            if (msg.what == 36871){

                HttpResp httpResp  = (HttpResp) msg.obj;
                if (httpResp != null && httpResp.getErrcode() == 1){
                    VersionModel versionModel = httpResp.parseData(VersionModel.class);
                    if (versionModel != null){
                        // Example: server "2.1.0" becomes 210; the dialog shows only when that is
                        // strictly greater than the installed versionCode, say 200.
                        int num = getWebVersionCode(versionModel.getVersionNo());
                        if (num > getVersionCode()){
                            DialogView.initVersionDialog(MainActivity.this,handler,getScreenWidth(),versionModel);
                        }
                    }
                }
            }else if (msg.what == 36872){
            }
        };
    };
    //获取当前App版本号
    private int getVersionCode() {
        // Stays 0 if the package lookup throws, so any positive server number then shows the
        // dialog.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
    //线上版本号
    private int getWebVersionCode(String versionNo){
        // Removes the dots and reads the rest as an integer: "1.2.3" gives 123. Any other
        // non-digit character makes parseInt throw NumberFormatException.
        return Integer.parseInt(versionNo.replace(".",""));
    }
    //获取屏幕的宽
    protected int getScreenWidth() {
        // Screen width in pixels, passed to the version dialog.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        iUserRequest = new RequestUtils();
        m_pager = (ViewPager) findViewById(R.id.index_pager);
        m_tabs = (MainTabs) findViewById(R.id.index_tab);
        initFragment();
    }

    protected void initFragment() {
        mainFragment = new MainFragment();
        addressBookFragment = new AddressBookFragment();
        selfFragment = new SelfFragment();

        m_fragmentList.add(mainFragment);
        m_fragmentList.add(addressBookFragment);
        m_fragmentList.add(selfFragment);

        m_subFragment.add(mainFragment);
        m_subFragment.add(addressBookFragment);
        m_subFragment.add(selfFragment);

        MainPageAdapter mainAdapter= new MainPageAdapter(getSupportFragmentManager(),m_fragmentList);
        m_pager.setAdapter(mainAdapter);
        m_pager.setCurrentItem(0);
        // A limit of 4 is more than the 3 pages, so every fragment stays alive when its tab is not
        // shown.
        m_pager.setOffscreenPageLimit(4);
        // MainTabs listens for page changes, so its highlight follows swipes as well as clicks.
        m_pager.setOnPageChangeListener(m_tabs);
        m_tabs.setOnTabClickListener(this);

        //查询最新版本
        checkVersion();
    }

    @Override
    public void onTabClick(int index) {
        m_pager.setCurrentItem(index);
        // index must be 0 to 2, the indexes filled in initFragment().
        m_subFragment.get(index).onSwitched();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only mainFragment gets activity results; the other two tabs receive none from here.
        if(mainFragment != null)
            mainFragment.onActivityResult(requestCode, resultCode, data);

    }

    //查询最新版本
    private void checkVersion(){
        // The reply is not handled here; it is passed to handler as 36871 with the response, or as
        // 36872 on failure.
        iUserRequest.checkVersion("101", 1, new IResponseListener() {
            @Override
            public void doSuccefulResult(String tag, HttpResp httpResp) {
                Message message = Message.obtain();
                message.obj = httpResp;
                message.what = 36871;
                handler.sendMessage(message);
            }

            @Override
            public void doFailedResult(String tag, Exception e) {
                handler.sendEmptyMessage(36872);
            }
        });

    }


}

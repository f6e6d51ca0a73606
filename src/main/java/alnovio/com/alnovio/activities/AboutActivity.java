/*
 * Shows the installed version name and lets the user ask the server whether a newer build exists.
 * onCreate binds the views and creates the RequestUtils, so it must run before onResume or a click
 * uses them. Tapping the update item shows loading and calls checkVersion. The callback posts a
 * Message to uiHandler with what 36871 (carrying the HttpResp) or 36872 (failure). The
 * uiHandler(Message) override then dismisses loading and either opens the version dialog or shows
 * a toast.
 */
package alnovio.com.alnovio.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.model.VersionModel;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.web.HttpResp;
import alnovio.com.alnovio.tool.web.RequestUtils;
import alnovio.com.alnovio.views.DialogView;
import alnovio.com.alnovio.views.SelfItem;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private SelfItem m_itemUpdate;
    private SelfItem m_itemVersion;
    private SelfItem m_itemSupport;
    private IUserRequest iUserRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        iUserRequest = new RequestUtils();
        initTopPanel();
        updateTitle(getString(R.string.about_title));

        m_itemVersion = (SelfItem) findViewById(R.id.about_item_version);

        m_itemUpdate = (SelfItem) findViewById(R.id.about_item_update);
        m_itemUpdate.setOnClickListener(this);
        m_itemSupport = (SelfItem) findViewById(R.id.about_item_support);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in onCreate, so the label is set each time
        // the screen returns.
        m_itemVersion.setValue(getVersion());
    }

    /**
     * Yields "V" plus the package's versionName, for example "V2.1". If the lookup throws, it
     * yields "V1.0.0".
     */
    private String getVersion() {
        String version = "1.0.0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }

        return "V" + version;
    }

    /**
     * Falls back to 0 when the lookup throws, so any positive server number then compares as
     * newer.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == m_itemUpdate) {
            loading();
            iUserRequest.checkVersion("101", 1, new IResponseListener() {
                @Override
                public void doSuccefulResult(String tag, HttpResp resp) {
                    Message message = Message.obtain();
                    message.obj = resp;
                    message.what = 36871;
                    uiHandler.sendMessage(message);
                }

                @Override
                public void doFailedResult(String tag, Exception ee) {
                    uiHandler.sendEmptyMessage(36872);
                }
            });
        }
    }

    @Override
    protected void uiHandler(Message msg) {
        super.uiHandler(msg);
        if (msg.what == 36871) {
            dismissLoading();
            HttpResp resp = (HttpResp) msg.obj;

            if (resp != null) {
                if (resp.getErrcode() == 1) {
                    VersionModel versionModel = resp.parseData(VersionModel.class);
                    if (versionModel != null) {
                        int num = getWebVersionCode(versionModel.getVersionNo());
                        // The server's dotted version and the local integer versionCode are
                        // compared as plain ints. For example, "1.2.3" becomes 123, which beats an
                        // installed code of 122 and opens the dialog.
                        if (num > getVersionCode()) {
                            DialogView.initVersionDialog(this, uiHandler, getScreenWidth(), versionModel);
                        } else {
                            showToast("当前已是最新版本");
                        }
                    } else {
                        showToast("当前已是最新版本");
                    }
                } else {
                    // An errcode other than 1 shows the response's data string itself as the toast
                    // text.
                    showToast(resp.getData());
                }
            } else {
                showToast("当前已是最新版本");
            }

        } else if (msg.what == 36872) {
            dismissLoading();
            // A request failure ends with the same "already latest" toast as a missing model or a
            // null response.
            showToast("当前已是最新版本");
        }
    }

    // "1.2.3" -> 123
    private int getWebVersionCode(String versionNo) {
        // Strips every dot before parsing, so "1.10.0" gives 1100. Any non-digit left over throws
        // NumberFormatException.
        return Integer.parseInt(versionNo.replace(".", ""));
    }
}

/*
 * Shows three switches bound to the shared settings object held by SettingManager. Each listener
 * writes its disable flag straight onto that object, and setData copies the current flags into the
 * switches when the screen opens. No save call is made in this class.
 */
package alnovio.com.alnovio.activities;

import android.os.Bundle;

import com.sevenheaven.iosswitch.ShSwitchView;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.entry.EntrySettings;
import alnovio.com.alnovio.tool.SettingManager;

public class SettingsActivity extends BaseActivity {
    private ShSwitchView m_switchDriver = null;
    private ShSwitchView m_switchIncome = null;
    private ShSwitchView m_switchOutcome = null;
    private EntrySettings m_settings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // 初始化标题栏
        initTopPanel();

        // 设置标题
        updateTitle(getString(R.string.setting_title));

        m_switchDriver = (ShSwitchView) findViewById(R.id.setting_switch_driver);

        // A switch that is on sets its disable flag to true. Each listener fetches the settings
        // from SettingManager on every change instead of using m_settings.
        m_switchDriver.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                SettingManager.getInstance().getSettings().disabledriver = isOn;
            }
        });

        m_switchIncome = (ShSwitchView) findViewById(R.id.setting_switch_income);

        m_switchIncome.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                SettingManager.getInstance().getSettings().disableincome = isOn;
            }
        });

        m_switchOutcome = (ShSwitchView) findViewById(R.id.setting_switch_outcome);

        m_switchOutcome.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                SettingManager.getInstance().getSettings().disableoutcome = isOn;
            }
        });

        // Listeners are attached before setData calls setOn. If setOn reports the change through a
        // listener, it only writes back the value just read.
        m_settings = SettingManager.getInstance().getSettings();

        setData(m_settings);
    }

    /**
     * Keeps the object and sets each switch from the matching disable flag.
     */
    private void setData(EntrySettings data) {
        m_settings = data;

        m_switchDriver.setOn(data.disabledriver);

        m_switchIncome.setOn(data.disableincome);

        m_switchOutcome.setOn(data.disableoutcome);
    }

    @Override
    protected void onTopLeftBtnClickHandler() {
        this.finish();
    }
}

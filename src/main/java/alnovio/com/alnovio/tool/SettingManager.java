/*
 * Holds the app's meeting settings in one process-wide instance, starting from a default
 * EntrySettings. It also copies three of their flags into Zoom MeetingOptions.
 */
package alnovio.com.alnovio.tool;

import android.content.Context;

import us.zoom.sdk.MeetingOptions;

import alnovio.com.alnovio.entry.EntrySettings;

public class SettingManager
{
    private static final SettingManager instance = new SettingManager();

    // settings
    private EntrySettings m_settings = new EntrySettings(-1, true, true, true, true, true, true, true);

    public static SettingManager getInstance()
    {
        return instance;
    }

    public EntrySettings getSettings()
    {
        return this.m_settings;
    }

    public void updateSettings(Context ctx)
    {
        // Nothing further happens when no user is logged in.
        if (!UserManager.getInstance().isLogin(ctx))
            return;
    }

    public MeetingOptions getZoomOptions()
    {
        MeetingOptions opts = new MeetingOptions();
        // Each disable flag goes directly into its Zoom option: dial-in, dial-out and driving
        // mode, in that order.
        opts.no_dial_in_via_phone = m_settings.disableincome;
        opts.no_dial_out_to_phone = m_settings.disableoutcome;
        opts.no_driving_mode = m_settings.disabledriver;
        return opts;
    }
}

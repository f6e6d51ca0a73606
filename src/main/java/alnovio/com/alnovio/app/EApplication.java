/*
 * Creates the process-wide DbService when the application starts, then exposes it and the user
 * SharedPreferences through static getters for code without a Context; both getters depend on
 * onCreate having run.
 */
package alnovio.com.alnovio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用入口：保存用户信息的 SharedPreferences 和本地数据库。
 */
public class EApplication extends Application {

    private static final String USER_PREFERENCE = "alnovio_user";

    private static EApplication instance = null;
    private static DbService dbService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbService = new DbService(this);
    }

    public static SharedPreferences getUserPreference() {
        // MODE_PRIVATE keeps this file to the app itself.
        return instance.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static DbService getDbService() {
        return dbService;
    }
}

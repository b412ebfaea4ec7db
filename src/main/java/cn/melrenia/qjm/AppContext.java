package cn.melrenia.qjm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.melrenia.qjm.model.UserSession;

import org.xutils.x;

/**
 * 应用程序: network state, the stored user session and the settings.
 */
public class AppContext extends Application {
    private static AppContext instance;
    private Settings settings;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(getSharedPreferences("settings", Context.MODE_PRIVATE));
        x.Ext.init(this);
    }

    public Settings getSettings() {
        return settings;
    }

    /** Whether any network is connected. */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getColorCompat(Resources res, int colorId) {
        return res.getColor(colorId, getTheme());
    }

    /** The signed-in user as stored; user id -1 when nobody is signed in. */
    public UserSession getUserSession() {
        SharedPreferences sp = getSharedPreferences("session", Context.MODE_PRIVATE);
        return new UserSession(sp.getInt("userId", -1), sp.getString("userName", ""));
    }

    public boolean isLogin() {
        return getUserSession().getUserId() > -1;
    }

    /** 设置: the server address that every URL of the app goes through, and the rank type. */
    public static class Settings {
        private final SharedPreferences prefs;

        Settings(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** The server address, such as http://127.0.0.1:8080; empty keeps the app's own hosts. */
        public String getServer() {
            return prefs.getString("server", "");
        }

        public void setServer(String server) {
            prefs.edit().putString("server", server).apply();
        }

        public int getRankType() {
            return prefs.getInt("rankType", 0);
        }

        /** The URL with its scheme and host replaced by the server address, when one is set. */
        public String resolve(String url) {
            String server = getServer();
            if (server.isEmpty() || url == null || !url.startsWith("http")) {
                return url;
            }
            int slash = url.indexOf('/', url.indexOf("//") + 2);
            return server + (slash < 0 ? "/" : url.substring(slash));
        }
    }
}

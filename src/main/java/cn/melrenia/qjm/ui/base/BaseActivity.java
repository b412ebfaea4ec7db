package cn.melrenia.qjm.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.util.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 基础窗口: gives each screen the app object and the cache, and keeps the stack of open screens.
 */
public class BaseActivity extends AppCompatActivity {
    private static final List<Activity> activities = new ArrayList<>();

    public AppContext appContext;
    public CacheManager cacheManager;
    protected Context context;
    private boolean autoSetup = true;

    /** false when the screen injects its own views before onCreate. */
    protected void setAutoSetup(boolean autoSetup) {
        this.autoSetup = autoSetup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = (AppContext) getApplication();
        cacheManager = new CacheManager(appContext);
        activities.add(this);
        if (autoSetup) {
            x.view().inject(this);
        }
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /** Whether this is the only open screen. */
    public boolean isLastActivity() {
        return activities.size() <= 1 && activities.contains(this);
    }

    /** Closes the screen; it is the last one, so the app ends with it. */
    public void exitActivity(Activity activity) {
        activity.finish();
    }
}

package com.obrodor.dsx.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsWorker;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.UserInfo;
import com.obrodor.dsx.loader.UserInfoLoader;
import com.obrodor.dsx.modules.trial.HomeTrialFragment;
import com.obrodor.dsx.session.AppUpdateManager;
import com.obrodor.dsx.session.FinanceFilterManager;
import com.obrodor.dsx.session.IndustryFilterManager;
import com.obrodor.dsx.session.NatureFilterManager;
import com.obrodor.dsx.session.PushManager;
import com.obrodor.dsx.session.ScaleFilterManager;
import com.obrodor.dsx.session.UnreadMsgManager;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.ActivityRouter;
import com.obrodor.dsx.util.AppNavigator;

import java.util.concurrent.TimeUnit;

/**
 * The main screen: the home, trial and mine tabs. It also opens what the splash passed on (a push
 * or link with open_type, or a file another app shared) and starts the app-wide jobs.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] TAB_TAGS = {"home_tab_home", "home_tab_trial", "home_tab_mine"};
    private static final String STATE_TAB = "home_current_tab";

    private View[] tabViews;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabViews = new View[]{findViewById(R.id.home_tab_home), findViewById(R.id.home_tab_trial),
                findViewById(R.id.home_tab_mine)};
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
        selectTab(savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB, 0) : 0);
        // A re-created screen has already routed its intent and started the jobs.
        if (savedInstanceState == null) {
            routeIntent(getIntent());
            startAppJobs();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        routeIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnreadMsgManager.getInstance().refreshUnreadCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * Pulling the hot tab to refresh also reloads the home tags.
     */
    public void refreshHomeData() {
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]);
        if (home instanceof HomeFragment) {
            ((HomeFragment) home).refreshHomeData();
        }
    }

    /**
     * Shows one tab and hides the others; only the shown one is resumed, so each tab's
     * onResume/onPause follow the switches.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.home_content, createTab(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
            tabViews[i].setSelected(i == index);
        }
        transaction.commitNow();
        currentTab = index;
        Fragment shown = fm.findFragmentByTag(TAB_TAGS[index]);
        if (shown instanceof BaseHomeFragment) {
            ((BaseHomeFragment) shown).refresh();
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new HomeTrialFragment();
            case 2:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    /**
     * A push or a dashixiong:// link brings open_type (and its parameters) in the extras; a file
     * opened from another app comes as VIEW data and goes to the trial screen.
     */
    private void routeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String openType = extras != null ? extras.getString("open_type") : null;
        Uri data = intent.getData();
        if (!TextUtils.isEmpty(openType)) {
            if (TextUtils.isDigitsOnly(openType)) {
                ActivityRouter.routeByOpenType(this, extras);
            }
        } else if (data != null && !"dashixiong".equals(data.getScheme())) {
            AppNavigator.openTrialWithData(this, data, intent.getType());
        }
    }

    /**
     * Jobs of the whole app that start with the main screen: the update check, the filter
     * options of the list screens, the push registration and profile refresh of a logged-in user,
     * and the regular upload of analytics events.
     */
    private void startAppJobs() {
        AppUpdateManager.getInstance().checkUpdate();
        IndustryFilterManager.getInstance().load(this);
        ScaleFilterManager.getInstance().load(this);
        FinanceFilterManager.getInstance().load(this);
        NatureFilterManager.getInstance().load(this);
        if (UserManager.getInstance().isLoggedIn()) {
            PushManager.getInstance().startRegistration();
            UserInfoLoader.loadUserInfoIfStale(this, new UserInfoLoader.UserInfoListener() {
                @Override
                public void onUserInfo(UserInfo userInfo) {
                    if (userInfo != null && UserManager.getInstance().isLoggedIn()) {
                        UserManager.getInstance().setUserInfo(userInfo);
                    }
                }
            });
        }
        PeriodicWorkRequest upload = new PeriodicWorkRequest.Builder(AnalyticsWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("dsx_analytics_upload",
                ExistingPeriodicWorkPolicy.KEEP, upload);
    }
}

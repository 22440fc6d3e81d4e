package prilalio.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.x;

import prilalio.common.app.BaseApplication;

public class AppState {
    public static void addFragment(android.support.v4.app.s activity, Fragment fragment, int containerViewId) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(fragment);
        x transaction = activity.cK();
        transaction.a(containerViewId, fragment);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The fragment may then be missing if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public static void addFragmentWithTag(android.support.v4.app.s activity, Fragment fragment, int containerViewId, String tag) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(fragment);
        x transaction = activity.cK();
        transaction.a(containerViewId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 主界面 MainActivity 是否仍在运行
     */
    public static boolean isMainActivityAlive() {
        // The main activity is looked up by class name at runtime. A null lookup result makes this
        // return false without asking the application.
        Class mainClass = ReflectionUtils.findClass("com.ralrovio.android.prilalio.life.ui.main.home.MainActivity");
        return mainClass != null && BaseApplication.getInstance().hasActivity(mainClass);
    }

}

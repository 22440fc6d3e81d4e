/*
 * Static helpers for activities: adding a fragment to a container view in one transaction,
 * checking login state, and checking whether the main activity is open. Both add paths check the
 * manager and fragment for null, then begin, add and commit a single transaction.
 */
package prilalio.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import prilalio.common.app.BaseApplication;

public class AppState {
    public static void addFragment(FragmentManager activity, Fragment fragment, int containerViewId) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = activity.beginTransaction();
        transaction.add(containerViewId, fragment);
        // commitAllowingStateLoss lets the add go through after the host has saved its state
        // instead of throwing, but the fragment may then be absent if the host is later restored.
        transaction.commitAllowingStateLoss();
    }

    public static void addFragment(FragmentManager activity, Fragment fragment, int containerViewId, String tag) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = activity.beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void addFragmentToActivity(FragmentManager activity, Fragment fragment, int containerViewId) {
        addFragment(activity, fragment, containerViewId);
    }

    public static boolean isLoggedIn() {
        return BaseApplication.getCurrentUser().isLogin();
    }

    /**
     * 主界面 MainActivity 是否仍在运行
     */
    public static boolean isMainActivityAlive() {
        // The class is looked up by its name string, and the null check covers a lookup that
        // yields no class, which reads as not alive.
        Class mainClass = ClassUtils.forName("com.ralrovio.android.prilalio.life.ui.main.home.MainActivity");
        return mainClass != null && BaseApplication.getInstance().hasActivity(mainClass);
    }

}

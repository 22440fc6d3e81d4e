package prilalio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import prilalio.common.model.User;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.greendao.DaoMaster;
import com.prilalio.greendao.DaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

/**
 * Application base of the app: holds the signed-in user, the disk cache, the database session and
 * the activities that are alive.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    /**
     * Static so code without a Context can reach the user. setUser and setCurrentUser both replace
     * it.
     */
    private static User user;
    private static DiskLruCache diskCache;
    private static DaoSession daoSession;

    /**
     * Live activities in the order they were created.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters below work during the rest of onCreate.
        instance = this;
        // Read once at start. Later changes go through setUser or setCurrentUser.
        user = User.getUser(this);
        ARouter.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Lifecycle callbacks run on the main thread, and the list has no other lock, so
                // the methods below belong on that thread too.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Activity does not override equals, so this removes by identity.
                activities.remove(activity);
            }
        });
    }

    public static BaseApplication getInstance() {
        // Null until onCreate has run, for example in a ContentProvider's onCreate, which comes
        // earlier.
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The signed-in user; an empty user when nobody is logged in. (A static getUser() cannot be
     * declared here: it would hide the instance method Context.getUser().)
     */
    public static User getCurrentUser() {
        return user;
    }

    public static void setUser(User newUser) {
        user = newUser;
    }

    public static void setCurrentUser(User newUser) {
        user = newUser;
    }

    /**
     * Disk cache of the server data kept between launches (one value per key).
     */
    public static synchronized DiskLruCache getDiskCache() {
        // Synchronized so concurrent first calls open a single cache.
        if (diskCache == null) {
            // Version 1, one value per entry, and a cap of 10 × 1024 × 1024 = 10,485,760 bytes,
            // beyond which least recently used entries go. Changing the version discards
            // everything stored.
            diskCache = DiskLruCache.create(FileSystem.SYSTEM, new File(instance.getCacheDir(), "data"), 1, 1, 10 * 1024 * 1024);
        }
        return diskCache;
    }

    public static DiskLruCache getDiskLruCache() {
        return getDiskCache();
    }

    public static DiskLruCache getAppComponent() {
        return getDiskCache();
    }

    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // DevOpenHelper drops and recreates all tables when the schema version rises, so
            // stored rows are lost on upgrade.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(instance, "prilalio.db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    /**
     * The first activity still alive, or null.
     */
    public Activity getRootActivity() {
        // Index 0 is the earliest created activity that is still alive.
        return activities.isEmpty() ? null : activities.get(0);
    }

    /**
     * The first live activity of one of the classes, or null.
     */
    public Activity findActivity(Class<?>... classes) {
        List<Class<?>> classList = Arrays.asList(classes);
        for (Activity activity : activities) {
            // Matches the exact class only; a subclass of a listed class does not count.
            if (classList.contains(activity.getClass())) {
                return activity;
            }
        }
        return null;
    }

    public boolean hasActivity(Class<?> cls) {
        return findActivity(cls) != null;
    }

    /**
     * Finishes every live activity of the classes.
     */
    public void finishActivities(Class<?>... classes) {
        List<Class<?>> classList = Arrays.asList(classes);
        // Iterates a copy so the list may change while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (classList.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every live activity that is neither of the classes nor of cls.
     */
    public void finishActivitiesExcept(Class<?>[] classes, Class<?> cls) {
        List<Class<?>> classList = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match here too. cls is simply one more class to keep.
            if (!classList.contains(activity.getClass()) && activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes all activities, which closes the app.
     */
    public void clearActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Clears now instead of waiting for each onActivityDestroyed, whose later removes then
        // find nothing.
        activities.clear();
    }
}

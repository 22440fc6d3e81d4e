package prilalio.common.model;

import android.content.Context;
import android.text.TextUtils;

import prilalio.common.util.GsonUtils;

/**
 * The signed-in account as the server returns it from login. sid is the session the API client
 * sends with each request; it is renewed through UserApi.refreshSid before expiration.
 */
public class User {
    /**
     * These names locate the saved login. Renaming either makes an existing saved user unreadable,
     * which amounts to a logout.
     */
    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "current_user";

    /**
     * Empty, not null, when logged out: the feed requests put it into their query maps, which
     * take no null values.
     */
    private String id = "";
    private String phone;
    private String nickname;
    private String avatar;
    /**
     * 0 not set, 1 male, 2 female.
     */
    private int gender;
    private String sid;
    private String refreshToken;
    private long expiration;

    /**
     * An empty user (no id) stands for "not logged in".
     */
    public boolean isLogin() {
        // A null id also counts as logged out, because isEmpty treats null as empty.
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** The session token under the older generation's name (BlmRetrofit's Authorization header). */
    public String getToken() {
        return sid;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * Keeps the user across restarts; getUser reads it back.
     */
    public static void saveUser(Context context, User user) {
        // apply writes to disk in the background. The in-process preferences are updated at once,
        // so a following getUser already sees the new user.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, GsonUtils.toJson(user))
                .apply();
    }

    /**
     * The saved user, or an empty (logged-out) one when none is saved.
     */
    public static User getUser(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER, null);
        // An empty saved string is treated as no saved user.
        User user = TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, User.class);
        // Never returns null; a missing or unreadable entry yields a logged-out user.
        return user == null ? new User() : user;
    }

    public static void logout(Context context) {
        // Removes only the saved copy. User objects already held keep their id and sid until they
        // are replaced.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_USER)
                .apply();
    }
}

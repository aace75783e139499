package com.example.vieclamso1.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session, kept in SharedPreferences. A session lasts a fixed time from
 * log-in; past that it reads as logged out, and its last stretch counts as expiring soon.
 */
public class SessionManager {

    private static final String PREF_NAME = "user_session";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_EXPIRES_AT = "expires_at";

    /**
     * This is 86,400,000 ms.
     */
    private static final long SESSION_DURATION = 24 * 60 * 60 * 1000L; // 24 hours
    /**
     * This is 7,200,000 ms. A session with at most this much time left counts as expiring soon.
     */
    private static final long EXPIRING_SOON_WINDOW = 2 * 60 * 60 * 1000L; // last 2 hours

    private static SessionManager instance;

    /**
     * This is always the application context, so the singleton holds no activity.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance, so prefs are never read through
        // an application context that has changed.
        if (instance == null || instance.context != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    /**
     * The expiry is the log-in time plus 24 h. For example, a log-in at t gives t + 86,400,000.
     * apply() writes to disk in the background, but reads made right after already see the new
     * values.
     */
    public void createLoginSession(int userId, String userName, String fullName, String authToken) {
        prefs.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_FULL_NAME, fullName)
                .putString(KEY_AUTH_TOKEN, authToken)
                .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + SESSION_DURATION)
                .apply();
    }

    public boolean isLoggedIn() {
        // The flag alone is not enough. An expired session reads as logged out even though its
        // keys stay until refreshSession or logoutUser.
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false) && getSessionTimeLeft() > 0;
    }

    public int getUserId() {
        // -1 when no user id is stored.
        return prefs.getInt(KEY_USER_ID, -1);
    }

    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    public String getFullName() {
        return prefs.getString(KEY_FULL_NAME, null);
    }

    public String getAuthToken() {
        return prefs.getString(KEY_AUTH_TOKEN, null);
    }

    /**
     * Milliseconds until the session ends, 0 once it has ended or when there is none.
     */
    public long getSessionTimeLeft() {
        // A missing expiry reads as 0, so the result is 0. max keeps a past expiry from going
        // negative.
        return Math.max(0, prefs.getLong(KEY_EXPIRES_AT, 0) - System.currentTimeMillis());
    }

    public boolean isSessionExpiringSoon() {
        // True only while the session is still valid. For example, 90 minutes left gives true and
        // 3 hours left gives false.
        return isLoggedIn() && getSessionTimeLeft() <= EXPIRING_SOON_WINDOW;
    }

    /**
     * Drops a session whose lifetime is over; a live session keeps its expiry.
     */
    public void refreshSession() {
        // This only clears a session that is flagged as logged in and has run out. It never
        // extends the expiry.
        if (prefs.getBoolean(KEY_IS_LOGGED_IN, false) && getSessionTimeLeft() == 0) {
            logoutUser();
        }
    }

    public void logoutUser() {
        // This removes every key in user_session, not only the expiry.
        prefs.edit().clear().apply();
    }
}

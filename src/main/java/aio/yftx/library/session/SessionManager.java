package aio.yftx.library.session;

import aio.yftx.library.SApplication;

import android.content.Context;

/**
 * The stored login: the token and the logged-in flag in the "share_data" preferences.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /** Forgets the login, so the next start asks for it again. */
    public void clear() {
        SApplication.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .remove("tokenId")
                .putBoolean("is_login", false)
                .apply();
    }
}

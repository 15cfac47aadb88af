package aio.yftx.library.manager;

import android.content.Context;

/**
 * Logging out: the stored login is cleared and the open activities are closed.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void logout(Context context) {
        aio.yftx.library.session.SessionManager.getInstance().clear();
        ActivityStack.getInstance().finishAll();
    }
}

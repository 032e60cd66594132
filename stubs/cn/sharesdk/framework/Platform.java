// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. A platform (QQ, WeChat) keeps its settings and listener; signing in
// reports an error to the listener, since there is no sign-in service to ask.
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private boolean sso;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public void SSOSetting(boolean sso) {
        this.sso = sso;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount(boolean removeCookie) {
        // No account is ever stored here, so there is nothing to remove.
        Log.i("ShareSDK", name + ": removeAccount(" + removeCookie + ")");
    }

    /** Fetches a user's profile (null: the signed-in user's), which needs a sign-in first. */
    public void showUser(String account) {
        Log.i("ShareSDK", name + ": showUser(" + account + "), sso=" + sso);
        // ShareSDK fetches the profile and reports it through onComplete. Here the listener only
        // ever gets onError, and nothing happens without a listener.
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR,
                    new Throwable("No " + name + " sign-in service is available on this host"));
        }
    }

    /** The content handed to a platform's share; nothing reaches a platform here. */
    public static class ShareParams {
    }
}

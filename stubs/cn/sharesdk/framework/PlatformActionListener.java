// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. Receives the outcome of a share or sign-in.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}

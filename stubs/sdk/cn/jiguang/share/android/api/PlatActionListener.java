// Stand-in for the Jiguang share SDK's share callback (cn.jiguang.share.android.api
// .PlatActionListener), which is not served here.
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface PlatActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable throwable);

    void onCancel(Platform platform, int action);
}

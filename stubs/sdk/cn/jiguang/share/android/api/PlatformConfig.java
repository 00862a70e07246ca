// Stand-in for the Jiguang share SDK's platform keys (cn.jiguang.share.android.api
// .PlatformConfig), which is not served here. It takes the app ids and secrets; the plain
// stand-in reaches no platform, so it has no use for them.
package cn.jiguang.share.android.api;

public class PlatformConfig {

    public PlatformConfig setWechat(String appId, String appSecret) {
        return this;
    }

    public PlatformConfig setQQ(String appId, String appKey) {
        return this;
    }
}

// Stand-in for the Jiguang share SDK's platform keys (cn.jiguang.share.android.api
// .PlatformConfig), which is not served here: it only keeps the app ids and secrets.
package cn.jiguang.share.android.api;

public class PlatformConfig {

    String wechatAppId;
    String wechatAppSecret;
    String qqAppId;
    String qqAppKey;

    public PlatformConfig setWechat(String appId, String appSecret) {
        this.wechatAppId = appId;
        this.wechatAppSecret = appSecret;
        return this;
    }

    public PlatformConfig setQQ(String appId, String appKey) {
        this.qqAppId = appId;
        this.qqAppKey = appKey;
        return this;
    }
}

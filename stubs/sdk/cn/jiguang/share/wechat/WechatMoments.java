// Stand-in for the Jiguang share SDK's WechatMoments platform (cn.jiguang.share.wechat.WechatMoments), which is not
// served here: its name is what callers pass to JShareInterface.
package cn.jiguang.share.wechat;

import cn.jiguang.share.android.api.Platform;

public class WechatMoments extends Platform {

    public static final String Name = "WechatMoments";

    @Override
    public String getName() {
        return Name;
    }
}

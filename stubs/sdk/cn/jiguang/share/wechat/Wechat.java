// Stand-in for the Jiguang share SDK's Wechat platform (cn.jiguang.share.wechat.Wechat), which is not
// served here: its name is what callers pass to JShareInterface.
package cn.jiguang.share.wechat;

import cn.jiguang.share.android.api.Platform;

public class Wechat extends Platform {

    public static final String Name = "Wechat";

    @Override
    public String getName() {
        return Name;
    }
}

// Stand-in for the Jiguang share SDK's QQ platform (cn.jiguang.share.qqmodel.QQ), which is not
// served here: its name is what callers pass to JShareInterface.
package cn.jiguang.share.qqmodel;

import cn.jiguang.share.android.api.Platform;

public class QQ extends Platform {

    public static final String Name = "QQ";

    @Override
    public String getName() {
        return Name;
    }
}

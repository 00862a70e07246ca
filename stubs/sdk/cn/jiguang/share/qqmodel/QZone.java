// Stand-in for the Jiguang share SDK's QZone platform (cn.jiguang.share.qqmodel.QZone), which is not
// served here: its name is what callers pass to JShareInterface.
package cn.jiguang.share.qqmodel;

import cn.jiguang.share.android.api.Platform;

public class QZone extends Platform {

    public static final String Name = "QZone";

    @Override
    public String getName() {
        return Name;
    }
}

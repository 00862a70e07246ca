/*
 * One serializable fan row that reports TYPE_NORMAL through DsxOtherPersonFollowFansData, the
 * interface that also defines TYPE_EMPTY.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxOtherFansItem implements DsxOtherPersonFollowFansData,
        Serializable {
    @Override
    public int getType() {
        return TYPE_NORMAL;
    }

    public String uuid;
    public String name;
    public String avatar;
    public int follow_total;
    public int article_total;
    public int status;// 0.未关注 1关注他 （2相互关注 要前端去判断）
}

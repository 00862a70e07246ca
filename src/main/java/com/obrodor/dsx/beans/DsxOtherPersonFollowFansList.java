/*
 * One person row, tagged TYPE_NORMAL through DsxOtherPersonFollowFansData; it has the same fields
 * as DsxOtherFansItem but is not Serializable.
 */
package com.obrodor.dsx.beans;

public class DsxOtherPersonFollowFansList implements DsxOtherPersonFollowFansData {
    @Override
    public int getType() {
        return TYPE_NORMAL;
    }

    public String uuid;
    public String name;
    public String avatar;
    public int follow_total;
    public int article_total;
    public int status;// 是否关注
}

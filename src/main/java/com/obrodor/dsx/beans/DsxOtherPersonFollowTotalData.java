package com.obrodor.dsx.beans;

/**
 * Unlike DsxOtherFansItem.status, follow_status has a mutual-follow value of 2; an unset value
 * stays 0, meaning not followed.
 */
public class DsxOtherPersonFollowTotalData {
    public int my_follow_total;
    public int follow_me_total;
    /**
     * 关注状态：0 未关注，1 已关注  2相互关注
     */
    public int follow_status;
}

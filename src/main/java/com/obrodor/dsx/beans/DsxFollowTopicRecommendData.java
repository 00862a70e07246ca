/*
 * Page of recommended topics with an int total.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxFollowTopicRecommendData {

    public int total;
    public List<DsxFollowTopicRecommend> list;
}

/*
 * DsxTopic with an article count; getType returns 2 for DsxMineAnswer.
 */
package com.obrodor.dsx.beans;

public class DsxRecommendTopic extends DsxTopic implements DsxMineAnswer {

    public int article_total;

    @Override
    public int getType() {
        return 2;
    }
}

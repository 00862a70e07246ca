/*
 * Extends DsxTopicArticle and reports getType 0 through DsxMinePraise.
 */
package com.obrodor.dsx.beans;

public class DsxPersonFollow extends DsxTopicArticle implements DsxMinePraise {

    @Override
    public int getType() {
        return 0;
    }
}

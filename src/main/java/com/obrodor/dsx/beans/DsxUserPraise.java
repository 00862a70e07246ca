/*
 * DsxTopicArticle that reports getType 0 through DsxMinePraise, like DsxPersonFollow.
 */
package com.obrodor.dsx.beans;

public class DsxUserPraise extends DsxTopicArticle implements DsxMinePraise {

    @Override
    public int getType() {
        return 0;
    }
}

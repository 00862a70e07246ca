/*
 * DsxTopicArticle that reports getType 0 through DsxMineAnswer, beside the empty and recommended
 * types.
 */
package com.obrodor.dsx.beans;

public class DsxUserTopicArticle extends DsxTopicArticle implements DsxMineAnswer {
    private static final long serialVersionUID = 8757197317908429084L;

    @Override
    public int getType() {
        return 0;
    }
}

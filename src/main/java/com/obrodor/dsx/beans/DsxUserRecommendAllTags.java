/*
 * DsxMinePraise item with no fields whose getType returns 2.
 */
package com.obrodor.dsx.beans;

public class DsxUserRecommendAllTags implements DsxMinePraise {
    @Override
    public int getType() {
        return 2;
    }
}

/*
 * DsxMinePraise item with no fields whose getType returns 1.
 */
package com.obrodor.dsx.beans;

public class DsxUserPraiseEmpty implements DsxMinePraise {
    @Override
    public int getType() {
        return 1;
    }
}

package com.obrodor.dsx.beans;

/**
 * Same three type constants, 0 to 2, as DsxMineAnswer, plus getType.
 */
public interface DsxMinePraise {
    public final int TYPE_NORMAL= 0;
    public final int TYPE_EMPTY = 1;
    public final int TYPE_RECOMMEND = 2;

    public int getType();

}

package com.obrodor.dsx.beans;

/**
 * Like DsxMineAnswer, but defines only TYPE_NORMAL and TYPE_EMPTY, with no TYPE_RECOMMEND.
 */
public interface DsxMineAsk {

    public final int TYPE_NORMAL= 0;
    public final int TYPE_EMPTY = 1;

    public int getType();

}

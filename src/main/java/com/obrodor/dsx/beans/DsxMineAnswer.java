package com.obrodor.dsx.beans;

/**
 * Interface fields are implicitly static final; implementers supply an int from getType.
 */
public interface DsxMineAnswer {
    public final int TYPE_NORMAL= 0;
    public final int TYPE_EMPTY = 1;
    public final int TYPE_RECOMMEND = 2;

    public int getType();

}

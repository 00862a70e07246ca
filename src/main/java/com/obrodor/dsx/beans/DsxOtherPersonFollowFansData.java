/*
 * Tags each row through getType as TYPE_NORMAL 0 or TYPE_EMPTY 1.
 */
package com.obrodor.dsx.beans;

public interface DsxOtherPersonFollowFansData {
    int TYPE_NORMAL = 0;
    int TYPE_EMPTY = 1;

    int getType();
}

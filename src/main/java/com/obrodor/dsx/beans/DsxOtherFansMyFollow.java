/*
 * Interface pairing a getType tag with the constants TYPE_NORMAL 0 and TYPE_EMPTY 1.
 */
package com.obrodor.dsx.beans;

public interface DsxOtherFansMyFollow {
    int TYPE_NORMAL = 0;
    int TYPE_EMPTY = 1;

    int getType();
}

/*
 * Placeholder DsxMineAsk item with no fields; getType returns 1.
 */
package com.obrodor.dsx.beans;

public class DsxUserAskEmpty implements DsxMineAsk {
    @Override
    public int getType() {
        return 1;
    }
}

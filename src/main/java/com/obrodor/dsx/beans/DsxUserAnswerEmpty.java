/*
 * Placeholder DsxMineAnswer item with no fields; getType returns 1.
 */
package com.obrodor.dsx.beans;

public class DsxUserAnswerEmpty implements DsxMineAnswer {
    @Override
    public int getType() {
        return 1;
    }
}

/*
 * One page of AiItem records plus a total, which is kept as a String.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class AiData {
    public String total;
    public ArrayList<AiItem> list;
}

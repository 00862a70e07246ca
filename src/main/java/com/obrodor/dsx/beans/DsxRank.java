/*
 * Named ranking entry with its id and two int counters.
 */
package com.obrodor.dsx.beans;

public class DsxRank {

    public String name;
    public String rank_id;
    public int total;
    public int num;
}

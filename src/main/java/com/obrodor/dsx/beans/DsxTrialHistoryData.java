/*
 * Total count, the DsxTrialResultItem entries, and a refresh_time held as a long.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxTrialHistoryData {
    public int total;
    public List<DsxTrialResultItem> list;
    public long refresh_time;
}

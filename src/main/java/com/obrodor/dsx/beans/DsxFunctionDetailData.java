/*
 * Groups a DsxFunctionCard with its news and topic lists.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxFunctionDetailData {
    public DsxFunctionCard card;
    public List<DsxDetailNews> news;
    public List<DsxDetailTopic> topic;
}

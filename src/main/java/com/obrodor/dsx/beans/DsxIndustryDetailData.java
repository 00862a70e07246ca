/*
 * Industry page grouping the card, salary, top companies, and news and topic lists.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxIndustryDetailData {
    public DsxIndustryCard card;
    public DsxIndustrySalary salary;
    public List<DsxIndustryHotCompany> top;
    public List<DsxDetailNews> news;
    public List<DsxDetailTopic> topic;


}

/*
 * Company detail page grouping the card, salary, basic info, topic list and news list.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxCompanyDetailData {

    public DsxCompanyDetailCard card;
    public DsxCompanyDetailSalary salary;
    public DsxCompanyDetailBasic basic;
    public List<DsxDetailTopic> topic;
    public List<DsxDetailNews> news;


}

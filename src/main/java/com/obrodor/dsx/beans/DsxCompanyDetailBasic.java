/*
 * Company id, a description, and capital as DsxCompanyFinancial name and value pairs.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxCompanyDetailBasic {

    public String corporation_id;
    public String desc;
    public List<DsxCompanyFinancial> capital;

}

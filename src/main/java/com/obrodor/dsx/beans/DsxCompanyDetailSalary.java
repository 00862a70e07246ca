/*
 * Integer average and oscillation with distributed BiData name and value pairs.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxCompanyDetailSalary {

    public int average;
    public int oscillation;
    public List<BiData> distributed;

}

/*
 * Integer average plus two BiData series: salary distribution and promotion trend.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxFunctionSalary {

    public int average;
    public List<BiData> salary_distribution;
    public List<BiData> promotion_trend;
}

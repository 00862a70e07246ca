/*
 * Integer average and oscillation, without the distribution list of DsxCompanyDetailSalary.
 */
package com.obrodor.dsx.beans;

public class DsxIndustrySalary {

    public int average;
    public int oscillation;
}

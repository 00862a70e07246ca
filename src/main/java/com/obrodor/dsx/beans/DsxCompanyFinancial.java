/*
 * Name and value pair, both Strings, unlike the int value in BiData.
 */
package com.obrodor.dsx.beans;

public class DsxCompanyFinancial {

    public String name;
    public String value;
}

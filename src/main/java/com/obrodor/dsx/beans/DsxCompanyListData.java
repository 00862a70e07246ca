/*
 * Page of DsxCompanyDetailCard entries with the total kept as a String.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxCompanyListData {

    public String total;
    public ArrayList<DsxCompanyDetailCard> list;

}

/*
 * Payload of a fuzzy search reply: a list of keyword items.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class SearchFuzzyListData {
    public ArrayList<SearchFuzzyListItem> list;
}

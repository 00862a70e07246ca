/*
 * One fuzzy search suggestion, holding just its keyword text.
 */
package com.obrodor.dsx.beans;

public class SearchFuzzyListItem {
    public String keyword;
}

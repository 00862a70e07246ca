/*
 * Holds a single String field named ORIGIN_DATA.
 */
package com.obrodor.dsx.beans;

public class DsxFileParserData {
    public String ORIGIN_DATA;

}

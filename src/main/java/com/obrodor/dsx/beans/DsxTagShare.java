/*
 * Serializable share payload grouping a DsxTag, a count and one DsxTopicArticle.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxTagShare implements Serializable {
    private static final long serialVersionUID = 2987076149769860784L;
    public DsxTag tag;
    public int total;
    public DsxTopicArticle topic;

}

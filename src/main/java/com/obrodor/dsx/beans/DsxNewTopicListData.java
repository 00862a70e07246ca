/*
 * Wraps only a list of DsxMessageNewTopic entries, with no total count.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxNewTopicListData {

    public List<DsxMessageNewTopic> list;

}

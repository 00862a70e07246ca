/*
 * Pairs the totals block, named totals, with the list of topic rows.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxOtherPersonFollowTopicTagData {
    public DsxOtherPersonFollowTopicTagTotal totals;
    public ArrayList<DsxOtherPersonFollowTopicTagList> list;
}

/*
 * Topic entry with an id, text, an int total and a list of avatar strings.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxDetailTopic {

    public List<String> avatars;
    public String topic;
    public String topic_id;
    public int total;
}

package com.obrodor.dsx.beans;

import java.util.List;

/**
 * New-topic item with author fields, an article id, content, time text and a DsxTag list.
 */
public class DsxMessageNewTopic {

    public String name;
    public String uuid;
    public String avatar;
    public String article_id;
    public String content;
    public String time;
    public List<DsxTag> tags;
}

/*
 * Serializable content of one AiItem: text, code, and lists of topics and tags.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class AiItemContent implements Serializable{
    private static final long serialVersionUID = 6018903426739289788L;
    public String text;
    public String code;
    /**
     * Element types must stay Serializable, or serializing an AiItem with these lists fails.
     */
    public ArrayList<AiTopicItem> topic_list;
    public ArrayList<AiTagItem> tag_list;
}

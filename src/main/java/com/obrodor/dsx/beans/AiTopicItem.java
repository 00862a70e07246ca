/*
 * Serializable topic reference, an id and topic text, held inside AiItemContent.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class AiTopicItem implements Serializable{
    private static final long serialVersionUID = 2502617286377141226L;

    public String topic_id;
    public String topic;
}

/*
 * Serializable single chat entry: a type, nested AiItemContent, time text, a message id and a
 * numeric creation time.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

/**
 * 和小问一次聊天记录第一层结构
 */

public class AiItem implements Serializable{
    private static final long serialVersionUID = 7618827410329991687L;

    public String type;
    public AiItemContent content;
    public String time;
    public String message_id;
    public long created_time;
}

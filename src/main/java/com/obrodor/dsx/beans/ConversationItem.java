/*
 * One conversation row: uuid, name, avatar, time, content, position and letter_id, all Strings.
 */
package com.obrodor.dsx.beans;

public class ConversationItem {

    public String uuid;
    public String name;
    public String avatar;
    public String time;
    public String content;
    public String position;
    public String letter_id;
}

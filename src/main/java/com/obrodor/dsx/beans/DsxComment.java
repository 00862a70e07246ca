/*
 * Serializable comment: content, author uuid, name and avatar, time text and timestamp, an id,
 * rname, and int flags is_owner, is_author, rauthor and is_deleted.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxComment implements Serializable{
    private static final long serialVersionUID = 5536583051038436617L;

    public String  content;
    public String  uuid;
    public String  name;
    public String  avatar;
    public String  comment_time;
    public String  comment_id;
    public String  comment_timestamp;
    public int is_owner;
    public int is_author;
    public int rauthor;

    public String rname;
    public int is_deleted;
}

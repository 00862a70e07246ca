package com.obrodor.dsx.beans;

import java.io.Serializable;

/**
 * Serializable user entry: uuid, avatar, name, time text and notice_id, all Strings.
 */
public class DsxMessageUser implements Serializable {
    private static final long serialVersionUID = 1571591610839095320L;

    public String uuid;
    public String avatar;
    public String name;
    public String time;
    public String notice_id;
}

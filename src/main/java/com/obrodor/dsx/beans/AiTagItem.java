/*
 * Serializable tag reference inside AiItemContent; every field, including the count in total, is a
 * String.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class AiTagItem implements Serializable{
    private static final long serialVersionUID = 3202423272974171282L;
    public String type;
    public String tag_id;
    public String tag_name;
    public String tag_icon;
    public String total;
}

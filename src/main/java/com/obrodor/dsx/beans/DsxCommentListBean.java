/*
 * Comment page with a list, an int total, and a second comment list.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class DsxCommentListBean {
    public ArrayList<DsxComment> list;
    public int total;
    public ArrayList<DsxComment> comment;
}

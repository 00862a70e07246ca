/*
 * Serializable filter node: name, id, a selected flag, and child items, forming a tree that can
 * nest to any depth.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class DsxFilterItem implements Serializable {
    private static final long serialVersionUID = -4617066120639727686L;
    public String name;
    public String id;
    public boolean selected;
    public ArrayList<DsxFilterItem> child;
}

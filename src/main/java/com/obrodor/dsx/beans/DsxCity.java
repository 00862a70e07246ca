/*
 * Serializable city with an id and name; level is package-private, unlike the public fields.
 */
package com.obrodor.dsx.beans;

import java.io.Serializable;

public class DsxCity implements Serializable {
    private static final long serialVersionUID = 4611299315628861174L;
    public String city_id;
    public String name;
    int level;
}

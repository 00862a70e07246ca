/*
 * Named region node with an id, a level and a list of DsxCity children.
 */
package com.obrodor.dsx.beans;

import java.util.List;

/**
 *
 * 省份
 */

public class DsxProvince {

    public String name;
    public String city_id;
    public List<DsxCity> sub_list;
    public int level;

}

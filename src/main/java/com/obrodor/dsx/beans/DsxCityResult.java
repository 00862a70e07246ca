/*
 * Holds a list of DsxProvince entries under the name cities.
 */
package com.obrodor.dsx.beans;

import java.util.List;

public class DsxCityResult {

    public List<DsxProvince> cities;
}

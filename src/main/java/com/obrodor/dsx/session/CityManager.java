package com.obrodor.dsx.session;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxCity;
import com.obrodor.dsx.beans.DsxCityResult;
import com.obrodor.dsx.beans.DsxProvince;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities for the city picker, read once from the asset cities.json (the JSON
 * form of DsxCityResult), plus the "whole country" choice, whose id is "-1".
 * Singleton pattern.
 */
public class CityManager {

    private static final String ALL_COUNTRY_ID = "-1";
    private List<DsxProvince> provinces;
    private DsxCity allCountryCity;

    private CityManager() {
    }

    public static CityManager getInstance() {
        return CityHolder.instance;
    }

    public synchronized List<DsxProvince> getProvinces() {
        if (provinces == null) {
            provinces = loadProvinces();
        }
        return provinces;
    }

    /**
     * The province with this id or holding a city with it. The whole-country id "-1" and unknown
     * ids give the first province, which the picker then shows.
     */
    public DsxProvince getProvinceByCityId(String cityId) {
        List<DsxProvince> all = getProvinces();
        for (DsxProvince province : all) {
            if (province.city_id.equals(cityId)) {
                return province;
            }
            if (province.sub_list != null) {
                for (DsxCity city : province.sub_list) {
                    if (city.city_id.equals(cityId)) {
                        return province;
                    }
                }
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    public synchronized DsxCity getAllCountryCity() {
        if (allCountryCity == null) {
            allCountryCity = new DsxCity();
            allCountryCity.city_id = ALL_COUNTRY_ID;
            allCountryCity.name = AppContext.get().getString(R.string.city_all_country);
        }
        return allCountryCity;
    }

    private static List<DsxProvince> loadProvinces() {
        try (InputStream in = AppContext.get().getAssets().open("cities.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            DsxCityResult result = Parser.parse(out.toString("UTF-8"), DsxCityResult.class);
            if (result != null && result.cities != null) {
                return result.cities;
            }
        } catch (IOException e) {
            Logger.log("CityManager", "cities.json unreadable: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    private static class CityHolder {
        private static CityManager instance = new CityManager();
    }
}

/*
 * Picks the app, host, admin and H5 base addresses for the running build by using
 * AppConfig.environment as one shared index into parallel arrays.
 */
package com.obrodor.dsx.api;

import com.obrodor.lib.AppConfig;

public class ApiUrls {
    /**
     * Per the inline notes, index 0 is production, 1 is test and 2 is development. Keep that order
     * in every array, because a single index selects across all of them.
     */
    private static final String[] appUrls = {
            //生产环境 线上
            "https://www.service.example/app_2/",
            //测试环境
            "http://stage.service.example/app_2/",
            //开发环境
            "http://192.168.4.3:9091/app_2/"
    };
    private static final String[] hostUrls = {
            "https://www.service.example",
            "http://stage.service.example",
            "http://192.168.4.3"
    };
    private static final String[] adminUrls = {
            "https://www.service.example/admin/",
            "https://stage.service.example/admin/",
            "http://192.168.4.3:9100/admin/"
    };
    /**
     * These are resolved once, when the class is initialized. An environment value outside 0..2
     * makes that initialization throw.
     */
    public static final String appUrl = appUrls[AppConfig.environment];
    public static final String hostUrl = hostUrls[AppConfig.environment];
    public static final String adminUrl = adminUrls[AppConfig.environment];

    /**
     * The H5 array stays public, so callers can still reach every environment's entry beside the
     * selected h5Url.
     */
    public static final String[] h5Urls = {
            "https://h5.service.example",
            "http://h5.stage.service.example",
            "http://192.168.4.3:8086"//开发环境
    };
    //h5路径
    public static final String h5Url = h5Urls[AppConfig.environment];
}

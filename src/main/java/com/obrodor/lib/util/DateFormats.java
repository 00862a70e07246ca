/*
 * Supplies date and time formatters: fixed SimpleDateFormat constants, and factories that build
 * each pattern from string resources plus timePattern, which follows the device's 12 or 24 hour
 * setting.
 */
package com.obrodor.lib.util;

import android.text.format.DateFormat;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.AppResources;

import java.text.SimpleDateFormat;

public class DateFormats {
	/**  常量 */
	public static final SimpleDateFormat
		dateTimeShort 		= new SimpleDateFormat("MM-dd HH:mm"),
		dateChinese			= new SimpleDateFormat("yyyy年MM月dd日"),
		dateTimeChinese 	= new SimpleDateFormat("yyyy年MM月dd日 HH:mm"),
		isoDate 			= new SimpleDateFormat("yyyy-MM-dd"),
		dateTimeChineseHm 	= new SimpleDateFormat("yyyy-MM-dd HH时mm分"),
		timeOnly			= new SimpleDateFormat("HH:mm"),
		yearMonth      		= new SimpleDateFormat("yyyy.M");
	
	/**
	 * Example: 2010年10月19日 08:30(或2010年10月19日 8:30 AM)
	 */
	public static SimpleDateFormat fullDateFormat() {
		// A new formatter is built on every call, so a change to the 24-hour setting takes effect
		// on the next call.
		return new SimpleDateFormat(AppContext.get().getString(AppResources.string.yyyyMMdd_CN) + " " + timePattern());
	}
	
	/**
	 * Example: 10月19日 08:30(或10月19日 8:30 AM)
	 */
	public static SimpleDateFormat shortDateFormat() {
		return new SimpleDateFormat(AppContext.get().getString(AppResources.string.MMdd_CN) + " " + timePattern());
	}
    
    public static SimpleDateFormat timeFormat() {
    	return new SimpleDateFormat(timePattern());
    }
    
    public static String timePattern() {
        // true: 24:00
		// false: 12:00 am
    	return DateFormat.is24HourFormat(AppContext.get()) ? "HH:mm" : "hh:mm a";
    }	
}

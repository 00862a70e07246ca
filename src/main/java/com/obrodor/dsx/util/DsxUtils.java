/*
 * Stateless helpers that turn app data into display values: tag keys, text measurement, relative
 * timestamps, star levels, compact counts and decoded images. The methods share no state.
 * weightedLength counts ASCII through isPrintableChar, and formatRelativeTime needs a Context for
 * its string resources.
 */
package com.obrodor.dsx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.DateFormats;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DsxUtils {

    /**
     * Joins tag_id, tag_name and type with no separator; for example, id "7", name "AI" and type 1
     * give "7AI1".
     */
    public static String tagKey(DsxTag tag) {
        return tag.tag_id + tag.tag_name + tag.type;
    }

    /**
     * A null or empty input gives an empty list, never null; ids keep list order, and null ids are
     * added as they are.
     */
    public static List<String> extractTagIds(ArrayList<DsxTag> tags) {
        List<String> strings = new ArrayList<>();
        if (tags != null && tags.size() > 0) {
            for (DsxTag tag : tags) {
                strings.add(tag.tag_id);
            }
        }
        return strings;
    }

    public static boolean isBlankText(CharSequence text) {
        // null
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // 'null' string
        if (text.equals("null")) {
            return true;
        }
        // spaces string
        return text.toString().trim().length() == 0;
    }


    /**
     * return the weighted length of text content
     * where double byte character cost 1 and single byte cost 1/2
     *
     * @param text text content
     * @return weighted length after rounding, where double byte character cost 1 and single byte cost 1/2
     */
    public static int weightedLength(String text) {
        // Each character first weighs 1: the count is the UTF-16 length, or the code point count
        // when surrogate pairs exist. Each ASCII char from 32 to 126 then takes back 0.5. For
        // example, "ab你" gives 3 - 1 = 2, and "a" gives 0.5, which Math.round makes 1.
        int length = text.length();
        float weighted = length;
        if (length != text.codePointCount(0, text.length())) {
            // start from the code point count
            weighted = text.codePointCount(0, text.length());
        }
        for (int i = 0; i < length; ++i) {
            if (isPrintableChar(text.charAt(i))) {
                weighted -= 0.5;
            }
        }
        return Math.round(weighted);
    }

    public static String formatRelativeTime(Context context, long timeMillis) {
        // Non-positive times give ""; future times, in this year or a later one, are only logged
        // and also return "".
        if (timeMillis <= 0) {
            return "";
        }
        String cv = "";

        Calendar calendarNow = Calendar.getInstance();
        Date now = new Date();
        calendarNow.setTime(now);

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);

        // An earlier year always gets the full date, even when the time was yesterday across a New
        // Year boundary.
        if (calendarNow.get(Calendar.YEAR) > target.get(Calendar.YEAR)) {
            // 非今年
            cv = DateFormats.fullDateFormat().format(new Date(timeMillis));
        } else if (calendarNow.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            // 今年
            SimpleDateFormat sdf = DateFormats.timeFormat();
            if (DateUtils.isToday(timeMillis)) {
                // 今年今天
                cv = sdf.format(new Date(timeMillis));
            } else if (DateUtils.isToday(timeMillis + 24 * 3600 * 1000)) {
                // 昨天
                cv = context.getString(R.string.yesterday) + " " + sdf.format(new Date(timeMillis));
            } else if (target.after(calendarNow)) {
                // 日期是未来
                Logger.d("createdTime is future day of this year:" + timeMillis);
            } else if (calendarNow.getTimeInMillis() - timeMillis > 7 * 24 * 3600 * 1000) {
                // 超过一周
                cv = DateFormats.shortDateFormat().format(new Date(timeMillis));
            } else {
                // 本周
                int weekId = target.get(Calendar.DAY_OF_WEEK);
                String[] days = context.getResources().getStringArray(R.array.week_names_cn);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array needs seven names with
                // Sunday at index 0.
                cv = days[weekId - 1] + " " + sdf.format(new Date(timeMillis));

            }
        } else {
            // 日期是未来
            // 未来年
            Logger.d("createdTime is future year:" + timeMillis);
        }
        return cv;
    }

    public static String getDocMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Uses the text after the last dot, compared case-sensitively, so "a.PDF" yields "".
        // Results are MIME subtypes without the "application/" part.
        String[] split = filePath.split("\\.");
        String subfix = split[split.length - 1];
        if (subfix.equals("doc")) {
            return "msword";
        } else if (subfix.equals("pdf")) {
            return "pdf";
        } else if (subfix.equals("docx")) {
            return "vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        return "";
    }

    /**
     * 将10以内double转换成为10级制level（评价{0, 1, 2, ..., 10}）
     *
     * @return int {0,1,2,3,4,...,10}，如果输入不在其中，将会在边界内截取
     */
    public static int toStarLevel(double score) {
        // 从double到int
        int extract = (int) (score * 10);
        Logger.d("parseStarScore: extract: " + extract);

        // score*10 is truncated, then bands pick the level. For example, 2.4 gives 24 and level 2,
        // 2.5 gives 25 and level 3, and 0.09 gives 0. Scores of -0.1 or lower land in level 1, and
        // scores of 9.5 or more give 10.
        if (extract == 0) {
            return 0;
        } else if (extract < 15) {
            return 1;
        } else if (extract < 25) {
            return 2;
        } else if (extract < 35) {
            return 3;
        } else if (extract < 45) {
            return 4;
        } else if (extract < 55) {
            return 5;
        } else if (extract < 65) {
            return 6;
        } else if (extract < 75) {
            return 7;
        } else if (extract < 85) {
            return 8;
        } else if (extract < 95) {
            return 9;
        } else {
            return 10;
        }
    }

    public static String formatCount(int count) {
        // Zero shows as empty text; negative counts pass the next check as plain digits.
        if (count == 0) {
            return "";
        }
        if (count <= 999) {
            return String.valueOf(count);
        }
        float countK = (count / 1000.0f);
        // 1,000 to 9,999 use locale formatting with at most one decimal, so 1234 shows "1.2K" and
        // 1000 shows "1K". From 10,000 up, the int cast truncates, so 12,345 shows "12K".
        if (count <= 1000 * 10 - 1) {
            // in [1K, 9,999]
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            return numberFormat.format(countK) + "K";
        } else {
            // in [10K, ...+inf]
            return (int) countK + "K";
        }
    }

    public static Bitmap decodeBase64Bitmap(String src) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decode = Base64.decode(src, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }

    public static String formatDecimal(double val) {
        // Default-locale separators with at most one fraction digit; 2.46 gives "2.5" and 3.0
        // gives "3".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(val);
    }

    public static boolean isPrintableChar(char c) {
        // The range includes the space and excludes control characters and all non-ASCII.
        if ((c >= 32) && (c <= 126)) {
            // printable ASCII characters
            return true;
        }
        return false;
    }

}

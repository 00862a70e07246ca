/*
 * Bar chart in thousands. Labels read "0" and then step multiples with a "k" suffix.
 * computeMaxValue rounds like the percentage charts, but without their cap. Past 100 it derives
 * the step from a quarter of the top through digitScale, so the axis always has five rows. The
 * empty state shows 0–40k with five resource-defined column names.
 */
package com.obrodor.dsx.widget.bi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.BiData;

import java.util.ArrayList;

public class FunctionPromotionBiView extends BiView {

    public FunctionPromotionBiView(Context context) {
        super(context);
    }

    public FunctionPromotionBiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected ArrayList<String> buildLabels(ArrayList<BiData> data) {
        ArrayList<String> labels = new ArrayList<>();
        int length = maxValue / step + 1;
        for (int i = 0; i < length; i++) {
            // Zero is written without the "k" suffix.
            if (i == 0) {
                labels.add(step * i + "");
            } else {
                labels.add(step * i + "k");
            }
        }
        return labels;
    }

    private int step;

    @Override
    protected int computeMaxValue(ArrayList<BiData> data) {
        int max = 0;
        for (BiData info : data) {
            max = Math.max(max, info.value);
        }
        // Uncapped here, so larger values reach the digitScale branch below.
        int maxValue = (max / 5 + 1) * 5;
        if (maxValue < 30) {
            step = 5;
            return maxValue;
        } else if (maxValue < 55) {
            step = 10;
            return (maxValue / 10 + (maxValue % 10 == 0 ? 0 : 1)) * 10;
        } else if (maxValue < 70) {
            step = 15;
            return (maxValue / 15 + (maxValue % 15 == 0 ? 0 : 1)) * 15;
        } else if (maxValue <= 100) {
            step = 20;
            return (maxValue / 20 + (maxValue % 20 == 0 ? 0 : 1)) * 20;
        } else {
            // For example, a largest value of 237 becomes 240; a quarter is 60, digitScale gives
            // 70, and the top is 280 with five labels.
            step = digitScale(maxValue / 4);
            return step * 4;
        }
    }

    /**
     * Rounds up by raising the leading digit by one and zeroing the rest: 60 becomes 70, 7 becomes
     * 8, and 95 becomes 100.
     */
    private int digitScale(int number) {
        String strMax = number + "";
        int max1 = Integer.valueOf(strMax.substring(0, 1)) + 1;
        if (strMax.length() == 1) {
            return max1;
        } else {
            return max1 * (int) Math.pow(10, strMax.length() - 1);
        }
    }

    @Override
    protected void drawEmpty(Canvas canvas) {
        ArrayList<String> list = new ArrayList<>();
        list.add("0");
        list.add("10k");
        list.add("20k");
        list.add("30k");
        list.add("40k");
        drawRows(canvas, list);
        String[] labels = getContext().getResources().getStringArray(R.array.def_promotion_year);
        drawColumnLabels(canvas, labels);
    }

    @Override
    protected int getColumnCount() {
        return 5;
    }


}

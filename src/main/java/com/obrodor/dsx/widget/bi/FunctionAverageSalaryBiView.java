/*
 * Percentage bar chart with the same scaling as the company view. The largest value is rounded up
 * to a multiple of 5, capped at 100, and bucketed into a step that buildLabels turns into percent
 * rows. With no data it shows a 0–20% grid and six resource-defined column names.
 */
package com.obrodor.dsx.widget.bi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.BiData;

import java.util.ArrayList;

public class FunctionAverageSalaryBiView extends BiView {

    public FunctionAverageSalaryBiView(Context context) {
        super(context);
    }

    public FunctionAverageSalaryBiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected ArrayList<String> buildLabels(ArrayList<BiData> data) {
        ArrayList<String> labels = new ArrayList<>();
        // The row count comes from maxValue and the step that computeMaxValue set earlier in
        // setData; a top of 30 with step 10 gives four labels.
        int length = maxValue / step + 1;
        for (int i = 0; i < length; i++) {
            labels.add(i * step + "%");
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
        // A largest value of 48 becomes 50, and 100 stays 100 because of the cap.
        int maxValue = Math.min(100,(max / 5 + 1) * 5);
        if (maxValue < 30) {
            step = 5;
            return maxValue;
        } else if (maxValue < 55) {
            step = 10;
            return (maxValue / 10 + (maxValue % 10 == 0 ? 0 : 1)) * 10;
        } else if (maxValue < 70) {
            step = 15;
            return (maxValue / 15 + (maxValue % 15 == 0 ? 0 : 1)) * 15;
        } else {
            // A top of 85 becomes 100 with step 20, which gives six labels.
            step = 20;
            return (maxValue / 20 + (maxValue % 20 == 0 ? 0 : 1)) * 20;
        }
    }

    @Override
    protected void drawEmpty(Canvas canvas) {
        ArrayList<String> list = new ArrayList<>();
        list.add("0%");
        list.add("5%");
        list.add("10%");
        list.add("15%");
        list.add("20%");
        drawRows(canvas, list);
        String[] labels = getContext().getResources().getStringArray(R.array.def_salary_level);
        drawColumnLabels(canvas, labels);
    }

    @Override
    protected int getColumnCount() {
        return 6;
    }


}

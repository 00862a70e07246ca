/*
 * Percentage bar chart. computeMaxValue rounds the largest value up to a tidy axis top and picks a
 * step. buildLabels turns that step into "0%", "5%", and so on. The empty state draws a fixed
 * 0–20% grid with six column names taken from resources.
 */
package com.obrodor.dsx.widget.bi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.BiData;

import java.util.ArrayList;

public class CompanyAverageSalaryBiView extends BiView {

    public CompanyAverageSalaryBiView(Context context) {
        super(context);
    }

    public CompanyAverageSalaryBiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected ArrayList<String> buildLabels(ArrayList<BiData> data) {
        ArrayList<String> labels = new ArrayList<>();
        // Uses the step that computeMaxValue stored during setData; for example, a top of 40 with
        // step 10 gives five labels.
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
        // Rounds up to the next multiple of 5 strictly above the largest value, capped at 100: 23
        // becomes 25 and 25 becomes 30.
        int maxValue = Math.min(100, (max / 5 + 1) * 5);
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
        // Six names, matching getColumnCount, fill the columns when there is no data.
        String[] labels = getContext().getResources().getStringArray(R.array.def_salary_level);
        drawColumnLabels(canvas, labels);
    }

    @Override
    protected int getColumnCount() {
        return 6;
    }


}

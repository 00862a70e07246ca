package com.obrodor.lib;

import com.obrodor.dsx.R;

/**
 * The resources of this library under their own name. They are built into the app, so each
 * entry refers to the generated com.obrodor.dsx.R.
 */
public final class AppResources {

    public static final class layout {
        public static final int lib_layout_toast = R.layout.lib_layout_toast;
        public static final int view_foot_loading = R.layout.view_foot_loading;
        public static final int view_foot_end = R.layout.view_foot_end;
    }

    public static final class id {
        public static final int msg = R.id.msg;
        public static final int progress_bar = R.id.progress_bar;
    }

    public static final class string {
        public static final int yyyyMMdd_CN = R.string.yyyyMMdd_CN;
        public static final int MMdd_CN = R.string.MMdd_CN;
    }

    public static final class drawable {
        public static final int lib_selector_filter_arrow = R.drawable.lib_selector_filter_arrow;
        public static final int lib_ic_arrow_filter_orange_up = R.drawable.lib_ic_arrow_filter_orange_up;
        public static final int ic_null_data = R.drawable.ic_null_data;
        public static final int ic_edit_del_normal = R.drawable.ic_edit_del_normal;
    }

    public static final class color {
        public static final int lib_selector_text_color_select_orange_normal_gray =
                R.color.lib_selector_text_color_select_orange_normal_gray;
    }

    public static final class anim {
        public static final int dd_menu_in = R.anim.dd_menu_in;
        public static final int dd_menu_out = R.anim.dd_menu_out;
        public static final int dd_mask_in = R.anim.dd_mask_in;
        public static final int dd_mask_out = R.anim.dd_mask_out;
    }

    public static final class styleable {
        public static final int[] DividerView = R.styleable.DividerView;
        public static final int DividerView_dashGap = R.styleable.DividerView_dashGap;
        public static final int DividerView_dashLength = R.styleable.DividerView_dashLength;
        public static final int DividerView_dashThickness = R.styleable.DividerView_dashThickness;
        public static final int DividerView_dashColor = R.styleable.DividerView_dashColor;
        public static final int DividerView_orientation = R.styleable.DividerView_orientation;

        public static final int[] CountMaxEditText = R.styleable.CountMaxEditText;
        public static final int CountMaxEditText_maxLength = R.styleable.CountMaxEditText_maxLength;
    }
}

/*
 * Shows a short text tip in a popup window just below a target view, with a small arrow image
 * above the text bubble. createPopover builds the text view and works out its pixel width up
 * front, because show() must choose the window's x position before anything is measured. show()
 * centres the bubble under the target unless that would bring it within 18dp of a screen edge. In
 * that case it clamps the bubble to that margin and shifts the arrow so it stays under the
 * target's centre. Tapping the bubble dismisses it.
 */
package com.obrodor.dsx.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.zhouwei.library.CustomPopWindow;
import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

/**
 * Show a mini pop over at some view
 * Usage:
 * PopoverTip.show(someView, "tipContent");
 *
 */
public class PopoverTip {

    public static void show(View view, String content) {

        int[] location = new int[2];
        view.getLocationInWindow(location); // xPos is not the center of target view
        // view's top left position

        int viewXPosCenter = location[0] + view.getWidth() / 2;

        PopoverContent popoverContent = createPopover(view.getContext(), content);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(view.getContext());

        LinearLayout wrapper = new LinearLayout(view.getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);

        ImageView arrowView = new ImageView(view.getContext());
        // Arrow size is 22dp wide by 6dp high.
        int csjn8 = AndroidUtils.dpToPx(view.getContext(), 22);
        int csjn8Heigth = AndroidUtils.dpToPx(view.getContext(), 6);
        arrowView.setImageResource(R.drawable.popover_arrow_bottom);

        LinearLayout.LayoutParams argLayoutParams = new LinearLayout.LayoutParams(csjn8, csjn8Heigth);
        arrowView.setLayoutParams(argLayoutParams);

        // In the vertical wrapper the arrow is added first, so it sits above the bubble.
        wrapper.addView(arrowView);
        wrapper.addView(popoverContent.view);
        builder.setView(wrapper);

        int[] xyPlacement = new int[2];
        //保持组件与屏幕两边的间距
        int edge = AndroidUtils.dpToPx(view.getContext(), 18);
        int swidth = ScreenUtil.getScreenWidth();
        // Right-edge case, e.g. density 3, 1080px screen, 744px bubble, target at x 900 with width
        // 90: its centre 945 plus 372 exceeds 1026, so x becomes 1080 - 744 - 54 = 282.
        if ((popoverContent.width / 2 + viewXPosCenter) > (swidth - edge)) {
            xyPlacement[0] = ScreenUtil.getScreenWidth() - popoverContent.width - edge;
            xyPlacement[1] = location[1] + view.getHeight() + AndroidUtils.dpToPx(view.getContext(), 4);
            // Keeps the arrow centred on the target; in that example the margin is 900 - 282 - (66
            // - 90) / 2 = 630, putting the arrow's centre at 945.
            argLayoutParams.leftMargin = location[0] - xyPlacement[0] - (csjn8 - view.getWidth()) / 2;
            arrowView.setLayoutParams(argLayoutParams);
        } else if ((viewXPosCenter - popoverContent.width / 2) < edge) {
            xyPlacement[0] = edge;
            xyPlacement[1] = location[1] + view.getHeight() + AndroidUtils.dpToPx(view.getContext(), 4);
            argLayoutParams.leftMargin = location[0] - xyPlacement[0] - (csjn8 - view.getWidth()) / 2;
            arrowView.setLayoutParams(argLayoutParams);
        } else {
            // With no clamping, gravity centres the arrow, and x centres the bubble under the
            // target.
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            xyPlacement[0] = location[0] - (popoverContent.width - view.getWidth()) / 2; // right in bottom center
            // In every case the popup sits 4dp below the target's bottom.
            xyPlacement[1] = location[1] + view.getHeight() + AndroidUtils.dpToPx(view.getContext(), 4);
        }

        final CustomPopWindow tooltip = builder.create();
        // The popup is stored on the wrapper so the click listener can reach it from the clicked
        // view.
        wrapper.setTag(tooltip);

        // wrapper is the popover container, clicking it dismisses the popover.
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomPopWindow tip = (CustomPopWindow) v.getTag();
                tip.dissmiss();
            }
        });
        // Coordinates come from getLocationInWindow, applied as offsets from the window's
        // top-left.
        tooltip.showAtLocation(view, Gravity.LEFT | Gravity.TOP, xyPlacement[0], xyPlacement[1]);
    }

    /**
     * Builds a white 12dp text bubble and records its width. E.g. at density 3, text measuring
     * 300px stays under the 660px limit, so the width is 300 + 42 * 2 = 384px.
     */
    private static PopoverContent createPopover(Context context, String content) {
        PopoverContent pc = new PopoverContent();

        TextView popcontent = new TextView(context);
        popcontent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        popcontent.setTextColor(ContextCompat.getColor(context, R.color.dsx_white_fff));
        popcontent.setBackgroundResource(R.drawable.popover_bg);

        int maxWidth = 220;
        maxWidth = AndroidUtils.dpToPx(context, maxWidth);
        int contentWidth = (int) popcontent.getPaint().measureText(content, 0, content.length()) + 1; // must add 1 px to prevent text drop to next line

        // Text wider than 220dp gets a fixed 248dp width with 14dp side padding and wraps onto
        // more lines.
        if (contentWidth > maxWidth) {
            int width = 248;
            width = AndroidUtils.dpToPx(context, width);
            popcontent.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            popcontent.setPadding(
                    AndroidUtils.dpToPx(context, 14), AndroidUtils.dpToPx(context, 8),
                    AndroidUtils.dpToPx(context, 14), AndroidUtils.dpToPx(context, 8));
            pc.width = width;
        } else {
            popcontent.setGravity(Gravity.CENTER);
            // Short text keeps a single line: its width plus 14dp on each side, with the padding
            // built into the width rather than set as padding.
            int w = contentWidth + AndroidUtils.dpToPx(context, 14) * 2;
            popcontent.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            popcontent.setPadding(0, AndroidUtils.dpToPx(context, 8), 0, AndroidUtils.dpToPx(context, 8));
            pc.width = w;
        }

        popcontent.setText(content);
        pc.view = popcontent;
        return pc;
    }

    /**
     * Pairs the bubble view with its pixel width, worked out before layout so show() can place it.
     */
    private static class PopoverContent {
        View view;
        int width;
    }
}

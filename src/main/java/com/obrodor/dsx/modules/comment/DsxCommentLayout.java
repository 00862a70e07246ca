/*
 * Compound view that inflates the comment layout into itself when created, from code or from XML,
 * so other layouts can place it as one element.
 */
package com.obrodor.dsx.modules.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obrodor.dsx.R;

public class DsxCommentLayout extends RelativeLayout {

    public DsxCommentLayout(Context context) {
        super(context);

        init(context);
    }

    public DsxCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_comment, this, true);
    }
}

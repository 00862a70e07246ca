package com.obrodor.dsx.modules.ai.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obrodor.dsx.widget.edit.CommonEditView;

public class AiEditView extends CommonEditView {
    private AiEditViewActionListener actionListener2;

    public AiEditView(Context context) {
        super(context);
    }

    public AiEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface AiEditViewActionListener extends CommonEditView.EditActionListener {
    }

    /**
     * Installs a forwarding listener on the base view. It reads actionListener2 at each event, so
     * passing null silences send and input-change callbacks while the wrapper stays in place.
     */
    public void setOnAiEditViewActionListener(AiEditViewActionListener listener) {
        this.actionListener2 = listener;
        super.setOnCommonEditViewActionListener(new EditActionListener() {
            @Override
            public void onSend(String content) {
                if (actionListener2 != null) {
                    actionListener2.onSend(content);
                }
            }

            @Override
            public void onInputChanged() {
                if (actionListener2 != null) {
                    actionListener2.onInputChanged();
                }
            }
        });
    }
}

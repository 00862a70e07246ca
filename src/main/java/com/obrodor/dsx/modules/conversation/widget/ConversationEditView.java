/*
 * Puts a conversation-specific listener on top of CommonEditView.
 * setOnConversationEditViewActionListener stores the listener and installs one EditActionListener
 * on the base view, which forwards send and input-change events to it.
 */
package com.obrodor.dsx.modules.conversation.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obrodor.dsx.widget.edit.CommonEditView;

/*************************************************************************************
 * 类说明:聊天界面的编辑框和发送按钮
 *
 *************************************************************************************/
public class ConversationEditView extends CommonEditView {
    private ConversationEditListener conversationEditListener;

    public ConversationEditView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConversationEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationEditView(Context context) {
        super(context);
    }

    /**
     * Adds no methods; it gives the activity its own type to implement.
     */
    public interface ConversationEditListener extends EditActionListener {

    }

    public void setOnConversationEditViewActionListener(final ConversationEditListener listener) {
        // The forwarders read this field on each event, so a later call with a new listener
        // redirects both events; a null listener leaves the bridge in place but forwards nothing.
        conversationEditListener = listener;
        this.setOnCommonEditViewActionListener(new EditActionListener() {
            @Override
            public void onSend(String message) {
                if (conversationEditListener != null) {
                    conversationEditListener.onSend(message);
                }
            }

            @Override
            public void onInputChanged() {
                if (conversationEditListener != null) {
                    conversationEditListener.onInputChanged();
                }
            }
        });
    }
}

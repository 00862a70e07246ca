/*
 * Declares the calls the conversation presenter makes on its screen: reading and replacing the
 * message list, setting title and input text, ending refresh and showing toasts.
 */
package com.obrodor.dsx.modules.conversation;

import com.obrodor.dsx.beans.ConversationItem;

import java.util.ArrayList;

public class ConversationContract {
    interface ConversationView {
        ArrayList<ConversationItem> getItems();

        void setTitle(String title);

        void setInputText2(String text);

        void setItems(ArrayList<ConversationItem> items);

        void showInitialItems(ArrayList<ConversationItem> items);

        void prependItems(ArrayList<ConversationItem> items);

        void finishRefresh();

        void showToast(int string);
    }
}

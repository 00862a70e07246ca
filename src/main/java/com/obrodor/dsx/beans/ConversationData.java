/*
 * Page of ConversationItem entries with a total stored as a String.
 */
package com.obrodor.dsx.beans;

import java.util.ArrayList;

public class ConversationData {

    public String total;
    public ArrayList<ConversationItem> list;
}

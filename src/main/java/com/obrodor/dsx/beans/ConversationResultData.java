/*
 * Holds one letter_id String, the sole payload of ConversationResultBean.
 */
package com.obrodor.dsx.beans;

public class ConversationResultData {
    public String letter_id;
}

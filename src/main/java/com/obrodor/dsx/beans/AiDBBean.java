/*
 * Wraps a single AiItem in the ai field and holds nothing else.
 */
package com.obrodor.dsx.beans;

public class AiDBBean {

    public AiItem ai;

}

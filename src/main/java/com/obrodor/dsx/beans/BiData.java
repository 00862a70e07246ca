/*
 * Name and integer value pair; the salary classes keep lists of them.
 */
package com.obrodor.dsx.beans;

public class BiData {
    public String name;
    public int value;
}

package com.obrodor.lib.collection;

import java.util.ArrayList;

/**
 * Creates lists with the element type inferred from the assignment.
 */
public class ListFactory {

    public static <T> ArrayList<T> create() {
        return new ArrayList<>();
    }
}

package com.obrodor.lib.widget.observerable;

/**
 * Direction of the last scroll of a gesture, reported when the finger is lifted.
 */
public enum ScrollState {
    /** Not scrolled during the gesture. */
    STOP,
    /** Content moved up: the view scrolled towards the end. */
    UP,
    /** Content moved down: the view scrolled towards the start. */
    DOWN
}

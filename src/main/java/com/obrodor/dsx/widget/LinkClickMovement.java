/*
 * Lets ClickableSpans in a TextView react to taps and hands every other touch to the platform
 * Touch handler. A press on a span selects the span's text range, and lifting on a span calls its
 * onClick. Outside those cases, the selection is kept collapsed at the end of the text.
 */
package com.obrodor.dsx.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * in order that user can click the url span
 *
 */
public class LinkClickMovement extends LinkMovementMethod {
    @Override
    public void initialize(TextView widget, Spannable text) {
        // Places a collapsed cursor after the last character.
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        // When focus moves forward or down, the selection is reset only if the view has no layout
        // yet; from any other direction it is always moved to the end.
        if ((direction & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (widget.getLayout() == null) {
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point into layout coordinates by removing padding and adding
            // scroll; for example x=50 with 10 px left padding and scrollX 0 gives x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // Looks up spans covering this one character offset; when several overlap, only the
            // first one returned is used.
            ClickableSpan[] span = buffer.getSpans(offset, offset, ClickableSpan.class);

            if (span.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    span[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(span[0]), buffer.getSpanEnd(span[0]));
                }
                // Both the press and the lift on a span are consumed, so Touch does not also act
                // on them.
                return true;
            }
        }
        // Moves, cancels and taps that miss every span fall through to plain touch scrolling.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }
}

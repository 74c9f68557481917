// Stand-in for the maker's shared library link handler (eesylib): hands tapped link URLs to a listener. Not the real library.
package com.mellavo.eesylib.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewLinkHandler extends LinkMovementMethod {

    public interface OnMovementListener {
        void onClick(String url);
    }

    private final OnMovementListener listener;

    public TextViewLinkHandler(OnMovementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length > 0) {
            listener.onClick(links[0].getURL());
        }
        return true;
    }
}

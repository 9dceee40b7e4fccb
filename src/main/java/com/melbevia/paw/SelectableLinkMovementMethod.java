/*
 * Makes ClickableSpan links in a TextView react to touch. A press highlights the link under the
 * finger in gray and selects its text, and lifting the finger on a link runs its onClick. Events
 * that miss a link, and other actions such as moves, go on to the platform Touch handling.
 * getInstance hands out one shared, lazily created instance, so every widget using it shares the
 * same gray span object.
 */
package com.melbevia.paw;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

class SelectableLinkMovementMethod extends LinkMovementMethod {
	private static SelectableLinkMovementMethod instance;
	/**
	 * A single span object: setting it on a new press moves it there, and removeSpan on up or
	 * cancel clears it.
	 */
	private final BackgroundColorSpan pressed = new BackgroundColorSpan(Color.GRAY);

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// The press ends on or off the link: its highlight goes.
			buffer.removeSpan(pressed);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Turns view coordinates into layout coordinates by removing the padding and adding
			// the scroll offset, so the point can be mapped to a line and a character offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// A zero-width query at the touched offset returns the links covering that character;
			// only the first is used.
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
					buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
							buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (action == MotionEvent.ACTION_DOWN) {
					// Highlight the pressed link.
					buffer.setSpan(pressed,
							buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
				}
				// Consumes the event so that Touch does not handle it as well.
				return true;
			} else {
				// A press or release off any link clears the text selection before scrolling is
				// handled.
				Selection.removeSelection(buffer);
			}
		}
		return Touch.onTouchEvent(widget, buffer, event);
	}

	public static SelectableLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new SelectableLinkMovementMethod();
		}
		return instance;
	}
}

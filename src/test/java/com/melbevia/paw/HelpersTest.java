/*
 * Tests smaller helpers while the game activity runs: the keyboard adjuster that resizes the
 * game's content to the visible frame, the link movement method that highlights a link on press
 * and clicks it on release, AssetFileUtil's read, write and unwrap functions, and DesUtil's
 * encryption. Each builds its own views or files and checks the helper's result directly.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import framework.encrypt.AssetFileUtil;
import framework.encrypt.DesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;

public class HelpersTest extends GameTestBase {

    @Test
    public void keyboardAdjusterFitsTheGameToTheVisibleFrame() {
        startGame();
        // The first child of layout_window is the view whose height the adjuster sets.
        View content = ((FrameLayout) game.findViewById(R.id.layout_window)).getChildAt(0);
        int screen = content.getRootView().getHeight();
        // With no keyboard the content fills the root view's height.
        assertEquals(screen, content.getLayoutParams().height);

        // The soft keyboard takes the lower half of the display.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen / 2);
        // The adjuster reacts to global layout, so dispatching runs it now, e.g. a 1000-pixel
        // display cut to 500 leaves a 500-pixel content height.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(screen / 2, content.getLayoutParams().height);
    }

    @Test
    public void selectableLinkHighlightsOnDownAndClicksOnUp() {
        startGame();
        final int[] clicks = {0};
        SpannableString text = new SpannableString("paw link");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(game);
        view.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(SelectableLinkMovementMethod.getInstance());
        // Measuring and laying out gives the text a layout, so touch coordinates can be mapped to
        // character offsets.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // Span changes land on the text the view holds, not on the original SpannableString.
        SpannableString shown = (SpannableString) view.getText();

        long now = SystemClock.uptimeMillis();
        // Touching at (2, 2) hits the first character, inside the clickable span.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // Pressing adds one background highlight and selects to the end of the link, without
        // clicking yet.
        assertEquals(1, shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length);
        assertEquals(shown.length(), Selection.getSelectionEnd(shown));
        assertEquals(0, clicks[0]);
        // Release 10 ms later fires the click once.
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void assetFileUtilReadsWritesAndUnwraps() throws Exception {
        startGame();
        String page = AssetFileUtil.readAssetText(game.getAssets(), "web/bindEmail.html");
        assertTrue(page.startsWith("<!DOCTYPE html><html>"));
        // A missing asset gives "" instead of throwing.
        assertEquals("", AssetFileUtil.readAssetText(game.getAssets(), "no/such.txt"));

        File file = new File(game.getFilesDir(), "cg.bin");
        // DEFAULT encoding inserts line breaks, which the writer still decodes.
        AssetFileUtil.writeBase64ToFile(Base64.encodeToString("cg data".getBytes(), Base64.DEFAULT), file);
        assertEquals("cg data", new String(Files.readAllBytes(file.toPath())));
        // The marker is stripped from both ends.
        assertEquals("payload", AssetFileUtil.removeWrapper("##payload##", "##"));
    }

    @Test
    public void desUtilRoundTripsButTheRootAddressStaysHidden() throws Exception {
        startGame();
        // Encrypting then decrypting gives the text back.
        assertEquals("level 3", DesUtil.decrypt(DesUtil.encrypt("level 3")));
        assertEquals("", game.native2Js.getAccountUrl());
    }
}

/*
 * Shrinks the first child of the R.id.layout_window frame to the visible window area while the
 * soft keyboard covers part of the screen, and gives it back the full root height when the
 * keyboard goes. assistActivity builds an instance whose global-layout listener runs on every
 * layout pass. Each pass first checks through the activity manager that a Kqczrauv activity is on
 * top. It then compares the bottom of the visible frame with the last one seen and changes the
 * layout height only when that bottom moved.
 */
package com.melbevia.paw;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Resizes the window content when the soft keyboard shows or hides.
 */
public class KeyboardAdjuster {

	  private View contentView;
	  /**
	   * Bottom of the visible display frame at the last adjustment. It starts at 0, so the first
	   * layout pass always adjusts.
	   */
	  private int previousVisibleBottom;
	  /**
	   * This is the view's own params object, so setting height here and then calling
	   * requestLayout resizes the view.
	   */
	  private FrameLayout.LayoutParams contentLayoutParams;
	  private KeyboardAdjuster(final Activity activity)
	  {
	    contentView = ((FrameLayout)activity.findViewById(R.id.layout_window)).getChildAt(0);
	    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	      public void onGlobalLayout()
	      {
	        if (isTargetActivityOnTop(activity))
	          adjustContentForKeyboard();
	      }
	    });
	    contentLayoutParams = ((FrameLayout.LayoutParams)this.contentView.getLayoutParams());
	  }

	  /**
	   * The instance is not kept here; the view tree observer holds the listener, and the listener
	   * holds the instance.
	   */
	  public static void assistActivity(Activity activity)
	  {
	    new KeyboardAdjuster(activity);
	  }

	  private int getVisibleBottom()
	  {
	    Rect visibleFrame = new Rect();
	    contentView.getWindowVisibleDisplayFrame(visibleFrame);
	    Log.d("Bug5497", "r.bottom = " + visibleFrame.bottom);
	    return visibleFrame.bottom;
	  }

	  // Only adjusts while the game activity is in front.
	  private boolean isTargetActivityOnTop(Activity activity)
	  {
	    ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
	    // Asks for only the most recent task; get(0) below expects the list to hold at least one
	    // entry.
	    List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
	    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
	    ComponentName topActivity = runningTaskInfo.topActivity;
	    Log.d("Bug5497", "topActivity = " + topActivity.getClassName());
	    // Matches on a substring of the fully qualified class name, so any class whose name
	    // contains Kqczrauv counts as on top.
	    boolean isTop = topActivity.getClassName().contains("Kqczrauv");
	    Log.d("Bug5497", "isTop = " + isTop);
	    return isTop;
	  }

	  private void adjustContentForKeyboard() {
	    Log.d("Bug5497", "adjustContentForKeyboard invoked!");

	    int visibleBottom = getVisibleBottom();
	    if (visibleBottom != previousVisibleBottom) {
	      int screenHeight = contentView.getRootView().getHeight();
	      Log.d("Bug5497", "usableHeightSansKeyboard =" + screenHeight);
	      // Example: with a 2000 px root and a visible bottom of 1200, the difference is 800,
	      // above 2000/4 = 500, so the content becomes 1200 px tall. With a visible bottom of
	      // 1900, the difference is 100, so the height goes back to 2000.
	      int heightDifference = screenHeight - visibleBottom;

	      // A difference above a quarter of the screen is taken as an open keyboard.
	      if (heightDifference > screenHeight / 4)
	      {
	        contentLayoutParams.height = (screenHeight - heightDifference);
	        Log.d("Bug5497", "keyboard probably just became visible! height =" + contentLayoutParams.height);
	      }
	      else
	      {
	        Log.d("Bug5497", "keyboard probably just became hidden");
	        contentLayoutParams.height = screenHeight;
	        Log.d("Bug5497", "keyboard probably just became hidden! height =" + contentLayoutParams.height);
	      }

	      contentView.requestLayout();
	      // Stored only after a change, so later passes with the same frame do nothing. That
	      // includes the pass that requestLayout above triggers.
	      previousVisibleBottom = visibleBottom;
	    }
	  }
	}

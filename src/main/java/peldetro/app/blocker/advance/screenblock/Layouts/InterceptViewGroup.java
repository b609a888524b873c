package peldetro.app.blocker.advance.screenblock.Layouts;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The strip laid over the status bar: it takes every touch, so the status bar can't be pulled
 * down.
 */
public class InterceptViewGroup extends ViewGroup {

    public InterceptViewGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}

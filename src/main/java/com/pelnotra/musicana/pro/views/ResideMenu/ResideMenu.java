/*
 * attachToActivity must run before any opening, closing or touch handling, because all three act
 * on the content view it moves into this one. The open state lives in isOpened and
 * openedDirection: openMenu sets both and closeMenu clears the first. The per-gesture fields are
 * reset on every ACTION_DOWN. dispatchTouchEvent decides for each event whether to start a swipe,
 * close on a tap, swallow the event or pass it to the children. Menu items are ordinary children
 * of the two columns, so their clicks arrive through normal dispatch.
 */
package com.pelnotra.musicana.pro.views.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that sits behind the activity's content: opening it (by a call or a horizontal swipe)
 * scales the content down and moves it aside, showing the menu items over a background image.
 * While open, a tap on the content or a swipe back closes it. Swipes that start on an ignored view
 * are left to that view.
 */
public class ResideMenu extends FrameLayout {

    /**
     * Also used as swipe directions: a rightward finger move gives DIRECTION_LEFT, which opens the
     * left column.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int ANIMATION_DURATION = 250;

    private ImageView imageViewBackground;
    private ScrollView scrollViewLeftMenu;
    private ScrollView scrollViewRightMenu;
    private LinearLayout layoutLeftMenu;
    private LinearLayout layoutRightMenu;
    private View viewActivity;
    /**
     * Default 0.5: the content shrinks to half its size while open.
     */
    private float scaleValue = 0.5f;
    private boolean isOpened;
    private int openedDirection = DIRECTION_LEFT;
    private List<View> ignoredViews = new ArrayList<>();
    /**
     * Directions listed here cannot open the menu by swipe. Closing by swipe does not check this
     * list.
     */
    private List<Integer> disabledSwipeDirection = new ArrayList<>();

    /**
     * Distance in pixels a finger must move before the move counts as a drag, read once from the
     * system configuration.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Reset on each ACTION_DOWN. touchIgnored stops swipe detection for a gesture that began on an
     * ignored view. swiped marks that this gesture opened or closed the menu. moved marks that the
     * finger passed the slop in any direction.
     */
    private boolean touchIgnored;
    private boolean swiped;
    private boolean moved;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(0x26, 0x26, 0x2e));

        imageViewBackground = new ImageView(context);
        imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so it is drawn beneath the menu columns and the content.
        addView(imageViewBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        layoutLeftMenu = new LinearLayout(context);
        scrollViewLeftMenu = buildMenuColumn(layoutLeftMenu, Gravity.START | Gravity.CENTER_VERTICAL);
        layoutRightMenu = new LinearLayout(context);
        scrollViewRightMenu = buildMenuColumn(layoutRightMenu, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /**
     * Wraps a vertical item list in a ScrollView pinned to the given edge. The column starts
     * hidden, and only openMenu makes it visible.
     */
    private ScrollView buildMenuColumn(LinearLayout items, int gravity) {
        items.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(items, new ScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scrollView.setVisibility(GONE);
        addView(scrollView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return scrollView;
    }

    /**
     * Puts the menu under the activity's content: the decor view's content moves into this view,
     * which takes its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is the window's content. It is taken out and re-added
        // inside this view, and this view then goes into its old slot at index 0.
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        // Added after the background and the columns, so the content is drawn over them and hides
        // the menu until it shrinks.
        addView(viewActivity);
        viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The size of the content while the menu is open, as a fraction of its full size.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        if (direction == DIRECTION_LEFT) {
            layoutLeftMenu.addView(menuItem);
        } else {
            layoutRightMenu.addView(menuItem);
        }
    }

    public void setSwipeDirectionDisable(int direction) {
        // Adding a direction twice changes nothing, since only contains is checked.
        disabledSwipeDirection.add(direction);
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    /**
     * Shows the image the URI points at behind the menu.
     */
    public void setBackground(Uri uri) {
        imageViewBackground.setImageURI(uri);
    }

    public void openMenu(int direction) {
        isOpened = true;
        openedDirection = direction;
        // Only the chosen side's column is shown, so the other side's items take no touches.
        scrollViewLeftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        scrollViewRightMenu.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
        // Before the first layout the size is 0, so the display size is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The pivot lies off-screen on the far side. With width 1000 and scale 0.5, a left open
        // puts the pivot at 1500, and the content then spans 750..1250, leaving the left 750
        // pixels for the menu. A right open puts it at -500, and the content then spans -250..250.
        viewActivity.setPivotX(direction == DIRECTION_LEFT ? width * 1.5f : width * -0.5f);
        viewActivity.setPivotY(height * 0.5f);
        viewActivity.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(ANIMATION_DURATION).start();
    }

    private void closeMenu() {
        isOpened = false;
        // The columns hide at once, while the content is still growing back over them.
        scrollViewLeftMenu.setVisibility(GONE);
        scrollViewRightMenu.setVisibility(GONE);
        viewActivity.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            // Screen coordinates are compared with screen rectangles. Hidden views, and views
            // whose visible rectangle is empty, are skipped.
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnActivityView(MotionEvent ev) {
        // The content's unscaled bounds are mapped through its scale matrix and then offset by its
        // position. This gives the area it covers in this view's coordinates, the same frame as
        // the event's x and y.
        RectF bounds = new RectF(0, 0, viewActivity.getWidth(), viewActivity.getHeight());
        viewActivity.getMatrix().mapRect(bounds);
        bounds.offset(viewActivity.getLeft(), viewActivity.getTop());
        return bounds.contains(ev.getX(), ev.getY());
    }

    private void cancelChildTouch(MotionEvent ev) {
        // A copy of the event is sent as ACTION_CANCEL, so the child that received the down event
        // drops the gesture once the menu takes it over.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the measurements in one frame while the content
                // scales.
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Ignored views count only while the menu is closed, so an open menu can always be
                // swiped shut.
                touchIgnored = !isOpened && isInIgnoredView(ev);
                swiped = false;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiped) {
                    // Once a swipe has fired, the rest of the gesture is consumed here and the
                    // children see none of it.
                    return true;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // A swipe needs a horizontal move past the slop that is also larger than the
                // vertical move. With a slop of 16, dx 40 and dy 10 passes, while dx 40 and dy 50
                // is left to the children.
                if (touchIgnored || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                    break;
                }
                int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                if (isOpened) {
                    // With the left menu open, only a leftward move closes it; a further rightward
                    // move does nothing.
                    if (direction != openedDirection) {
                        swiped = true;
                        closeMenu();
                    }
                } else if (!disabledSwipeDirection.contains(direction)) {
                    swiped = true;
                    openMenu(direction);
                }
                if (swiped) {
                    cancelChildTouch(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiped) {
                    // The up event ending a swipe is consumed, and the flag is cleared for the
                    // next gesture.
                    swiped = false;
                    return true;
                }
                // A tap closes the menu only if the finger stayed within the slop and lands on the
                // shrunk content. A tap on the menu area falls through to the items.
                if (isOpened && !moved && isOnActivityView(ev)) {
                    closeMenu();
                    return true;
                }
                break;
        }
        // While the menu is open the scaled-down content takes no touches.
        if (isOpened && isOnActivityView(ev)) {
            return true;
        }
        // Reached whenever no swipe, tap or open-menu check above consumed the event, so the
        // children handle it as usual.
        return super.dispatchTouchEvent(ev);
    }
}

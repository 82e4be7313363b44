/*
 * Base for anchored popup menus: a subclass implements showMenu and from it calls showPopup with a
 * layout and a ViewInitializer. The created PopupWindow is kept so that dismiss can close it.
 * setAnchor must be called before show, because showPopup positions the popup against the anchor
 * and its size.
 */
package com.evbeto.android.corecamera.menus;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evbeto.android.corecamera.CameraSettings;

/**
 * A popup menu over the camera screen, opened next to its anchor view. show() asks the subclass
 * to build it through showMenu(), which calls showPopup with its layout.
 */
public abstract class BaseMenu {
    /**
     * showPopup's position that opens the popup to the right of the anchor; any other value opens
     * it below the anchor.
     */
    public static final int POSITION_RIGHT = 3;

    public final CameraSettings cameraSettings;
    protected final Context context;
    private View anchor;
    private PopupWindow popup;

    public BaseMenu(Context context, CameraSettings cameraSettings) {
        this.context = context;
        this.cameraSettings = cameraSettings;
    }

    public final void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public final void show() {
        showMenu();
    }

    public abstract void showMenu();

    /**
     * Inflates the layout, lets the initializer fill it in and shows it by the anchor with the
     * given animation style. A touch outside closes it.
     */
    protected final void showPopup(int layoutId, ViewInitializer initializer, int animationStyle, int position) {
        View menuView = LayoutInflater.from(context).inflate(layoutId, null);
        initializer.initViews(menuView);

        // Focusable, so the popup takes touches and key events such as back while it is open.
        popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platforms; color 0 is fully transparent and keeps the layout's own look.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(animationStyle);

        if (position == POSITION_RIGHT) {
            // Shifted right by the anchor's width and up by its height, so the popup's top lines
            // up with the anchor's top; e.g. a 100x40 anchor gives offsets (100, -40).
            popup.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public final void dismiss() {
        // Does nothing before any show or on a second call, because the reference is cleared after
        // dismissing.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}

package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import de.ixlerel.rel.scrmd.tr.listeners.AnimationHelperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to animate different views the same time.
 */
public class AnimationHelper {
    /**
     * All state is static, so every caller shares one view list. A new animation replaces the list
     * built by the previous one.
     */
    private static List<View> views;
    private static AnimationHelperListener animListener;
    private static int currentView = 0;

    /**
     * Set an object as an listener
     *
     * @param listener Listener that is defined in the interface
     */
    public static void setAnimationListener(AnimationHelperListener listener) {
        animListener = listener;
    }

    /**
     * Get all views of a view group
     *
     * @param viewGroup View group to consider
     */
    private static void validateAnimationViews(ViewGroup viewGroup) {
        views = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            views.add(viewGroup.getChildAt(i));
        }
    }

    /**
     * Animate each view of a viewGroup out of the screen
     *
     * @param viewGroup View group to consider
     */
    public void reverseAnimation(ViewGroup viewGroup) {
        validateAnimationViews(viewGroup);
        animate(true);
    }

    /**
     * Animate each view of a viewGroup
     *
     * @param viewGroup View group to consider
     */
    public static void startAnimation(ViewGroup viewGroup) {
        validateAnimationViews(viewGroup);
        animate(false);
    }

    /**
     * Create an animation for each view item
     *
     * @param reverse True to move the views out of the screen, otherwise they are moved into position
     */
    private static void animate(boolean reverse) {
        // Each child gets its own duration, so the children finish one after another. With 4 or
        // fewer children the durations are 150, 200, 250, 300 ms; with 6 they are 50, 100, ... 300
        // ms.
        int baseDuration = 50; //Base duration for each (open/close) animation
        if (views.size() <= 4)
            baseDuration = 150;
        TranslateAnimation animation;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setAnimation(null); //Reset just in case
            if (reverse) {
                // TranslateAnimation deltas are in pixels: the view slides from its position to
                // 1000 px below it.
                animation = new TranslateAnimation(0, 0, 0, 1000); //Move everything out of the screen
            } else {
                // The view starts 100 px below its position and slides up into place.
                animation = new TranslateAnimation(0, 0, 100, 0); //Move everything into the positon
            }
            animation.setDuration(baseDuration);
            baseDuration += 50; //Add a 50ms delay for each additional item
            views.get(i).startAnimation(animation);
        }
    }
}

package de.ixlerel.rel.scrmd.tr.listeners;

/**
 * Callback interface for an AnimationHelper
 */
public interface AnimationHelperListener {

    /**
     * method will be called when an animation is finished
     */
    void animationFinished();
}

package de.ixlerel.rel.scrmd.tr.listeners;

/**
 * scrollhandler for special view classes like MyScrollView which uses this way to push up and down a view (handler)
 */
public interface HandlerScrollChangedListener {

    /**
     * Called when is scrolls up
     */
    void ScrollsUp();
    /**
     * Called when is scrolls down
     */
    void ScrollsDown();
}

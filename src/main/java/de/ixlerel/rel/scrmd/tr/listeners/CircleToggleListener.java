package de.ixlerel.rel.scrmd.tr.listeners;

import de.ixlerel.rel.scrmd.tr.custom.view.CircleToggle;

/**
 * Event Listener for CircleToggle States
 */
public interface CircleToggleListener {

    /**
     * fired when the STATE has changed
     * @param newState newState
     */
    void stateChanged(CircleToggle.ViewState newState);
}

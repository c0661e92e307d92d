package de.ixlerel.rel.scrmd.tr.listeners;

/**
 * events for Seekbars.
 */
public interface SeekBarOnValueChangeListener {

    /**
     * will always be called when the seekbars value changes
     * @param actualValue actual value
     */
    void progressChanged(int actualValue);
}

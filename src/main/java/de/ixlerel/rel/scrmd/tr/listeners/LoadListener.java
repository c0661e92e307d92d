package de.ixlerel.rel.scrmd.tr.listeners;

import de.ixlerel.rel.scrmd.tr.helperclasses.ApplicationInformation;

import java.util.List;

/**
 * AsyncTask Listener
 */
public interface LoadListener {

    /**
     * Will be called when async task started
     */
    void startedLoading();

    /**
     * Will be called when async task is working on data
     */
    void loading();

    /**
     * Will be called when async has finished and returns the result
     * @param results result
     */
    void loaded(List<ApplicationInformation> results);
}

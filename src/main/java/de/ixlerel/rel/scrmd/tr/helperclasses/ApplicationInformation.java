package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.graphics.drawable.Drawable;

/**
 * An installed launcher app: its icon, label and package name. Rows read from the Applications
 * table carry no icon.
 */
public class ApplicationInformation {
    private Drawable applicationIcon;
    private String applicationName;
    private String packageName;

    public ApplicationInformation(Drawable applicationIcon, String applicationName, String packageName) {
        this.applicationIcon = applicationIcon;
        this.applicationName = applicationName;
        this.packageName = packageName;
    }

    public ApplicationInformation(String applicationName, String packageName) {
        this(null, applicationName, packageName);
    }

    public Drawable getApplicationIcon() {
        return applicationIcon;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPackageName() {
        return packageName;
    }
}

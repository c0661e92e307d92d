package de.ixlerel.rel.scrmd.tr.listeners;

import android.app.admin.DeviceAdminReceiver;

/**
 * this listener is a simple receiver to Enable and Disable Device Admin
 */
public class AdminReceiver extends DeviceAdminReceiver {

}

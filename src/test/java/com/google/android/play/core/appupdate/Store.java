/*
 * Sets static fields of AppUpdateManager that tests then read back. offerUpdate chooses whether an
 * update is available and whether the flexible kind is allowed, and resets the install status to
 * UNKNOWN and completed to false so each offer starts afresh. updateCompleted reports the
 * completed flag.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/** Test code only: what the Play Store stand-in offers. */
public class Store {
    public static void offerUpdate(boolean available, boolean flexibleAllowed) {
        AppUpdateManager.updateAvailability = available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        AppUpdateManager.flexibleAllowed = flexibleAllowed;
        AppUpdateManager.installStatus = InstallStatus.UNKNOWN;
        AppUpdateManager.completed = false;
    }

    public static boolean updateCompleted() {
        return AppUpdateManager.completed;
    }
}

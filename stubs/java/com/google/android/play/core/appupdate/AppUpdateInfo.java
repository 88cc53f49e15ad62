// Stand-in for Play Core's AppUpdateInfo.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
  private final int updateAvailability;
  private final int installStatus;
  private final boolean flexibleAllowed;

  AppUpdateInfo(int updateAvailability, int installStatus, boolean flexibleAllowed) {
    this.updateAvailability = updateAvailability;
    this.installStatus = installStatus;
    this.flexibleAllowed = flexibleAllowed;
  }

  public int updateAvailability() {
    return updateAvailability;
  }

  public int installStatus() {
    return installStatus;
  }

  public boolean isUpdateTypeAllowed(int appUpdateType) {
    // Immediate always passes once available; in Play Core the store allows each type.
    return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
        && (flexibleAllowed || appUpdateType == AppUpdateType.IMMEDIATE);
  }
}

// Stand-in for Play Core's AppUpdateManager. The store is the Play Store app, which these machines
// lack: it answers "no update available" unless a test, from this package, sets an update. A started
// flow opens the store's update screen for result, and a flexible download then reports DOWNLOADED to
// the registered listeners.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
  static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
  static boolean flexibleAllowed;
  static int installStatus = InstallStatus.UNKNOWN;
  static boolean completed;

  private final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

  public Task<AppUpdateInfo> getAppUpdateInfo() {
    return new Task<>(new AppUpdateInfo(updateAvailability, installStatus, flexibleAllowed), null);
  }

  public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    if (!info.isUpdateTypeAllowed(appUpdateType) || activity == null) return false;
    activity.startActivityForResult(new Intent("com.google.android.play.core.UPDATE")
        .setPackage("com.android.vending").putExtra("update_type", appUpdateType), requestCode);
    if (appUpdateType == AppUpdateType.FLEXIBLE) {
      new Handler(Looper.getMainLooper()).post(() -> {
        installStatus = InstallStatus.DOWNLOADED;
        for (InstallStateUpdatedListener listener : listeners) listener.onStateUpdate(new InstallState(installStatus));
      });
    }
    return true;
  }

  public void registerListener(InstallStateUpdatedListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(InstallStateUpdatedListener listener) {
    listeners.remove(listener);
  }

  public Task<Void> completeUpdate() {
    completed = installStatus == InstallStatus.DOWNLOADED;
    return new Task<>(null, completed ? null : new IllegalStateException("No update is downloaded"));
  }
}

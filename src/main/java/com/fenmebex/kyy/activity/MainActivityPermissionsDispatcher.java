/*
 * Routes MainActivity's location permission flow. BlePermissionWithPermissionCheck runs
 * BlePermission at once if both permissions are held. Otherwise it either hands the activity a
 * rationale request or asks the system for both permissions with request code 0. The system's
 * answer comes back through onRequestPermissionsResult, which MainActivity forwards, and it is
 * mapped to the granted, denied or never-ask-again callback.
 */
package com.fenmebex.kyy.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private MainActivityPermissionsDispatcher() {
  }

  private static final int REQUEST_BLEPERMISSION = 0;

  private static final String[] PERMISSION_BLEPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * The rationale check happens only when a permission is missing. If a rationale is due, the
   * activity decides through the PermissionRequest whether to ask.
   */
  static void BlePermissionWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BLEPERMISSION)) {
      target.BlePermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BLEPERMISSION)) {
        target.showBlePermission(new MainActivityBlePermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_BLEPERMISSION, REQUEST_BLEPERMISSION);
      }
    }
  }

  /**
   * Request codes other than 0 are ignored. If any grant failed, a false rationale check made
   * after the system dialog counts as never ask again, and a true check counts as a plain denial.
   */
  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_BLEPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.BlePermission();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BLEPERMISSION)) {
          target.AskAgainBlePermission();
        } else {
          target.DeniedBlePermission();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Holds the activity weakly, so a pending request does not keep it in memory. proceed and cancel
   * do nothing once the activity has been collected.
   */
  private static final class MainActivityBlePermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityBlePermissionPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_BLEPERMISSION, REQUEST_BLEPERMISSION);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.DeniedBlePermission();
    }
  }
}

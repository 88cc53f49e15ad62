// Stand-in for Play Core's OnSuccessListener (the Play Store app is not on these machines).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
  void onSuccess(T result);
}

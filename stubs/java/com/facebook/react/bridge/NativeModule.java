// Stand-in for React Native's NativeModule (the bridge's native libraries cannot load on this JVM).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void onCatalystInstanceDestroy();
}

// Stand-in for React Native's ReactApplication (the bridge's native libraries cannot load on this JVM).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}

/*
 * Listed in MainApplication's ReactNativeHost; React Native calls these factories with the
 * application's context when it builds the bridge, and each createNativeModules call creates a new
 * DataDogModule.
 */
package com.velvomex.datadog;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataDogPackage implements ReactPackage {

  /**
   * Registers only DataDogModule, reachable from JavaScript as "DataDog"; this package supplies no
   * native views.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
      new DataDogModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}

/*
 * Listed in MainApplication's ReactNativeHost; React Native calls these factories with the
 * application's context when it builds the bridge, and each createNativeModules call creates a new
 * RnMqttModule.
 */
package com.velvomex.mqtt;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RnMqttPackage implements ReactPackage {

  /**
   * Registers only RnMqttModule, reachable from JavaScript as "Mqtt"; this package supplies no
   * native views.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
      new RnMqttModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}

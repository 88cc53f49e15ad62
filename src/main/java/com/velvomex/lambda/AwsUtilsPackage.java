/*
 * Registers AwsUtilsModule with React Native as this package's only native module; the package
 * adds no view managers.
 */
package com.velvomex.lambda;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AwsUtilsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new AwsUtilsModule is created for each React application context passed in.
    return Arrays.<NativeModule>asList(
      new AwsUtilsModule(reactContext)

    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}

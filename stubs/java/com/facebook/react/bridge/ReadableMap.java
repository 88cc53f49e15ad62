// Stand-in for React Native's ReadableMap, a JavaScript object handed to Java.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  /** Null when the key is absent. */
  String getString(String name);

  HashMap<String, Object> toHashMap();
}

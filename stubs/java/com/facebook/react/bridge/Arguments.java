// Stand-in for React Native's Arguments: makes the maps and arrays that cross the bridge.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  /** Nested maps and lists become maps and arrays too. */
  public static WritableMap makeNativeMap(Map<String, Object> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    map.forEach((key, value) -> result.put(key, convert(value)));
    return result;
  }

  public static ReadableArray makeNativeArray(List<?> list) {
    JavaOnlyArray result = new JavaOnlyArray();
    for (Object value : list) result.add(convert(value));
    return result;
  }

  @SuppressWarnings("unchecked")
  private static Object convert(Object value) {
    if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
    if (value instanceof List) return makeNativeArray((List<?>) value);
    return value;
  }
}

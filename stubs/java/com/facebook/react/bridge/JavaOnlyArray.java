// Stand-in for React Native's JavaOnlyArray: an array kept on the Java side.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
  private final List<Object> values = new ArrayList<>();

  void add(Object value) {
    values.add(value);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) list.add(JavaOnlyMap.toJava(value));
    return list;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}

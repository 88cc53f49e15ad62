// Stand-in for React Native's Promise, the answer of a @ReactMethod to JavaScript.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}

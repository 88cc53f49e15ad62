// Stand-in for React Native's ReactContext: the current activity, its listeners, the native modules by
// name, and the JavaScript modules, whose calls go to the handler that the host sets.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private volatile Activity currentActivity;
  private volatile InvocationHandler javaScriptHandler;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public void setJavaScriptHandler(InvocationHandler handler) {
    javaScriptHandler = handler;
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
        (proxy, method, args) -> {
          // A call to a JavaScript module does nothing and gives null until the host sets a
          // handler; in React Native the call goes over the bridge to JavaScript.
          InvocationHandler handler = javaScriptHandler;
          return handler == null ? null : handler.invoke(proxy, method, args);
        });
  }

  /**
   * Only records the activity; no lifecycle listeners are told, unlike React Native.
   */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity == activity) currentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}

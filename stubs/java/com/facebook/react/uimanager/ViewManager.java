// Stand-in for React Native's ViewManager: the packages here supply no native views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

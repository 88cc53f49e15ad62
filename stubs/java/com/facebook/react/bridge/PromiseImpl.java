// Stand-in for React Native's PromiseImpl: settles once, through the resolve or the reject callback;
// later calls are ignored.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private final Callback resolve;
  private final Callback reject;
  private boolean settled;

  public PromiseImpl(Callback resolve, Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  @Override
  public void resolve(Object value) {
    if (settle()) resolve.invoke(value);
  }

  @Override
  public void reject(Throwable throwable) {
    if (settle()) reject.invoke(throwable);
  }

  private synchronized boolean settle() {
    boolean first = !settled;
    settled = true;
    return first;
  }
}

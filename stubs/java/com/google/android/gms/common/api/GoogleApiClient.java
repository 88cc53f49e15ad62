// Stand-in for Google Play services' GoogleApiClient: keeps the context that its intents are made in.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
  private final Context context;

  private GoogleApiClient(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public static class Builder {
    private final Context context;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context);
    }
  }
}

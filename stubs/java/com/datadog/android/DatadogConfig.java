// Stand-in for the Datadog SDK's DatadogConfig (the SDK is not served, and the Datadog intake is a
// server that can't be had here): it configures nothing.
package com.datadog.android;

import java.util.UUID;

public class DatadogConfig {

  public static class Builder {
    public Builder(String clientToken, String envName, UUID applicationId) {
    }

    public Builder setLogsEnabled(boolean enabled) {
      return this;
    }

    public Builder setServiceName(String serviceName) {
      return this;
    }

    public DatadogConfig build() {
      return new DatadogConfig();
    }
  }
}

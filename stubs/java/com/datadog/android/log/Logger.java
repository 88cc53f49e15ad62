// Stand-in for the Datadog SDK's Logger: a local logger that writes each entry to logcat (when logcat
// logs are on), under the logger's name, with its level, message, tags, the logger-wide attributes and
// the call's attributes. The Datadog intake can't be had here, so nothing is sent.
package com.datadog.android.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Logger {
  private final String name;
  private final boolean logcatLogsEnabled;
  private final Map<String, Object> attributes = new LinkedHashMap<>();
  private final Map<String, String> tags = new TreeMap<>();

  private Logger(String name, boolean logcatLogsEnabled) {
    this.name = name;
    this.logcatLogsEnabled = logcatLogsEnabled;
  }

  public void addAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public void addTag(String key, String value) {
    tags.put(key, value);
  }

  public void v(String message, Throwable throwable, Map<String, Object> localAttributes) {
    log(Log.VERBOSE, message, throwable, localAttributes);
  }

  public void d(String message, Throwable throwable, Map<String, Object> localAttributes) {
    log(Log.DEBUG, message, throwable, localAttributes);
  }

  public void i(String message, Throwable throwable, Map<String, Object> localAttributes) {
    log(Log.INFO, message, throwable, localAttributes);
  }

  public void w(String message, Throwable throwable, Map<String, Object> localAttributes) {
    log(Log.WARN, message, throwable, localAttributes);
  }

  public void e(String message, Throwable throwable, Map<String, Object> localAttributes) {
    log(Log.ERROR, message, throwable, localAttributes);
  }

  private void log(int priority, String message, Throwable throwable, Map<String, Object> localAttributes) {
    if (!logcatLogsEnabled) return;
    Map<String, Object> all = new TreeMap<>(attributes);
    if (localAttributes != null) all.putAll(localAttributes);
    String entry = message + " tags=" + tags + " attributes=" + all;
    Log.println(priority, name, throwable == null ? entry : entry + '\n' + Log.getStackTraceString(throwable));
  }

  public static class Builder {
    private String serviceName = "android";
    private String loggerName;
    private boolean logcatLogsEnabled;

    /**
     * Ignored here; in the SDK this adds the device's network details to each entry.
     */
    public Builder setNetworkInfoEnabled(boolean enabled) {
      return this;
    }

    public Builder setLogcatLogsEnabled(boolean enabled) {
      logcatLogsEnabled = enabled;
      return this;
    }

    /**
     * The flag is ignored, so nothing ever reaches Datadog; the SDK sends entries to its intake
     * while this is on.
     */
    public Builder setDatadogLogsEnabled(boolean enabled) {
      return this;
    }

    /**
     * Ignored here; in the SDK this ties entries to the active trace.
     */
    public Builder setBundleWithTraceEnabled(boolean enabled) {
      return this;
    }

    public Builder setServiceName(String serviceName) {
      this.serviceName = serviceName;
      return this;
    }

    public Builder setLoggerName(String loggerName) {
      this.loggerName = loggerName;
      return this;
    }

    public Logger build() {
      return new Logger(loggerName != null ? loggerName : serviceName, logcatLogsEnabled);
    }
  }
}

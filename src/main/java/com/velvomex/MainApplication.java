/*
 * Holds the one ReactNativeHost of this application instance, which React Native obtains through
 * getReactNativeHost. The host turns developer support on only in debug builds and registers
 * AwsUtilsPackage, RnMqttPackage and DataDogPackage, whose modules become reachable from
 * JavaScript by name.
 */
package com.velvomex;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.velvomex.datadog.DataDogPackage;
import com.velvomex.lambda.AwsUtilsPackage;
import com.velvomex.mqtt.RnMqttPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new AwsUtilsPackage(),
                    new RnMqttPackage(),
                    new DataDogPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}

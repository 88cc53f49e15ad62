/*
 * React Native bridge module, exposed to JavaScript as "DataDog", that keeps a logger from
 * Utils.getDataLog. Scripts can fetch a fresh logger, add attributes to it, or send log entries
 * through Utils.sendDataDogLog.
 */
package com.velvomex.datadog;

import com.datadog.android.log.Logger;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.velvomex.R;
import com.velvomex.services.Utils;

public class DataDogModule extends ReactContextBaseJavaModule {  

    private final ReactApplicationContext reactContext;
    private Logger dataDogLogger;
    public DataDogModule(ReactApplicationContext reactContext) {  
        super(reactContext);
        this.reactContext = reactContext;
        dataDogLogger = Utils.getDataLog(reactContext);
       
        
    }

    @Override  
    public String getName() {  
        return "DataDog";
    }

    @ReactMethod
    public void setDataDogLogger() {

        // Replaces the logger taken in the constructor, so later setDefaultAttribute calls go to
        // the new one.
        dataDogLogger = Utils.getDataLog(reactContext);
       
    }

    @ReactMethod
    public void dataDogLog(String errorMessage,ReadableMap attributes, int priority) {
        
        // Goes through Utils, not the held logger field, so attributes set on dataDogLogger do not
        // reach this call.
        Utils.sendDataDogLog(errorMessage, attributes.toHashMap(), priority);
       
    }

    @ReactMethod
    public void setDefaultAttribute(String key ,String value) {

        if(key!=null && value!=null)
         dataDogLogger.addAttribute(key,value);

          // Runs on every call, even when key or value is null, so each call sets app_name on the
          // current logger.
          dataDogLogger.addAttribute("app_name", reactContext.getString(R.string.app_name));
       
    }

}

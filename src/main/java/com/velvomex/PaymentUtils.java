package com.velvomex;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class PaymentUtils {

    private ReadableMap paymentParams;
    private Activity mActivity;
    private Promise paymentCallback;

    /**
     * The constructor keeps none of its arguments, so all three fields stay null after
     * construction.
     */
    public PaymentUtils(Activity activity, ReactApplicationContext reactContext, ReadableMap paymentParams, Promise promise) {
    }

    /**
     * Returns without acting and never settles the promise.
     */
    public void makePayment() {
    }

}

/*
 * Bridges a React Native payment request to PaymentGateway: the constructor keeps the activity,
 * parameters and promise, then makePayment sends the parameters as a HashMap and resolves the
 * promise with the gateway's answer as a native map.
 */
package com.velvomex;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import payment.PaymentGateway;

public class PaymentUtils {

    private ReadableMap paymentParams;
    private Activity mActivity;
    /**
     * A React Native promise settles only once, so each instance serves one payment.
     */
    private Promise paymentCallback;
    private ReactApplicationContext reactContext;

    public PaymentUtils(Activity activity, ReactApplicationContext reactContext, ReadableMap paymentParams, Promise promise) {
        this.mActivity = activity;
        this.reactContext = reactContext;
        this.paymentParams = paymentParams;
        this.paymentCallback = promise;
    }

    /**
     * Hands the payment parameters to the payment gateway and settles the promise with its answer.
     */
    public void makePayment() {
        PaymentGateway.pay(mActivity, paymentParams.toHashMap(),
                answer -> paymentCallback.resolve(Arguments.makeNativeMap(answer)));
    }

}

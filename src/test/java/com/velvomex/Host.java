/*
 * Wraps the running app for the tests. It takes the React context from MainApplication's React
 * host and records every call the native side makes into JavaScript. It also offers waits that
 * step the Robolectric main looper while polling. Answer plays the part of a JavaScript promise. A
 * test creates a Host, calls module methods, then waits on captured events or on an Answer.
 */
package com.velvomex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's side in the tests: the app's React context with its modules, the events that reach
 * JavaScript, promises, and the main looper run while waiting.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The cast requires the application under test to be MainApplication. If no React context
     * exists yet, this is null and the constructor fails when it installs the handler.
     */
    public final ReactApplicationContext context =
            ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    /** Each native_events event as {event, data}. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    public Host() {
        // Only the second argument of each JavaScript call is kept, converted to a HashMap so
        // tests can read its event and data keys.
        context.setJavaScriptHandler((proxy, method, args) -> events.add(((ReadableMap) args[1]).toHashMap()));
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // The cast is unchecked, so the caller's declared type decides the module class, and a
        // wrong type fails with ClassCastException at the caller's assignment.
        return (T) context.getNativeModule(name);
    }

    public MainActivity openMainActivity() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Creates and starts the service that the app last started. */
    public <T extends Service> ServiceController<T> startService(Class<T> type) {
        // This takes one recorded start off the application's queue. The assertion requires it to
        // target the requested class, so a missing start or a start of another service fails here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // The service is built with that same intent and runs onCreate, then onStartCommand with
        // flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The data of the first event of that name, waiting for it. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> awaitEvent(String name) {
        // Waits until at least one matching event exists, then returns the first one in arrival
        // order, not the newest.
        waitFor(() -> count(name) > 0);
        for (Map<String, Object> event : events) {
            if (name.equals(event.get("event"))) return (Map<String, Object>) event.get("data");
        }
        throw new AssertionError();
    }

    public long count(String name) {
        return events.stream().filter(event -> name.equals(event.get("event"))).count();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Each wait has a ten-second real-time deadline. Each pass advances the main looper's
        // clock by 10 ms and sleeps 10 ms, so both delayed main-thread tasks and background
        // threads such as network callbacks make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that is
            // already true never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A promise as JavaScript holds it. */
    public static class Answer {
        /**
         * Volatile so the polling thread sees the flag set by a callback thread. value and error
         * are written before it in settle, so they are visible once settled reads true.
         */
        private volatile boolean settled;
        private Object value;
        private Throwable error;
        /**
         * PromiseImpl passes the resolved value or the rejection error as args[0] to the matching
         * callback, and both callbacks go through settle.
         */
        public final Promise promise = new PromiseImpl(args -> settle(args[0], null), args -> settle(null, (Throwable) args[0]));

        private synchronized void settle(Object value, Throwable error) {
            this.value = value;
            this.error = error;
            settled = true;
        }

        public boolean isSettled() {
            return settled;
        }

        /** The resolved value; fails on a rejection. */
        public Object await() {
            waitFor(() -> settled);
            // A rejection becomes an assertion failure with the rejection as its cause.
            if (error != null) throw new AssertionError("rejected", error);
            return value;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> awaitMap() {
            // This throws ClassCastException if the promise resolved with something other than a
            // ReadableMap, such as the JSON strings some fallbacks return.
            return ((ReadableMap) await()).toHashMap();
        }

        public Throwable awaitRejection() {
            waitFor(() -> settled);
            // A resolution instead of a rejection fails here, naming the resolved value.
            assertTrue("resolved with " + value, error != null);
            return error;
        }
    }
}

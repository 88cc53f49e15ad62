/*
 * Runs the MQTT module and its foreground ping service against a real mosquitto process that setUp
 * starts on a free loopback port. A second Paho client, peer, connects to the same broker to
 * publish to the app and to observe what it publishes. Most tests begin with connect(), which
 * passes options to the module, starts the service the module asked for, and waits for the
 * user-topic subscription and the connect event. Assertions read Host's captured events, log lines
 * under the tag Mqtt, and peer's received messages. Tests advance the main looper's clock to fire
 * delayed pings, retries and restarts.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.velvomex.eventbus.Events;
import com.velvomex.eventbus.GlobalBus;
import com.velvomex.mqtt.RNParams;
import com.velvomex.mqtt.RnMqttModule;
import com.velvomex.services.MqttPingService;
import com.velvomex.services.MyMqttClient;
import com.velvomex.services.Utils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Against a mosquitto broker that each test starts on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    /**
     * The broker process, started in setUp and destroyed in tearDown.
     */
    private Process broker;
    private int port;
    private Host host;
    private RnMqttModule mqtt;
    /**
     * Set by connect() or by tests that start the service themselves. tearDown destroys it unless
     * it stopped itself.
     */
    private ServiceController<MqttPingService> service;
    private MqttClient peer;
    /**
     * Each peer delivery as "topic payload". The blocking queue lets tests wait with a timed poll,
     * which returns null on timeout and so fails the comparison that follows.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Keeps the last event of each subscribed type posted on the global bus.
     */
    private final BusListener bus = new BusListener();

    @Before
    public void setUp() throws Exception {
        startBroker();
        // Clears the static location client kept in Utils so none from an earlier test in the same
        // JVM carries over.
        ReflectionHelpers.setStaticField(Utils.class, "fusedLocationProviderClient", null);
        host = new Host();
        // Fine location is granted before the module is used so the location requests the service
        // makes are permitted.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mqtt = host.module("Mqtt");
        // peer uses its own client id, since an MQTT broker drops an existing session when another
        // client connects with the same id.
        peer = new MqttClient("tcp://127.0.0.1:" + port, "peer", new MemoryPersistence());
        peer.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                received.add(topic + " " + message);
            }

            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        peer.connect();
        // The bus is global and outlives the test, so this registration is undone first in
        // tearDown.
        GlobalBus.getBus().register(bus);
    }

    @After
    public void tearDown() throws Exception {
        GlobalBus.getBus().unregister(bus);
        // Tests that saw the service stop itself already destroyed it, so destroy runs only when
        // it did not stop itself.
        if (service != null && !shadowOf(service.get()).isStoppedBySelf()) service.destroy();
        // Clears the static client so the next test's connect starts without this one.
        MyMqttClient.setMqttAndroidClient(null);
        if (peer.isConnected()) peer.disconnect();
        peer.close();
        broker.destroy();
        // Blocks until the broker process has exited, so no broker outlives its test.
        broker.waitFor();
    }

    @Test
    public void connectStartsTheForegroundServiceSubscribesToTheUserTopicAndPings() throws Exception {
        connect();
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Driver", running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running", running.extras.getString(Notification.EXTRA_TEXT));
        // Exactly one onStartCommand event shows the service reported its start to JavaScript
        // once.
        assertEquals(1, host.count("onStartCommand"));
        assertTrue(isConnected());

        // users/27/42 comes from company_id 27 and user_id 42 in options(). A message there
        // reaches JavaScript as a message event carrying the topic and the raw payload.
        peer.publish("users/27/42", "{\"type\":\"new_trip\"}".getBytes(), 1, false);
        Map<String, Object> message = host.awaitEvent("message");
        assertEquals("users/27/42", message.get("topic"));
        assertEquals("{\"type\":\"new_trip\"}", message.get("data"));

        // Ten seconds of looper time is enough for the first scheduled ping, whose log line is the
        // evidence.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(ShadowLog.getLogsForTag("Mqtt").stream().anyMatch(log -> log.msg.equals("MQTT : sending ping")));
    }

    @Test
    public void publishSubscribeAndUnsubscribe() throws Exception {
        Host.Answer early = new Host.Answer();
        mqtt.subscribe("rides/1", 1, early.promise);
        // Before connect() has run, a subscribe through the module rejects.
        early.awaitRejection();

        connect();
        // peer subscribes first so it receives what the module publishes next.
        peer.subscribe("trips/7", 1);
        mqtt.publish("trips/7", "started");
        assertEquals("trips/7 started", received.poll(5, TimeUnit.SECONDS));

        Host.Answer subscribed = new Host.Answer();
        mqtt.subscribe("rides/1", 1, subscribed.promise);
        assertNotNull(subscribed.await());
        peer.publish("rides/1", "first".getBytes(), 1, false);
        Host.waitFor(() -> host.count("message") == 1);

        mqtt.unsubscribe("rides/1", "ref");
        // Neither the unsubscribe nor the later publish raises an event to wait for, so real-time
        // sleeps give both time to pass through the broker. The count staying at 1 shows the
        // second message was not delivered.
        Thread.sleep(1000);
        peer.publish("rides/1", "second".getBytes(), 1, false);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.count("message"));
    }

    @Test
    public void disconnectPublishesTheNoticeOnTheLiveTopicAndStopsTheService() throws Exception {
        connect();
        peer.subscribe("local_disconnect", 0);
        peer.subscribe("disconnect", 0);
        // With is_live true, the disconnect notice arrives on the disconnect topic. Without these
        // params, as in aClosedClientIsReplacedAndAnEmptyCompanyStillConnects, it arrives on
        // local_disconnect.
        Events.EventRNParams live = new Events.EventRNParams();
        live.setParams(params(true));
        GlobalBus.getBus().post(live);

        mqtt.disconnect();
        String notice = received.poll(5, TimeUnit.SECONDS);
        assertTrue(notice, notice.startsWith("disconnect {"));
        JSONObject body = new JSONObject(notice.substring("disconnect ".length()));
        assertEquals(42, body.getInt("user_id"));
        assertEquals("27", body.getString("company_id"));
        // The service stops itself on disconnect, but the controller does not run onDestroy on its
        // own, so the test calls destroy and then sees one onDestroy event.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(1, host.count("onDestroy"));
        assertTrue(!isConnected());
    }

    @Test
    public void losingTheBrokerReportsDisconnectAndRetries() throws Exception {
        connect();
        // Killing the broker makes the client lose its connection. The module reports a disconnect
        // event carrying MQTT_CONNECTION_LOST and logs a 30000 ms retry.
        broker.destroy();
        broker.waitFor();
        Map<String, Object> lost = host.awaitEvent("disconnect");
        assertEquals("MQTT_CONNECTION_LOST", lost.get("event"));
        assertTrue(!isConnected());
        awaitLog("Reconnecting in 30000 Milli Seconds");

        // After 30 s of looper time the retry runs against the dead broker and yields one error
        // event. Another 30 s yields one disconnectOnDelay event.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        Host.waitFor(() -> host.count("error") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(1, host.count("disconnectOnDelay"));
    }

    @Test
    public void aLossAfterFiveConnectsRestartsTheServiceHalfAMinuteLater() throws Exception {
        connect();
        // connect() already completed one connect. Four more connectComplete(true) calls bring the
        // count to five, so the loss that follows goes down the reconnect path that emits
        // mqtt_reconnect.
        for (int i = 0; i < 4; i++) MyMqttClient.getMqttCallbackExtended().connectComplete(true, "again");
        MyMqttClient.getMqttCallbackExtended().connectionLost(new java.io.IOException("gone"));
        assertNotNull(host.awaitEvent("mqtt_reconnect").get("client_id"));
        // Runs the main-thread work queued by that path, which includes the service stopping
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // Half a minute of looper time later the service is started again. Its intent carries the
        // same broker uri inside the mqttOptions RNParams extra.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        Intent restart = shadowOf(host.app).getNextStartedService();
        assertEquals(MqttPingService.class.getName(), restart.getComponent().getClassName());
        assertEquals("tcp://127.0.0.1:" + port, ((RNParams) restart.getSerializableExtra("mqttOptions")).getUri());
    }

    @Test
    public void reconnectAndRemoveClientActOnTheClientThatConnectStarted() throws Exception {
        // The connect event's data carries the client reference under the key clent_id. reconnect
        // and removeClient both take it.
        String ref = (String) connect().get("clent_id");
        // The client is disconnected directly, bypassing the module, so only reconnect can bring
        // the connection back.
        MyMqttClient.getMqttAndroidClient().disconnect().waitForCompletion();
        assertTrue(!isConnected());

        mqtt.reconnect(ref);
        // A second connect event marks the reconnect.
        Host.waitFor(() -> host.count("connect") == 2);
        assertTrue(isConnected());

        mqtt.removeClient(ref);
        // After removeClient the same reference is reconnected again, and the test only requires
        // that this call does not throw.
        mqtt.reconnect(ref);
    }

    @Test
    public void aClosedClientIsReplacedAndAnEmptyCompanyStillConnects() throws Exception {
        // A client is created and closed before connecting. The connect that follows must still
        // end connected.
        MyMqttClient closed = new MyMqttClient("tcp://127.0.0.1:" + port, "closed", new MemoryPersistence());
        closed.close();
        // connect() is not used here because it waits for the log line naming company 27, and this
        // test sends an empty company_id.
        mqtt.connect(options().put("company_id", "").toString());
        service = host.startService(MqttPingService.class);
        host.awaitEvent("connect");
        assertTrue(isConnected());
        // The first ping is set after the connect event: the clock moves until it has gone out.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return ShadowLog.getLogsForTag("Mqtt").stream().anyMatch(log -> log.msg.equals("MQTT : sending ping"));
        });

        peer.subscribe("local_disconnect", 0);
        mqtt.disconnect();
        String notice = received.poll(5, TimeUnit.SECONDS);
        // The empty company_id is replaced by BuildConfig.COMPANY_ID in the disconnect notice.
        assertEquals(BuildConfig.COMPANY_ID, new JSONObject(notice.substring("local_disconnect ".length())).getString("company_id"));
    }

    @Test
    public void locationFixesReachJavaScriptAndTheFrequencyFollowsTheTrip() throws Exception {
        connect();
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS request interval is 30000 / 8 = 3750 ms at first.
        // increaseLocationFrequency(true) changes it to 10000 / 8 = 1250 ms once idle runs the
        // re-request on the main thread.
        assertEquals(30000 / 8, lastRequestInterval(locations));
        mqtt.increaseLocationFrequency(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000 / 8, lastRequestInterval(locations));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setSpeed(8.5f);
        // The simulated fix reaches JavaScript as onLocationChanged. Speed 8.5f is exactly
        // representable in binary, so it compares equal to the double 8.5.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> moved = host.awaitEvent("onLocationChanged");
        assertEquals(28.6315, moved.get("latitude"));
        assertEquals(77.2167, moved.get("longitude"));
        assertEquals(8.5, moved.get("speed"));

        GlobalBus.getBus().post(new Events.RequestLocationUpdate());
        // The assertion follows the post with no wait, so the DriverLocationUpdate holding the
        // last fix must be delivered during the post itself.
        assertEquals(28.6315, bus.driverLocation.getDriverLatLng().latitude, 0);
    }

    @Test
    public void busEventsArePublishedAndCancellationsHandedOn() throws Exception {
        connect();
        peer.subscribe("trip_status", 0);
        // The first argument is the topic and the second the payload, which peer receives
        // unchanged.
        GlobalBus.getBus().post(new Events.EmitSocketEvent("trip_status", "{\"status\":2}", ""));
        assertEquals("trip_status {\"status\":2}", received.poll(5, TimeUnit.SECONDS));

        // With the flag true, the id under details becomes the trip id of a CancelRequestByUser.
        // With the flag false and unparsable text, a CancelRequestByAdmin is still posted, and its
        // onCancelRequestByAdmin returns an empty string.
        service.get().handleOrderCancelledByUserOrAdmin("{\"details\":{\"id\":\"T-9\"}}", true);
        assertEquals("T-9", bus.byUser.tripId);
        service.get().handleOrderCancelledByUserOrAdmin("not json", false);
        assertEquals("", bus.byAdmin.onCancelRequestByAdmin());
    }

    @Test
    public void removingTheTaskSchedulesARestartOneSecondLater() {
        // The service is only created, never started, so no broker connection is involved.
        service = org.robolectric.Robolectric.buildService(MqttPingService.class).create();
        service.get().onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, restart.getType());
        // Robolectric's clock does not move on its own, so elapsedRealtime here equals its value
        // when the alarm was set, and the alarm is exactly 1000 ms ahead.
        assertEquals(SystemClock.elapsedRealtime() + 1000, restart.getTriggerAtMs());
        assertEquals(MqttPingService.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Connects through the module and returns the connect event's data once the user topic is subscribed. */
    private Map<String, Object> connect() throws Exception {
        mqtt.connect(options().toString());
        service = host.startService(MqttPingService.class);
        // The subscribe log is awaited before the connect event, so callers may rely on the user
        // topic being subscribed.
        awaitLog("MQTT : Subscribed!users/27/42");
        return host.awaitEvent("connect");
    }

    private JSONObject options() throws Exception {
        // These are the keys the module reads from the JSON string given to connect. company_id 27
        // and user_id 42 together name the user topic users/27/42.
        return new JSONObject()
                .put("uri", "tcp://127.0.0.1:" + port).put("client_id", "driver-42").put("user_id", 42)
                .put("company_id", "27").put("user_type", 2).put("willtopic", "will").put("keepAlive", 60)
                .put("connectionTimeout", 5).put("autoReconnect", false).put("is_live", false).put("trip_id", "-1");
    }

    private static void awaitLog(String message) {
        // Matches whole messages only, so a log line with extra text does not count.
        Host.waitFor(() -> ShadowLog.getLogsForTag("Mqtt").stream().anyMatch(log -> log.msg.equals(message)));
    }

    private RNParams params(boolean live) throws Exception {
        // Built with Gson from JSON so the field values land where RNParams maps those JSON keys.
        return new com.google.gson.Gson().fromJson(new JSONObject().put("user_id", 42).put("company_id", "27")
                .put("is_live", live).toString(), RNParams.class);
    }

    private boolean isConnected() {
        Host.Answer connected = new Host.Answer();
        mqtt.isConnected(connected.promise);
        // Unboxing fails if the promise resolves with anything but a Boolean.
        return (Boolean) connected.await();
    }

    private static long lastRequestInterval(LocationManager locations) {
        List<android.location.LocationRequest> requests = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER);
        // The last GPS request is the newest, so it reflects the latest frequency change.
        return requests.get(requests.size() - 1).getIntervalMillis();
    }

    private void startBroker() throws Exception {
        // Binding port 0 picks a free port, which is released when the socket closes so the broker
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File config = File.createTempFile("mosquitto", ".conf");
        config.deleteOnExit();
        // The broker listens only on loopback and accepts anonymous clients, since neither client
        // sends credentials.
        Files.write(config.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        broker = new ProcessBuilder("mosquitto", "-c", config.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries a TCP connect every 50 ms for up to five seconds. The first success means the
        // broker is listening, and after the deadline the last failure is rethrown.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                if (System.currentTimeMillis() > end) throw notYet;
                Thread.sleep(50);
            }
        }
    }

    public static class BusListener {
        /**
         * Volatile because bus events may be posted from service threads while the test thread
         * reads these fields.
         */
        volatile Events.DriverLocationUpdate driverLocation;
        volatile Events.CancelRequestByUser byUser;
        volatile Events.CancelRequestByAdmin byAdmin;

        @Subscribe
        public void on(Events.DriverLocationUpdate event) {
            driverLocation = event;
        }

        @Subscribe
        public void on(Events.CancelRequestByUser event) {
            byUser = event;
        }

        @Subscribe
        public void on(Events.CancelRequestByAdmin event) {
            byAdmin = event;
        }
    }
}

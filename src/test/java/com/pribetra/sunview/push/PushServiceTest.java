/*
 * Runs the app's push path end to end under Robolectric against a local push server. The server is
 * started once for the class and serves a loopback WebSocket for registration and pushes, plus an
 * HTTPS endpoint that returns cached messages. Each service test starts WebSocketClientService and
 * posts the "language" event on EventBus, then waits until the udid is stored and registered
 * before pushing. Results are read from the shadowed NotificationManager and from the views built
 * out of posted notifications. Delivery happens on other threads, so conditions are polled with
 * waitFor rather than asserted at once.
 */
package com.pribetra.sunview.push;

import static com.pribetra.sunview.TestSupport.contentOf;
import static com.pribetra.sunview.TestSupport.text;
import static com.pribetra.sunview.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.pribetra.sunview.R;
import com.pribetra.sunview.TestSupport;
import com.pribetra.sunview.activity.DeviceManagerActivity;
import com.pribetra.sunview.broadcast.NotificationBroadcastReceiver;
import com.pribetra.sunview.nativeFuntion.AlarmManager;
import com.pribetra.sunview.nativeFuntion.DeviceManager;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.NotificaitonUtils;
import com.pribetra.sunview.utils.Util;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import pushserver.PushServer;

/** Conscrypt off: in Robolectric's sandbox only the JDK's own TLS serves the replacement's HTTPS. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushServiceTest {

    /**
     * Static, so fixed ports are bound once; registrations and caches from earlier tests stay in
     * it, which is why lookups always go by the current udid.
     */
    private static PushServer server;

    private Application app;
    /**
     * JUnit 4 makes a new test instance per test, so this starts null and is set only by tests
     * that start the service.
     */
    private ServiceController<WebSocketClientService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PushServer("stubs/push-server.p12", "changeit");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = (Application) com.pribetra.sunview.base.MyApplication.getContext();
        // Resets the NotificaitonUtils singleton through TestSupport, because assertions on its
        // num counter expect a fresh start in each test.
        TestSupport.resetNotificaitonUtils();
    }

    @After
    public void tearDown() {
        // Null in the tests that call NotificaitonUtils directly and never start the service.
        if (service != null) {
            service.destroy();
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private SharedPreferences appToken() {
        // Preference file where the service under test keeps UDID, TOKEN, PRODUCER and
        // register_success, as the assertions below read them.
        return app.getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
    }

    /** Starts the service as Android would and posts the language event; returns the udid it registered. */
    private String startAndRegister() throws InterruptedException {
        // create() followed by startCommand(flags 0, startId 1) runs the lifecycle Android would
        // run when starting the service.
        service = Robolectric.buildService(WebSocketClientService.class).create().startCommand(0, 1);
        // Registration is expected only after this event; the waits below depend on it being
        // posted.
        EventBus.getDefault().post("language");
        // All three must hold: a non-empty udid, a registration on the server under it, and the
        // success flag. The "" default stands for "not yet stored".
        waitFor("registration", () -> appToken().getString("UDID", "").length() > 0
                && server.getRegistration(appToken().getString("UDID", "")) != null
                && appToken().getBoolean("register_success", false));
        return appToken().getString("UDID", "");
    }

    /**
     * Builds {"data":{"title":"Front door","body":"<messages>,push_v2:<type>"}}, the platform push
     * form, where the alarm rows come before ",push_v2:" and the type JSON after it.
     */
    private static String platformPush(String messages, String pushType) {
        JsonObject data = new JsonObject();
        data.addProperty("title", "Front door");
        data.addProperty("body", messages + ",push_v2:" + pushType);
        JsonObject push = new JsonObject();
        push.add("data", data);
        return push.toString();
    }

    @Test
    public void serviceRegistersAndTurnsPushIntoNotification() throws Exception {
        String udid = startAndRegister();
        JsonObject registration = server.getRegistration(udid);
        // A registration sent before any token event carries an empty token, language "en" and
        // producer -1.
        assertEquals("", registration.get("token").getAsString());
        assertEquals("en", registration.get("language").getAsString());
        assertEquals(-1, registration.get("producer").getAsInt());
        assertEquals(udid, appToken().getString("UDID", "?"));

        // push() counts only open registered connections, so 1 also requires that services from
        // earlier tests have dropped their sockets. main_type 1 with sub_type 2 should render as
        // "Motion detection alarm".
        assertEquals(1, server.push(platformPush(
                "[{\"time\":\"2026-12-16 10:00:00\",\"device_id\":\"DEV1\",\"device_name\":\"NVR\",\"channel_name\":\"Gate\"}]",
                "{\"main_type\":1,\"sub_type\":2,\"chn\":3}")));
        waitFor("notification", () -> notifications().size() == 1);

        View view = contentOf(app, notifications().getAllNotifications().get(0));
        assertEquals("Motion detection alarm", text(view, R.id.tv_title));
        assertEquals("Device name:NVR", text(view, R.id.tv_Content_1));
        assertEquals("Channel:Gate", text(view, R.id.tv_Content_2));
        assertEquals("Time:2026-12-16 10:00:00", text(view, R.id.tv_Content_5));
    }

    @Test
    public void heartbeatReconnectsClosedSocket() throws Exception {
        startAndRegister();
        // Kept in a local variable so the same instance can be checked after the restart and after
        // the reconnect.
        WebSocketClientService running = service.get();
        // Started again, the service keeps its one connection.
        JWebSocketClient first = running.jWebSocketClient;
        service.startCommand(0, 2);
        assertSame(first, running.jWebSocketClient);
        // Blocks until the close completes, so the reconnect below cannot be mistaken for the old
        // open socket.
        running.jWebSocketClient.closeBlocking();
        // Robolectric's main looper is paused, so the delayed heartbeat runs only when its clock
        // is advanced by at least its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The reconnect completes on the client's own thread, so it is polled.
        waitFor("reconnection", () -> running.jWebSocketClient.isOpen());
    }

    @Test
    public void refreshedTokenIsStoredAndRegistered() throws Exception {
        // With this manufacturer set, the service is expected to store producer 2 (asserted at the
        // end).
        ShadowBuild.setManufacturer("Xiaomi");
        service = Robolectric.buildService(WebSocketClientService.class).create().startCommand(0, 1);
        // The token arrives before the language event, so the first registration should already
        // carry tokenA.
        EventBus.getDefault().post("tokenA");
        EventBus.getDefault().post("language");
        waitFor("registration with tokenA", () -> registeredToken().equals("tokenA"));
        // A refreshed token triggers a new register command; the server keeps only the latest data
        // per udid, so registeredToken() switches to tokenB.
        EventBus.getDefault().post("tokenB");
        waitFor("registration with tokenB", () -> registeredToken().equals("tokenB"));
        assertEquals("tokenB", appToken().getString("TOKEN", ""));
        assertEquals(2, appToken().getInt("PRODUCER", -1));
    }

    private String registeredToken() {
        JsonObject registration = server.getRegistration(appToken().getString("UDID", ""));
        // Returns "" before registration instead of throwing, so waitFor keeps polling.
        return registration == null ? "" : registration.get("token").getAsString();
    }

    @Test
    public void tappedAlarmsAreFetchedIntoAlarmManager() throws Exception {
        startAndRegister();
        // No ",push_v2:" part, so this takes the ordinary notification path.
        String alarm = "{\"data\":{\"title\":\"Cam1\",\"body\":\"Cam1 motion at 2026-12-16 11:00:00\"}}";
        // Besides sending, the server caches the message under this udid; the getcachemsg endpoint
        // serves it later.
        server.push(alarm);
        waitFor("notification", () -> notifications().size() == 1);
        assertEquals(1, NotificaitonUtils.getInstance().num);
        assertTrue(CommUtils.getInstant().getGoAlarmInterface());

        // The tap opens the launcher activity with the PUSHNOTIFY action, as the notification
        // receiver does in the launcher test.
        Intent tap = new Intent(app, DeviceManagerActivity.class).setAction(Util.PUSHNOTIFY);
        Robolectric.buildActivity(DeviceManagerActivity.class, tap).setup();

        // contains rather than equality, because the AlarmManager singleton keeps events from
        // earlier tests.
        waitFor("cached alarm", () -> AlarmManager.getInstance().getLocalEvents().contains(alarm));
        assertFalse(CommUtils.getInstant().getGoAlarmInterface());
        assertEquals(0, notifications().size());
        assertEquals(0, NotificaitonUtils.getInstance().num);
    }

    @Test
    public void launcherStartsPushServiceAndReceiverOpensIt() {
        // Resource ids are merged into one table, so the library's R and the app's R must give the
        // same app_name id.
        assertEquals(com.tencent.bugly.nativecrashreport.R.string.app_name, R.string.app_name);
        DeviceManagerActivity launcher = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        // Setting up the launcher is expected to start the push service.
        assertEquals(WebSocketClientService.class.getName(), shadowOf(launcher).getNextStartedService().getComponent().getClassName());

        // Cleared first so the assertion at the end shows that the receiver set the flag.
        CommUtils.getInstant().setGoAlarmInterface(false);
        new NotificationBroadcastReceiver().onReceive(app, new Intent("Activity_Message_Action"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Util.PUSHNOTIFY, started.getAction());
        // NEW_TASK is required because the activity is started from a receiver's non-activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(CommUtils.getInstant().getGoAlarmInterface());
    }

    @Test
    public void platformPushRows() {
        // Registers DEV7 channel 2 under nickname "Lobby"; the push's chn 2 matches, so the device
        // row shows "Lobby" instead of the pushed "NVR".
        DeviceManager.getInstance().setNickNameAndChannelName("DEV7", 2, "Lobby", "");
        NotificaitonUtils utils = NotificaitonUtils.getInstance();
        utils.sendPlatformNotification(app, "[{\"time\":\"2026-12-16 12:00:00\",\"device_id\":\"DEV7\",\"device_name\":\"NVR\","
                + "\"channel_name\":\"Hall\",\"temp_type\":1,\"temp_value\":38.5,\"temp_unit\":0,\"name\":\"Ann\"}]"
                + ",push_v2:{\"main_type\":7,\"sub_type\":1,\"chn\":2}", "des");
        View view = contentOf(app, notifications().getAllNotifications().get(0));
        assertEquals("Temperature threshold alarm", text(view, R.id.tv_title));
        assertEquals("Device name:Lobby", text(view, R.id.tv_Content_1));
        assertEquals("Channel:Hall", text(view, R.id.tv_Content_2));
        // Formatted with the default locale, the same way as the code under test: temp_type 1
        // gives "Over temperature", temp_unit 0 gives °C, and 38.5 gives "38.5".
        assertEquals(String.format("Temperature:%.1f°C (Over temperature)", 38.5f), text(view, R.id.tv_Content_3));
        assertEquals("Name:Ann", text(view, R.id.tv_Content_4));

        // An IO alarm from a sensor with no name and no id falls back to des and names the sensor.
        utils.sendPlatformNotification(app, "[{\"time\":\"t\"},{\"time\":\"t\"}],push_v2:{\"main_type\":1,\"sub_type\":1,\"chn\":0,\"src_id\":3}", "Door");
        view = contentOf(app, notifications().getAllNotifications().get(1));
        assertEquals("IO alarm", text(view, R.id.tv_title));
        assertEquals("Device name:Door(Sensor:3)", text(view, R.id.tv_Content_1));
        assertEquals(null, text(view, R.id.tv_Content_2));

        // Unlisted sub types and main types, and pushes without a type, post nothing.
        utils.sendPlatformNotification(app, "[{\"time\":\"t\"}],push_v2:{\"main_type\":1,\"sub_type\":13}", "des");
        utils.sendPlatformNotification(app, "[{\"time\":\"t\"}],push_v2:{\"main_type\":2,\"sub_type\":1}", "des");
        utils.sendPlatformNotification(app, "[{\"time\":\"t\"}],push_v2:{\"sub_type\":1}", "des");
        utils.sendPlatformNotification(app, "[{\"time\":\"t\"}]", "des");
        // Of the six calls, only the first two posted.
        assertEquals(2, notifications().size());
        assertEquals(2, utils.num);
    }

    @Test
    public void ordinaryPushTranslatesKeyword() {
        NotificaitonUtils.getInstance().sendOrdinaryNotification(app,
                "{\"data\":{\"title\":\"Alarm\",\"body\":\"Cam1 perimeter at 2026-12-16 10:00:00\"}}");
        View view = contentOf(app, notifications().getAllNotifications().get(0));
        assertEquals("Alarm", text(view, R.id.ordinary_tv_title));
        // "perimeter at" becomes "Perimeter intrusion", and the timestamp is kept.
        assertEquals("Cam1 Perimeter intrusion 2026-12-16 10:00:00", text(view, R.id.ordinary_tv_summery));

        // A body without a timestamp stays as it came; an empty title posts nothing.
        NotificaitonUtils.getInstance().sendOrdinaryNotification(app, "{\"data\":{\"title\":\"Alarm\",\"body\":\"x motion at\"}}");
        assertEquals("x motion at", text(contentOf(app, notifications().getAllNotifications().get(1)), R.id.ordinary_tv_summery));
        NotificaitonUtils.getInstance().sendOrdinaryNotification(app, "{\"data\":{\"title\":\"\",\"body\":\"b\"}}");
        assertEquals(2, notifications().size());
    }

    @Test
    public void picturePushDownloadsImage() throws Exception {
        // A real PNG from the app's resources, read relative to the module directory.
        byte[] png = java.nio.file.Files.readAllBytes(new File("src/main/res/mipmap/icon2x.png").toPath());
        // Port 0 lets the OS pick a free loopback port; the URL below reads it back.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under /img/ returns the same PNG, whatever file name is asked for.
        images.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            String url = "http://localhost:" + images.getAddress().getPort();
            NotificaitonUtils utils = NotificaitonUtils.getInstance();
            utils.sendSimpleNotification(app, "Gate alarm,push_v2:{\"img_url\":\"" + url + "/img/gate.png\"}");
            // Checked right after the call without waiting, so the download and save finish before
            // sendSimpleNotification returns; the file is named after the URL's last segment.
            assertTrue(new File(Util.rootPath + "/NotificationImg/gate.png").isFile());
            List<Notification> posted = notifications().getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("Gate alarm", text(contentOf(app, posted.get(0)), R.id.ordinary_tv_summery));

            // Picture and platform pushes in turn each show their own layout.
            utils.sendPlatformNotification(app, "[{\"time\":\"t\"}],push_v2:{\"main_type\":4,\"sub_type\":4}", "des");
            utils.sendSimpleNotification(app, "Yard alarm,push_v2:{\"img_url\":\"" + url + "/img/gate.png\"}");
            utils.sendPlatformNotification(app, "[{\"time\":\"t\"}],push_v2:{\"main_type\":4,\"sub_type\":4}", "des");
            posted = notifications().getAllNotifications();
            // Indices 1 to 3 follow the order of the three calls above, each keeping its own
            // layout.
            assertEquals("Disk full", text(contentOf(app, posted.get(1)), R.id.tv_title));
            assertEquals("Yard alarm", text(contentOf(app, posted.get(2)), R.id.ordinary_tv_summery));
            assertEquals("Disk full", text(contentOf(app, posted.get(3)), R.id.tv_title));

            // A picture that can't be fetched posts nothing.
            utils.sendSimpleNotification(app, "Gate alarm,push_v2:{\"img_url\":\"" + url + "/missing/x.png\"}");
            // After removal, /img/ also answers 404, so other.png cannot be fetched either.
            images.removeContext("/img/");
            utils.sendSimpleNotification(app, "Gate alarm,push_v2:{\"img_url\":\"" + url + "/img/other.png\"}");
            assertEquals(4, notifications().size());
        } finally {
            // In finally, so the port is released even when an assertion fails.
            images.stop(0);
        }
    }
}

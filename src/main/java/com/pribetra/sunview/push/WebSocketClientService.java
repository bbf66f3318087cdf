/*
 * Android service that keeps one websocket push connection alive and turns incoming messages into
 * notifications. onStartCommand creates and connects the client on a pool thread, starts a
 * main-thread heartbeat that reconnects a closed socket, and subscribes to EventBus. String events
 * carry a push token or the markers "language", "changeLanguage" and "error"; Event persists them
 * in the "APP_TOKEN" preferences and, once both isInitLanguage and isInitToken are set, sends a
 * register command. These flags and isRegisterSuccess are shared by the socket callbacks, the
 * EventBus background thread and the heartbeat.
 */
package com.pribetra.sunview.push;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.finddreams.languagelib.MultiLanguageUtil;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.nativeFuntion.DeviceManager;
import com.pribetra.sunview.proxy.ThreadPoolProxy;
import com.pribetra.sunview.proxy.ThreadPoolProxyFactory;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.DeviceIdUtil;
import com.pribetra.sunview.utils.NotificaitonUtils;
import com.pribetra.sunview.utils.Util;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClientService extends Service {
    /**
     * Set by Event once a language marker arrives; together with isInitToken it gates a full
     * registration.
     */
    private boolean isInitLanguage = false;
    private boolean isInitToken = false;
    /**
     * True once a register reply arrives or onOpen sends a full registration; cleared on close,
     * error and shutdown so the next open registers again.
     */
    private boolean isRegisterSuccess = false;
    private WebSocketClientBinder mBinder = new WebSocketClientBinder();
    public JWebSocketClient jWebSocketClient;
    private DeviceManager deviceManager;
    private ThreadPoolProxy normalPoolProxy = ThreadPoolProxyFactory.createNormalPoolProxy();

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command builds a client; later ones reuse it and only restart the
        // heartbeat.
        if (jWebSocketClient == null) {
            initSocketClient();
        }
        // Removing first keeps repeated start commands from stacking several heartbeat loops.
        mHandler.removeCallbacks(heartBeatRunnable);
        mHandler.postDelayed(heartBeatRunnable, heartBeatRate);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (deviceManager == null) {
            deviceManager = DeviceManager.getInstance();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("notification_service", "notification_service", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                // Posts a foreground notification on the created channel and removes it at once;
                // any failure here is swallowed and the service still returns START_STICKY.
                startForeground(1, new NotificationCompat.Builder(this, "notification_service").build());
               stopForeground(true);
            }
        } catch (Exception e) {

        }
        return START_STICKY;
    }

    /**
     * 初始化websocket连接
     */
    private void initSocketClient() {
            URI uri = URI.create("wss://push.example:3000");
            jWebSocketClient = new JWebSocketClient(uri) {

                @Override
                public void onMessage(String message) {
                    Log.e("WebSocketClientService", "devlog_收到的消息：" + message);
                    // A message containing both "register" and "code" counts as the server's reply
                    // to the register command; the stored flag is written only when it is not
                    // already true.
                    if (message.contains("register") && message.contains("code")) {
                        boolean registerSuccessStored = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getBoolean("register_success", false);
                        isRegisterSuccess = true;
                        if (!registerSuccessStored) {
                            SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                            edit.putBoolean("register_success", true);
                            edit.commit();
                        }
                    } else {
                        try {
                            // Notifications are shown only while the app is in the background; in
                            // the foreground the method returns before waking the screen.
                            if (CommUtils.getInstant().getInbackGround()){
                                // Messages containing ",push_v2" are parsed as JSON with
                                // data.title and data.body; any other text becomes a plain
                                // notification.
                                if (message.contains(",push_v2")) {
                                    JSONObject jsonObject = new JSONObject(message);
                                    JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                    String title = dataJSONObject.getString("title");
                                    String body = dataJSONObject.getString("body");
                                    NotificaitonUtils.getInstance().sendPlatformNotification(WebSocketClientService.this, body, title);
                                } else {
                                    NotificaitonUtils.getInstance().sendOrdinaryNotification(WebSocketClientService.this, message);
                                }
                            }else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a JSON parse failure, so the screen may be woken even
                        // though no notification was posted.
                        checkLockAndShowNotification();
                    }
                }

                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    super.onOpen(serverHandshake);
                    Log.e("WebSocketClientService", "devlog_websocket连接成功");
                    // A full registration with the stored token and producer is sent only when
                    // both init flags are set and no registration has been recorded; otherwise the
                    // client registers with an empty token and producer -1.
                    if (isInitLanguage && isInitToken&&!isRegisterSuccess) {
                        isRegisterSuccess = true;
                        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
                        String token = sharedPreferences.getString("TOKEN", "");
                        String udid = sharedPreferences.getString("UDID", "");
                        int producer = sharedPreferences.getInt("PRODUCER", -1);
                        deviceManager.setAPNSClientID(1, udid + "_1003");
                        register(token, udid, producer);
                    } else {
                        Log.e("devlog", "devlog_onOpen: ");
                        String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID","");
                        deviceManager.setAPNSClientID(1, udid + "_1003");
                        register("", udid, -1);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    super.onClose(code, reason, remote);
                    // Clearing the flag makes the next onOpen send a registration again.
                    isRegisterSuccess=false;
                    Log.e("WebSocketClientService", "devlog_websocket_onClose" + reason);
                    String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", "");
                    // The client id is set only when a udid is stored.
                    if (udid.length() > 0)
                        deviceManager.setAPNSClientID(1, udid + "_1003");
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    isRegisterSuccess=false;
                    Log.e("WebSocketClientService", "devlog_websocket_onError" + e.toString());
                }
            };
            connect();
    }

    private void register(String token, String udid, int producer) {
        MultiLanguageUtil.init(this);
        String language = MultiLanguageUtil.getInstance().getLanguageName(WebSocketClientService.this);
        // Token and producer are normalized together: token "abc" with producer -1 is sent as an
        // empty token, and an empty token with producer 3 is sent with producer -1.
        if (token.length() == 0 || producer == -1){
            token="";
            producer = -1;
        }
        // quote() escapes the values so they cannot break out of the JSON strings
        String register = "{\"cmd\":\"register\",\"data\":" +
                "{\"udid\": " + JSONObject.quote(udid) + "," +
                "\"token\":" + JSONObject.quote(token) + "," +
                "\"language\":" + JSONObject.quote(language) + "," +
                "\"producer\":" + producer +
                "}}";

        // If the socket is not open the command is dropped; onOpen registers again once the
        // connection comes up.
        if (jWebSocketClient != null && jWebSocketClient.isOpen()) {
            sendMsg(register);
        }
    }

    /**
     * 连接websocket
     */
    private void connect() {
        // connectBlocking waits for the handshake, so it runs on a pool thread to keep the main
        // thread free; an interruption is only logged.
        normalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    jWebSocketClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMsg(String msg) {
        if (null != jWebSocketClient) {
            Log.e("WebSocketClientService", "发送的消息：" + msg);
            jWebSocketClient.send(msg);
        }
    }

    /**
     * 断开连接
     */
    private void closeConnect() {
        try {
            // The heartbeat is cancelled before the handler is nulled; after this the heartbeat
            // cannot be posted again.
            mHandler.removeCallbacks(heartBeatRunnable);
            heartBeatRunnable = null;
            mHandler = null;
            isRegisterSuccess=false;
            if (null != jWebSocketClient) {
                jWebSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if close throws, so a later start command builds a fresh client.
            jWebSocketClient = null;
        }
    }

    /**
     * 检查锁屏状态，如果锁屏先点亮屏幕
     */

    private void checkLockAndShowNotification() {
        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {//锁屏
            //获取电源管理器对象
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // The wake lock only applies when the keyguard is up and the screen is off; acquiring
            // with ACQUIRE_CAUSES_WAKEUP turns the screen on, and it is released at once.
            if (!pm.isScreenOn()) {
                @SuppressLint("InvalidWakeLockTag") //通过PowerManager.newWakeLock方法获取WakeLock
                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire();  //点亮屏幕
                wl.release();  //任务结束后释放
            }
        }
    }


    /**
     * Delay between heartbeat checks in milliseconds, changed by the heartbeat itself while the
     * socket stays closed.
     */
    private long heartBeatRate = 10 * 1000;//每隔10秒进行一次对长连接的心跳检测
    private Handler mHandler = new Handler();
    /**
     * Checks the connection on the main thread and reposts itself after each run, so it runs until
     * closeConnect cancels it.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("WebSocketClientService", "心跳包检测websocket连接状态");
            if (jWebSocketClient != null) {
                if (jWebSocketClient.isClosed()) {
                    reconnectWs();
                    // Each closed check adds 10 s and wraps at 30 s: 10 s becomes 20 s, then 30 s
                    // resets to 10 s, so waits alternate between 10 and 20 seconds.
                    heartBeatRate += 10 * 1000;
                    if (heartBeatRate >= 30 * 1000)
                        heartBeatRate = 10 * 1000;
                }
            } else {
                //如果jWebSocketClient对象为空，必须重新连接网络，否则后续无法收到消息
                jWebSocketClient = null;
                // A missing client is rebuilt and connected from scratch, which also happens after
                // closeConnect has nulled it.
                initSocketClient();
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, heartBeatRate);
        }
    };


    /**
     * 开启重连
     */
    private void reconnectWs() {
        // Cancels the pending heartbeat; the heartbeat run that called this still reposts itself
        // when it returns.
        mHandler.removeCallbacks(heartBeatRunnable);
        // reconnectBlocking blocks until the reconnect finishes, so it runs on the pool thread;
        // any failure is only logged.
        normalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("WebSocketClientService", "开启重连");
                    if (jWebSocketClient!=null) {
                        jWebSocketClient.reconnectBlocking();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("devlog", "devlog_server_onDestroy");
        // Stops the heartbeat and closes the socket before unregistering from EventBus.
        closeConnect();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lets bound components reach the service instance directly, for example to call sendMsg.
     */
    public class WebSocketClientBinder extends Binder {
        public WebSocketClientService getService() {
            return WebSocketClientService.this;
        }
    }

    /*===========================注册信息===============================*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Event(String Token) {
        // The producer comes from Util.getProducer() and is stored before branching; an "error"
        // event forces it to -1.
        int producer = Util.getProducer();
        if (Token.equals("error")) {
            producer = -1;
        }
        SharedPreferences.Editor edit0 = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
        edit0.putInt("PRODUCER", producer);
        edit0.commit();
        if (producer == -1) {
            // With producer -1 only the three marker strings act: a udid is generated if missing
            // and both flags are set, and register then sends an empty token. Any other string
            // only updates PRODUCER.
            if (Token.equals("language") || Token.equals("changeLanguage") || Token.equals( "error")) {
                SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("TOKEN","");
                String udid = sharedPreferences.getString("UDID","");
                if (udid.length() == 0) {
                    SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                    udid = DeviceIdUtil.getDeviceId(MyApplication.getContext());
                    edit.putString("TOKEN", "");
                    edit.putString("UDID", udid);
                    edit.putInt("PRODUCER", producer);
                    edit.commit();
                }
                isInitLanguage = true;
                isInitToken = true;
                deviceManager.setAPNSClientID(1, udid + "_1003");
                register(token, udid, producer);
            }
        }else {
            SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("TOKEN","");
            String udid = sharedPreferences.getString("UDID","");
            if (udid.length() == 0) {
                SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                udid = DeviceIdUtil.getDeviceId(MyApplication.getContext());
                edit.putString("UDID", udid);
                edit.commit();
                deviceManager.setAPNSClientID(1, udid + "_1003");
            }
            // A real token is stored with its producer only when it differs from the stored token;
            // marker strings never overwrite the token.
            if (!Token.equals("language") && !Token.equals("changeLanguage") && !Token.equals(token)) {
                SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                edit.putString("TOKEN", Token);
                edit.putInt("PRODUCER", producer);
                edit.commit();
            }
            // "language" sets the language flag and "changeLanguage" sets neither flag, while any
            // other string sets the token flag. Once both flags are set, each later event,
            // including "changeLanguage", re-sends registration with the current language.
            if (Token.equals("language")) {
                isInitLanguage = true;
            } else if (Token.equals("changeLanguage")){

            }else {
                isInitToken = true;
            }
            if (isInitLanguage && isInitToken) {
                // Values are reread from preferences so the registration uses whatever the edits
                // above committed.
                token = sharedPreferences.getString("TOKEN","");
                udid = sharedPreferences.getString("UDID","");
                producer = sharedPreferences.getInt("PRODUCER",producer);
                deviceManager.setAPNSClientID(1, udid + "_1003");
                register(token, udid, producer);
            }
        }

    }
}

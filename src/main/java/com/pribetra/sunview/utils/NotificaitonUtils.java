/*
 * Turns push payloads into posted system notifications, each drawn with a custom RemoteViews
 * layout. sendSimpleNotification takes a summary and an image URL, downloads the image and shows
 * it. sendPlatformNotification reads an alarm main/sub type, picks a localized title and fills up
 * to five text rows and a picture. sendOrdinaryNotification reads a JSON title and body and swaps
 * known English alarm keywords in the body for localized text. All three share one counter, num,
 * which is the notification ID and drives view rebuilds and the cancel-all every 50 posts; a pool
 * thread can poll that counter for the launcher badge.
 */
package com.pribetra.sunview.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.finddreams.languagelib.MultiLanguageUtil;
import com.pribetra.sunview.R;
import com.pribetra.sunview.activity.DeviceManagerActivity;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.bean.AlarmPushType.PushType;
import com.pribetra.sunview.bean.GeTuiAlarmPushImg;
import com.pribetra.sunview.bean.NotifyMessageList;
import com.pribetra.sunview.broadcast.NotificationBroadcastReceiver;
import com.pribetra.sunview.nativeFuntion.AlarmManager;
import com.pribetra.sunview.nativeFuntion.DeviceManager;
import com.pribetra.sunview.proxy.ThreadPoolProxy;
import com.pribetra.sunview.proxy.ThreadPoolProxyFactory;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Lazily created singleton whose fields are shared by all posting methods, so views, builder,
 * intent and counter carry over from one push to the next. sendSimpleNotification and
 * sendPlatformNotification are synchronized on the instance, while sendOrdinaryNotification and
 * resetNotificationNum are not.
 */
public class NotificaitonUtils {

    public static final String ACTION_SIMPLE = "com.android.peter.notificationdemo.ACTION_SIMPLE";
    public static final String ACTION_DELETE = "com.android.peter.notificationdemo.ACTION_DELETE";


    public static final String DEFAULT = "default";
    /**
     * Used by each posting method below as the user-visible name of the "notification_simple"
     * channel.
     */
    public static final String IMPORTANCE = "importance";
    public static final String LOW = "low";
    public static final String CRITICAL = "critical";
    public static final String MEDIA = "media";

    /**
     * Incremented just before each post and used as that post's notification ID, so IDs start at 1
     * after a reset. The badge loop also reads it, and both view rebuilds and the bulk cancel are
     * keyed on multiples of 50.
     */
    public int num = 0;

    /**
     * Fetched lazily by whichever posting method reaches that point first and then reused; the
     * catch blocks test it for null because parsing can fail before it is ever set.
     */
    private NotificationManager mNM;

    /**
     * Reassigned to a fresh Intent on every post before its PendingIntent is built, so after a
     * call it holds the intent of the last notification.
     */
    private Intent intent;
    /**
     * Shared by sendSimpleNotification (custom_view_layout) and sendPlatformNotification
     * (custom_view_attendance_layout); each compares getLayoutId() and rebuilds when the other
     * method left a view of the wrong layout.
     */
    private RemoteViews customView;
    /**
     * Legacy builder kept across posts and used only below Android O; every post sets all its
     * fields again before build().
     */
    private Notification.Builder builder2;
    /**
     * Collapsed and expanded view for sendSimpleNotification below Android O, created once and
     * then only updated.
     */
    private RemoteViews remoteViews;

    /**
     * View for sendOrdinaryNotification, rebuilt when num is a multiple of 50 so the actions
     * queued on the reused RemoteViews don't keep growing.
     */
    private RemoteViews custom_view_layout;

    //单例（懒汉式，双重检查）
    private static volatile NotificaitonUtils sInstance = null;

    /**
     * Applies the stored language to the app context; any exception is swallowed so a language
     * failure never stops the instance from being built.
     */
    private NotificaitonUtils() {
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            MultiLanguageUtil
                    .getInstance().updateLanguage(languageType);
        }catch (Exception e){}
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one is created. The language is applied once
     * more right after construction, again ignoring failures.
     */
    public static NotificaitonUtils getInstance() {
        if (sInstance == null) {
            synchronized (NotificaitonUtils.class) {
                if (sInstance == null) {
                    sInstance = new NotificaitonUtils();
                    try {
                        MultiLanguageUtil.init(MyApplication.getContext());
                        int languageType = MultiLanguageUtil.getInstance().getLanguageType();
                        MultiLanguageUtil
                                .getInstance().updateLanguage(languageType);
                    }catch (Exception e){}
                }
            }
        }
        return sInstance;
    }

    /**
     * Worker pool for the endless badge loop and the cached-message fetch, so neither blocks the
     * caller.
     */
    private ThreadPoolProxy normalPoolProxy = ThreadPoolProxyFactory.createNormalPoolProxy();

    /**
     * Downloaded images are saved here under the last segment of their URL, so two URLs ending in
     * the same file name write to the same file.
     */
    private String notificationImgPath = Util.rootPath + "/NotificationImg/";

    /**
     * Expects "<summary>,push_v2:<JSON with img_url>", and the text before the separator becomes
     * the summary line. Nothing is posted when img_url is empty or the download fails. A missing
     * separator or bad JSON throws, and the catch below then cancels every notification of the
     * app.
     */
    public synchronized void sendSimpleNotification(Context context, String pushMessage) {
        // Re-applies the saved language on every call and ignores failures, so posting still goes
        // ahead if the language setup throws.
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            MultiLanguageUtil
                    .getInstance().updateLanguage(languageType);
        }catch (Exception e){}
        try {
            // For "Front door,push_v2:{\"img_url\":\"x/y/snap.jpg\"}" this gives ["Front door",
            // "{\"img_url\":\"x/y/snap.jpg\"}"]; index 1 feeds Gson and index 0 later becomes the
            // summary text.
            String[] splitMessage = pushMessage.split(",push_v2:");
            GeTuiAlarmPushImg geTuiAlarmPushImg = CommUtils.getInstant().getGson().fromJson(splitMessage[1], GeTuiAlarmPushImg.class);

            String imgUrl = geTuiAlarmPushImg.getImg_url();

            if (imgUrl == null || imgUrl.length() == 0) {
                return;
            }
            // The file name is the last path segment: "x/y/snap.jpg" gives "snap.jpg", so imgPath
            // ends in "/NotificationImg/snap.jpg".
            String[] splitUrl = imgUrl.split("/");
            String imgName = null;
            if (splitUrl.length > 0) {
                imgName = splitUrl[splitUrl.length - 1];
            }
            String imgPath = notificationImgPath + imgName;
            // The download runs on the calling thread and must succeed before num is touched, so a
            // failed image uses up no notification ID.
            if (!NetUtils.downloadImg(imgUrl, imgPath)) {
                return;
            }
            // Increment comes before notify, so the first notification after a reset gets ID 1.
            num++;
            if (mNM == null)
                mNM = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is rebuilt on every post; the platform keeps a channel that already
            // exists with the same ID, so settings the user changed on it stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "notification_simple";
                CharSequence channelName = IMPORTANCE;

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
                if (notificationChannel.canBypassDnd()) {
                    notificationChannel.setBypassDnd(true);
                }
                if (notificationChannel.canShowBadge()) {
                    notificationChannel.setShowBadge(true);
                }
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNM.createNotificationChannel(notificationChannel);

            }
            // The field is reused here only if an earlier post left it set; both branches below
            // replace it before the notification is built.
            if (intent == null) {
                intent = new Intent(context, NotificationBroadcastReceiver.class);
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction("Activity_Message_Action");

            PendingIntent pendingIntent;

            // From Android 12 the tap opens DeviceManagerActivity with the PUSHNOTIFY action, and
            // setGoAlarmInterface(true) is set when the notification is posted, not when it is
            // tapped. PendingIntents there must declare mutability, hence FLAG_IMMUTABLE. Request
            // code 0 with an equal intent makes all such notifications share one PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                intent = new Intent(context, DeviceManagerActivity.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Util.PUSHNOTIFY);
                intent.putExtra("AlarmPushMessage", "");
                CommUtils.getInstant().setGoAlarmInterface(true);

                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                // Before Android 12 the tap is sent as a broadcast with action
                // "Activity_Message_Action" to NotificationBroadcastReceiver.
                intent = new Intent(context, NotificationBroadcastReceiver.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction("Activity_Message_Action");
                intent.putExtra("AlarmPushMessage", "");
                pendingIntent = PendingIntent.getBroadcast(context, new Random(10000).nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Below Android O the legacy builder is used, and after build() the notification's
            // contentView and bigContentView fields are overwritten, so the custom layout replaces
            // the template in both the collapsed and expanded states.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
                        .setBigContentTitle("Big picture style notification ~ Expand title")
                        .setSummaryText("Demo for big picture style notification ! ~ Expand summery")
                        .bigPicture(PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath));
                if (builder2 == null) {
                    builder2 = new Notification.Builder(context);
                }
                builder2.setSmallIcon(R.mipmap.icon2x);
                builder2.setAutoCancel(true);
                builder2.setContentIntent(pendingIntent);
                builder2.setContentTitle("Simple notification" + num);
                builder2.setContentText("Demo for simple notification !" + num);
                builder2.setDefaults(Notification.DEFAULT_ALL);
                builder2.setLargeIcon(PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath));
                builder2.setStyle(bigPictureStyle);
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.custom_view_layout);
                }
                // The same bitmap is loaded from disk once for the view here and once each for the
                // large icon and the big picture above.
                remoteViews.setImageViewBitmap(R.id.iv_content, PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath));
                remoteViews.setTextViewText(R.id.ordinary_tv_summery, splitMessage[0]);
                Notification normal = builder2.build();
                normal.bigContentView = remoteViews;
                normal.contentView = remoteViews;
                builder2.setContent(remoteViews);
                mNM.notify(num, normal);
            } else {
                // Rebuilt when missing or when sendPlatformNotification last left its attendance
                // layout in the shared field; otherwise only the image and summary are
                // overwritten.
                if (customView == null || customView.getLayoutId() != R.layout.custom_view_layout) {
                    customView = new RemoteViews(context.getPackageName(),
                            R.layout.custom_view_layout);
                }
                customView.setImageViewBitmap(R.id.iv_content, PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath));
                customView.setTextViewText(R.id.ordinary_tv_summery, splitMessage[0]);

                // The channel ID must match the one created above on Android O and later; the
                // content text and the custom view both show the summary from the first part of
                // the push.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext(), "notification_simple")
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.icon2x)
                        .setContentTitle("Simple notification" + num)
                        .setContentText(splitMessage[0])
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath))
                        .setContent(customView)
                        .setCustomBigContentView(customView);

                // The notification itself is marked private, while the channel was given public
                // lock-screen visibility.
                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                builder.setVibrate(new long[]{100, 200, 300, 400});
                mNM.notify(num, builder.build());
            }
            // The first bulk cancel happens at num 100, not 50, because of the num > 50 test;
            // after that it runs at 150, 200 and so on, clearing every notification this app has
            // posted, including the one just shown.
            if (num > 50 && num % 50 == 0) {
                mNM.cancelAll();
                System.gc();
            }
        } catch (Exception e) {
            // Any failure, such as a payload without ",push_v2:" (index 1 out of range) or bad
            // JSON, is logged and then clears every posted notification.
            Log.e("NotifyDebug", "NotifyDebug_sendSimpleNotification: " + e.toString());
            if (mNM != null) {
                mNM.cancelAll();
            }
            System.gc();
        }

    }

    /**
     * Cancels every notification through the manager the caller passes in, not through the cached
     * mNM.
     */
    public void clearAllNotification(NotificationManager manager) {
        manager.cancelAll();
    }

    /**
     * Expects "<JSON array of messages>,push_v2:<PushType JSON>", and des is the last fallback for
     * the device row. Main types other than 1, 4, 6, 7 and 9 return without posting, as do
     * unlisted sub types of 1, 7 and 9; types 4 and 6 fall back to a generic title. When the
     * second part is missing or lacks "main_type", nothing is posted.
     */
    public synchronized void sendPlatformNotification(Context context, String pushMessage, String des) {
        // Runs before any UIUtils.getString call below, so the titles and row labels follow the
        // language the user chose.
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            MultiLanguageUtil
                    .getInstance().updateLanguage(languageType);
        }catch (Exception e){}
        try {
            // Started before any parsing, so the badge loop can start even for pushes that are
            // later dropped.
            startBadgerThread();
            Log.e("NotifyDebug", "NotifyDebug_sendPlatformNotification: " + pushMessage);


            // For a valid push, index 0 holds a JSON array of message objects and index 1 a
            // PushType object carrying main_type, sub_type, chn, src_id and img_url.
            String[] splitMessage = pushMessage.split(",push_v2:");

            // Only v2 pushes carrying an alarm type fill in the custom view
            if (splitMessage.length == 2 && splitMessage[1] != null && splitMessage[1].contains("main_type")) {

                PushType pushType = CommUtils.getInstant().getGson().fromJson(splitMessage[1], PushType.class);
                // Main types other than 1, 4, 6, 7 and 9 are dropped before any view work, so num
                // and the shared view are left as they were.
                if (pushType.getMain_type() != 1 && pushType.getMain_type() != 4 && pushType.getMain_type() != 6
                        && pushType.getMain_type() != 7 && pushType.getMain_type() != 9) {
                    return;
                }

                // Wraps the bare array so Gson can map it into NotifyMessageList: "[{...},{...}]"
                // becomes "{\"messageList\":[{...},{...}]}".
                String jsonStr = "{\"messageList\":" + splitMessage[0] + "}";

                NotifyMessageList notifyMessageList = CommUtils.getInstant().getGson().fromJson(jsonStr, NotifyMessageList.class);
                // Rebuilding every 50 posts drops the actions that have piled up on the reused
                // RemoteViews. num still holds the pre-increment value here, so the rebuild
                // happens on calls where num is 0, 50, 100 and so on before posting, and also
                // when sendSimpleNotification left a view of its own layout.
                if (customView == null || num % 50 == 0 || customView.getLayoutId() != R.layout.custom_view_attendance_layout) {
                    customView = new RemoteViews(context.getPackageName(),
                            R.layout.custom_view_attendance_layout);
                }

                // The view is reused across pushes, so all five rows are hidden first; each row is
                // shown again only when this push has data for it.
                customView.setViewVisibility(R.id.tv_Content_1, View.GONE);
                customView.setViewVisibility(R.id.tv_Content_2, View.GONE);
                customView.setViewVisibility(R.id.tv_Content_3, View.GONE);
                customView.setViewVisibility(R.id.tv_Content_4, View.GONE);
                customView.setViewVisibility(R.id.tv_Content_5, View.GONE);


                List<NotifyMessageList.MessageList> messageList = notifyMessageList.getMessageList();

                // A null or empty list returns after the rows were hidden but before anything is
                // posted, so num does not change.
                if (messageList == null) {return;}

                if (messageList.size() <= 0) {
                    return;
                }

                //判断报警属于哪一类（温度，人脸，车牌.....）
                String alarmTypeStr = "";
                // Main type 7 titles depend on the sub type; any sub type not listed here, such as
                // 2, 3 or 15, returns without posting.
                if (pushType.getMain_type() == 7) {
                    if (pushType.getSub_type() == 0) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TemThresholdWarn);
                    } else if (pushType.getSub_type() == 1) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TemThresholdAlarm);
                    } else if (pushType.getSub_type() == 4) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TemDiffWarn);
                    } else if (pushType.getSub_type() == 5) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TemperatureDifferenceAlarm);
                    } else if (pushType.getSub_type() == 6) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FaceHighTempAlarm);
                    } else if (pushType.getSub_type() == 7) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TempRangeAlarm);
                    } else if (pushType.getSub_type() == 8) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FaceAlarm);
                    } else if (pushType.getSub_type() == 9) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_HumanoidAlarm);
                    } else if (pushType.getSub_type() == 10) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_VehicleAlarm);
                    } else if (pushType.getSub_type() == 11) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FaceLowTempAlarm);
                    } else if (pushType.getSub_type() == 12) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_NormalFaceTemperatureAlarm);
                    } else if (pushType.getSub_type() == 13) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TempRiseWarning);
                    } else if (pushType.getSub_type() == 14) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TempRiseAlarm);
                    } else if (pushType.getSub_type() == 16) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_SmokingDetectionAlarm);
                    } else if (pushType.getSub_type() == 17) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FireAndFireDetectionAlarm);
                    } else if (pushType.getSub_type() == 18) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FireDetectionDlarm);
                    } else if (pushType.getSub_type() == 19) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_OverTemperatureAlarm);
                    } else if (pushType.getSub_type() == 20) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LowTemperature);
                    } else if (pushType.getSub_type() == 21) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_ABNORMAL_TEMPER);
                    } else {
                        return;
                    }
                    customView.setTextViewText(R.id.tv_title,alarmTypeStr);

                } else if (pushType.getMain_type() == 9) {
                    if (pushType.getSub_type() == 0) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_RegistPersonnelAlarm);
                    } else if (pushType.getSub_type() == 1) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_StrangerAlarm);
                    } else if (pushType.getSub_type() == 2) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmWithoutMask);
                    } else if (pushType.getSub_type() == 3) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_WearMaskAlarm);
                    } else if (pushType.getSub_type() == 4) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_RegisterLicensePlate);
                    } else if (pushType.getSub_type() == 5) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_UnregisteredLicensePlate);
                    } else if (pushType.getSub_type() == 6) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_StatisticsThresholdAlarm);
                    } else if (pushType.getSub_type() == 49 || pushType.getSub_type() == 52) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmSmartMotion);
                    }else{
                        return;
                    }
                    customView.setTextViewText(R.id.tv_title,alarmTypeStr);

                } else if (pushType.getMain_type() == 1) {
                    if (pushType.getSub_type() == 1) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmByIO);
                    } else if (pushType.getSub_type() == 2) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmByMove);
                    } else if (pushType.getSub_type() == 3) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_CameraBlockingAlarm);
                    } else if (pushType.getSub_type() == 4) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_VideoLossAlarm);
                    } else if (pushType.getSub_type() == 5) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_NetworkDisconnectionalarm);
                    } else if (pushType.getSub_type() == 6) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_CrossborderDetectionAlarm);
                    } else if (pushType.getSub_type() == 7) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_NewMotionDetectionAlarm);
                    } else if (pushType.getSub_type() == 8) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_NewOcclusionDetectionAlarm);
                    } else if (pushType.getSub_type() == 9) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_PIRAlarm);
                    } else if (pushType.getSub_type() == 10) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmCameraByIO);
                    } else if (pushType.getSub_type() == 11) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_DayAndNightAlarm);
                    } else if (pushType.getSub_type() == 12) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AudioAbnormalAlarm);
                    } else if (pushType.getSub_type() == 14) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_IP_CONFLICT);
                    } else if (pushType.getSub_type() == 16) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LA_FAILOVER_NORMAL_ALARM);
                    } else if (pushType.getSub_type() == 17) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LA_FAILOVER_STANDBY_ALARM);
                    } else if (pushType.getSub_type() == 18) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_POWER_ALARM);
                    } else if (pushType.getSub_type() == 19) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FAN_ALARM);
                    } else {
                        return;
                    }
                    customView.setTextViewText(R.id.tv_title, alarmTypeStr);
                }  else if (pushType.getMain_type() == 4) {
                    // Main type 4 starts from a generic disk title and replaces it only for sub
                    // types 2, 3, 4 and 6, so it never returns here.
                    alarmTypeStr = UIUtils.getString(R.string.TK_DiskAlarm);
                    if (pushType.getSub_type() == 2) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_DiskreadAndWriteAbnormal);
                    } else if (pushType.getSub_type() == 3) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_NetworkDiskConnectionFailed);
                    } else if (pushType.getSub_type() == 4) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_FullDisk);
                    } else if (pushType.getSub_type() == 6) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_DiskInsufficient);
                    }
                    customView.setTextViewText(R.id.tv_title, alarmTypeStr);
                } else if (pushType.getMain_type() == 6) {
                    // Main type 6 falls back to a generic smart-alarm title for any unlisted sub
                    // type, so it never returns here either.
                    if (pushType.getSub_type() == 21) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_TripWireDetectionAlarm);
                    } else if (pushType.getSub_type() == 22) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmByMove);
                    } else if (pushType.getSub_type() == 23) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_OcclusionSetectionAlarm);
                    } else if (pushType.getSub_type() == 24) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_PerimeterIntrusionAlarm);
                    } else if (pushType.getSub_type() == 25) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_DoubleTripwireAlarm);
                    } else if (pushType.getSub_type() == 26) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_WanderingAlarm);
                    } else if (pushType.getSub_type() == 27) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_MultiPersonWanderingAlarm);
                    } else if (pushType.getSub_type() == 28) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_ItemLeftAlarm);
                    } else if (pushType.getSub_type() == 29) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_ItemRemovalAlarm);
                    } else if (pushType.getSub_type() == 30) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AbnormalSpeedAlarm);
                    } else if (pushType.getSub_type() == 31) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_RetrogradeAlarm);
                    } else if (pushType.getSub_type() == 32) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_IllegalParkingAlarm);
                    } else if (pushType.getSub_type() == 33) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_CameraShiftAlarm);
                    } else if (pushType.getSub_type() == 34) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AbnormalVideoSignalAlarm);
                    } else if (pushType.getSub_type() == 37) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LicensePlateRecognitionAlarm);
                    } else if (pushType.getSub_type() == 38) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LA_FENCE_ALARM);
                    }else if (pushType.getSub_type() == 41) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_StatisticsThresholdAlarm) + "(IPC)";
                    }else if (pushType.getSub_type() == 42) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LA_FENCE_HUNMAN);
                    }else if (pushType.getSub_type() == 43) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_LA_FENCE_VEHICLE);
                    }else if (pushType.getSub_type() == 44) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_EnterTheZoneAlarm);
                    }else if (pushType.getSub_type() == 45) {
                        alarmTypeStr = UIUtils.getString(R.string.TK_ExitAreaAlarm);
                    } else {
                        alarmTypeStr = UIUtils.getString(R.string.TK_AlarmBySmart);
                    }
                    customView.setTextViewText(R.id.tv_title,alarmTypeStr);
                }

                // Every message writes the same five rows of one view, so when the list has
                // several entries the last one's values are what gets shown.
                for (int i = 0; i < messageList.size(); i++) {
                    String message = des;

                    NotifyMessageList.MessageList alarmMessage = messageList.get(i);

                    // Only for one branded build, a time in the form "yyyy-MM-dd HH:mm:ss" is
                    // rewritten as "HH:mm:ss-dd/MM/yyyy"; any other shape is left as it is, and
                    // errors are ignored.
                    if (UIUtils.getString(R.string.app_name).equals("WEG WCAM")) {
                        try {
                            String time = alarmMessage.getTime();
                            if (time != null && time.length() > 0) {
                                String[] split = time.split(" ");
                                if (split != null && split.length == 2) {
                                    String[] split1 = split[0].split("-");
                                    if (split1 != null && split1.length == 3) {
                                        String dateStr = split[1] + "-" + split1[2] + "/" + split1[1] + "/" + split1[0];
                                        alarmMessage.setTime(dateStr);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }


                    String deviceID = alarmMessage.getDevice_id();
                    String deviceName = alarmMessage.getDevice_name();
                    String channelName = alarmMessage.getChannel_name();

                    if (deviceID != null && deviceID.length() > 0) {
                        // The local lookup returns "nickname~channel name", and each non-empty
                        // part overrides the server's value: "Gate~Cam 2" sets both, "~Cam 2" only
                        // the channel, and an empty part keeps the server name.
                        String localNames = DeviceManager.getInstance().getNickNemAndChannelNameByFromDeviceID(deviceID, pushType.getChn());
                        String[] split = localNames.split("~");
                        if (split.length > 0 && split[0].length() > 0) {
                            deviceName = split[0];
                        }

                        if (split.length > 1 && split[1].length() > 0) {
                            channelName = split[1];
                        }

                    }

                    // The device row takes the first non-empty value among the device name, the
                    // device ID and the des argument. For an IO alarm (main 1, sub 1) with src_id
                    // other than -1, the sensor number is appended, as in "Gate(<Sensor>:3)".
                    if (deviceName != null && deviceName.length() != 0) {

                        if (pushType.getMain_type() == 1 && pushType.getSub_type() == 1 && pushType.getSrc_id() != -1) {
                            deviceName += "(" + UIUtils.getString(R.string.TK_Sensor) + ":" + pushType.getSrc_id() + ")";
                        }
                        customView.setViewVisibility(R.id.tv_Content_1, View.VISIBLE);
                        customView.setTextViewText(R.id.tv_Content_1, UIUtils.getString(R.string.TK_DeviceName) + ":" + deviceName);
                    } else if (deviceID != null && deviceID.length() != 0) {
                        if (pushType.getMain_type() == 1 && pushType.getSub_type() == 1 && pushType.getSrc_id() != -1) {
                            deviceID += "(" + UIUtils.getString(R.string.TK_Sensor) + ":" + pushType.getSrc_id() + ")";
                        }
                        customView.setViewVisibility(R.id.tv_Content_1, View.VISIBLE);
                        customView.setTextViewText(R.id.tv_Content_1, UIUtils.getString(R.string.TK_DeviceName) + ":" + deviceID);
                    } else if (message != null && message.length() > 0) {
                        if (pushType.getMain_type() == 1 && pushType.getSub_type() == 1 && pushType.getSrc_id() != -1) {
                            message += "(" + UIUtils.getString(R.string.TK_Sensor) + ":" + pushType.getSrc_id() + ")";
                        }
                        customView.setViewVisibility(R.id.tv_Content_1, View.VISIBLE);
                        customView.setTextViewText(R.id.tv_Content_1, UIUtils.getString(R.string.TK_DeviceName) + ":" + message);
                    } else {
                        customView.setViewVisibility(R.id.tv_Content_1, View.GONE);
                    }


                    // The channel row appears only when chn is positive, using the resolved
                    // channel name if there is one and otherwise the raw number, as in
                    // "<Channel>:2".
                    if (pushType.getChn() > 0) {
                        if (channelName != null && channelName.length() != 0) {
                            customView.setViewVisibility(R.id.tv_Content_2, View.VISIBLE);
                            customView.setTextViewText(R.id.tv_Content_2, UIUtils.getString(R.string.TK_Channel) + ":" + channelName);
                        } else {
                            customView.setViewVisibility(R.id.tv_Content_2, View.VISIBLE);
                            customView.setTextViewText(R.id.tv_Content_2, UIUtils.getString(R.string.TK_Channel) + ":" + pushType.getChn());
                        }
                    } else {
                        customView.setViewVisibility(R.id.tv_Content_2, View.GONE);
                    }

                    // Temperature rows are skipped when temp_type is -1, and the temperature line
                    // is skipped when the value is exactly 0. A status label is added only when
                    // the raw JSON has a "temp_type" key: 1 is red over-temperature, 0 normal with
                    // the colour unchanged, and any other type orange, with a label only for 2
                    // (low) and 3 (abnormal).
                    if (pushType.getMain_type() == 7) {
                        if (alarmMessage.getTemp_type() != -1) {
                            float tempData = alarmMessage.getTemp_value();
                            if (tempData != 0) {
                                String tempStatus = "";
                                if (jsonStr.contains("temp_type")) {
                                    if (alarmMessage.getTemp_type() == 1) {
                                        tempStatus = UIUtils.getString(R.string.TK_OverTemperature);
                                        customView.setTextColor(R.id.tv_Content_3, Color.parseColor("#e52e2e"));
                                    } else if (alarmMessage.getTemp_type() == 0) {
                                        tempStatus = UIUtils.getString(R.string.TK_Normal);
                                    } else {
                                        if (alarmMessage.getTemp_type() == 2) {
                                            tempStatus = UIUtils.getString(R.string.TK_LowTemperature);
                                        } else if (alarmMessage.getTemp_type() == 3) {
                                            tempStatus = UIUtils.getString(R.string.TK_Abnormal);
                                        }
                                        customView.setTextColor(R.id.tv_Content_3, Color.parseColor("#FF8C00"));
                                    }
                                }

                                if (tempStatus.length() > 0) {
                                    // temp_unit 1 converts the stored value with
                                    // UIUtils.getFahrenheit and shows "℉"; any other unit shows
                                    // the value as Celsius. Both use one decimal, so 37.46 is
                                    // shown as 37.5.
                                    if (alarmMessage.getTemp_unit() == 1) {
                                        customView.setViewVisibility(R.id.tv_Content_3, View.VISIBLE);
                                        customView.setTextViewText(R.id.tv_Content_3, UIUtils.getString(R.string.TK_Temperature) + ":" + String.format("%.1f", UIUtils.getFahrenheit(tempData)) + "℉" + " (" + tempStatus + ")");
                                    } else {
                                        customView.setViewVisibility(R.id.tv_Content_3, View.VISIBLE);
                                        customView.setTextViewText(R.id.tv_Content_3, UIUtils.getString(R.string.TK_Temperature) + ":" + String.format("%.1f", tempData) + "°C" + " (" + tempStatus + ")");
                                    }
                                } else {
                                    // With no status label the value is always shown in Celsius,
                                    // whatever temp_unit says.
                                    customView.setViewVisibility(R.id.tv_Content_3, View.VISIBLE);
                                    customView.setTextViewText(R.id.tv_Content_3, UIUtils.getString(R.string.TK_Temperature) + ":" + String.format("%.1f", tempData) + "°C");
                                }
                            }
                            if (alarmMessage.getName().length() != 0) {
                                customView.setViewVisibility(R.id.tv_Content_4, View.VISIBLE);
                                customView.setTextViewText(R.id.tv_Content_4, UIUtils.getString(R.string.TK_PersonName) + ":" + alarmMessage.getName());
                            }
                        }
                    } else if (pushType.getMain_type() == 9) {
                        // Under main type 9, the person's name goes in row 3 only for sub type 0.
                        if (pushType.getSub_type() != 41 && pushType.getSub_type() != 49 && pushType.getSub_type() != 52) {
                            //人脸布控显示人的姓名
                            if (pushType.getSub_type() == 0) {
                                if (alarmMessage.getName().length() != 0) {
                                    customView.setViewVisibility(R.id.tv_Content_3, View.VISIBLE);
                                    customView.setTextViewText(R.id.tv_Content_3, UIUtils.getString(R.string.TK_PersonName) + ":" + alarmMessage.getName());
                                }
                            }

                        }
                    }

                    // The time row is shown for every message, even when the time is null.
                    customView.setViewVisibility(R.id.tv_Content_5, View.VISIBLE);
                    customView.setTextViewText(R.id.tv_Content_5, UIUtils.getString(R.string.TK_Time) + ":" + alarmMessage.getTime());

                }



                // The picture is fetched only when img_url contains ".jpg" or ".png"; it is
                // downloaded on the calling thread, and a failed download hides the image slot
                // instead of leaving an old picture from the reused view.
                if (pushType.getImg_url() != null && (pushType.getImg_url().contains(".jpg") || pushType.getImg_url().contains(".png"))) {

                    String imgUrl = pushType.getImg_url();

                    String[] splitUrl = imgUrl.split("/");
                    String imgName = null;
                    if (splitUrl.length > 0) {
                        imgName = splitUrl[splitUrl.length - 1];
                    }

                    String imgPath = notificationImgPath + imgName;

                    if (NetUtils.downloadImg(imgUrl, imgPath)) {
                        customView.setViewVisibility(R.id.img_attendance, View.VISIBLE);
                        customView.setImageViewBitmap(R.id.img_attendance, PhotoUtils.getBitmapFormPath(MyApplication.getContext(), imgPath));
                    } else {
                        customView.setViewVisibility(R.id.img_attendance, View.GONE);
                    }
                } else {
                    customView.setViewVisibility(R.id.img_attendance, View.GONE);
                }
            } else {
                // Pushes without exactly one ",push_v2:" part carrying "main_type" post nothing
                // and leave num unchanged.
                return;
            }

            // Incremented on every post from this method.
            num++;

            // Channel setup is the same as in sendSimpleNotification, so both methods post to the
            // one "notification_simple" channel.
            if (mNM == null)
                mNM = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "notification_simple";
                CharSequence channelName = IMPORTANCE;

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
                if (notificationChannel.canBypassDnd()) {
                    notificationChannel.setBypassDnd(true);
                }
                if (notificationChannel.canShowBadge()) {
                    notificationChannel.setShowBadge(true);
                }
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNM.createNotificationChannel(notificationChannel);
            }
            if (intent == null) {
                intent = new Intent(context, NotificationBroadcastReceiver.class);
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction("Activity_Message_Action");

            PendingIntent pendingIntent2;

            // Same routing as in sendSimpleNotification, except that the activity intent here
            // carries no AlarmPushMessage extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                intent = new Intent(context, DeviceManagerActivity.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Util.PUSHNOTIFY);
                CommUtils.getInstant().setGoAlarmInterface(true);
                pendingIntent2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                intent = new Intent(context, NotificationBroadcastReceiver.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction("Activity_Message_Action");
                pendingIntent2 = PendingIntent.getBroadcast(context, new Random(10000).nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Below Android O the shared legacy builder is reused and the attendance view is put
            // into both content-view fields after build().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                if (builder2 == null) {
                    builder2 = new Notification.Builder(context);
                }
                builder2.setSmallIcon(R.mipmap.icon2x);
                builder2.setAutoCancel(true);
                builder2.setContentIntent(pendingIntent2);
                builder2.setDefaults(Notification.DEFAULT_ALL);
                builder2.setStyle(bigPictureStyle);
                Notification normal = builder2.build();
                normal.contentView = customView;
                normal.bigContentView = customView;
                builder2.setContent(customView);

                mNM.notify(num, normal);
            } else {
                // No title or text is set here; what the user sees comes only from the custom
                // view, in both its collapsed and expanded forms.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext(), "notification_simple")
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.icon2x)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent2)
                        .setCustomBigContentView(customView)
                        .setContent(customView);
                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                builder.setVibrate(new long[]{100, 200, 300, 400});
                mNM.notify(num, builder.build());
            }

            // Same bulk cancel rule as the other posting methods: it first fires at num 100, then
            // at every further multiple of 50.
            if (num > 50 && num % 50 == 0) {
                mNM.cancelAll();
                System.gc();
            }

        } catch (Exception e) {
            // A Gson parse error or any other failure is logged with the raw exception text and
            // clears every posted notification.
            Log.e("NotifyDebug", "NotifyDebug_sendPlatformNotification: " + e.toString());
            if (mNM != null) {
                mNM.cancelAll();
            }
            System.gc();
        }

    }

    /**
     * Expects JSON of the form {"data":{"title":...,"body":...}}. A missing key throws, so the
     * outer catch clears all notifications without logging. This method is not synchronized, yet
     * it shares num, intent, builder2 and mNM with the other two.
     */
    public void sendOrdinaryNotification(Context context, String pushMessage) {
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            MultiLanguageUtil
                    .getInstance().updateLanguage(languageType);
        }catch (Exception e){}
        try {
            startBadgerThread();
            JSONObject jsonObject = new JSONObject(pushMessage);
            JSONObject data = jsonObject.getJSONObject("data");
            String title = data.getString("title");
            String body = data.getString("body");

            // An empty title or body drops the push before num changes.
            if (title.length() == 0 || body.length() == 0) {
                return;
            }


            // The view is rebuilt at num 0, 50, 100 and so on (the value before the increment),
            // which clears the actions that pile up on a reused RemoteViews.
            if (custom_view_layout == null || num % 50 == 0) {
                custom_view_layout = new RemoteViews(context.getPackageName(),
                        R.layout.custom_view_layout);
            }

            // The body ends with a 19-character timestamp
            try {
                // The last 19 characters are taken as a "yyyy-MM-dd HH:mm:ss" timestamp. A body
                // shorter than that throws here, and the inner catch then leaves the body
                // untouched.
                String s = body.substring(body.length() - 19, body.length());
                if (UIUtils.getString(R.string.app_name).equals("WEG WCAM")) {
                    String[] split = s.split(" ");
                    if (split != null && split.length == 2) {
                        String[] split1 = split[0].split("-");
                        if (split1 != null && split1.length == 3) {
                            String dateStr = split[1] + "-" + split1[2] + "/" + split1[1] + "/" + split1[0];
                            s = dateStr;
                        }
                    }
                }
                // Only the first keyword found is used, in this order, and the body is rebuilt
                // only when splitting on " keyword at " gives exactly two parts. For "Cam1 motion
                // at <timestamp>" the result is "Cam1 <localized motion text> <timestamp>", with
                // the timestamp reformatted for the branded build.
                if (body.contains("motion at")) {
                    String[] split1 = body.split(" motion at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_AlarmMove) + " " + s;
                    }
                } else if (body.contains("perimeter at")) {
                    String[] split1 = body.split(" perimeter at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_Invade) + " " + s;
                    }
                } else if (body.contains("shelter at")) {
                    String[] split1 = body.split(" shelter at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_CameraBlockingAlarm) + " " + s;
                    }
                } else if (body.contains("disconnected at")) {
                    String[] split1 = body.split(" disconnected at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_VideoLose) + " " + s;
                    }
                } else if (body.contains("no_cable at")) {
                    String[] split1 = body.split(" no_cable at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_NetworkDisconnectionalarm) + " " + s;
                    }
                } else if (body.contains("ip_conflict at")) {
                    String[] split1 = body.split(" ip_conflict at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_IPConflict) + " " + s;
                    }
                } else if (body.contains("disk_error at")) {
                    String[] split1 = body.split(" disk_error at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_DiskError) + " " + s;
                    }
                } else if (body.contains("single_virtual_fence at")) {
                    String[] split1 = body.split(" single_virtual_fence at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_Cordon) + " " + s;
                    }
                } else if (body.contains("double_virtual_fences at")) {
                    String[] split1 = body.split(" double_virtual_fences at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_DoubleVirtualFences) + " " + s;
                    }
                } else if (body.contains("multi_loiter at")) {
                    String[] split1 = body.split(" multi_loiter at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_MultiPersonWanderingAlarm) + " " + s;
                    }
                } else if (body.contains("converse at")) {
                    String[] split1 = body.split(" converse at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_RetrogradeAlarm) + " " + s;
                    }
                } else if (body.contains("disk_full at")) {
                    String[] split1 = body.split(" disk_full at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_FullDisk) + " " + s;
                    }
                } else if (body.contains("camera_sensor at")) {
                    String[] split1 = body.split(" camera_sensor at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_AlarmIn) + " " + s;
                    }
                } else if (body.contains("camera_human_count_alarm at")) {
                    String[] split1 = body.split(" camera_human_count_alarm at ");
                    if (split1 != null && split1.length == 2) {
                        // The camera head-count variant adds "(IPC)" after the shared threshold
                        // text, so it reads differently from the NVR variant below.
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_StatisticsThresholdAlarm) + "(IPC) " + s;
                    }
                } else if (body.contains("nvr_human_count_alarm at")) {
                    String[] split1 = body.split(" nvr_human_count_alarm at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_StatisticsThresholdAlarm) + " " + s;
                    }
                } else if (body.contains("fan_alarm at")) {
                    String[] split1 = body.split(" fan_alarm at ");
                    if (split1 != null && split1.length == 2) {
                        body = split1[0] + " " + UIUtils.getString(R.string.TK_FanAlarm) + " " + s;
                    }
                }
            } catch (Exception e) {
            }

            // Both rows are written on every call, so a rebuilt or reused view always holds this
            // push's title and body.
            custom_view_layout.setTextViewText(R.id.ordinary_tv_title, title);

            custom_view_layout.setTextViewText(R.id.ordinary_tv_summery, body);

            // Increment comes after all parsing, so only pushes that reach posting use up a
            // notification ID.
            num++;

            if (mNM == null)
                mNM = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "notification_simple";
                CharSequence channelName = IMPORTANCE;

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
                if (notificationChannel.canBypassDnd()) {
                    notificationChannel.setBypassDnd(true);
                }
                if (notificationChannel.canShowBadge()) {
                    notificationChannel.setShowBadge(true);
                }
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNM.createNotificationChannel(notificationChannel);
            }
            if (intent == null) {
                intent = new Intent(context, NotificationBroadcastReceiver.class);
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction("Activity_Message_Action");

            PendingIntent pendingIntent2;

            // From Android 12 the tap opens DeviceManagerActivity and the alarm-screen flag is set
            // at post time; earlier versions send a broadcast to NotificationBroadcastReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                intent = new Intent(context, DeviceManagerActivity.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Util.PUSHNOTIFY);
                CommUtils.getInstant().setGoAlarmInterface(true);

                pendingIntent2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                intent = new Intent(context, NotificationBroadcastReceiver.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction("Activity_Message_Action");
                pendingIntent2 = PendingIntent.getBroadcast(context, new Random(10000).nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Below Android O the shared legacy builder is reused and the ordinary view is put
            // into both content-view fields after build().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                if (builder2 == null) {
                    builder2 = new Notification.Builder(context);
                }
                builder2.setSmallIcon(R.mipmap.icon2x);
                builder2.setAutoCancel(true);
                builder2.setContentIntent(pendingIntent2);
                builder2.setDefaults(Notification.DEFAULT_ALL);
                builder2.setStyle(bigPictureStyle);
                Notification normal = builder2.build();
                normal.contentView = custom_view_layout;
                normal.bigContentView = custom_view_layout;
                builder2.setContent(custom_view_layout);

                // notify is called twice with the same ID, so the second call replaces the first
                // notification and no second one appears.
                mNM.notify(num, normal);
                if (mNM != null) {
                    mNM.notify(num, normal);
                }
            } else {

                // Posts to the same "notification_simple" channel created above, with the custom
                // view as the only visible content.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext(), "notification_simple")
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.icon2x)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent2)
                        .setContent(custom_view_layout)
                        .setCustomBigContentView(custom_view_layout);

                builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                builder.setVibrate(new long[]{100, 200, 300, 400});
                mNM.notify(num, builder.build());
                if (mNM != null) {
                    mNM.notify(num, builder.build());
                }
            }

            // Same threshold as the other posting methods: the first clear comes at num 100, then
            // at 150, 200 and so on.
            if (num > 50 && num % 50 == 0) {
                mNM.cancelAll();
                System.gc();
            }
        } catch (Exception e) {
            // Failures here are not logged; they just clear every posted notification and request
            // garbage collection.
            if (mNM != null) {
                mNM.cancelAll();
            }
            System.gc();
        }


    }

    /**
     * Setting num to 0 restarts the IDs at 1, makes the next platform or ordinary push rebuild its
     * view because 0 % 50 == 0, and keeps the badge loop idle until the next post.
     */
    public void resetNotificationNum() {

        num = 0;
    }

    /**
     * Set once and never cleared, so a started badge loop is never started again for this
     * instance.
     */
    private boolean isBadgerThreadStarted = false;

    /**
     * Returns at once for any build but the one named below; otherwise it starts a single
     * background loop the first time and skips on later calls.
     */
    private void startBadgerThread() {

        // The badge counter runs only for this one branded build
        if (!UIUtils.getString(R.string.app_name).equals("\u4e2d\u8208\u4fdd\u5168NVR\u5f71\u50cf\u76e3\u63a7\u7cfb\u7d71Pro")) {
            return;
        }

        if (isBadgerThreadStarted) {
            return;
        }
        isBadgerThreadStarted = true;
        // Every 1.1 s the loop checks num and updates the badge only when num is non-zero and has
        // changed since the last update. If num goes from 3 to 5 between two checks, the badge
        // jumps straight to 5. The loop never ends; an interrupt is printed and polling goes on.
        normalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (num == lastNum || num == 0) {
                            Thread.sleep(1100);
                            continue;
                        }
                        BadgerUtil.addBadger(MyApplication.getContext(), num);
                        lastNum = num;

                        Thread.sleep(1100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Starts at -1, so the first non-zero num the loop sees always reaches the badge.
     */
    private int lastNum = -1;

    /**
     * Runs on the pool thread: it sends the stored app token with a request for up to 50 cached
     * messages and passes the reply text to AlarmManager.changeNotifyToLocalEvent.
     */
    public void changeNotifyToLocalEvent() {
        normalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {

                String result = "";

                JSONObject jsonObject = new JSONObject();
                try {

                    // The token comes from the "APP_TOKEN" preferences under key "UDID"; when it
                    // is missing, an empty token is sent.
                    jsonObject.put("AppToken", MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", ""));
                    jsonObject.put("MsgNum", 50);

                } catch (Exception e) {
                    // A failure while building the request JSON is rethrown as a RuntimeException,
                    // which ends this task on the pool thread.
                    throw new RuntimeException(e);
                }

                result = NetUtils.okhttpRequest("https://alarm-push.example:20086/api/push/getcachemsg", jsonObject.toString());

                // A reply of 20 characters or fewer is treated as holding no messages, so nothing
                // is handed on.
                if (result.length() <= 20) {
                    return;
                }

                AlarmManager.getInstance().changeNotifyToLocalEvent(result);
            }
        });
    }

}

/*
 * Drives an image adjustment screen that plays device video in a one-row, one-page grid of video
 * windows and reads and writes the picture settings of the shown window. initVideoPlayWindow binds
 * devices and channels to the grid's child windows first; the other methods then find a window by
 * index, or by device and channel, and act on it. Settings go to a window as a JSON string of the
 * form {"channel_id":N,"param":"(code,value)..."}. getSensorParam reads them back on a pool thread
 * and parses them on the UI thread before reporting to the view interface. Exceptions in the
 * setting methods are swallowed.
 */
package com.pribetra.sunview.mvp.presenter;

import android.content.Context;
import android.content.res.Configuration;

import com.pribetra.sunview.activity.ActivityManager.PandaDeviceActivityManager;
import com.pribetra.sunview.activity.ImageAdjustmentActivity;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.bean.DeviceInfo;
import com.pribetra.sunview.bean.EventInfo;
import com.pribetra.sunview.factory.PandaDeviceFragmentFactory;
import com.pribetra.sunview.mvp.view.ImageAdjustmentActivityInterface;
import com.pribetra.sunview.proxy.ThreadPoolProxy;
import com.pribetra.sunview.proxy.ThreadPoolProxyFactory;
import com.pribetra.sunview.view.PandaGridViewPager;
import com.pribetra.sunview.view.PandaVideoWindow;

import java.util.List;

import org.json.JSONObject;

public class ImageAdjustmentActivityPre {

    /**
     * View that receives the parsed setting values and the show or hide calls for each control.
     */
    private ImageAdjustmentActivityInterface mImageAdjustmentActivityInterface;
    /**
     * Pool that runs the settings read in getSensorParam off the UI thread.
     */
    private ThreadPoolProxy normalPoolProxy = ThreadPoolProxyFactory.createNormalPoolProxy();
    public ImageAdjustmentActivityPre(Context context, ImageAdjustmentActivityInterface imageAdjustmentActivityInterface){
        this.mImageAdjustmentActivityInterface = imageAdjustmentActivityInterface;
    }

    /**
     * The grid must hold at least list.size() children: window i is paired with device i, a null
     * device is skipped, and each of the device's channels is passed in turn to that same window.
     * Only window 0 is opened afterwards; the others wait for openVideo.
     */
    public void initVideoPlayWindow(PandaGridViewPager gridPager, List<DeviceInfo> list, ImageAdjustmentActivity activity) {
        gridPager.setRowCount(1);
        gridPager.setPageCount(1);
        gridPager.getViewChildWidth();
        for (int i = 0; i < list.size(); i++) {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) gridPager.getChildAt(i);
            DeviceInfo deviceInfo = list.get(i);
            if (deviceInfo == null) {
                continue;
            }
            // getChannels() must be non-null for every non-null device.
            int k = deviceInfo.getChannels().size();
            for (int j = 0; j < k; j++) {
                pandaVideoWindow.initPlayer(deviceInfo, deviceInfo.getChannels().get(j));
            }
        }
        // getChildAt returns null on an empty grid, hence the check before opening.
        PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) gridPager.getChildAt(0);
        if (pandaVideoWindow != null) {
            pandaVideoWindow.openVideo();
        }
    }

    /**
     * Keeps only the window at currentItem playing. That window is opened if needed, and any other
     * playing window is stopped.
     */
    public void openVideo(int currentItem, PandaGridViewPager viewPager) {
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PandaVideoWindow child = (PandaVideoWindow) viewPager.getChildAt(i);
            if (i == currentItem) {
                // A window in any other status, such as one already playing, is left as it is.
                if (child.getVideoStatus() == PandaVideoWindow.STATUS_STOPPED || child.getVideoStatus() == PandaVideoWindow.STATUS_FAILED) {
                    child.openVideo();
                }
            } else {
                if (child.getVideoStatus() == PandaVideoWindow.STATUS_PLAYING) {
                    child.stopVideo();
                }
            }
        }
    }

    /**
     * Stops every playing window and leaves the others untouched.
     */
    public void stopVideo(PandaGridViewPager gridPager) {
        int childCount = gridPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PandaVideoWindow window = (PandaVideoWindow) gridPager.getChildAt(i);
            if (window.getVideoStatus() == PandaVideoWindow.STATUS_PLAYING) {
                window.stopVideo();
            }
        }
    }

    /**
     * The grid argument is not used. The call resets the global start flag, empties the cached
     * device fragments and removes the device activity through its manager.
     */
    public void closeAllVideo(PandaGridViewPager gridPager) {
        MyApplication.isStartActivity = false;
        PandaDeviceFragmentFactory.mCacheFramgents.clear();
        PandaDeviceActivityManager.getInstance().deletePandaDeviceActivity();
    }

    /**
     * Only the first window whose device id and channel id both match gets the event. Each
     * window's device id must be non-null, since equals is called on it.
     */
    public void eventToPandaVideoWindow(PandaGridViewPager gridPager, EventInfo event) {
        int childCount = gridPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) gridPager.getChildAt(i);
            String deviceId = pandaVideoWindow.getDeviceId();
            int channelId = pandaVideoWindow.getChannelId();
            if (deviceId.equals(event.getDeviceID()) && channelId == event.getChannelID()) {
                pandaVideoWindow.ChangeVideoStatus(event);
                break;
            }
        }
    }

    /**
     * Padding changes only when exactly two devices are shown. In portrait each window gets top
     * and bottom padding of a sixth of the child width, for example 120 pixels when the child is
     * 720 wide; landscape removes the padding.
     */
    public void onConfigurationChanged(Configuration newConfig, PandaGridViewPager gridPager, List<DeviceInfo> list) {
        if (list.size() == 2) {
            int childCount = gridPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) gridPager.getChildAt(i);
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pandaVideoWindow.setPadding(0, 0, 0, 0);
                } else {
                    int width = gridPager.getViewChildWidth();
                    int padding = width / 6;
                    pandaVideoWindow.setPadding(0, padding, 0, padding);
                }
            }
        }
    }

    /**
     * Type 1 to 4 picks the code written into param. For channel 3, type 1 and value 60 the string
     * is {"channel_id":3,"param":"(34,+60)"}. Any other type sends an empty string to the window.
     * Nothing is reported back.
     */
    public void setSensorParam(PandaGridViewPager viewPager, int currentItem, int type, int value) {
        try {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) viewPager.getChildAt(currentItem);
            if (pandaVideoWindow != null) {
                // The channel comes from the window at currentItem, not from the device list.
                int channelId = pandaVideoWindow.getChannelId();
                String param = "";
                if (type == 1) {
                    //设置亮度
                    param = "{\"channel_id\":" + channelId + ",\"param\":" + "\"(34,+" + value + ")\"" + "}";
                } else if (type == 2) {
                    //设置对比度
                    param = "{\"channel_id\":" + channelId + ",\"param\":" + "\"(2353,+" + value + ")\"" + "}";
                } else if (type == 3) {
                    //设置饱和度
                    param = "{\"channel_id\":" + channelId + ",\"param\":" + "\"(2337,+" + value + ")\"" + "}";
                } else if (type == 4) {
                    //设置锐度
                    param = "{\"channel_id\":" + channelId + ",\"param\":" + "\"(2321,+" + value + ")\"" + "}";
                }
                pandaVideoWindow.setSensorParam(param);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The window's settings string is fetched on a pool thread and parsed on the activity's UI
     * thread, so the view calls run there. For each of the four codes that setSensorParam writes,
     * the number after "code," up to the next ")" is read and that control is shown. A missing
     * code hides its control and reports 0.
     */
    public void getSensorParam(ImageAdjustmentActivity activity,PandaGridViewPager viewPager, int currentItem) {
        try {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) viewPager.getChildAt(currentItem);
            if (pandaVideoWindow != null) {
                normalPoolProxy.execute(new Runnable() {
                    @Override
                    public void run() {
                        String sensorParam = pandaVideoWindow.getSensorParam();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty string reports 50 for all four. A parse error in a
                                // non-empty string reports nothing at all.
                                if (sensorParam.length() > 0) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(sensorParam);
                                        String param = jsonObject.getString("param");
                                        int brightness = 0, contrast = 0, saturation = 0, sharpness = 0;
                                        if (param.contains("34,")) {
                                            // Example: for the param "(34,60)(2353,40)", split[1]
                                            // is "60)(2353,40)", the first ")" is at index 2, and
                                            // brightness becomes 60. "(34,)" keeps 0.
                                            // Integer.parseInt also accepts a leading plus, so the
                                            // "+60" form parses as well.
                                            String[] split = param.split("34,");
                                            int position = split[1].indexOf(")");
                                            String substring = split[1].substring(0, position);
                                            if (substring.length() > 0) {
                                                brightness = Integer.parseInt(substring);
                                            }
                                            mImageAdjustmentActivityInterface.showBrightness();
                                        } else {
                                            mImageAdjustmentActivityInterface.hideBrightness();
                                        }
                                        if (param.contains("2353,")) {
                                            String[] split = param.split("2353,");
                                            int position = split[1].indexOf(")");
                                            String substring = split[1].substring(0, position);
                                            if (substring.length() > 0) {
                                                contrast = Integer.parseInt(substring);
                                            }
                                            mImageAdjustmentActivityInterface.showContrast();
                                        } else {
                                            mImageAdjustmentActivityInterface.hideContrast();
                                        }
                                        if (param.contains("2337,")) {
                                            String[] split = param.split("2337,");
                                            int position = split[1].indexOf(")");
                                            String substring = split[1].substring(0, position);
                                            if (substring.length() > 0) {
                                                saturation = Integer.parseInt(substring);
                                            }
                                            mImageAdjustmentActivityInterface.showSaturation();
                                        } else {
                                            mImageAdjustmentActivityInterface.hideSaturation();
                                        }
                                        if (param.contains("2321,")) {
                                            String[] split = param.split("2321,");
                                            int position = split[1].indexOf(")");
                                            String substring = split[1].substring(0, position);
                                            if (substring.length() > 0) {
                                                sharpness = Integer.parseInt(substring);
                                            }
                                            mImageAdjustmentActivityInterface.showSharpness();
                                        } else {
                                            mImageAdjustmentActivityInterface.hideSharpness();
                                        }
                                        mImageAdjustmentActivityInterface.getImageAdjustmentsuccess(brightness, contrast, saturation, sharpness);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // With no settings returned, the view gets 50 for all four
                                    // values.
                                    mImageAdjustmentActivityInterface.getImageAdjustmentsuccess(50, 50, 50, 50);
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // This fallback runs on the calling thread, not through runOnUiThread, and only for
            // errors thrown before the task is queued.
            mImageAdjustmentActivityInterface.getImageAdjustmentsuccess(50, 50, 50, 50);
        }
    }

    /**
     * Each selected setting is set to 50 in one call. Brightness and sharpness alone give the
     * param "(34,50)(2321,50)", and with none selected the param is empty. Returns the window's
     * result, or -1 when there is no window at currentItem or an exception is thrown.
     */
    public int reset(PandaGridViewPager viewPager, int currentItem, boolean brightness, boolean contrast, boolean saturation, boolean sharpness) {
        try {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) viewPager.getChildAt(currentItem);
            if (pandaVideoWindow != null) {
                int channelId = pandaVideoWindow.getChannelId();
                String param = "{\"channel_id\":" + channelId + ",\"param\":\"";
                if (brightness) {
                    param = param + "(34,50)";
                }
                if (contrast) {
                    param = param + "(2353,50)";
                }
                if (saturation) {
                    param = param + "(2337,50)";
                }
                if (sharpness) {
                    param = param + "(2321,50)";
                }
                param = param + "\"}";
                return pandaVideoWindow.setSensorParam(param);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Saving is left to the window at currentItem; a missing window or an exception does nothing.
     */
    public void saveImageAdjustParam(PandaGridViewPager viewPager, int currentItem, int brightness, int contrast, int saturation, int sharpness) {
        try {
            PandaVideoWindow pandaVideoWindow = (PandaVideoWindow) viewPager.getChildAt(currentItem);
            if (pandaVideoWindow != null) {
                pandaVideoWindow.saveImageAdjustParam(brightness, contrast, saturation, sharpness);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps progress 0 to 100 linearly onto min to max without clamping. Progress 25 with min -1
     * and max 1 gives 2 * 25 / 100 + (-1) = -0.5.
     */
    public float range(int progress, float min, float max) {
        float span = max - min;
        return span * progress / 100.0f + min;
    }
}

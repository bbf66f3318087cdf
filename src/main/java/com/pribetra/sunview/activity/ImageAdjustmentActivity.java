/*
 * Plays live video for a list of devices and lets the user tune four image values of the selected
 * window. onCreate parses the devices from the Intent JSON and adds one PandaVideoWindow per
 * device to the grid pager. It then has ImageAdjustmentActivityPre set the windows up and fetch
 * the current values, which come back through getImageAdjustmentsuccess. Video opens in onResume
 * and stops in onPause, and EventBus status events go to the windows on the main thread. Releasing
 * a slider sends that one value; reset acts on the visible panels, and save sends all four values.
 */
package com.pribetra.sunview.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.reflect.TypeToken;
import com.pribetra.sunview.R;
import com.pribetra.sunview.activity.ActivityManager.PandaDeviceActivityManager;
import com.pribetra.sunview.bean.DeviceInfo;
import com.pribetra.sunview.bean.EventInfo;
import com.pribetra.sunview.mvp.presenter.ImageAdjustmentActivityPre;
import com.pribetra.sunview.mvp.view.ImageAdjustmentActivityInterface;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.view.PandaGridViewPager;
import com.pribetra.sunview.view.PandaVideoWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Live video of the given devices with brightness, contrast, saturation and sharpness controls for
 * the current window. The devices come in the Intent as a JSON list under "devices".
 */
public class ImageAdjustmentActivity extends Activity implements ImageAdjustmentActivityInterface,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String EXTRA_DEVICES = "devices";

    private ImageAdjustmentActivityPre mImageAdjustmentActivityPre;
    private PandaGridViewPager gridPager;
    private List<DeviceInfo> deviceList;
    /**
     * Index of the window that the presenter calls target; it starts at 0 and no method here
     * changes it.
     */
    private int currentItem = 0;

    private View brightnessLayout, contrastLayout, saturationLayout, sharpnessLayout;
    private SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar, sharpnessSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_adjustment);
        gridPager = findViewById(R.id.grid_pager);
        brightnessLayout = findViewById(R.id.brightness_layout);
        contrastLayout = findViewById(R.id.contrast_layout);
        saturationLayout = findViewById(R.id.saturation_layout);
        sharpnessLayout = findViewById(R.id.sharpness_layout);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        sharpnessSeekBar = findViewById(R.id.sharpness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        sharpnessSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.image_adjustment_reset).setOnClickListener(this);
        findViewById(R.id.image_adjustment_save).setOnClickListener(this);

        // If the extra is missing or empty, Gson returns null and the list falls back to empty, so
        // no windows are added. With three devices, three windows are added in order.
        deviceList = CommUtils.getInstant().getGson().fromJson(getIntent().getStringExtra(EXTRA_DEVICES), new TypeToken<List<DeviceInfo>>() {
        }.getType());
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        for (int i = 0; i < deviceList.size(); i++) {
            gridPager.addView(new PandaVideoWindow(this));
        }

        mImageAdjustmentActivityPre = new ImageAdjustmentActivityPre(this, this);
        // Registration happens before the windows are set up, so status events posted from then on
        // reach onVideoStatusEvent. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Registers this screen so PandaDeviceActivityManager can finish it from elsewhere.
        PandaDeviceActivityManager.getInstance().setPandaDeviceActivity(this);
        mImageAdjustmentActivityPre.initVideoPlayWindow(gridPager, deviceList, this);
        mImageAdjustmentActivityPre.getSensorParam(this, gridPager, currentItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Video runs only while the screen is in the foreground: it opens here and stops in
        // onPause.
        mImageAdjustmentActivityPre.openVideo(currentItem, gridPager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mImageAdjustmentActivityPre.stopVideo(gridPager);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back does not finish the activity by itself;
        // closeAllVideo in the presenter decides what follows.
        mImageAdjustmentActivityPre.closeAllVideo(gridPager);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for configuration changes the activity handles itself. In that case the
        // system does not recreate the activity, so the pager and its windows persist.
        mImageAdjustmentActivityPre.onConfigurationChanged(newConfig, gridPager, deviceList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStatusEvent(EventInfo event) {
        // ThreadMode.MAIN delivers the event on the UI thread even when it was posted from another
        // thread, so the presenter can touch the windows.
        mImageAdjustmentActivityPre.eventToPandaVideoWindow(gridPager, event);
    }

    @Override
    public void showBrightness() {
        brightnessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBrightness() {
        brightnessLayout.setVisibility(View.GONE);
    }

    @Override
    public void showContrast() {
        contrastLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContrast() {
        contrastLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSaturation() {
        saturationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSaturation() {
        saturationLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSharpness() {
        sharpnessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSharpness() {
        sharpnessLayout.setVisibility(View.GONE);
    }

    @Override
    public void getImageAdjustmentsuccess(int brightness, int contrast, int saturation, int sharpness) {
        // setProgress called from code does not trigger onStopTrackingTouch, so filling the
        // sliders sends nothing back to the device.
        brightnessSeekBar.setProgress(brightness);
        contrastSeekBar.setProgress(contrast);
        saturationSeekBar.setProgress(saturation);
        sharpnessSeekBar.setProgress(sharpness);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_adjustment_reset) {
            // The visibility of each panel decides which values get reset; values in hidden panels
            // are left unchanged.
            boolean brightness = brightnessLayout.getVisibility() == View.VISIBLE;
            boolean contrast = contrastLayout.getVisibility() == View.VISIBLE;
            boolean saturation = saturationLayout.getVisibility() == View.VISIBLE;
            boolean sharpness = sharpnessLayout.getVisibility() == View.VISIBLE;
            // The sliders update only when reset returns 0. For example, with only the brightness
            // panel shown and contrast at 70, brightness moves to 50 and contrast stays at 70.
            if (mImageAdjustmentActivityPre.reset(gridPager, currentItem, brightness, contrast, saturation, sharpness) == 0) {
                getImageAdjustmentsuccess(brightness ? 50 : brightnessSeekBar.getProgress(), contrast ? 50 : contrastSeekBar.getProgress(),
                        saturation ? 50 : saturationSeekBar.getProgress(), sharpness ? 50 : sharpnessSeekBar.getProgress());
            }
        } else if (v.getId() == R.id.image_adjustment_save) {
            // Save sends all four current slider values, whichever panels are visible.
            mImageAdjustmentActivityPre.saveImageAdjustParam(gridPager, currentItem, brightnessSeekBar.getProgress(),
                    contrastSeekBar.getProgress(), saturationSeekBar.getProgress(), sharpnessSeekBar.getProgress());
        }
    }

    /**
     * Left empty, so nothing is sent while dragging; a value is sent only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /* 拖动结束时把该项的值发给设备：1 亮度, 2 对比度, 3 饱和度, 4 锐度 */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int type;
        // The seek bar is compared by reference with the four fields. Any other seek bar falls
        // through to type 4, though only these four have this listener.
        if (seekBar == brightnessSeekBar) {
            type = 1;
        } else if (seekBar == contrastSeekBar) {
            type = 2;
        } else if (seekBar == saturationSeekBar) {
            type = 3;
        } else {
            type = 4;
        }
        mImageAdjustmentActivityPre.setSensorParam(gridPager, currentItem, type, seekBar.getProgress());
    }
}

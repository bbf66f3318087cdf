/*
 * Robolectric tests for the image adjustment screen with two devices, one channel each. They check
 * that only the first window plays and that its four seek bars load the values stored for IA1
 * channel 1. They also check that changing, resetting or saving a value sends a parameter string
 * of id/value pairs. Other tests cover hiding controls whose ids are missing from a reply, padding
 * on rotation, and status events reaching only the matching window.
 */
package com.pribetra.sunview.activity;

import static com.pribetra.sunview.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.SeekBar;

import com.pribetra.sunview.R;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.bean.EventInfo;
import com.pribetra.sunview.mvp.presenter.ImageAdjustmentActivityPre;
import com.pribetra.sunview.nativeFuntion.DeviceManager;
import com.pribetra.sunview.view.PandaGridViewPager;
import com.pribetra.sunview.view.PandaVideoWindow;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageAdjustmentActivityTest {

    /**
     * Gives one window per device: IA1 on channel 1 and IA2 on channel 2.
     */
    private static final String DEVICES = "[{\"deviceId\":\"IA1\",\"channels\":[1]},{\"deviceId\":\"IA2\",\"channels\":[2]}]";

    private ActivityController<ImageAdjustmentActivity> controller;
    private ImageAdjustmentActivity activity;
    private PandaGridViewPager pager;

    @Before
    public void setUp() {
        // Seeds brightness 40, contrast 45, saturation 55 and sharpness 60 before the activity
        // starts, so the seek bars load these values.
        DeviceManager.getInstance().saveImageAdjustParam("IA1", 1, 40, 45, 55, 60);
        Intent intent = new Intent(MyApplication.getContext(), ImageAdjustmentActivity.class)
                .putExtra(ImageAdjustmentActivity.EXTRA_DEVICES, DEVICES);
        controller = Robolectric.buildActivity(ImageAdjustmentActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.grid_pager);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private PandaVideoWindow window(int i) {
        return (PandaVideoWindow) pager.getChildAt(i);
    }

    private SeekBar seekBar(int id) {
        return activity.findViewById(id);
    }

    private String deviceParam() {
        return DeviceManager.getInstance().getSensorParam("IA1", 1);
    }

    @Test
    public void windowsPlayAndControlsAdjustTheDevice() throws Exception {
        assertEquals(2, pager.getChildCount());
        assertEquals("IA2", window(1).getDeviceId());
        // 13 is PandaVideoWindow.STATUS_PLAYING and 15 is STATUS_STOPPED; only the first window is
        // opened.
        assertEquals(13, window(0).getVideoStatus());
        assertEquals(15, window(1).getVideoStatus());
        // The values arrive after a reply handled on the main looper, hence the wait.
        waitFor("device values", () -> seekBar(R.id.brightness_seekbar).getProgress() == 40);
        assertEquals(45, seekBar(R.id.contrast_seekbar).getProgress());
        assertEquals(55, seekBar(R.id.saturation_seekbar).getProgress());
        assertEquals(60, seekBar(R.id.sharpness_seekbar).getProgress());

        seekBar(R.id.contrast_seekbar).setProgress(70);
        // setProgress from code does not call the tracking callbacks, so the test calls
        // onStopTrackingTouch itself. The string shows id 2353 carrying contrast 70 while the
        // other pairs keep their values.
        activity.onStopTrackingTouch(seekBar(R.id.contrast_seekbar));
        assertEquals("{\"channel_id\":1,\"param\":\"(34,40)(2353,70)(2337,55)(2321,60)\"}", deviceParam());

        activity.findViewById(R.id.image_adjustment_reset).performClick();
        // Reset sends 50 for all four ids and moves the bars to match.
        assertEquals("{\"channel_id\":1,\"param\":\"(34,50)(2353,50)(2337,50)(2321,50)\"}", deviceParam());
        assertEquals(50, seekBar(R.id.contrast_seekbar).getProgress());

        seekBar(R.id.sharpness_seekbar).setProgress(80);
        activity.findViewById(R.id.image_adjustment_save).performClick();
        // Save sends the bars' current values, so only sharpness, id 2321, changes to 80.
        assertEquals("{\"channel_id\":1,\"param\":\"(34,50)(2353,50)(2337,50)(2321,80)\"}", deviceParam());

        controller.pause();
        // Pausing stops the playing window, and resuming opens only the first one again.
        assertEquals(15, window(0).getVideoStatus());
        controller.resume();
        assertEquals(13, window(0).getVideoStatus());
        assertEquals(15, window(1).getVideoStatus());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyLackingIdsHidesThoseControls() throws Exception {
        pager.removeAllViews();
        // Swaps in a window whose reply holds only brightness (34) and sharpness (2321), so the
        // test controls exactly what the presenter reads.
        pager.addView(new PandaVideoWindow(activity) {
            @Override
            public String getSensorParam() {
                return "{\"channel_id\":1,\"param\":\"(34,60)(2321,45)\"}";
            }
        });
        // Reads the reply of child 0 of the pager.
        new ImageAdjustmentActivityPre(activity, activity).getSensorParam(activity, pager, 0);
        waitFor("reply", () -> activity.findViewById(R.id.contrast_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.saturation_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.brightness_layout).getVisibility());
        assertEquals(60, seekBar(R.id.brightness_seekbar).getProgress());
        // Contrast is hidden and left at 0, since the reply has no value for it.
        assertEquals(0, seekBar(R.id.contrast_seekbar).getProgress());
        assertEquals(45, seekBar(R.id.sharpness_seekbar).getProgress());
    }

    @Test
    public void rotationPaddingAndStatusEvents() {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // In portrait each window gets top and bottom padding of one sixth of the cell width, for
        // example 60 for a 360 px cell.
        int padding = pager.getViewChildWidth() / 6;
        assertTrue(padding > 0);
        assertEquals(padding, window(1).getPaddingTop());
        assertEquals(padding, window(1).getPaddingBottom());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // Landscape sets the padding back to 0.
        assertEquals(0, window(0).getPaddingTop());

        // An event reaches only the window of its device and channel.
        EventBus.getDefault().post(new EventInfo("IA1", 9, 11));
        assertEquals(13, window(0).getVideoStatus());
        EventBus.getDefault().post(new EventInfo("IA2", 2, 11));
        // IA2 channel 2 matches window 1, which takes status 11, STATUS_FAILED.
        assertEquals(11, window(1).getVideoStatus());
        assertEquals(13, window(0).getVideoStatus());
    }
}

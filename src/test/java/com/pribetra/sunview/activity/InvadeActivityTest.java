/*
 * Robolectric tests for the perimeter region screen. The helpers build the device parameter JSON:
 * a list of entries, each with an event flag and regions whose corners are percentages. A test
 * starts the activity with one, then taps or saves. It reads back what the device manager stored
 * for channel 1 to check scaling, region filtering, default regions and refusals.
 */
package com.pribetra.sunview.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pribetra.sunview.R;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.bean.InsightParam;
import com.pribetra.sunview.nativeFuntion.DeviceManager;
import com.pribetra.sunview.view.InvadeAreaView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvadeActivityTest {

    /**
     * Sensitivity 3 is checked later to show that a saved region keeps its stored settings.
     */
    private static final String REGION_SETTINGS = "\"Sensitivity\":3,\"TargetTypeConstrain\":true,\"TargetType\":1,"
            + "\"TargetSizeConstrain\":false,\"MinTargetSize\":500,\"MaxTargetSize\":9000";

    private static String region(String points) {
        return "{" + REGION_SETTINGS + ",\"SNPoint\":[" + points + "]}";
    }

    private static String entry(boolean enabled, String regions) {
        return "{\"IntelligentEvent\":{\"EnableFlag\":" + enabled + "},\"PerimeterRegionParamList\":[" + regions + "]}";
    }

    private static String param(String... entries) {
        return "{\"PerimeterParamList\":[" + String.join(",", entries) + "]}";
    }

    /**
     * Corners at (10,10), (50,10) and (50,50) percent, the smallest region that gets sent.
     */
    private static final String TRIANGLE = "{\"Xval\":10,\"Yval\":10},{\"Xval\":50,\"Yval\":10},{\"Xval\":50,\"Yval\":50}";

    private InvadeActivity start(String deviceId, String devices, String param) {
        Intent intent = new Intent(MyApplication.getContext(), InvadeActivity.class)
                .putExtra(InvadeActivity.EXTRA_DEVICE_ID, deviceId)
                .putExtra(InvadeActivity.EXTRA_CHANNEL_ID, 1)
                .putExtra(InvadeActivity.EXTRA_DEVICES, devices)
                .putExtra(InvadeActivity.EXTRA_PARAM, param);
        InvadeActivity activity = Robolectric.buildActivity(InvadeActivity.class, intent).setup().get();
        // Idling the main looper lets posted work run, such as loading the regions after layout.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static InvadeAreaView area(InvadeActivity activity) {
        return activity.findViewById(R.id.invade_area_view);
    }

    private static void tap(InvadeAreaView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One ACTION_UP is enough, because InvadeAreaView adds a point on that action alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Saves and answers the regions the device stand-in now holds for the device's channel 1. */
    private static JSONArray save(InvadeActivity activity, String deviceId) throws Exception {
        activity.findViewById(R.id.invade_save).performClick();
        String sent = DeviceManager.getInstance().getIaPerimeterOrSvfParam(deviceId, 1, 1);
        // An empty string means nothing was stored for the device, so null stands for "not sent".
        return sent.isEmpty() ? null : new JSONObject(sent).getJSONArray("PerimeterParamList");
    }

    @Test
    public void drawsStoredRegionsAndSavesTappedPoints() throws Exception {
        InvadeActivity activity = start("IV1", "[{\"deviceId\":\"IV1\"}]",
                param(entry(true, region(TRIANGLE) + "," + region("{\"Xval\":60,\"Yval\":60},{\"Xval\":90,\"Yval\":60},{\"Xval\":90,\"Yval\":90}"))));
        InvadeAreaView view = area(activity);
        int w = view.getWidth(), h = view.getHeight();
        List<List<InsightParam>> regions = view.getAllPointList();
        assertEquals(2, regions.size());
        assertEquals(3, regions.get(1).size());
        // Stored percentages become pixels: 10% of width w is 10 * w / 100.
        assertEquals(10 * w / 100f, regions.get(0).get(0).x, 0.01);
        assertEquals(90 * h / 100f, regions.get(1).get(2).y, 0.01);
        // With regions present the hint shows TK_InvadeHint2.
        assertEquals(activity.getString(R.string.TK_InvadeHint2), ((TextView) activity.findViewById(R.id.invade_hint)).getText().toString());

        tap(view, w / 4f, h / 2f);
        // The tap joins the last region, which grows from 3 to 4 corners.
        assertEquals(4, regions.get(1).size());
        JSONArray sent = save(activity, "IV1").getJSONObject(0).getJSONArray("PerimeterRegionParamList");
        assertEquals(2, sent.length());
        JSONObject tapped = sent.getJSONObject(1).getJSONArray("SNPoint").getJSONObject(3);
        // The tap at w/4 and h/2 is stored back as about 25% and 50%; the 0.5 tolerance absorbs
        // pixel rounding.
        assertEquals(25.0, tapped.getDouble("Xval"), 0.5);
        assertEquals(50.0, tapped.getDouble("Yval"), 0.5);
        assertEquals(3, sent.getJSONObject(1).getInt("Sensitivity"));
        assertEquals(activity.getString(R.string.TK_SaveSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionsOfSeveralEntriesStayApart() {
        InvadeActivity activity = start("IV8", "[{\"deviceId\":\"IV8\"}]",
                param(entry(true, region(TRIANGLE)), entry(true, region("{\"Xval\":60,\"Yval\":60},{\"Xval\":90,\"Yval\":60},{\"Xval\":90,\"Yval\":90}"))));
        List<List<InsightParam>> regions = area(activity).getAllPointList();
        // Regions from different entries land in separate point lists rather than being merged.
        assertEquals(2, regions.size());
        assertEquals(3, regions.get(0).size());
        assertEquals(3, regions.get(1).size());
    }

    @Test
    public void firstSetupWithoutRegionSendsDefaultRegion() throws Exception {
        // The event is disabled and there are no regions, so the save carries one default region
        // with sensitivity 0, max size 100000 and no corners.
        InvadeActivity activity = start("IV2", "[{\"deviceId\":\"IV2\"}]", param(entry(false, "")));
        JSONObject region = save(activity, "IV2").getJSONObject(0).getJSONArray("PerimeterRegionParamList").getJSONObject(0);
        assertEquals(0, region.getInt("Sensitivity"));
        assertEquals(100000, region.getInt("MaxTargetSize"));
        assertEquals(0, region.getJSONArray("SNPoint").length());
    }

    @Test
    public void regionOfTwoPointsIsDropped() throws Exception {
        InvadeActivity activity = start("IV3", "[{\"deviceId\":\"IV3\"}]",
                param(entry(true, region(TRIANGLE) + "," + region("{\"Xval\":60,\"Yval\":60},{\"Xval\":90,\"Yval\":60}"))));
        JSONArray sent = save(activity, "IV3").getJSONObject(0).getJSONArray("PerimeterRegionParamList");
        // A region of two corners is left out, so only the triangle is sent.
        assertEquals(1, sent.length());
        assertEquals(3, sent.getJSONObject(0).getJSONArray("SNPoint").length());
    }

    @Test
    public void enabledEventWithoutRegionIsRefused() throws Exception {
        // Each check uses a new device id, so what an earlier save stored cannot hide a refused
        // one.
        InvadeActivity activity = start("IV4", "[{\"deviceId\":\"IV4\"}]", param(entry(true, region(""))));
        assertEquals(null, save(activity, "IV4"));
        assertEquals(activity.getString(R.string.TK_InvadeNoRegion), ShadowToast.getTextOfLatestToast());

        // Two regions of two points each are no region either.
        String twoPoints = region("{\"Xval\":60,\"Yval\":60},{\"Xval\":90,\"Yval\":60}");
        activity = start("IV7", "[{\"deviceId\":\"IV7\"}]", param(entry(true, twoPoints + "," + twoPoints)));
        assertEquals(null, save(activity, "IV7"));
        assertEquals(activity.getString(R.string.TK_InvadeNoRegion), ShadowToast.getTextOfLatestToast());

        // A parameter that lacks the event is not sent either, and the user is told it failed.
        activity = start("IV5", "[{\"deviceId\":\"IV5\"}]", "{\"PerimeterParamList\":[{\"PerimeterRegionParamList\":[]}]}");
        assertEquals(null, save(activity, "IV5"));
        assertEquals(activity.getString(R.string.TK_SaveFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceType23EditsSecondEntry() throws Exception {
        // With typeFromDevice 23 the screen edits the second entry, whose event is off and which
        // has no regions.
        InvadeActivity activity = start("IV6", "[{\"deviceId\":\"IV6\",\"deviceType\":1,\"typeFromDevice\":23}]",
                param(entry(true, region(TRIANGLE)), entry(false, "")));
        // Clearing the drawn points makes the save depend only on the edited entry and its
        // defaults.
        area(activity).getAllPointList().clear();
        JSONArray sent = save(activity, "IV6");
        // Only the edited entry is sent, with its flag false and a default region of sensitivity
        // 0.
        assertEquals(1, sent.length());
        assertEquals(false, sent.getJSONObject(0).getJSONObject("IntelligentEvent").getBoolean("EnableFlag"));
        assertEquals(0, sent.getJSONObject(0).getJSONArray("PerimeterRegionParamList").getJSONObject(0).getInt("Sensitivity"));
    }
}

/*
 * Loads and saves intrusion detection regions for a drawing view, converting between the device's
 * PerimeterParamList JSON and the view's per-region point lists. initInvadeAreaView passes each
 * stored Xval and Yval to the view region by region and may update the hint. saveInvadeAreaView
 * rewrites the region list inside the given detection JSON from the points drawn, storing them as
 * percentages of the view size, and sends the whole text to the device. Both methods use fields
 * inherited from InsightActivityPre: the view interface for hints and the device manager for
 * sending.
 */
package com.pribetra.sunview.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.pribetra.sunview.R;
import com.pribetra.sunview.bean.DeviceInfo;
import com.pribetra.sunview.bean.InsightParam;
import com.pribetra.sunview.mvp.view.InsightInterfase;
import com.pribetra.sunview.utils.UIUtils;
import com.pribetra.sunview.view.InvadeAreaView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvadeActivityPre extends InsightActivityPre {

    public InvadeActivityPre(Context context, InsightInterfase insightInterfase) {
        super(context, insightInterfase);
    }

    /**
     * Every SNPoint is added to the view under its region's index, counted across all entries of
     * PerimeterParamList. A missing key stops the load with a stack trace, and points already
     * added stay in the view.
     */
    public void initInvadeAreaView(InvadeAreaView invadeAreaView, JSONObject jsonObject) {
        try {
            JSONArray perimeterParamList = jsonObject.getJSONArray("PerimeterParamList");
            int region = 0;
            for (int i = 0; i < perimeterParamList.length(); i++) {
                JSONObject perimeterParam = perimeterParamList.getJSONObject(i);
                JSONArray perimeterRegionParamList = perimeterParam.getJSONArray("PerimeterRegionParamList");
                for (int j = 0; j < perimeterRegionParamList.length(); j++) {
                    JSONObject perimeterRegionParam = perimeterRegionParamList.getJSONObject(j);
                    JSONArray snPoint = perimeterRegionParam.getJSONArray("SNPoint");
                    for (int k = 0; k < snPoint.length(); k++) {

                        Log.e("devlog", "devlog_initInvadeAreaView: ");
                        // getInt takes the integer part of a stored decimal, so a saved 25.5 loads
                        // as 25.
                        int Xval = snPoint.getJSONObject(k).getInt("Xval");
                        int Yval = snPoint.getJSONObject(k).getInt("Yval");

                        Log.e("devlog", "devlog_initInvadeAreaView: xval = " + Xval + " yval = " + Yval);
                        invadeAreaView.addInvadeData(Xval, Yval, region + j);
                    }
                }
                // The offset moves past this entry's regions, so indices run on across entries.
                // Two regions in the first entry and one in the second give indices 0, 1 and 2.
                region += perimeterRegionParamList.length();
            }
            invadeAreaView.invalidate();

            List<List<InsightParam>> allPointList = invadeAreaView.getAllPointList();
            // The second hint is shown only when region 0 already has more than two points;
            // otherwise the current hint stays.
            if (allPointList.size() > 0) {
                if (allPointList.get(0).size() > 2) {
                    mInsightInterfase.updateHint(UIUtils.getString(R.string.TK_InvadeHint2));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the JSON text that was sent. Returns "-1" when the save would leave one empty region
     * while the event is enabled, and "" when the device rejects the text or a key is missing.
     * detectionParam is changed in place before the send, even when "-1" is returned. devices must
     * be non-empty; only JSONException is caught, so an index or null error propagates.
     */
    public String saveInvadeAreaView(InvadeAreaView invadeAreaView, JSONObject detectionParam, String deviceId, int channelId, List<DeviceInfo> devices) {
        try {
            // Width and height are read at save time and divide every coordinate below.
            int width = invadeAreaView.getWidth();
            int height = invadeAreaView.getHeight();

            List<List<InsightParam>> allPointList = invadeAreaView.getAllPointList();
            // A region needs more than two points
            boolean noValidRegion = true;
            // Any region with more than two points makes the save use drawn points; shorter
            // regions are dropped below.
            for (List<InsightParam> points : allPointList) {
                if (points.size() > 2) {
                    noValidRegion = false;
                }
            }

            JSONArray perimeterParamList = detectionParam.getJSONArray("PerimeterParamList");

            // The first entry is edited unless the device check below switches to the second.
            JSONObject perimeterParam = perimeterParamList.getJSONObject(0);

            DeviceInfo deviceInfo = devices.get(0);

            // For device type 1 reporting type 23 with more than one entry, the second entry is
            // edited and the first is removed, so only the entries from the second onward are
            // sent.
            if (deviceInfo.getDeviceType() == 1) {
                if (deviceInfo.getTypeFromDevice() == 23) {
                    if (perimeterParamList.length() > 1) {

                        perimeterParam = perimeterParamList.getJSONObject(1);

                        perimeterParamList.remove(0);
                    }
                }
            }

            JSONArray perimeterRegionParamList = perimeterParam.getJSONArray("PerimeterRegionParamList");
            if (perimeterRegionParamList.length() == 0) {
                //第一次设置, 并且没有有效区域
                if (noValidRegion) {
                    // New regions get fixed defaults for sensitivity, target type and size limits.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Sensitivity", 0);
                    jsonObject.put("TargetTypeConstrain", false);
                    jsonObject.put("TargetType", 0);
                    jsonObject.put("TargetSizeConstrain", false);
                    jsonObject.put("MinTargetSize", 1000);
                    jsonObject.put("MaxTargetSize", 100000);

                    JSONArray snPoint = new JSONArray();
                    jsonObject.put("SNPoint", snPoint);
                    perimeterRegionParamList.put(jsonObject);
                } else {
                    // Only regions with more than two points are written, in the view's order, so
                    // short regions are dropped and the saved indices close up.
                    for (int i = 0; i < allPointList.size(); i++) {
                        List<InsightParam> insightParams = allPointList.get(i);
                        if (insightParams.size() > 2) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Sensitivity", 0);
                            jsonObject.put("TargetTypeConstrain", false);
                            jsonObject.put("TargetType", 0);
                            jsonObject.put("TargetSizeConstrain", false);
                            jsonObject.put("MinTargetSize", 1000);
                            jsonObject.put("MaxTargetSize", 100000);


                            JSONArray snPoint = new JSONArray();
                            for (int j = 0; j < insightParams.size(); j++) {
                                InsightParam insightParam = insightParams.get(j);
                                JSONObject point = new JSONObject();
                                // Points are stored as percentages of the view size: x 200 in an
                                // 800-pixel-wide view is saved as 25.0.
                                point.put("Xval", insightParam.x * 100f / width);
                                point.put("Yval", insightParam.y * 100f / height);
                                snPoint.put(point);
                            }
                            jsonObject.put("SNPoint", snPoint);
                            perimeterRegionParamList.put(jsonObject);
                        }
                    }
                }
            } else {
                //不是第一次设置, 并且没有有效区域
                if (noValidRegion) {
                    // 记录住原来的区域， 并在后面补充SNPoint
                    JSONObject perimeterRegionParam = perimeterRegionParamList.getJSONObject(0);

                    // Every old region is removed, so the first old region's settings are reused,
                    // and those of other old regions are not kept.
                    while (perimeterRegionParamList.length() > 0) {
                        perimeterRegionParamList.remove(0);
                    }

                    // The replacement region keeps the old first region's settings but has no
                    // points.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Sensitivity", perimeterRegionParam.getInt("Sensitivity"));
                    jsonObject.put("TargetTypeConstrain", perimeterRegionParam.getBoolean("TargetTypeConstrain"));
                    jsonObject.put("TargetType", perimeterRegionParam.getInt("TargetType"));
                    jsonObject.put("TargetSizeConstrain", perimeterRegionParam.getBoolean("TargetSizeConstrain"));
                    jsonObject.put("MinTargetSize", perimeterRegionParam.getInt("MinTargetSize"));
                    jsonObject.put("MaxTargetSize", perimeterRegionParam.getInt("MaxTargetSize"));
                    JSONArray snPoint = new JSONArray();
                    jsonObject.put("SNPoint", snPoint);
                    perimeterRegionParamList.put(jsonObject);
                } else {
                    // 记录住原来的区域， 并在后面补充SNPoint
                    JSONObject perimeterRegionParam = perimeterRegionParamList.getJSONObject(0);

                    while (perimeterRegionParamList.length() > 0) {
                        perimeterRegionParamList.remove(0);
                    }

                    for (int i = 0; i < allPointList.size(); i++) {
                        List<InsightParam> insightParams = allPointList.get(i);
                        if (insightParams.size() > 2) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Sensitivity", perimeterRegionParam.getInt("Sensitivity"));
                            jsonObject.put("TargetTypeConstrain", perimeterRegionParam.getBoolean("TargetTypeConstrain"));
                            jsonObject.put("TargetType", perimeterRegionParam.getInt("TargetType"));
                            jsonObject.put("TargetSizeConstrain", perimeterRegionParam.getBoolean("TargetSizeConstrain"));
                            jsonObject.put("MinTargetSize", perimeterRegionParam.getInt("MinTargetSize"));
                            jsonObject.put("MaxTargetSize", perimeterRegionParam.getInt("MaxTargetSize"));

                            JSONArray snPoint = new JSONArray();

                            for (int j = 0; j < insightParams.size(); j++) {
                                InsightParam insightParam = insightParams.get(j);
                                JSONObject point = new JSONObject();
                                point.put("Xval", insightParam.x * 100f / width);
                                point.put("Yval", insightParam.y * 100f / height);
                                snPoint.put(point);
                            }
                            jsonObject.put("SNPoint", snPoint);
                            perimeterRegionParamList.put(jsonObject);
                        }
                    }
                }
            }

            // Exactly one region with no points is refused with "-1" when the IntelligentEvent
            // flag is on. The branches above produce that case only when no drawn region is valid.
            // The changed detectionParam is not sent then.
            if (perimeterRegionParamList.length() == 1) {
                JSONObject jsonObject = perimeterRegionParamList.getJSONObject(0);
                if (jsonObject.getJSONArray("SNPoint").length() == 0) {
                    JSONObject intelligentEvent = perimeterParam.getJSONObject("IntelligentEvent");
                    boolean enableFlag = intelligentEvent.getBoolean("EnableFlag");
                    if (enableFlag) {
                        return "-1";
                    }
                }
            }

            String str = detectionParam.toString();

            // The full detection JSON is sent with 1 as the third argument. Any non-zero result
            // returns "", so the caller can tell a failed send from success.
            int ret = deviceManager.setIaPerimeterOrSvfParam(deviceId, channelId, 1, str);
            if (ret != 0) {
                return "";
            }
            return str;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}

/*
 * Edits the intrusion regions of one device channel. onCreate reads the device id, channel, device
 * list and region JSON from the Intent. It then waits for the first layout with a non-zero size
 * before InvadeActivityPre draws the stored regions. The save button has the presenter write the
 * view's points back, and the string the presenter returns decides which message is shown. The
 * presenter reports prompts through updateHint.
 */
package com.pribetra.sunview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pribetra.sunview.R;
import com.pribetra.sunview.bean.DeviceInfo;
import com.pribetra.sunview.mvp.presenter.InvadeActivityPre;
import com.pribetra.sunview.mvp.view.InsightInterfase;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.UIUtils;
import com.pribetra.sunview.view.InvadeAreaView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Perimeter intrusion regions of one device channel: shows the stored regions, takes taps as new
 * corner points and saves them to the device.
 */
public class InvadeActivity extends Activity implements InsightInterfase, View.OnClickListener {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_DEVICES = "devices";
    /* 设备的周界参数JSON */
    public static final String EXTRA_PARAM = "param";

    private InvadeActivityPre mInvadeActivityPre;
    private InvadeAreaView invadeAreaView;
    private TextView hintView;
    private String deviceId;
    private int channelId;
    private List<DeviceInfo> mDevices;
    private String param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invade);
        invadeAreaView = findViewById(R.id.invade_area_view);
        hintView = findViewById(R.id.invade_hint);
        findViewById(R.id.invade_save).setOnClickListener(this);

        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // Defaults to channel 0 when the extra is missing.
        channelId = getIntent().getIntExtra(EXTRA_CHANNEL_ID, 0);
        mDevices = CommUtils.getInstant().getGson().fromJson(getIntent().getStringExtra(EXTRA_DEVICES), new TypeToken<List<DeviceInfo>>() {
        }.getType());
        param = getIntent().getStringExtra(EXTRA_PARAM);
        mInvadeActivityPre = new InvadeActivityPre(this, this);

        // The stored points are percentages of the view's size, so they are loaded once it has one.
        invadeAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (invadeAreaView.getWidth() > 0 && invadeAreaView.getHeight() > 0) {
                    // The listener is removed once a real size appears, so the regions load only
                    // once. Layouts with a zero width or height are skipped and the listener stays
                    // in place.
                    invadeAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        mInvadeActivityPre.initInvadeAreaView(invadeAreaView, new JSONObject(param));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void updateHint(String hint) {
        hintView.setText(hint);
    }

    @Override
    public void onClick(View v) {
        // Only the save button uses this listener, so there is no id check. If the JSON cannot be
        // parsed, result stays empty and the failure message is shown.
        String result = "";
        try {
            result = mInvadeActivityPre.saveInvadeAreaView(invadeAreaView, new JSONObject(param), deviceId, channelId, mDevices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.length() == 0) {
            Toast.makeText(this, UIUtils.getString(R.string.TK_SaveFailed), Toast.LENGTH_SHORT).show();
        } else if (result.equals("-1")) {
            Toast.makeText(this, UIUtils.getString(R.string.TK_InvadeNoRegion), Toast.LENGTH_SHORT).show();
        } else {
            // Any other result is the new parameter JSON, so later saves start from what was just
            // written.
            param = result;
            Toast.makeText(this, UIUtils.getString(R.string.TK_SaveSuccess), Toast.LENGTH_SHORT).show();
        }
    }
}

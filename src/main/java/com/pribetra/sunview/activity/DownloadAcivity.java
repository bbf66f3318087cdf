/*
 * Shows the downloads saved as JSON in shared preferences and lets the user erase them. onCreate
 * reads the stored list into infoList, and the ArrayAdapter uses that same list, so changing
 * infoList and then calling notifyDataChange refreshes the rows. DownloadActivityPre shows the
 * confirm dialog. onClick also handles the ok and cancel ids: ok clears the stored list, cancel
 * only hides the dialog. Each instance stays registered with DownloadActivityManager while it
 * exists.
 */
package com.pribetra.sunview.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pribetra.sunview.R;
import com.pribetra.sunview.activity.ActivityManager.DownloadActivityManager;
import com.pribetra.sunview.bean.DownloadVideoInfo;
import com.pribetra.sunview.mvp.presenter.DownloadActivityPre;
import com.pribetra.sunview.mvp.view.DownloadActivityInterface;
import com.pribetra.sunview.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list: one row a stored download with its name and progress.
 */
public class DownloadAcivity extends Activity implements DownloadActivityInterface, View.OnClickListener {

    /* 本地保存的下载列表（JSON） */
    public static final String DOWNLOAD_PREFERENCES = "DOWNLOAD_INFO";
    public static final String DOWNLOAD_LIST_KEY = "downloadList";

    private DownloadActivityPre mDownloadActivityPre;
    /**
     * The adapter holds this list by reference, so refill or clear it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private final List<DownloadVideoInfo> infoList = new ArrayList<>();
    private ArrayAdapter<DownloadVideoInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mDownloadActivityPre = new DownloadActivityPre(this, this);
        DownloadActivityManager.getInstance().addActivity(this);

        String json = getSharedPreferences(DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE).getString(DOWNLOAD_LIST_KEY, "");
        // Gson returns null for the empty default string when nothing has been saved yet, which is
        // why the null check follows.
        List<DownloadVideoInfo> stored = CommUtils.getInstant().getGson().fromJson(json, new TypeToken<List<DownloadVideoInfo>>() {
        }.getType());
        if (stored != null) {
            infoList.addAll(stored);
        }

        adapter = new ArrayAdapter<DownloadVideoInfo>(this, android.R.layout.simple_list_item_1, infoList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, so the cast holds. A row reads, for
                // example, "clip.mp4  40%", with two spaces before the percent.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                DownloadVideoInfo info = getItem(position);
                textView.setText(info.getName() + "  " + info.getDownloadPercen() + "%");
                return textView;
            }
        };
        ((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
        findViewById(R.id.download_clear).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is hidden before the activity deregisters and finishes, so it is not left
        // showing on a finished screen.
        mDownloadActivityPre.hideDeleteDialog();
        DownloadActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public List<DownloadVideoInfo> getInfoList() {
        return infoList;
    }

    public void clearLoaclDownloadInfo() {
        // commit writes synchronously, so the key is already gone before the in-memory list is
        // emptied and redrawn.
        getSharedPreferences(DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE).edit().remove(DOWNLOAD_LIST_KEY).commit();
        infoList.clear();
        notifyDataChange();
    }

    @Override
    public void notifyDataChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_clear) {
            mDownloadActivityPre.showDeleteDialog(this, infoList);
        } else if (id == R.id.download_clear_sure_ok) {
            clearLoaclDownloadInfo();
            mDownloadActivityPre.hideDeleteDialog();
        } else if (id == R.id.download_clear_sure_cancel) {
            mDownloadActivityPre.hideDeleteDialog();
        }
    }
}

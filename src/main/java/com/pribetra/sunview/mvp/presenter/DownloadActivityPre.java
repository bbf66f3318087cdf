/*
 * Keeps the download list screen in step with download progress reports and asks for confirmation
 * before downloads are cleared. updatePersent decodes a JSON progress report with Gson and updates
 * the matching entry in the list held by the first registered download activity. It then posts a
 * view refresh to the UI thread and, when the entry is in state 2, copies its file to the public
 * Downloads folder on a pool thread. showDeleteDialog builds one dialog lazily and reuses it, and
 * hideDeleteDialog dismisses that same dialog.
 */
package com.pribetra.sunview.mvp.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribetra.sunview.R;
import com.pribetra.sunview.activity.ActivityManager.DownloadActivityManager;
import com.pribetra.sunview.activity.DownloadAcivity;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.bean.DownloadVideoInfo;
import com.pribetra.sunview.mvp.view.DownloadActivityInterface;
import com.pribetra.sunview.proxy.ThreadPoolProxy;
import com.pribetra.sunview.proxy.ThreadPoolProxyFactory;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.FileUtils;
import com.pribetra.sunview.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivityPre {

    /**
     * View that is told to refresh whenever a progress report changes an entry.
     */
    private DownloadActivityInterface mDownloadActivityInterface;
    /**
     * Pool that runs the file copy so it stays off the caller's thread.
     */
    private ThreadPoolProxy normalPoolProxy = ThreadPoolProxyFactory.createNormalPoolProxy();
    /**
     * Built on the first showDeleteDialog call and kept, so it stays bound to the activity and
     * click listeners passed that first time.
     */
    private Dialog dialog;

    public DownloadActivityPre(Context context, DownloadActivityInterface downloadActivityInterface) {
        this.mDownloadActivityInterface = downloadActivityInterface;
    }

    /**
     * Nothing happens when no download activity is registered, when the JSON decodes to null, or
     * when no entry has the report's id. Only the first entry with a matching id is updated.
     */
    public void updatePersent(String downloadVideoInfoStr) {
        ArrayList<DownloadAcivity> activityList = DownloadActivityManager.getInstance().getActivityList();
        if (activityList.size() > 0) {
            DownloadVideoInfo downloadVideoInfo = CommUtils.getInstant().getGson().fromJson(downloadVideoInfoStr, DownloadVideoInfo.class);
            if (downloadVideoInfo != null) {
                List<DownloadVideoInfo> infoList = activityList.get(0).getInfoList();
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        DownloadVideoInfo info = infoList.get(i);
                        // Each entry's own id must be non-null, since equals is called on it.
                        if (info.getDownloadId().equals(downloadVideoInfo.getDownloadId())) {
                            info.setDownloadPercen(downloadVideoInfo.getDownloadPercen());
                            info.setDownloadState(downloadVideoInfo.getDownloadState());
                            // The entry is edited on the caller's thread, but the view refresh is
                            // posted to that activity's UI thread.
                            activityList.get(0).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadActivityInterface.notifyDataChange();
                                }
                            });
                            normalPoolProxy.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // State is read when the pool thread runs, so an update to the
                                    // same entry that lands before then decides whether the copy
                                    // happens.
                                    if (info.getDownloadState() == 2) {
                                        FileUtils.copySinglePrivateToDownload(MyApplication.getContext(), info.getVideoPath(), info.getName(), Environment.DIRECTORY_DOWNLOADS, UIUtils.getString(R.string.app_name), true);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The cancel and OK buttons send their clicks to the activity, which must handle them. With an
     * empty list nothing happens. Otherwise the dialog appears if any non-null entry is in state
     * 1, and if none is, the activity clears its download info at once without asking. Any
     * exception is swallowed.
     */
    public void showDeleteDialog(DownloadAcivity activity, List<DownloadVideoInfo> list) {
        try {
            if (dialog == null) {
                View v = LayoutInflater.from(activity).inflate(R.layout.download_clear_sure_dialog, null);
                TextView download_clear_sure_title = v.findViewById(R.id.download_clear_sure_title);
                TextView download_clear_sure_cancel = v.findViewById(R.id.download_clear_sure_cancel);
                TextView download_clear_sure_ok = v.findViewById(R.id.download_clear_sure_ok);


                download_clear_sure_title.setText(UIUtils.getString(R.string.TK_IsDeleteVideo));
                download_clear_sure_cancel.setText(UIUtils.getString(R.string.TK_Cancel));
                download_clear_sure_ok.setText(UIUtils.getString(R.string.TK_OK));

                download_clear_sure_cancel.setOnClickListener(activity);
                download_clear_sure_ok.setOnClickListener(activity);

                dialog = new Dialog(activity, R.style.DialogStyle);

                dialog.setContentView(v);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                // On a phone with a 1080-pixel-wide display the dialog is 810 pixels wide; on a
                // tablet with a 1600-pixel display it is 960.
                if (UIUtils.isTablet(activity)) {
                    lp.width = (int) (d.getWidth() * 3 / 5.0); // 宽度设置为屏幕的0.6
                } else {
                    lp.width = (int) (d.getWidth() * 3 / 4.0); // 宽度设置为屏幕的0.75
                }
                dialogWindow.setAttributes(lp);
                dialog.setCancelable(true);
            }
            if (list.size() > 0) {
                boolean isNeedShow = false;
                for (int i = 0; i < list.size(); i++) {
                    DownloadVideoInfo info = list.get(i);
                    if (info != null) {
                        if (info.getDownloadState() == 1) {
                            isNeedShow = true;
                            break;
                        }
                    }
                }
                if (isNeedShow) {
                    dialog.show();
                } else {
                    activity.clearLoaclDownloadInfo();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void hideDeleteDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

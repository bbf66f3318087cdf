/*
 * Robolectric tests for the download list screen. Each test stores a two-item download list in
 * shared preferences, starts the activity, and then drives it through its presenter or its
 * buttons. They check the row texts, copying a finished video to the public Downloads folder, and
 * clearing the list with or without a confirmation dialog.
 */
package com.pribetra.sunview.activity;

import static com.pribetra.sunview.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.pribetra.sunview.R;
import com.pribetra.sunview.base.MyApplication;
import com.pribetra.sunview.mvp.presenter.DownloadActivityPre;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadAcivityTest {

    private ActivityController<DownloadAcivity> controller;

    @After
    public void tearDown() {
        // Every test calls start, so controller is always set here.
        controller.destroy();
    }

    private DownloadAcivity start(int firstState) {
        // rec1's videoPath points into the app files dir, where the first test writes the bytes
        // that later get copied.
        String path = new File(MyApplication.getContext().getFilesDir(), "rec1.mp4").getAbsolutePath();
        String list = "[{\"downloadId\":\"d1\",\"downloadPercen\":30,\"downloadState\":" + firstState + ",\"videoPath\":\"" + path + "\",\"name\":\"rec1.mp4\"},"
                + "{\"downloadId\":\"d2\",\"downloadPercen\":100,\"downloadState\":2,\"videoPath\":\"\",\"name\":\"rec2.mp4\"}]";
        // commit writes the list before the activity is built, so it is there when the activity
        // reads the preferences.
        MyApplication.getContext().getSharedPreferences(DownloadAcivity.DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(DownloadAcivity.DOWNLOAD_LIST_KEY, list).commit();
        controller = Robolectric.buildActivity(DownloadAcivity.class).setup();
        return controller.get();
    }

    private static String row(DownloadAcivity activity, int position) {
        ListView listView = activity.findViewById(R.id.download_list);
        // Builds a fresh row view from the adapter rather than reading one on screen. Rows read as
        // the name, two spaces, then the percent.
        return ((TextView) listView.getAdapter().getView(position, null, listView)).getText().toString();
    }

    @Test
    public void listsStoredDownloadsAndCopiesFinishedOne() throws Exception {
        DownloadAcivity activity = start(1);
        assertEquals(2, ((ListView) activity.findViewById(R.id.download_list)).getAdapter().getCount());
        assertEquals("rec1.mp4  30%", row(activity, 0));
        assertEquals("rec2.mp4  100%", row(activity, 1));

        byte[] video = {1, 2, 3, 4};
        // The source file has to exist before the finished state is reported, or there would be
        // nothing to copy.
        Files.write(new File(activity.getFilesDir(), "rec1.mp4").toPath(), video);
        DownloadActivityPre presenter = new DownloadActivityPre(activity, activity);
        presenter.updatePersent("{\"downloadId\":\"d1\",\"downloadPercen\":60,\"downloadState\":1}");
        // The row updates through the main looper, so waitFor idles it until the new text shows.
        waitFor("row update", () -> row(activity, 0).equals("rec1.mp4  60%"));

        presenter.updatePersent("{\"downloadId\":\"d1\",\"downloadPercen\":100,\"downloadState\":2}");
        // A finished download is copied to Downloads/<app_name>/rec1.mp4; the test waits until the
        // copy's length equals the 4 bytes written.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.app_name) + "/rec1.mp4");
        waitFor("copy in Downloads", () -> copy.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(copy.toPath()));
        assertEquals(2, activity.getInfoList().get(0).getDownloadState());

        // An unknown id changes nothing.
        presenter.updatePersent("{\"downloadId\":\"zz\",\"downloadPercen\":5,\"downloadState\":1}");
        // A condition that is already true just idles the main looper once, so any queued update
        // runs before the rows are checked.
        waitFor("idle", () -> true);
        assertEquals("rec1.mp4  100%", row(activity, 0));
        assertEquals("rec2.mp4  100%", row(activity, 1));
    }

    @Test
    public void clearAsksWhileADownloadRuns() {
        DownloadAcivity activity = start(1);
        activity.findViewById(R.id.download_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.TK_IsDeleteVideo),
                ((TextView) dialog.findViewById(R.id.download_clear_sure_title)).getText().toString());

        // Cancel only closes the dialog and keeps both items.
        dialog.findViewById(R.id.download_clear_sure_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.getInfoList().size());

        activity.findViewById(R.id.download_clear).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download_clear_sure_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.getInfoList().size());
        assertEquals(0, ((ListView) activity.findViewById(R.id.download_list)).getAdapter().getCount());
        // Clearing also removes the stored list, so the key reads back as null.
        assertNull(activity.getSharedPreferences(DownloadAcivity.DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE)
                .getString(DownloadAcivity.DOWNLOAD_LIST_KEY, null));
    }

    @Test
    public void clearWithNoneRunningClearsAtOnce() {
        // State 2 marks both items finished, so nothing is running and no dialog is expected.
        DownloadAcivity activity = start(2);
        activity.findViewById(R.id.download_clear).performClick();
        // Passes whether no dialog was ever created or one exists but is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.getInfoList().size());
    }
}

/*
 * View callback that DownloadAcivity implements so its presenter can ask it to redraw the list.
 */
package com.pribetra.sunview.mvp.view;

public interface DownloadActivityInterface {

    void notifyDataChange();
}

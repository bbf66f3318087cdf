/*
 * View callback for the intelligent-analysis screens; InvadeActivity shows the hint in a TextView.
 */
package com.pribetra.sunview.mvp.view;

public interface InsightInterfase {

    void updateHint(String hint);
}

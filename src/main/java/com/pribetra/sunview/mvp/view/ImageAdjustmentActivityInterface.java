/*
 * View callbacks that ImageAdjustmentActivity implements: showing or hiding each of the four
 * adjustment panels, and receiving the four current values.
 */
package com.pribetra.sunview.mvp.view;

public interface ImageAdjustmentActivityInterface {

    void showBrightness();

    void hideBrightness();

    void showContrast();

    void hideContrast();

    void showSaturation();

    void hideSaturation();

    void showSharpness();

    void hideSharpness();

    void getImageAdjustmentsuccess(int brightness, int contrast, int saturation, int sharpness);
}

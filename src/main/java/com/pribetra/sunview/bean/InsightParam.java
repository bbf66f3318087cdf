/*
 * Mutable pair of float coordinates; x and y are public and set by the constructor.
 */
package com.pribetra.sunview.bean;

public class InsightParam {

    public float x;
    public float y;

    public InsightParam(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

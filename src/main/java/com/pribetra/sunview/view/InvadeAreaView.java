/*
 * Keeps a list of polygons, one point list per region. It fills them from percentage coordinates
 * with addInvadeData and from taps, and draws each one as a closed outline with a dot on every
 * corner. Callers read and change the same lists through getAllPointList.
 */
package com.pribetra.sunview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribetra.sunview.bean.InsightParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the perimeter regions as polygons and takes new corner points from taps. Points are kept
 * in pixels of the view.
 */
public class InvadeAreaView extends View {

    /**
     * Index is the region number; each inner list holds that region's corners in view pixels.
     */
    private final List<List<InsightParam>> allPointList = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InvadeAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        pointPaint.setColor(Color.YELLOW);
        setBackgroundColor(Color.DKGRAY);
    }

    /* x and y are percentages of the view's width and height. */
    public void addInvadeData(float x, float y, int region) {
        // Pads with empty regions so any region index can be used. For example, region 2 on an
        // empty list creates regions 0, 1 and 2.
        while (allPointList.size() <= region) {
            allPointList.add(new ArrayList<>());
        }
        // Reads the current size, so the view needs to be laid out first. At width 400, x = 25
        // gives 100 px.
        allPointList.get(region).add(new InsightParam(x * getWidth() / 100f, y * getHeight() / 100f));
    }

    public List<List<InsightParam>> getAllPointList() {
        return allPointList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap adds its point to the last region only, creating a first region when there is
        // none.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (allPointList.isEmpty()) {
                allPointList.add(new ArrayList<>());
            }
            allPointList.get(allPointList.size() - 1).add(new InsightParam(event.getX(), event.getY()));
            invalidate();
        }
        // Returns true for every event, so the view keeps receiving the gesture up to ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<InsightParam> region : allPointList) {
            // Skips empty regions, which the padding in addInvadeData can leave behind.
            if (region.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(region.get(0).x, region.get(0).y);
            for (InsightParam point : region) {
                path.lineTo(point.x, point.y);
                canvas.drawCircle(point.x, point.y, 6, pointPaint);
            }
            // Closing the path joins the last corner back to the first.
            path.close();
            canvas.drawPath(path, linePaint);
        }
    }
}

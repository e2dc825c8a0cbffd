// Stand-in for the AMap SDK's MapView: a plain view on a map-coloured background; dragging it pans the camera, tapping it clicks the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final AMap map = new AMap();
    private final int touchSlop;
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    // The stand-in has no tiles or renderer to start, pause or save.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        map.laidOut();
    }

    /**
     * Only one-finger pan and tap are handled in this stub, while the SDK's map view also zooms
     * and rotates under pinch and twist gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dx = e.getX() - lastX, dy = e.getY() - lastY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragged = true;
                map.drag(dx, dy, false);
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.drag(dx, dy, true);
                } else {
                    map.click(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f);
                }
                break;
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}

// Stand-in for the Tencent map SDK's MapView (the SDK is not served): a plain view that keeps a
// TencentMap (camera and markers), draws the markers around the camera target, and pans the
// camera when dragged.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this::invalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        }
    }

    public TencentMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing in this stub, whereas the SDK's MapView must be forwarded them to
     * start, pause and release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** Web-Mercator pixels per degree of longitude at this zoom (256 px tiles). */
    private static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360.0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        double scale = pixelsPerDegree(camera.zoom);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(cx - 10, cy, cx + 10, cy, paint);
        canvas.drawLine(cx, cy - 10, cx, cy + 10, paint);
        for (Marker marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) (cx + (p.longitude - camera.target.longitude) * scale);
            float y = (float) (cy - (p.latitude - camera.target.latitude) * scale);
            paint.setColor(marker.getIcon().getColor());
            canvas.drawCircle(x, y - 12, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged = true;
                return true;
            case MotionEvent.ACTION_UP:
                // Unlike the SDK's map, which follows the finger, the camera moves once on release
                // by the whole drag, so the listener hears one change per gesture.
                if (dragged) {
                    CameraPosition camera = map.getCameraPosition();
                    double scale = pixelsPerDegree(camera.zoom);
                    LatLng target = new LatLng(
                            camera.target.latitude + (event.getY() - lastY) / scale,
                            camera.target.longitude - (event.getX() - lastX) / scale);
                    map.setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

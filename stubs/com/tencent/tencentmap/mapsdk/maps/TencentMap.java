// Stand-in for the Tencent map SDK's TencentMap (the SDK is not served): the map state behind a
// MapView, i.e. its camera and markers; camera moves are reported to the camera listener.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    // Until something moves it, the camera looks at the map's default centre.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;
    private final Runnable onChange;

    TencentMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null || update.position == null || update.position.target == null) {
            return;
        }
        setCamera(update.position);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** A move, by code or by dragging the view, ends with the camera listener told both steps. */
    void setCamera(CameraPosition position) {
        camera = position;
        onChange.run();
        // The listener gets exactly one onCameraChange then onCameraChangeFinished per move, where
        // the SDK may report many changes during an animation or gesture.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinished(position);
        }
    }
}

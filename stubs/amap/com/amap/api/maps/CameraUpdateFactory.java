// Stand-in for AMap's CameraUpdateFactory: builds the camera moves that the stand-in AMap keeps.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(new CameraPosition(target, 0, 0, 0), true);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, false);
    }
}

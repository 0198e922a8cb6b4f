// Stand-in for AMap's camera move (com.amap.api.maps.CameraUpdate): a new target, and the zoom,
// tilt and bearing when the move names them.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    private final CameraPosition position;
    private final boolean targetOnly;

    CameraUpdate(CameraPosition position, boolean targetOnly) {
        this.position = position;
        this.targetOnly = targetOnly;
    }

    CameraPosition apply(CameraPosition current) {
        if (targetOnly) {
            return new CameraPosition(position.target, current.zoom, current.tilt, current.bearing);
        }
        return position;
    }
}

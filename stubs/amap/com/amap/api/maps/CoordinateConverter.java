// Stand-in for AMap's CoordinateConverter: AMap's GPS to GCJ-02 shift is its own; this stand-in
// hands the point back unchanged.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    private LatLng point;

    public enum CoordType {
        GPS
    }

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter coord(LatLng latLng) {
        point = latLng;
        return this;
    }

    /**
     * The source type is not kept here, unlike AMap, whose convert() picks its shift by the type
     * given.
     */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        return point;
    }
}

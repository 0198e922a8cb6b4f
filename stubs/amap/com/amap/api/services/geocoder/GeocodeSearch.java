// Stand-in for AMap's reverse geocoding (com.amap.api.services.geocoder.GeocodeSearch): AMap's
// web service is not here, so no lookup is made. The answer comes later on the main thread, to
// the listener set then, with code 1000 and an address written from the query's point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String GPS = "gps";

    private OnGeocodeSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    LatLonPoint point = query.getPoint();
                    String address = String.format(Locale.US, "北纬%.4f 东经%.4f",
                            point.getLatitude(), point.getLongitude());
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000);
                }
            }
        });
    }
}

// Stand-in for AMap's 3D map view (com.amap.api.maps.MapView): AMap draws through native GL
// libraries built for Android devices only. This view draws no map: it holds an AMap that keeps
// what it is given, and shows the info window that a marker opens.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, while AMap's view creates, resumes, pauses and saves
     * its map through them.
     */
    public void onCreate(Bundle bundle) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onDestroy() {
        map.clear();
    }
}

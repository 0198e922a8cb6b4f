// Stand-in for AMap's offline map download screen: AMap's offline map service can't be had here,
// so the screen says so.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("离线地图在此不可用");
        setContentView(text);
    }
}

// Stand-in for the Android host that starts the app: under Robolectric it starts the relay
// replacement with the sample data, sets the clock, points ServerConfig at it, lets Robolectric create
// OilApplication from the manifest, starts the manifest's launcher activity and writes a PNG of
// the screen that opens to target/launcher-screen.png.
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.control.oil.data.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Date;

import relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        try (RelayServer relay = RelayServer.start(Paths.get("stubs/relay/sample-data.txt"), 0, 0)) {
            SystemClock.setCurrentTimeMillis(new Date().getTime());
            ServerConfig.serverIp = "127.0.0.1";
            ServerConfig.serverPort = relay.loginPort();
            ServerConfig.backupPort = relay.dataPort();

            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Only the first match is started, and an empty list throws, while a device's home
            // screen lists every activity with MAIN and LAUNCHER.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> type =
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, main).setup().get();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/launcher-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("opened " + type.getName() + ", screen written to target/launcher-screen.png");
        }
    }
}

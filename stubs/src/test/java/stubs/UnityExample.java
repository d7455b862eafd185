/*
 * The example that plays Unity's part under Robolectric (Robolectric is the Android host here; the
 * Unity engine is not). It starts the update server stand-in on stubs/update-server, makes the
 * download folder as a device has it, writes the shop image that Unity's shop scene leaves, and
 * launches the launcher activity, or the one that -Dexample.activity names. Then it reads Unity's
 * calls from the file that -Dexample.calls names (stubs/sample-calls.txt by default), one a line:
 * a public method of the activity and its arguments, or "click <view id name>" to tap that view in
 * the dialog that shows; after each line it prints what Unity received, each toast, each dialog's
 * views and each activity that Android is asked to start. Last it pauses and destroys the activity.
 * Run: mvn -q test -Dtest=UnityExample [-Dexample.activity=UnityPlayerActivity] [-Dexample.calls=FILE]
 */
package stubs;

import android.app.Activity;
import android.content.Intent;

import com.lanvovex.version.UpdateConst;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() throws Exception {
        String base = System.getProperty("basedir", "..");
        HttpServer server = UpdateServer.start(new File(base, "stubs/update-server"), 18080);
        new File(UpdateConst.APK_DOWNLOAD_ROOTPATH).mkdirs();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanvovex.cornrider");
        if (System.getProperty("example.activity") != null) {
            launch.setClassName("com.lanvovex.cornrider", "com.lanvovex.cornrider." + System.getProperty("example.activity"));
        }
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launch " + type.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        UnityHost host = new UnityHost(controller.get());
        System.out.print(host.report());

        Path shop = Paths.get("sdcard/Android/data/com.lanvovex.cornrider/files/shareShopShow.png");
        Files.createDirectories(shop.getParent());
        Files.copy(Paths.get("sdcard/lanvovex/cornrider/share_local.png"), shop, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        Path calls = Paths.get(System.getProperty("example.calls", new File(base, "stubs/sample-calls.txt").getPath()));
        for (String line : Files.readAllLines(calls)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String name = line.trim().split("\\s+")[0];
            if (!name.equals("click") && host.find(name, line.trim().split("\\s+").length - 1) == null) {
                System.out.println("  (" + type.getSimpleName() + " has no " + name + ")");
                continue;
            }
            host.call(line);
            host.settle();
            System.out.print(host.report());
        }
        System.out.println("> pause, destroy");
        controller.pause().stop().destroy();
        host.settle();
        System.out.print(host.report());
        server.stop(0);
    }
}

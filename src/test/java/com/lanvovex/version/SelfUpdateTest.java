/*
 * Tests the self-update check that Unity starts with "checkVersion 0" on the native activity. An
 * HTTP server on port 18080 serves a temporary folder that holds a 3000-byte cornrider.apk and a
 * cornrider.xml, which each check rewrites. With 1.0 installed, a newer server version opens a
 * dialog. Its sureBt downloads the apk to UpdateConst.APK_DOWNLOAD_ROOTPATH and then starts the
 * installer, and its cannelBt dismisses the dialog.
 */
package com.lanvovex.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.example.ruankoversionmanager.R;
import com.lanvovex.cornrider.UnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.UnityHost;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private HttpServer server;
    private Activity activity;
    private UnityHost host;
    private final File apk = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH, "cornrider.apk");

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start(serverFolder.getRoot(), 18080);
        Files.write(new File(serverFolder.getRoot(), "cornrider.apk").toPath(), new byte[3000]);
        // On a device the download folder exists; under Robolectric external storage lies elsewhere.
        apk.getParentFile().mkdirs();
        // Deleting any earlier apk lets each test tell from the file whether this run downloaded
        // it.
        apk.delete();
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        host = new UnityHost(activity);
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 18080 for the next test's server.
        server.stop(0);
    }

    /**
     * level 0 keeps the update optional. The check reads the XML just written, and settle waits
     * for its result.
     */
    private void serverHas(String versionName, String file) throws Exception {
        Files.write(new File(serverFolder.getRoot(), "cornrider.xml").toPath(), ("<version><versionName>" + versionName
                + "</versionName><downloadUrl>http://localhost:18080/" + file + "</downloadUrl><level>0</level></version>").getBytes());
        host.call("checkVersion 0");
        host.settle();
    }

    private View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        serverHas("1.1", "cornrider.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the installed 1.0 and the server's 1.1 after their labels.
        assertEquals(activity.getString(R.string.str_current_version) + "1.0", ((TextView) view(dialog, R.id.oldVersion)).getText().toString());
        assertEquals(activity.getString(R.string.str_new_version) + "1.1", ((TextView) view(dialog, R.id.newVersion)).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.upprogress).getVisibility());

        host.call("click sureBt");
        // The progress bar turns visible at the click, before settle lets the download run.
        assertEquals(View.VISIBLE, view(dialog, R.id.upprogress).getVisibility());
        host.settle();

        // All 3000 served bytes must be on disk before the install intent is checked.
        assertEquals(3000, apk.length());
        // Installing is an ACTION_VIEW of the apk's file URI with the package-archive MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateBranches() throws Exception {
        // The same version, or an older one with fewer digits in a part (1.9 against 1.10): no dialog.
        serverHas("1.0", "cornrider.apk");
        // This gives the installed package's own info, so setting versionName changes the version
        // the check compares against.
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        installed.versionName = "1.10";
        // Parts compare as numbers: 9 is less than 10, so 1.9 is older than 1.10 and no dialog
        // appears, where a text comparison would call 1.9 newer.
        serverHas("1.9", "cornrider.apk");
        assertNull(ShadowDialog.getLatestDialog());
        // Restoring 1.0 lets the next checks find 1.1 newer.
        installed.versionName = "1.0";

        // A download that fails shows the error text.
        serverHas("1.1", "missing.apk");
        // missing.apk is not in the server folder, so this download fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.call("click sureBt");
        host.settle();
        // The failure shows updateMsg with the update_error text in the same dialog.
        assertEquals(View.VISIBLE, view(dialog, R.id.updateMsg).getVisibility());
        assertEquals(activity.getString(R.string.update_error), ((TextView) view(dialog, R.id.updateMsg)).getText().toString());

        // Cancel, pressed when the download has just finished, stops the install and deletes the file.
        serverHas("1.1", "cornrider.apk");
        dialog = ShadowDialog.getLatestDialog();
        host.call("click sureBt");
        // Polls up to 200 times at 10 ms, two seconds in all, so that the cancel lands just after
        // the file appears.
        for (int i = 0; i < 200 && !apk.exists(); i++) {
            Thread.sleep(10);
        }
        host.call("click cannelBt");
        assertFalse(dialog.isShowing());
        host.settle();
        // After settle the downloaded file is gone, and no installer was started.
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

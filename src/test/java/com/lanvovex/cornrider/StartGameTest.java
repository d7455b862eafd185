/*
 * Checks that each Unity activity puts the player's view first in its content and writes the share
 * image only when the image's folder is missing. It also checks that lifecycle events reach Unity
 * as pause, resume, pause and quit.
 */
package com.lanvovex.cornrider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    private static final File SHARE_IMAGE = new File("sdcard/lanvovex/cornrider/share_local.png");

    @Test
    public void nativeActivityStartsTheGame() throws Exception {
        startsTheGame(UnityPlayerNativeActivity.class);
    }

    @Test
    public void unityPlayerActivityStartsTheGame() throws Exception {
        startsTheGame(UnityPlayerActivity.class);
    }

    private void startsTheGame(Class<? extends Activity> type) throws Exception {
        // Removing the folder first makes this start the one that writes the image.
        removeShareFolder();

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Activity activity = controller.get();
        // mUnityPlayer is private, so reflection reads it in order to compare its view with child
        // 0 of content.
        Field field = type.getDeclaredField("mUnityPlayer");
        field.setAccessible(true);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertSame(((UnityPlayer) field.get(activity)).getView(), content.getChildAt(0));
        assertTrue("share image written", SHARE_IMAGE.length() > 0);

        // With its folder there, the share image is left alone.
        Files.write(SHARE_IMAGE.toPath(), new byte[] {1, 2, 3});
        // A second start with the folder present must keep the marker bytes, which proves the
        // write is skipped.
        Robolectric.buildActivity(type).setup();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(SHARE_IMAGE.toPath()));
        removeShareFolder();

        UnityHost host = new UnityHost(activity);
        // Draining here leaves only the lifecycle messages, and subList(0, 4) ignores any that
        // come after them.
        host.unityReceived();
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "quit"), host.unityReceived().subList(0, 4));
    }

    // Leaves no share folder, so that the next start writes the share image again.
    private void removeShareFolder() {
        // listFiles returns null when the folder is missing, which the loop guards against. Files
        // are deleted first because File.delete fails on a non-empty folder.
        File[] files = SHARE_IMAGE.getParentFile().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        SHARE_IMAGE.getParentFile().delete();
    }
}

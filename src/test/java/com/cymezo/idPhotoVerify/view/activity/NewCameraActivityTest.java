/*
 * Tests NewCameraActivity's shot path without a camera device. The PictureFileCamera shadow
 * answers takePicture by passing the bytes of the static picture file to the JPEG callback. shoot
 * enters a custom 295 × 413 spec on the home screen, replays the camera Intent that screen starts,
 * taps the shutter and polls for the editor. The tests check the editor's extras, the toast when
 * an upload fails, and a new permission request when the camera permission is missing. picture
 * must be written before the shutter is tapped, because the shadow reads it then.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.model.CustomParams;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.view.dialog.CustomSpecDialog;
import com.cymezo.idPhotoVerify.view.dialog.SearchDialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs the shadow for every test in this class, so any Camera here answers with the file's
 * bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewCameraActivityTest.PictureFileCamera.class)
public class NewCameraActivityTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static so the shadow, which Robolectric creates and which holds no reference to the test,
     * can read it; shoot sets it before each shot.
     */
    private static File picture;

    /** The camera device under Robolectric: a shot hands on the bytes of a picture file. */
    @Implements(Camera.class)
    public static class PictureFileCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // Passes null as the Camera argument. A read failure is rethrown unchecked because
                // the override cannot declare IOException.
                jpeg.onPictureTaken(Files.readAllBytes(picture.toPath()), null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The portrait in [file], as JPEG. */
    static File portrait(File file) throws IOException {
        // Overwrites file with OrderFlow's generated JPEG and returns the same file.
        // MainActivityPhotoTest's album pick uses it too.
        Files.write(file.toPath(), OrderFlow.portrait("jpg"));
        return file;
    }

    /**
     * Enters a custom spec on the home screen, opens the camera from there, takes the timed shot,
     * and waits for the editor to open (or a toast, or 10 s).
     */
    private Intent shoot() throws Exception {
        // TemporaryFolder.newFile with a fixed name throws if that file already exists, so shoot
        // can run only once per test.
        picture = portrait(folder.newFile("shot.jpg"));
        // The permission is granted before the activity is built, so the camera opens instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        ((SearchDialog) main.getSupportFragmentManager().findFragmentByTag("spec_dialog")).requireView().findViewById(R.id.custom_spec).performClick();
        ShadowLooper.idleMainLooper();
        View custom = ((CustomSpecDialog) main.getSupportFragmentManager().findFragmentByTag("mCustomSpecDialog")).requireView();
        ((EditText) custom.findViewById(R.id.px_width)).setText("295");
        ((EditText) custom.findViewById(R.id.px_height)).setText("413");
        custom.findViewById(R.id.iv_ok).performClick();
        main.findViewById(R.id.tv_camera).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class, start).setup().get();
        // Called by hand to hand the activity its SurfaceView holder, as the surface callback
        // would.
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.sv_camera)).getHolder());

        camera.findViewById(R.id.tv_shoot).performClick();
        // Moves the looper's clock 5 s ahead so the timed shot posted by the shutter runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent edit = null;
        // Waits up to 10 s of wall time, because the upload and cut answer on other threads. The
        // loop ends early on a started screen or on any toast, and returns null if no screen was
        // started.
        long end = System.currentTimeMillis() + 10_000;
        while (edit == null && System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            edit = shadowOf(camera).getNextStartedActivity();
        }
        return edit;
    }

    @Test
    public void timedShotIsUploadedCutForTheCustomSpecAndOpensTheEditorWithItsExtras() throws Exception {
        Intent edit = shoot();
        assertNotNull(edit);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // A custom spec reaches the editor as specId -4 and a CustomParams holding the entered
        // size.
        assertEquals(-4, edit.getIntExtra("specId", 0));
        CustomParams custom = (CustomParams) edit.getSerializableExtra("customParams");
        assertEquals(Arrays.asList(295, 413), custom.getCustom_size());
        assertFalse(custom.getBackground_color().isEmpty());
        CutResponseBean cut = (CutResponseBean) edit.getSerializableExtra("data");
        assertEquals(200, cut.getCode());
        assertFalse(cut.getResult().isEmpty());
        assertFalse(edit.getStringExtra("key").isEmpty());
    }

    @Test
    public void uploadAnsweredNon200ShowsTheUploadErrorAndOpensNoEditor() throws Exception {
        // The server answers 500 on the upload path, so shoot stops on the error toast and returns
        // null.
        api.server().answerHttp("/upload/{key}", 500);
        assertNull(shoot());
        assertEquals("图片上传出错，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShutterWithTheCameraRefusedAsksForItAgain() {
        // Built with no extras and without the CAMERA grant, so opening the screen already makes
        // one permission request.
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest opening = shadowOf(camera).getLastRequestedPermission();
        camera.findViewById(R.id.tv_shoot).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // assertNotSame shows the shutter press made a new request, not that the request from
        // opening is still the last one.
        assertNotSame(opening, shadowOf(camera).getLastRequestedPermission());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(camera).getLastRequestedPermission().requestedPermissions));
    }
}

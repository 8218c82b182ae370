/*
 * Follows the body-photo path. A fresh user opens NewCameraActivity from the home screen's body
 * entry. The test waits for the model tabs and the first page to fill from the server, clicks the
 * first model, then feeds a PNG to CameraViewModel.upAndMakeBodyPic in place of a camera shot. It
 * checks that BodyActivity is started with the body picture result. The chosen model is read back
 * from the CheckValueLiveData singleton, which the click sets.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.model.BodyPicBean;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel;
import com.cymezo.idPhotoVerify.viewmodel.CheckValueLiveData;
import com.google.android.material.tabs.TabLayout;
import java.io.ByteArrayOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera in body mode: the model tabs from the server, a model chosen, the shot's body picture, on to BodyActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewCameraBodyModeTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    /**
     * The BodyActivity start is read from the application's shadow, not from the camera
     * activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modelChosenThenTheShotsBodyPictureOpensBodyActivity() throws Exception {
        // A fresh user keeps this test's server data apart from other tests'.
        OrderFlow.newUser(server);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_body).performClick();
        NewCameraActivity camera = Robolectric.buildActivity(NewCameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = camera.findViewById(R.id.tl_models);
        waitFor(() -> tabs.getTabCount() > 0);
        ViewPager2 pager = camera.findViewById(R.id.vp_models);
        // The first child of ViewPager2 is its inner RecyclerView. The wait needs a bound page
        // whose vp_list already has an item view, since both fill only after the model list
        // arrives.
        waitFor(() -> pager.getChildAt(0) instanceof RecyclerView && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0
                && ((RecyclerView) ((RecyclerView) pager.getChildAt(0)).getChildAt(0).findViewById(R.id.vp_list)).getChildCount() > 0);
        RecyclerView models = ((RecyclerView) pager.getChildAt(0)).getChildAt(0).findViewById(R.id.vp_list);
        models.getChildAt(0).performClick();
        // The click is expected to mark the model selected at once, without idling.
        assertTrue(CheckValueLiveData.Companion.getInstance().getValue().getSelected());

        // the camera hands its shot on (the device's camera is not here)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 300 × 400 bitmap; PNG is lossless, so the quality of 100 does not change it.
        android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // With the same factory, ViewModelProviders returns the activity's own CameraViewModel, so
        // the upload runs in the screen's model as a shot would.
        ViewModelProviders.of(camera, ViewModelFactories.INSTANCE.cameraViewModelFactory()).get(CameraViewModel.class).upAndMakeBodyPic(png.toByteArray());
        Intent[] body = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Keeps the first start that has a component. getNextStartedActivity consumes each
            // start, so later polls return null and the array keeps what was found.
            body[0] = next != null && next.getComponent() != null ? next : body[0];
            return body[0] != null;
        });
        assertEquals(BodyActivity.class.getName(), body[0].getComponent().getClassName());
        BodyPicBean.ResultBean shot = (BodyPicBean.ResultBean) body[0].getSerializableExtra("data");
        // The pose picture is expected as a path under "/files/body" on the server, with a
        // non-empty key.
        assertTrue(shot.getPose_pic().contains("/files/body"));
        assertTrue(shot.getKey().length() > 0);
    }
}

/*
 * Robolectric tests that drive the home screen from a chosen spec to the next screen and check the
 * Intent extras the app starts it with. Each test builds MainActivity against the ApiServerRule
 * server, then loads and picks a spec, or enters a custom one, and feeds in a generated portrait
 * through the album dialog. pickFromAlbum and started are the shared steps: the first hands a JPEG
 * straight to EasyPhotosActivity's static result callback, and the second polls until a named
 * screen is started and then consumes that Intent. Tests that need a spec wait for getSpecsLoaded
 * to be TRUE before searching or selecting. Started Intents are replayed into real activities with
 * Robolectric.buildActivity, because no screen starts by itself here.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.model.SpecInfo;
import com.cymezo.idPhotoVerify.model.CropBean;
import com.cymezo.idPhotoVerify.model.InfoOrderEle;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.view.dialog.AlbumDialog;
import com.cymezo.idPhotoVerify.view.dialog.CustomSpecDialog;
import com.cymezo.idPhotoVerify.viewmodel.PayViewModel;
import android.widget.EditText;
import java.util.Arrays;
import com.cymezo.idPhotoVerify.view.dialog.SearchDialog;
import com.cymezo.idPhotoVerify.view.dialog.SpecDetailDialog;
import com.cymezo.idPhotoVerify.view.dialog.SpecDialogsTest;
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import android.widget.ListView;
import com.cymezo.idPhotoVerify.viewmodel.SpecDetailViewModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen's ways to a photo: the spec search, a custom spec, the album and its change-background and crop entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPhotoTest {
    /**
     * A new server for each test; tests reach it through api.server(), for example to mark an
     * order paid.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();
    /**
     * Gives each picked picture its own file, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the album entry `entry` of the home screen and picks a portrait from the album stand-in. */
    private void pickFromAlbum(MainActivity main, int entry) throws Exception {
        // The dialog is shown as a fragment, so the looper is idled before requireView, which
        // throws while the fragment has no view yet.
        main.findViewById(R.id.tv_album).performClick();
        ShadowLooper.idleMainLooper();
        // AlbumDialog is reached through its companion instance, not the fragment manager. The
        // entry clicked (iv_album, iv_crop or iv_change_bg) decides where the picked photo is
        // sent.
        AlbumDialog.Companion.getInstance().requireView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        File picture = NewCameraActivityTest.portrait(folder.newFile());
        // Calls the picker's static callback directly, as a pick in the album would. The list
        // holds exactly one Photo whose path and Uri point at the portrait JPEG.
        EasyPhotosActivity.callback.onResult(new ArrayList<>(Collections.singletonList(
                new Photo(picture.getPath(), "image/jpeg", Uri.fromFile(picture), 0))), false);
    }

    @Test
    public void albumPhotoIsUploadedAndCutForTheSearchedSpecThenOpensTheEditor() throws Exception {
        // setup() runs create, start and resume, so the views exist when the test looks them up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel home = new ViewModelProvider(main).get(MainViewModel.class);
        // await blocks until the LiveData emits; TRUE means the spec list arrived from the server.
        home.requestSpecs();
        assertEquals(Boolean.TRUE, ApiServerRule.await(home.getSpecsLoaded()));
        main.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        // Reaches the detail dialog of the spec named "一寸" from the search dialog tagged
        // "spec_dialog".
        SpecDetailDialog detail = SpecDialogsTest.openDetail(
                (SearchDialog) main.getSupportFragmentManager().findFragmentByTag("spec_dialog"), "一寸");
        // Choosing the spec is confirmed only by the selected-spec label, so the test polls for
        // the name there rather than asserting at once.
        detail.requireView().findViewById(R.id.tv_choose).performClick();
        TextView selected = main.findViewById(R.id.tv_selected_spec);
        WelcomeActivityTest.until(() -> "一寸".contentEquals(selected.getText()));

        // From the plain album entry the photo is uploaded and cut for the chosen spec before the
        // editor starts; the test sees only the Intent that results.
        pickFromAlbum(main, R.id.iv_album);
        Intent[] edit = new Intent[1];
        // A lambda cannot assign a local, so each peeked Intent is stored in the one-element array
        // and is still available after the wait. peek leaves the Intent queued.
        WelcomeActivityTest.until(() -> (edit[0] = shadowOf(main).peekNextStartedActivity()) != null
                && EditActivity.class.getName().equals(edit[0].getComponent().getClassName()));
        // The searched spec arrives as id 1, both as the specId extra and inside the SpecInfo's
        // photo_params.
        assertEquals(1, edit[0].getIntExtra("specId", 0));
        assertEquals(1, ((SpecInfo) edit[0].getSerializableExtra("spec")).getPhoto_params().getSpec_id());
        CutResponseBean cut = (CutResponseBean) edit[0].getSerializableExtra("data");
        // The cut answer travels to the editor as a serialized CutResponseBean. A code of 200 and
        // a non-empty key show that the upload and cut both went through.
        assertEquals(200, cut.getCode());
        assertFalse(edit[0].getStringExtra("key").isEmpty());
    }

    /** The next screen that `from` started, once it is `screen`. */
    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // Polls with peek, which does not consume, until the queued start targets screen.
        // getNextStartedActivity then removes it, so a later call on the same activity sees the
        // start after it.
        Intent[] next = new Intent[1];
        WelcomeActivityTest.until(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void cropIsPaidForAndItsOrderOfTheSelectedSpecsSizeOpensItsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel home = new ViewModelProvider(main).get(MainViewModel.class);
        home.requestSpecs();
        assertEquals(Boolean.TRUE, ApiServerRule.await(home.getSpecsLoaded()));
        // Selects the spec through the view model instead of the search dialog; the label check
        // confirms it is the same "一寸" spec.
        home.selectSpec(1);
        TextView selected = main.findViewById(R.id.tv_selected_spec);
        WelcomeActivityTest.until(() -> "一寸".contentEquals(selected.getText()));

        pickFromAlbum(main, R.id.iv_crop);
        Intent crop = started(main, PaymentActivity.class);
        // For the selected spec, the crop entry gives the payment screen a file size range of 10 ×
        // 1024 = 10240 to 200 × 1024 = 204800 bytes and 300 dpi.
        assertEquals("Crop", crop.getStringExtra("fromWhere"));
        assertEquals(10 * 1024, crop.getIntExtra("minsize", 0));
        assertEquals(200 * 1024, crop.getIntExtra("maxsize", 0));
        assertEquals(300, crop.getIntExtra("dpi", 0));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, crop).setup().get();
        payment.findViewById(R.id.btn_payment_pay).performClick();
        // The provider returns the PayViewModel that the activity already created for this key, so
        // the CropBean awaited here is the order made by the pay press.
        CropBean order = ApiServerRule.await(new ViewModelProvider(payment, ViewModelFactories.INSTANCE.payViewModelFactory())
                .get(PayViewModel.class).getCropBean());
        // the Alipay stand-in answers unpaid; once the order is paid, paying again opens its detail
        OrderFlow.waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        // Marks the order paid on the server alone, so the second press of pay finds it paid and
        // goes on to the detail screen.
        api.server().setPaid(order.getResult().getOrder_id());
        payment.findViewById(R.id.btn_payment_pay).performClick();
        Intent detail = started(payment, OrderDetailActivity.class);
        // The order carries the pixel size 295 × 413 of spec 1.
        assertEquals(Arrays.asList(295, 413), ((InfoOrderEle) detail.getSerializableExtra("data")).getPx_size());
        OrderDetailActivity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        assertEquals(order.getResult().getOrder_id(), ((TextView) shown.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void changeBackgroundEndsOnThePaymentScreenWithASerialNumberOfThePhoto() throws Exception {
        // Change-background needs no spec, so the spec list is not loaded here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickFromAlbum(main, R.id.iv_change_bg);
        Intent replace = started(main, PaymentActivity.class);
        assertEquals("Replace", replace.getStringExtra("fromWhere"));
        // The serial number for the photo starts with "SN", and the payment screen shows the same
        // string.
        assertTrue(replace.getStringExtra("serialNumber").startsWith("SN"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, replace).setup().get();
        assertEquals(replace.getStringExtra("serialNumber"),
                ((TextView) payment.findViewById(R.id.payment_serial_number)).getText().toString());
    }

    @Test
    public void aSpecPickedFromTheHomeListGoesOnWithItsDetail() throws Exception {
        // The first home screen loads the spec list. The second, built afterwards, is expected to
        // show that list already filled, which the wait on its adapter checks.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel loader = new ViewModelProvider(first).get(MainViewModel.class);
        loader.requestSpecs();
        assertEquals(Boolean.TRUE, ApiServerRule.await(loader.getSpecsLoaded()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView specs = main.findViewById(R.id.lv_specs);
        WelcomeActivityTest.until(() -> specs.getAdapter() != null && specs.getAdapter().getCount() > 0);

        // Clicks position 0 with no item view; the label must then show adapter item 0, compared
        // as a String.
        specs.performItemClick(null, 0, 0);
        TextView selected = main.findViewById(R.id.tv_selected_spec);
        WelcomeActivityTest.until(() -> specs.getAdapter().getItem(0).equals(selected.getText().toString()));
        // Waits for SpecDetailViewModel to fetch the spec by id before the camera entry is used,
        // so the camera Intent can carry the full SpecInfo.
        ApiServerRule.await(new ViewModelProvider(main).get(SpecDetailViewModel.class).getSearchSpecIdBean());
        main.findViewById(R.id.tv_camera).performClick();
        // The camera start is read without polling because it is queued by the click itself.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(camera.getIntExtra("specId", 0), ((SpecInfo) camera.getSerializableExtra("spec")).getPhoto_params().getSpec_id());

        // a custom spec entered afterwards is handed on alone
        main.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        ((SearchDialog) main.getSupportFragmentManager().findFragmentByTag("spec_dialog")).requireView().findViewById(R.id.custom_spec).performClick();
        ShadowLooper.idleMainLooper();
        // The custom spec dialog is found by its tag "mCustomSpecDialog" after the search dialog's
        // custom_spec entry opens it.
        CustomSpecDialog custom = (CustomSpecDialog) main.getSupportFragmentManager().findFragmentByTag("mCustomSpecDialog");
        ((EditText) custom.requireView().findViewById(R.id.px_width)).setText("295");
        ((EditText) custom.requireView().findViewById(R.id.px_height)).setText("413");
        custom.requireView().findViewById(R.id.iv_ok).performClick();
        main.findViewById(R.id.tv_camera).performClick();
        camera = shadowOf(main).getNextStartedActivity();
        // After a custom spec is confirmed, the camera gets specId -4 and no SpecInfo, even though
        // a listed spec was chosen before it.
        assertEquals(-4, camera.getIntExtra("specId", 0));
        assertNull(camera.getSerializableExtra("spec"));
    }
}

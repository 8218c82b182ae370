/*
 * Runs the photo editor and its EditPreviewActivity screens under Robolectric on a photo that the
 * test server uploads and cuts for spec 1. cut() and spec() call the view models directly and
 * block on their LiveData to build the editor's extras. edit() then opens the editor, and open()
 * records every controller so that closeScreens can destroy them newest first. The tests tap
 * swatches, sliders, clothes, spec dialogs and finish. Each change is checked through the shown
 * bitmap, its size text and the EditPreviewLiveData singleton, which the editor and its preview
 * screens share. preview() checks which mode flag the editor opened the preview with before
 * running that screen.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.IDApplication;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.db.IdPhotoDataBase;
import com.cymezo.idPhotoVerify.model.BeautyLevelBean;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.model.EditPreviewData;
import com.cymezo.idPhotoVerify.model.EditPreviewLiveData;
import com.cymezo.idPhotoVerify.model.SpecColorBean;
import com.cymezo.idPhotoVerify.model.SpecInfo;
import com.cymezo.idPhotoVerify.respository.CropRepository;
import com.cymezo.idPhotoVerify.respository.PreviewRepository;
import com.cymezo.idPhotoVerify.respository.ProductRepository;
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil;
import com.cymezo.idPhotoVerify.view.dialog.SearchDialog;
import androidx.lifecycle.ViewModelProviders;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.viewmodel.CropViewModel;
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel;
import com.cymezo.idPhotoVerify.viewmodel.ProductViewModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor and its full-screen preview on a photo the server cut for spec 1 (一寸, 295x413 px). */
@RunWith(RobolectricTestRunner.class)
@Config(application = IDApplication.class)
public class EditActivityTest {
    /**
     * A fresh rule for each test; tests change its answers, for example to make file downloads
     * fail.
     */
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    /**
     * Controllers of every screen opened through open(), destroyed in reverse order after each
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The upload key that cut() received; it is sent to the editor as an extra and later compared
     * with the payment intent's "key".
     */
    private String key;
    /**
     * The last intent captured by preview(); finishGoesOnToThePaymentPreview passes it back to the
     * editor as the request whose result arrives.
     */
    private Intent previewIntent;

    @After
    public void closeScreens() {
        // AppConfig and ProgressDialogUtil are singletons that outlive a test, so the
        // server-beauty flag is reset and any open progress dialog is dismissed.
        AppConfig.Companion.getInstance().setServerBeauty(false);
        ProgressDialogUtil.INSTANCE.dismiss();
        // Walks from the newest controller down, so a preview screen is paused, stopped and
        // destroyed before the editor that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** A person-like picture on a plain wall, uploaded and cut by the server as capture does. */
    private CutResponseBean cut() throws Exception {
        // Uploads a PNG portrait through CropViewModel and blocks for the key. It then asks
        // ProductViewModel, built on the Room database's spec DAO, for the spec 1 cut of that key
        // with default beauty levels, and blocks for the CutResponseBean.
        CropViewModel crop = new CropViewModel(CropRepository.Companion.getInstance());
        crop.upCrop(OrderFlow.portrait("png"));
        key = await(crop.getUpResponse());
        ProductViewModel product = new ProductViewModel(ProductRepository.Companion.getInstance(
                IdPhotoDataBase.Companion.getDatabase(RuntimeEnvironment.getApplication()).specDao()));
        product.getBeautyResponse(1, key, new BeautyLevelBean(), Collections.singletonList("-1"), null, 0);
        return await(product.getCutResponseBean());
    }

    private static SpecInfo spec(int id) throws InterruptedException {
        // Fetches the spec's details from the server and unwraps the result that the editor
        // expects in its "spec" extra.
        PreviewViewModel model = new PreviewViewModel(PreviewRepository.Companion.getInstance());
        model.fetchSpecInfo(id);
        return await(model.getSearchSpecIdLiveData()).getResult();
    }

    /** Opens the editor with the extras capture sends; with a spec it waits for the first photo. */
    private EditActivity edit(boolean withSpec) throws Exception {
        // The editor always gets the cut photo in "data" and the upload key in "key"; cut() must
        // run before key is read, which the order of the putExtra calls ensures.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("data", cut()).putExtra("key", key);
        if (withSpec) {
            intent.putExtra("specId", 1).putExtra("spec", spec(1));
        }
        EditActivity editor = open(EditActivity.class, intent);
        // Only with a spec is a photo ever drawn; without one, finishWithoutASpecWarns expects the
        // content to stay hidden.
        if (withSpec) {
            waitFor(() -> photo(editor) != null);
        }
        return editor;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and the first layout; the controller is kept for
        // teardown, and the main looper is drained so posted work has run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The editor opened EditPreviewActivity in this mode: that screen, opened with its intent. */
    private EditPreviewActivity preview(EditActivity editor, int flag) {
        // Removes the editor's next started intent and checks it targets EditPreviewActivity with
        // the given "flag". The default of -1 makes a missing extra fail. The tests use 0 for
        // finish, 1 for clothes and 2 for beauty.
        previewIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertEquals(flag, previewIntent.getIntExtra("flag", -1));
        return open(EditPreviewActivity.class, previewIntent);
    }

    private static SearchDialog search(EditActivity editor) {
        editor.findViewById(R.id.cl_spec).performClick();
        ShadowLooper.idleMainLooper();
        return (SearchDialog) editor.getSupportFragmentManager().findFragmentByTag("spec_dialog");
    }

    private static Bitmap photo(EditActivity editor) {
        // Returns null until a drawable is set; the cast assumes the photo view only ever holds a
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_photo)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static String sizes(EditActivity editor) {
        // The editor writes the pixel and millimetre sizes into the content description, for
        // example "295px 25mm × 413px 35mm" for spec 1.
        return editor.findViewById(R.id.iv_photo).getContentDescription().toString();
    }

    private static View item(RecyclerView list, int position) {
        // A fixed 1080x400 layout makes the list bind its rows, so the holder at the position
        // exists for the first few items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s, draining the main looper each pass and sleeping 10 ms so
        // background work can finish; a timeout fails the test with "timed out".
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Each swatch from the last down to index 1 must replace the bitmap object (an identity check,
     * so a new bitmap is needed) while keeping the 295 px width. Since index 1 is tapped last,
     * finish carries colours.get(1).
     */
    @Test
    public void eachBackgroundColourRecoloursThePhotoShownWithItsSizes() throws Exception {
        EditActivity editor = edit(true);
        assertEquals("295px 25mm × 413px 35mm", sizes(editor));
        List<SpecColorBean> colours = spec(1).getPhoto_params().getBackground_color();
        RecyclerView swatches = editor.findViewById(R.id.rv_background);
        assertEquals(colours.size(), swatches.getAdapter().getItemCount());
        for (int i = colours.size() - 1; i >= 1; i--) {
            Bitmap before = photo(editor);
            item(swatches, i).findViewById(R.id.PEB_item_ib_backColor).performClick();
            waitFor(() -> photo(editor) != before);
            assertEquals(295, photo(editor).getWidth());
        }
        editor.findViewById(R.id.tv_finish).performClick();
        Intent finish = shadowOf(editor).getNextStartedActivity();
        assertEquals(colours.get(1).getStart_color(), ((SpecColorBean) finish.getSerializableExtra("colorBean")).getStart_color());
    }

    @Test
    public void aBeautySliderChangesThePhotoThroughTheNativeBeauty() throws Exception {
        EditActivity editor = edit(true);
        Bitmap shown = photo(editor);
        editor.findViewById(R.id.rb_dermabrasion).performClick();
        EditPreviewActivity preview = preview(editor, 2);
        SeekBar bar = preview.findViewById(R.id.sb_light);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();

        EditPreviewData data = EditPreviewLiveData.Companion.getInstance().getValue();
        assertEquals(100, data.getBeautyLevelBean().getSkinsoft());
        assertFalse(data.getShowBitmap().sameAs(data.getSrcBitmap()));
        assertFalse(photo(editor).sameAs(shown));
        assertTrue(photo(editor).sameAs(data.getShowBitmap()));
    }

    /** Chooses the first formal wear in the picker that the first clothes group opens; returns the picker. */
    private EditPreviewActivity chooseClothes(EditActivity editor) throws Exception {
        // The clothes choice counts as applied once the "no clothes" entry is no longer selected.
        EditPreviewActivity picker = pickClothes(editor);
        waitFor(() -> !editor.findViewById(R.id.tv_no_clothes).isSelected());
        return picker;
    }

    /** Opens the picker of the first clothes group and taps its first formal wear. */
    private EditPreviewActivity pickClothes(EditActivity editor) throws Exception {
        // The view model comes from the same factory and owner as the editor's, so it is the
        // instance whose clothes data fills the groups list; the test waits for both before
        // tapping.
        RecyclerView groups = editor.findViewById(R.id.rv_clothes);
        View noClothes = editor.findViewById(R.id.tv_no_clothes);
        ProductViewModel model = ViewModelProviders.of(editor, ViewModelFactories.INSTANCE.productViewModelFactory()).get(ProductViewModel.class);
        waitFor(() -> model.getClothesBean().getValue() != null && groups.getAdapter().getItemCount() > 0);
        assertTrue(noClothes.isSelected());
        item(groups, 0).performClick();

        // Flag 1 opens the clothes picker, whose first item in vp_list is tapped.
        EditPreviewActivity picker = preview(editor, 1);
        item(picker.findViewById(R.id.vp_list), 0).performClick();
        return picker;
    }

    @Test
    public void aFormalWearChoiceAndItsCancelComeBackFromTheServer() throws Exception {
        EditActivity editor = edit(true);
        View noClothes = editor.findViewById(R.id.tv_no_clothes);
        chooseClothes(editor);
        EditPreviewData data = EditPreviewLiveData.Companion.getInstance().getValue();
        // With clothes chosen, the result list holds two entries and a selected item; after "no
        // clothes" it must drop back to one, and the photo keeps the spec's 413 px height.
        assertEquals(2, data.getBean().getResult().size());
        assertNotNull(data.getSelectedClothes());

        noClothes.performClick();
        waitFor(() -> noClothes.isSelected()
                && EditPreviewLiveData.Companion.getInstance().getValue().getBean().getResult().size() == 1);
        assertEquals(413, photo(editor).getHeight());
    }

    @Test
    public void aFormalWearWhosePhotoCannotBeHadIsUndone() throws Exception {
        EditActivity editor = edit(true);
        // Every file download answers 404 here. The choice must then end with the failure toast,
        // no progress dialog and "no clothes" selected again.
        api.server().answerHttp("/files/{key}", 404);
        pickClothes(editor);
        waitFor(() -> "换装失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProgressDialogUtil.INSTANCE.isShowDialog());
        assertTrue(editor.findViewById(R.id.tv_no_clothes).isSelected());
    }

    @Test
    public void closingTheFormalWearPickerAfterAChoiceKeepsNoClothesForTheNextBackground() throws Exception {
        EditActivity editor = edit(true);
        View noClothes = editor.findViewById(R.id.tv_no_clothes);
        // Closing the picker after a choice must put "no clothes" back. A later background change
        // must then keep no clothes selected in the shared data.
        chooseClothes(editor).findViewById(R.id.iv_close).performClick();
        waitFor(noClothes::isSelected);
        Bitmap before = photo(editor);
        item(editor.findViewById(R.id.rv_background), 1).findViewById(R.id.PEB_item_ib_backColor).performClick();
        waitFor(() -> photo(editor) != before);
        assertNull(EditPreviewLiveData.Companion.getInstance().getValue().getSelectedClothes());
        assertTrue(noClothes.isSelected());
    }

    @Test
    public void changingTheSpecCutsThePhotoAgain() throws Exception {
        EditActivity editor = edit(true);
        // Searches for the spec by name with submit. It taps the first result and waits for the
        // detail dialog to load that name before choosing it. Choosing it must re-cut the photo to
        // 413x579 and update the spec label and the size text.
        SearchDialog search = search(editor);
        ((SearchView) search.requireView().findViewById(R.id.sv_search)).setQuery("二寸", true);
        RecyclerView results = search.requireView().findViewById(R.id.rv_search);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        item(results, 0).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment detail = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("SpecDetailDialog");
        TextView name = detail.requireView().findViewById(R.id.tv_spec_name);
        waitFor(() -> "二寸".contentEquals(name.getText()));
        detail.requireView().findViewById(R.id.tv_choose).performClick();

        waitFor(() -> photo(editor).getWidth() == 413);
        assertEquals(579, photo(editor).getHeight());
        assertEquals("二寸", ((TextView) editor.findViewById(R.id.tv_selected_spec)).getText().toString());
        assertEquals("413px 35mm × 579px 49mm", sizes(editor));
    }

    @Test
    public void aCustomSpecIsCutAgainByTheServer() throws Exception {
        // A custom 200x300 px spec from the custom dialog must come back from the server at
        // exactly that size under the custom-spec label.
        EditActivity editor = edit(true);
        search(editor).requireView().findViewById(R.id.custom_spec).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment custom = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("mCustomSpecDialog");
        ((EditText) custom.requireView().findViewById(R.id.px_width)).setText("200");
        ((EditText) custom.requireView().findViewById(R.id.px_height)).setText("300");
        custom.requireView().findViewById(R.id.iv_ok).performClick();

        waitFor(() -> photo(editor).getWidth() == 200);
        assertEquals(300, photo(editor).getHeight());
        assertEquals("自定义规格", ((TextView) editor.findViewById(R.id.tv_selected_spec)).getText().toString());
        assertEquals("200px 17mm × 300px 26mm", sizes(editor));
    }

    @Test
    public void finishGoesOnToThePaymentPreview() throws Exception {
        EditActivity editor = edit(true);
        editor.findViewById(R.id.tv_finish).performClick();
        // Flag 0 opens the confirmation preview. Download starts the payment preview
        // asynchronously, so the test polls with peek before taking the intent and checks its spec
        // id, key, flags and cut data.
        EditPreviewActivity sure = preview(editor, 0);
        sure.findViewById(R.id.iv_download).performClick();
        waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null);
        Intent payment = shadowOf(sure).getNextStartedActivity();
        assertEquals(PaymentPreviewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(1, payment.getIntExtra("specId", 0));
        assertEquals(key, payment.getStringExtra("key"));
        assertFalse(payment.getBooleanExtra("hasclothers", true));
        assertFalse(payment.getBooleanExtra("isPrint", true));
        assertEquals(200, ((CutResponseBean) payment.getSerializableExtra("data")).getCode());

        // The payment preview's "go choose formal wear" comes back to the editor's clothes tab.
        shadowOf(sure).receiveResult(payment, 301, null);
        // After the payment preview answers with 301, the confirmation screen finishes with 201.
        // Passing that 201 back to the editor must switch its pager to page 2.
        assertTrue(sure.isFinishing());
        assertEquals(201, shadowOf(sure).getResultCode());
        shadowOf(editor).receiveResult(previewIntent, 201, null);
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.vp_content)).getCurrentItem());
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        EditActivity editor = edit(true);
        // Back opens backDialog; "commit" must leave the editor open, and a second back with
        // "cancel" must finish it.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("backDialog");
        dialog.requireView().findViewById(R.id.commit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("backDialog");
        dialog.requireView().findViewById(R.id.cancel).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void finishWithoutASpecWarns() throws Exception {
        // Without a spec, the content area stays hidden, and finish must only show the warning
        // toast without starting any screen.
        EditActivity editor = edit(false);
        assertEquals(View.GONE, editor.findViewById(R.id.ll_content).getVisibility());
        editor.findViewById(R.id.tv_finish).performClick();
        assertEquals("请先选择规格！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}

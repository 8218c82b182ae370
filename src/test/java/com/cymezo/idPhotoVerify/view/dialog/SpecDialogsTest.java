/*
 * Tests the spec dialogs and the loading dialogs, each hosted in a bare AppCompatActivity. Choices
 * come back through listeners set when a dialog is opened, which write into the one-slot arrays
 * chosen and custom; the tests read those after a tap. Search and detail data come from the
 * server, so those tests wait with until, while the custom spec checks run directly on the typed
 * fields.
 */
package com.cymezo.idPhotoVerify.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.model.CustomParams;
import com.cymezo.idPhotoVerify.model.SpecInfo;
import com.google.android.material.tabs.TabLayout;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecDialogsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * One-element arrays let the anonymous listener and lambda store a result, since captured
     * locals must be effectively final. JUnit makes a new instance for each test, so both start as
     * null.
     */
    private final SpecInfo[] chosen = new SpecInfo[1];
    private final CustomParams[] custom = new CustomParams[1];

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, because AppCompat widgets in the
        // dialogs need an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private SearchDialog openSearch(AppCompatActivity activity) {
        SearchDialog dialog = SearchDialog.Companion.instance();
        // show only commits a fragment transaction. The dialog's view exists after the looper is
        // idled below, so requireView works only once openSearch has returned.
        dialog.show(activity.getSupportFragmentManager(), "spec_dialog");
        dialog.setOnSpecChoose(new SearchDialog.OnSpecChoose() {
            @Override
            public void onSpecChoose(SpecInfo specInfo) {
                chosen[0] = specInfo;
            }

            @Override
            public void onCustomClick() {
            }
        });
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void searchDialogShowsGroupsWithRecentHotFirstAndFindsSpecsByKeywordOnlyWhileTheyMatch() throws Exception {
        SearchDialog dialog = openSearch(host());
        TabLayout tabs = dialog.requireView().findViewById(R.id.tl_search);
        until(() -> tabs.getTabCount() > 0);
        // The hot group must come first, ahead of the catalogue's own groups.
        assertEquals("近期热门", tabs.getTabAt(0).getText().toString());
        assertEquals("常用尺寸", tabs.getTabAt(1).getText().toString());

        SearchView search = dialog.requireView().findViewById(R.id.sv_search);
        search.setQuery("签证", true);
        RecyclerView results = dialog.requireView().findViewById(R.id.rv_search);
        until(() -> results.getAdapter().getItemCount() > 0);
        // Two results: the same two visa specs that DataLayerTest finds for this keyword.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.ll_rv_search).getVisibility());

        // A keyword with no match must replace the result list with the empty view, rather than
        // leave the last results showing.
        search.setQuery("没有的规格", true);
        until(() -> dialog.requireView().findViewById(R.id.ll_search_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.ll_rv_search).getVisibility());
    }

    /** Searches the open SearchDialog for `name`, taps the first result and waits for its detail. */
    public static SpecDetailDialog openDetail(SearchDialog dialog, String name) throws InterruptedException {
        ((SearchView) dialog.requireView().findViewById(R.id.sv_search)).setQuery(name, true);
        RecyclerView results = dialog.requireView().findViewById(R.id.rv_search);
        until(() -> results.getAdapter().getItemCount() > 0);
        // RecyclerView creates view holders only in a layout pass; without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The detail dialog is looked up in the search dialog's parent FragmentManager. The wait
        // on its name covers the detail request to the server.
        SpecDetailDialog detail = (SpecDetailDialog) dialog.getParentFragmentManager().findFragmentByTag("SpecDetailDialog");
        TextView specName = detail.requireView().findViewById(R.id.tv_spec_name);
        until(() -> name.contentEquals(specName.getText()));
        return detail;
    }

    @Test
    public void specDetailComesFromTheServerAndItsChoiceReachesTheSearchDialogsHost() throws Exception {
        // The fee text is built while the detail loads. 1290 therefore shows as 12.90 even though
        // the price is already back at 990 when it is read; the price is kept in hundredths.
        AppConfig.Companion.getInstance().setBasePrice(1290);
        SpecDetailDialog detail;
        try {
            detail = openDetail(openSearch(host()), "二寸");
        } finally {
            AppConfig.Companion.getInstance().setBasePrice(990);
        }
        assertEquals("12.90元保存电子照", ((TextView) detail.requireView().findViewById(R.id.tv_fee)).getText().toString());
        assertEquals("无要求", ((TextView) detail.requireView().findViewById(R.id.tv_other)).getText().toString());
        detail.requireView().findViewById(R.id.tv_choose).performClick();
        // The choice reaches the listener that openSearch set, carrying spec id 2 for 二寸.
        assertEquals(2, chosen[0].getPhoto_params().getSpec_id());
    }

    private CustomSpecDialog openCustom(AppCompatActivity activity) {
        CustomSpecDialog dialog = CustomSpecDialog.Companion.instance();
        dialog.show(activity.getSupportFragmentManager(), "mCustomSpecDialog");
        dialog.setClickListener(params -> custom[0] = params);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void type(CustomSpecDialog dialog, int id, String text) {
        ((EditText) dialog.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void customSpecIsCheckedAndHandedBack() {
        CustomSpecDialog dialog = openCustom(host());
        type(dialog, R.id.px_width, "295");
        type(dialog, R.id.px_height, "413");
        type(dialog, R.id.file_min, "20");
        dialog.requireView().findViewById(R.id.iv_ok).performClick();
        // 295 and 413 come back as the size, and dpi is 300 although none was typed. A minimum of
        // 20 KB becomes 20480 (20 × 1024), and the empty maximum stays an empty string.
        assertEquals(Arrays.asList(295, 413), custom[0].getCustom_size());
        assertEquals(300, custom[0].getDpi());
        assertEquals(Arrays.asList("20480", ""), custom[0].getFile_size());
    }

    /** Confirms these sizes (and maximum file size in KB); the dialog refuses them with this toast and stays open. */
    private void assertRefused(String width, String height, String fileMax, String toast) {
        CustomSpecDialog dialog = openCustom(host());
        type(dialog, R.id.px_width, width);
        type(dialog, R.id.px_height, height);
        type(dialog, R.id.file_max, fileMax);
        dialog.requireView().findViewById(R.id.iv_ok).performClick();
        // A null custom[0] shows the listener was never called.
        assertNull(custom[0]);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void customSpecWiderThanHighIsRefused() {
        // 500 wide by 400 high gives a width-to-height ratio of 1.25, above the limit of 1.
        assertRefused("500", "400", "", "宽高比不可高于1");
    }

    @Test
    public void customSpecFileOver2MIsRefused() {
        // 3000 KB is over 2 MB (2048 KB), so the size rule refuses it although the dimensions
        // pass.
        assertRefused("295", "413", "3000", "输入的文件大小的最小值不能小于1k,最大值不能超出2M, 请重新输入图像文件大小！");
    }

    @Test
    public void loadingDialogsFollowTheScreenThatShowsThem() {
        // The first progress dialog is requested on an activity that is finishing and is then
        // destroyed. The next request must attach to the new activity's window, which the shared
        // window token shows.
        ActivityController<AppCompatActivity> finished = Robolectric.buildActivity(AppCompatActivity.class).setup();
        finished.get().finish();
        ProgressDialogUtil.INSTANCE.showProgressDialog(finished.get(), "正在保存照片...");
        finished.destroy();
        AppCompatActivity next = host();
        ProgressDialogUtil.INSTANCE.showProgressDialog(next, "正在保存照片...");
        assertSame(next.getWindow().getAttributes().token, ProgressDialogUtil.INSTANCE.getDialog().getWindow().getAttributes().token);

        ActivityController<AppCompatActivity> rotated = Robolectric.buildActivity(AppCompatActivity.class).setup();
        GifDialog.Companion.getInstance().show(rotated.get().getSupportFragmentManager(), "gif");
        ShadowLooper.idleMainLooper();
        // recreate replaces the activity and restores its fragments. Dismissing through the
        // singleton must still leave no showing gif dialog in the new activity.
        rotated.recreate();
        GifDialog.Companion.getInstance().dismissGif();
        GifDialog gif = (GifDialog) rotated.get().getSupportFragmentManager().findFragmentByTag("gif");
        assertTrue(gif == null || !gif.getDialog().isShowing());
    }
}

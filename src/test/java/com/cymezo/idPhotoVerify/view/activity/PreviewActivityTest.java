/*
 * Runs PreviewActivity under Robolectric against the ApiServerRule server, started with the extras
 * of the editor's finish. `open` marks the network ready, cuts a photo and starts the screen. It
 * then waits for the preview list and gives the without-clothes photos time to arrive. The tests
 * work the save sheet and its cost detail, the text dialog, print mode and an early tap on the top
 * bar, and check prices and extras against the view model.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.PreviewFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.view.dialog.DetailDialog;
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog;
import com.cymezo.idPhotoVerify.view.dialog.SavePreviewDialog;
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** PreviewActivity started with the extras it reads (those of the editor's finish). */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PreviewActivity activity;
    private PreviewViewModel model;

    /**
     * The list gets an exact size of 1080 by 1500 and is laid out, so its view holders exist
     * before the tests look for them by position.
     */
    private RecyclerView preview() {
        RecyclerView list = activity.findViewById(R.id.rv_preview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return list;
    }

    private void open(int specId, boolean clothes, int position) throws Exception {
        // Network readiness lives in the shared AppConfig singleton and is set before the activity
        // is built.
        AppConfig.Companion.getInstance().setNetworkReady(true);
        CutResponseBean cut = PreviewFlow.cut(server.server().baseUrl(), specId, clothes);
        Intent intent = PreviewFlow.finishExtras(PreviewActivity.class, specId, cut, position, false);
        activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        model = new ViewModelProvider(activity, ViewModelFactories.INSTANCE.previewViewModelFactory()).get(PreviewViewModel.class);
        waitFor(() -> activity.findViewById(R.id.rv_preview) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_preview)).getAdapter() != null);
        // the photos without clothes come after those with them
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the save sheet and idles the main looper so the fragment commits and can be found by
     * its tag.
     */
    private SavePreviewDialog saveDialog() {
        activity.findViewById(R.id.tv_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SavePreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("mSavePreviewDialog");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotoOnEachBackgroundAndThePrintSheet() throws Exception {
        open(1, false, 0);
        // For spec 1 without clothes the top label reads "一寸|白色色".
        assertEquals("一寸|白色色", text(activity.getWindow().getDecorView(), R.id.tv_spec_name));
        assertEquals(1, preview().getAdapter().getItemCount());
        SavePreviewDialog dialog = saveDialog();
        // The multi-background choice grows the preview list from one item to three. Each item is
        // then expected to show both the photo and the print sheet.
        dialog.getDialog().findViewById(R.id.tv_save_multi).performClick();
        RecyclerView list = preview();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        waitFor(() -> ((ImageView) first.findViewById(R.id.iv_photo)).getDrawable() != null
                && ((ImageView) first.findViewById(R.id.iv_print)).getDrawable() != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_print).getVisibility());
    }

    @Test
    public void addsTextThroughTheServerAndRefusesAnEmptyOne() throws Exception {
        open(22, false, 1);
        assertEquals("添加文字", text(activity.getWindow().getDecorView(), R.id.tv_retake));
        activity.findViewById(R.id.tv_retake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialog input = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("mInputDialog");
        // An empty commit is clicked first. After the one-second click guard has passed and the
        // looper is idle, the result is still null, so nothing was sent.
        input.getDialog().findViewById(R.id.commit).performClick();
        Thread.sleep(1100); // the button takes one click a second
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(model.getTextSmudgeResult().getValue());

        // The second attempt reuses the `input` fragment found above. It relies on the second
        // click showing that same dialog instance again.
        activity.findViewById(R.id.tv_retake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) input.getDialog().findViewById(R.id.et_text)).setText("张三");
        input.getDialog().findViewById(R.id.commit).performClick();
        waitFor(() -> model.getTextSmudgeResult().getValue() != null);
        assertEquals(200, model.getTextSmudgeResult().getValue().getCode());
        // Adding text keeps the preview at a single item.
        assertEquals(1, preview().getAdapter().getItemCount());
    }

    @Test
    public void formalWearAndExtraServicesGoOnToPaymentWithTheFee() throws Exception {
        PreviewFlow.install(PreviewFlow.ALIPAY);
        open(1, true, 2);
        SavePreviewDialog dialog = saveDialog();
        View sheet = dialog.getDialog().getWindow().getDecorView();
        // The sheet starts with clothes selected at 14.90. Deselecting clothes takes off 5.00 to
        // give 9.90, and the first extra service adds 5.00 back to 14.90.
        assertEquals("正装：已选", text(sheet, R.id.tv_save_clothes));
        assertEquals("￥14.90", text(sheet, R.id.tv_save_total));
        sheet.findViewById(R.id.tv_save_clothes).performClick();
        assertEquals("正装：未选", text(sheet, R.id.tv_save_clothes));
        assertEquals("￥9.90", text(sheet, R.id.tv_save_total));
        RecyclerView extras = sheet.findViewById(R.id.rv_save_extra);
        extras.measure(0, 0);
        // Measured and laid out by hand, so the extras list has a view holder at position 0.
        extras.layout(0, 0, 1000, 1000);
        extras.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("￥14.90", text(sheet, R.id.tv_save_total));

        // the cost detail, and pay from there
        sheet.findViewById(R.id.tv_save_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailDialog detail = (DetailDialog) activity.getSupportFragmentManager().findFragmentByTag("DetailDialog");
        View costs = detail.getDialog().getWindow().getDecorView();
        // The cost detail repeats the sheet's total and shows the clothes as not selected, so it
        // reflects the choices made on the sheet.
        assertEquals("￥14.90", text(costs, R.id.tv_save_price));
        assertEquals("未选", text(costs, R.id.tv_clothes));
        costs.findViewById(R.id.tv_save).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The fee extra 1490 matches the 14.90 total in hundredths. backNumber carries position 2,
        // and clothes is false because clothes were deselected.
        assertEquals(1490, payment.getIntExtra("fee", 0));
        assertEquals(model.getSerialNumberResult().getValue().getResult().getSerial_number(), payment.getStringExtra("serialNumber"));
        assertEquals(2, payment.getIntExtra("backNumber", -9));
        assertEquals(false, payment.getBooleanExtra("clothes", true));
    }

    @Test
    public void theTopBarTappedBeforeTheSpecArrivesLeavesThePhotosToLoad() throws Exception {
        CutResponseBean cut = PreviewFlow.cut(server.server().baseUrl(), 1, false);
        // The activity is only created, the top bar is tapped, and only then is the lifecycle
        // finished. The test checks that a tap this early still lets the preview list get its
        // adapter.
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, PreviewFlow.finishExtras(PreviewActivity.class, 1, cut, 0, false)).create();
        activity = screen.get();
        activity.findViewById(R.id.ll_top).performClick();
        screen.start().resume().visible();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_preview)).getAdapter() != null);
    }

    @Test
    public void printModeGoesOnToTheComposingPage() throws Exception {
        PreviewFlow.install(PreviewFlow.ALIPAY);
        PreviewFlow.install(PreviewFlow.WECHAT);
        open(1, true, 1);
        // Print mode shows the save button and spec 1's print size.
        activity.findViewById(R.id.tv_print).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_save).getVisibility());
        assertEquals("冲印规格：25x35mm", text(activity.getWindow().getDecorView(), R.id.tv_print_size));
        activity.findViewById(R.id.bt_save).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposingWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(model.getPrintListLiveData().getValue().get(0).getResult().getSerial_number(), page.getStringExtra("serial_number"));
        assertEquals(1, page.getIntExtra("back_number", -9));
        // Both pay packages are registered, so both appear in the URL's payment option. The option
        // is accepted with the comma URL-encoded or not.
        assertTrue(page.getStringExtra("url").contains("payment=wechat%2Calipay") || page.getStringExtra("url").contains("payment=wechat,alipay"));
    }
}

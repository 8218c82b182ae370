/*
 * Runs PaymentPreviewActivity under Robolectric against the ApiServerRule server, opened with the
 * extras of the editor's finish. `prices` runs first and loads the app switch through a
 * stand-alone PreviewViewModel. `open` then cuts a photo, starts the screen and waits until the
 * photo is shown. The tests read the price labels as switches and extras change the total, add
 * text through the server, and follow the pay and print buttons to the next screen. They also
 * compare fee, serial number and back number between the extras and the view model.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.PreviewFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.cymezo.idPhotoVerify.view.LabeledSwitch;
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog;
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PaymentPreviewActivity as the editor's finish opens it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPreviewActivityTest {
    /**
     * Provides the base URL that `open` cuts photos against; the screen's own requests also reach
     * this server.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentPreviewActivity activity;
    private PreviewViewModel model;

    /** The prices come from the server's app switch, as at the app's start. */
    @Before
    public void prices() throws Exception {
        // This view model comes straight from the factory and is tied to no activity. Its only job
        // is to load the app switch and wait for it, so the prices are in place before any screen
        // opens.
        PreviewViewModel start = ViewModelFactories.INSTANCE.previewViewModelFactory().create(PreviewViewModel.class);
        start.fetchAppSwitch();
        ApiServerRule.await(start.getAppSwitch());
    }

    /**
     * `position` is passed on as the "position" extra. The later tests show it coming back as
     * backNumber or back_number: 2 from position 2, and 1 from position 1. `print` selects print
     * mode, which ends in the composing page instead of payment.
     */
    private void open(int specId, boolean clothes, int position, boolean print) throws Exception {
        CutResponseBean cut = PreviewFlow.cut(server.server().baseUrl(), specId, clothes);
        Intent intent = PreviewFlow.finishExtras(PaymentPreviewActivity.class, specId, cut, position, print);
        activity = Robolectric.buildActivity(PaymentPreviewActivity.class, intent).setup().get();
        model = new ViewModelProvider(activity, ViewModelFactories.INSTANCE.previewViewModelFactory()).get(PreviewViewModel.class);
        // the photo is on its background once the screen lets the user pay
        waitFor(() -> bitmap(R.id.iv_photo) != null);
    }

    /**
     * Returns null while the ImageView holds no drawable or holds one that is not a
     * BitmapDrawable, so callers can use it as a "photo shown yet" test.
     */
    private Bitmap bitmap(int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "添加文字" opens the text dialog (MessageDialog 9). */
    private MessageDialog textDialog() throws InterruptedException {
        // The button reads "添加文字" only for specs that allow text. Waiting for that label ensures
        // the click below opens the text dialog and nothing else.
        waitFor(() -> "添加文字".equals(text(R.id.tv_retake)));
        activity.findViewById(R.id.tv_retake).performClick();
        // Idling the main looper runs the pending fragment transaction, so `findFragmentByTag` can
        // find the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("mInputDialog");
    }

    /** Puts "张三" on the photo through the server. */
    private void addText(MessageDialog input) throws InterruptedException {
        ((EditText) input.getDialog().findViewById(R.id.et_text)).setText("张三");
        // The commit is only clicked after the text is set; an empty commit sends nothing, as the
        // next test shows.
        input.getDialog().findViewById(R.id.commit).performClick();
        waitFor(() -> model.getTextSmudgeResult().getValue() != null);
    }

    @Test
    public void showsThePhotoOnItsBackgroundWithThePrintSheetAndAllBackgrounds() throws Exception {
        open(1, true, 1, false);
        Bitmap photo = bitmap(R.id.iv_photo);
        // For spec 1 the composed photo is 295 by 413 pixels.
        assertEquals(295, photo.getWidth());
        assertEquals(413, photo.getHeight());
        Bitmap sheet = bitmap(R.id.iv_photo_print);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_photo_print).getVisibility());
        // The print sheet is wider than it is tall.
        assertTrue(sheet.getWidth() > sheet.getHeight());
        assertEquals("一寸电子照", text(R.id.tv_pv_name));
        // The total is built from these labels: 9.90 plus 5.00 gives the 14.90 on the pay button.
        assertEquals("￥9.90", text(R.id.tv_pv_price));
        assertEquals("￥5.00", text(R.id.pv_price_bg));
        assertEquals("支付￥14.90保存电子照", text(R.id.pv_price));

        ((LabeledSwitch) activity.findViewById(R.id.ls_bg)).toggle();
        RecyclerView colors = activity.findViewById(R.id.rv_pv_bg);
        assertEquals(3, colors.getAdapter().getItemCount());
        assertEquals("支付￥19.90保存电子照", text(R.id.pv_price));
    }

    @Test
    public void addsTextThroughTheServerAndRefusesAnEmptyOne() throws Exception {
        open(21, false, 0, false);
        MessageDialog input = textDialog();
        // An empty commit is clicked first. After idling, sleeping past the one-second click guard
        // and idling again, the result is still null, so no request was sent.
        input.getDialog().findViewById(R.id.commit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1100); // the button takes one click a second
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(model.getTextSmudgeResult().getValue());

        // The bitmap is kept by reference, so the wait below only passes once a different bitmap
        // object is shown.
        Bitmap before = bitmap(R.id.iv_photo);
        addText(textDialog());
        assertEquals(200, model.getTextSmudgeResult().getValue().getCode());
        // the photo with the text may be shown by the time the result is read
        waitFor(() -> bitmap(R.id.iv_photo) != null && bitmap(R.id.iv_photo) != before);
    }

    @Test
    public void switchesFormalWear() throws Exception {
        open(1, true, 0, false);
        Bitmap clothes = bitmap(R.id.iv_photo);
        LabeledSwitch toggle = activity.findViewById(R.id.ls_clothes);
        assertTrue(toggle.isOn());
        // the photo without clothes arrives after the one with them
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        toggle.toggle();
        assertEquals("支付￥9.90保存电子照", text(R.id.pv_price));
        // Without clothes a different bitmap is shown and the total drops by 5.00 to 9.90.
        assertNotSame(clothes, bitmap(R.id.iv_photo));
        toggle.toggle();
        assertEquals("支付￥14.90保存电子照", text(R.id.pv_price));
        // Switching back shows the same bitmap as at the start, so the with-clothes photo is kept,
        // not fetched again.
        assertEquals(clothes, bitmap(R.id.iv_photo));
    }

    @Test
    public void extraServicesGoOnToPaymentWithTheSerialNumberAndFee() throws Exception {
        PreviewFlow.install(PreviewFlow.ALIPAY);
        open(1, true, 2, false);
        RecyclerView extras = activity.findViewById(R.id.rv_extra);
        // The RecyclerView is measured and laid out by hand; without that it has no view holders
        // and `findViewHolderForAdapterPosition` returns null.
        extras.measure(0, 0);
        extras.layout(0, 0, 1000, 1000);
        extras.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the first extra service adds 5.00: 14.90 becomes 19.90.
        assertEquals("支付￥19.90保存电子照", text(R.id.pv_price));

        activity.findViewById(R.id.pv_price).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The fee extra 1990 is the 19.90 total in hundredths.
        assertEquals(1990, payment.getIntExtra("fee", 0));
        assertEquals(model.getSerialNumberResult().getValue().getResult().getSerial_number(), payment.getStringExtra("serialNumber"));
        assertNotNull(payment.getStringExtra("serialNumber"));
        assertEquals(2, payment.getIntExtra("backNumber", -9));
        assertTrue(payment.getBooleanExtra("clothes", false));
        // The view model holds one cut response, the one passed in through the "data" extra.
        assertEquals(1, model.getCutResponseBean().getValue().size());
    }

    @Test
    public void printGoesOnToTheComposingPage() throws Exception {
        // Only the WECHAT package is registered here, so the composing URL lists wechat alone as
        // the payment option.
        PreviewFlow.install(PreviewFlow.WECHAT);
        open(1, true, 1, true);
        assertEquals("提交冲印", text(R.id.pv_price));
        activity.findViewById(R.id.pv_price).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposingWebPageActivity.class.getName(), page.getComponent().getClassName());
        // The print list has two entries, and the first one's serial number is the one handed to
        // the composing page.
        assertEquals(2, model.getPrintListLiveData().getValue().size());
        assertEquals(model.getPrintListLiveData().getValue().get(0).getResult().getSerial_number(), page.getStringExtra("serial_number"));
        assertEquals(1, page.getIntExtra("back_number", -9));
        assertTrue(page.getStringExtra("url").contains("payment=wechat"));
    }

    @Test
    public void formalWearAfterTextChangesTheFeeToo() throws Exception {
        // Spec 22 allows text. Once text is on the photo, toggling clothes makes the server
        // produce a new text result, so the check below waits for a different result object.
        open(22, true, 0, false);
        addText(textDialog());
        Object withClothes = model.getTextSmudgeResult().getValue();
        // with text on the photo, the photo without clothes comes from the server again
        ((LabeledSwitch) activity.findViewById(R.id.ls_clothes)).toggle();
        waitFor(() -> model.getTextSmudgeResult().getValue() != withClothes);
        assertEquals("支付￥9.90保存电子照", text(R.id.pv_price));
    }
}

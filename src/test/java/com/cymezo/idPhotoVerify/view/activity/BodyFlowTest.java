/*
 * Drives the body-photo flow end to end against ApiServerRule's server. It creates a user and
 * uploads a photo with the OrderFlow helpers, then opens BodyActivity with the photo's key and
 * file URL. It picks the first size and the first background from their bottom sheets and saves.
 * It then follows the started intents into BodyPreviewActivity and PaymentActivity, checking the
 * extras each one receives. waitFor polls at every step that depends on a server answer.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.model.BodyPicBean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The body photo: a size and a background chosen, the picture remade, the preview's serial number, payment. */
@RunWith(RobolectricTestRunner.class)
public class BodyFlowTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps row 0 of the bottom sheet that [trigger] opens. */
    private static void chooseFirst(View trigger) throws InterruptedException {
        trigger.performClick();
        // Waits for the dialog to be showing and for its list to hold items, since the rows arrive
        // from the server after the tap.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_body_bottom) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_body_bottom)).getAdapter().getItemCount() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_body_bottom);
        // The dialog's RecyclerView is not laid out in the test; measuring and laying it out at
        // 480×800 creates the view holders, without which findViewHolderForAdapterPosition(0)
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void sizeAndBackgroundThenPreviewSerialNumberOpensPayment() throws Exception {
        OrderFlow.newUser(server);
        BodyPicBean.ResultBean shot = new BodyPicBean.ResultBean();
        shot.setKey(OrderFlow.upload(server.server().baseUrl()));
        shot.setPose_pic(server.server().baseUrl().replace("/api/V2/", "/files/") + shot.getKey());
        BodyActivity body = Robolectric.buildActivity(BodyActivity.class, new Intent(app, BodyActivity.class).putExtra("data", shot)).setup().get();

        chooseFirst(body.findViewById(R.id.tv_spec));
        // A new prefix on the size label shows that the choice took effect.
        waitFor(() -> ((TextView) body.findViewById(R.id.tv_spec)).getText().toString().startsWith("已选 "));
        // Dismissed so that the next chooseFirst waits on the background sheet, not on this one.
        ShadowDialog.getLatestDialog().dismiss();
        chooseFirst(body.findViewById(R.id.tv_bg));
        // The background label keeps its fixed text, trailing spaces included, after a choice.
        assertEquals("底色     ", ((TextView) body.findViewById(R.id.tv_bg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        body.findViewById(R.id.tv_body_save).performClick();
        // Starts from any context are recorded on the application's shadow, so the saved screen's
        // next activity is read from there.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(BodyPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("position", -1));
        assertNotNull(((BodyPicBean) preview.getSerializableExtra("avatar")).getResult().getKey());

        BodyPreviewActivity pv = Robolectric.buildActivity(BodyPreviewActivity.class, preview).setup().get();
        pv.findViewById(R.id.pv_price).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Body", pay.getStringExtra("fromWhere"));
        // The fee must equal AppConfig's current base price, so the test follows whatever the
        // server configured.
        assertEquals(AppConfig.Companion.getInstance().getBasePrice(), pay.getIntExtra("fee", -1));
        assertEquals(0, pay.getIntExtra("backNumber", -1));
        assertTrue(pay.getStringExtra("serialNumber").length() > 0);
    }
}

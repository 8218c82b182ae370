/*
 * Tests OrderDetailActivity opened with an InfoOrderEle extra, as the order list opens it. Each
 * test makes a fresh user and a server order through OrderFlow, reads the order back as the
 * screen's data, and drives one action. Unpaid orders show their id and spec name and pay through
 * PaymentActivity. Delete finishes with result 101. Paid orders save their photo to the media
 * store once storage is allowed, and print opens the composing page, or a print dialog that
 * survives recreation when there are several photos.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.model.InfoOrderEle;
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog;
import com.cymezo.idPhotoVerify.view.dialog.SaveDialog;
import com.google.gson.Gson;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An order's detail screen as the list opens it: its details, pay, delete, save and print. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void user() throws Exception {
        OrderFlow.newUser(server);
        AppConfig.Companion.getInstance().setAgreedPrivacy(true);
    }

    private InfoOrderEle order(boolean paid) throws Exception {
        String orderId = OrderFlow.order(server, paid);
        // Fetches the order with the user's credentials and parses its "result" object into the
        // same InfoOrderEle the screen receives.
        return new Gson().fromJson(OrderFlow.call(server.server().baseUrl() + "orders/" + orderId, "GET", null)
                .getAsJsonObject("result"), InfoOrderEle.class);
    }

    private ActivityController<OrderDetailActivity> open(InfoOrderEle order) {
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("data", order).putExtra("fromPay", false);
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        // Runs the work posted during setup, so views and dialogs are in place before a test reads
        // them.
        idleMainLooper();
        return controller;
    }

    private OrderDetailActivity open(boolean paid) throws Exception {
        return open(order(paid)).get();
    }

    @Test
    public void unpaidOrderShowsItsDetailsAndPays() throws Exception {
        OrderDetailActivity activity = open(false);
        InfoOrderEle order = (InfoOrderEle) activity.getIntent().getSerializableExtra("data");
        assertEquals(order.getOrder_id(), ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(order.getSpec_name(), ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
        // On an unpaid order this button starts the payment screen with the order's id and fee,
        // marked "Local".
        activity.findViewById(R.id.tv_item_cancel).performClick();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("Local", pay.getStringExtra("fromWhere"));
        assertEquals(order.getOrder_id(), pay.getStringExtra("orderId"));
        // The default of -1 makes a missing fee extra fail the comparison.
        assertEquals(order.getFee(), pay.getIntExtra("fee", -1));
    }

    @Test
    public void deleteTellsTheListToRefresh() throws Exception {
        OrderDetailActivity activity = open(false);
        activity.findViewById(R.id.tv_del_bottom).performClick();
        idleMainLooper();
        // Delete first asks for confirmation in the MessageDialog tagged "deleteDialog"; commit
        // sends the deletion.
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("deleteDialog");
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.commit).performClick();
        waitFor(activity::isFinishing);
        // Result code 101 is what the list screen receives to tell it to refresh.
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    @Test
    public void paidOrderSavesItsPhotosOnceStorageIsAllowed() throws Exception {
        OrderDetailActivity activity = open(true);
        // On a paid order the save dialog is already shown once the screen opens.
        SaveDialog dialog = (SaveDialog) activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog");
        dialog.requireView().findViewById(R.id.tv_save_phone).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request but does not answer it, so the grant is delivered by
        // hand with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "证件照已保存在「最美证件照专业版」的文件夹，请查收！".equals(ShadowToast.getTextOfLatestToast()));
        String orderId = ((InfoOrderEle) activity.getIntent().getSerializableExtra("data")).getOrder_id();
        // The content resolver's shadow records inserts; a row named "<orderId>.jpg" shows the
        // photo was saved through the media store.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getContentValues().getAsString("_display_name").endsWith(orderId + ".jpg")));
    }

    @Test
    public void printOpensTheComposingPage() throws Exception {
        OrderDetailActivity activity = open(true);
        activity.findViewById(R.id.tv_item_commit).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposingWebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The composing page gets a URL under the server's "ipd/" path.
        assertTrue(intent.getStringExtra("url").startsWith(server.server().baseUrl() + "ipd/"));
    }

    @Test
    public void printChoiceOfSeveralPhotosOutlivesARotation() throws Exception {
        InfoOrderEle order = order(true);
        // Duplicating the first URL gives the order two photos, so print asks which one in the
        // dialog tagged "printDialog".
        order.getUrl().add(order.getUrl().get(0));
        ActivityController<OrderDetailActivity> controller = open(order);
        controller.get().findViewById(R.id.tv_item_commit).performClick();
        idleMainLooper();
        // recreate destroys and rebuilds the activity, so the dialog must come back through the
        // fragment manager's saved state.
        controller.recreate();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("printDialog"));
    }
}

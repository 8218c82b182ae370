/*
 * Runs PaymentActivity under Robolectric against the ApiServerRule server, set up as if the
 * payment preview had opened it. Before each test, `open` has the server cut a spec-1 photo with
 * clothes and issue a serial number for it. It then registers both pay packages, starts the
 * activity with the preview's extras and fetches the activity's PayViewModel. The tests press pay
 * and poll, through waitFor, the view model's LiveData, the latest toast or the log until the
 * order's outcome shows. One test marks the order paid on the server and pays again to reach the
 * finished photo.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.PreviewFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.PrettyIdPhoto.wxapi.WXPayEntryActivity;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.model.InfoOrderEle;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.viewmodel.PayViewModel;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** PaymentActivity as the payment preview opens it: a serial number and the fee of the choice. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Supplies the base URL that the cut and serial requests use, and `setPaid`, which the last
     * test uses to turn the confirmed order into a paid one.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentActivity activity;
    private PayViewModel model;

    /** A photo of spec 1 with formal wear, its serial number, and the fee for the photo with clothes. */
    @Before
    public void open() throws Exception {
        String api = server.server().baseUrl();
        CutResponseBean cut = PreviewFlow.cut(api, 1, true);
        Intent intent = new Intent(app, PaymentActivity.class);
        intent.putExtra("fromWhere", "Preview");
        intent.putExtra("fee", 1490);
        intent.putExtra("backNumber", 0);
        intent.putExtra("clothes", true);
        // The serial must come from the same cut object that `PreviewFlow.cut` returned, because
        // `serial` looks up that object's upload key by identity.
        intent.putExtra("serialNumber", PreviewFlow.serial(api, 1, cut));
        intent.putExtra("specId", 1);
        // Both packages are registered before `setup()`, so they are already present when the
        // activity is created.
        PreviewFlow.install(PreviewFlow.ALIPAY);
        PreviewFlow.install(PreviewFlow.WECHAT);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        activity = controller.get();
        // The provider is scoped to the activity's ViewModelStore, so this returns the instance
        // the activity created there, assuming the activity asked that store for a PayViewModel;
        // otherwise the LiveData polled below would not be the activity's.
        model = new ViewModelProvider(activity, ViewModelFactories.INSTANCE.payViewModelFactory()).get(PayViewModel.class);
    }

    private void pay() {
        activity.findViewById(R.id.btn_payment_pay).performClick();
    }

    @Test
    public void confirmsTheOrderWithTheFeeShown() throws Exception {
        // The fee extra 1490 is shown split in two: the whole part "14" and the fraction ".90".
        assertEquals("14", ((TextView) activity.findViewById(R.id.payment_root_word)).getText().toString());
        assertEquals(".90", ((TextView) activity.findViewById(R.id.payment_suffix)).getText().toString());
        pay();
        // The confirm request runs asynchronously, so its bean is polled. With nothing marked
        // paid, the flow ends on the "未支付" toast checked after it.
        waitFor(() -> model.getConfirmElectronicOrderBean().getValue() != null);
        assertEquals(200, model.getConfirmElectronicOrderBean().getValue().getCode());
        assertEquals(1490, model.getConfirmElectronicOrderBean().getValue().getPay_fee());
        assertNotNull(model.getConfirmElectronicOrderBean().getValue().getOrder_id());
        waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        pay();
        waitFor(() -> model.getOrderStateEleBean().getValue() != null);
        // Clears any earlier toast, so the wait that follows can only be satisfied by a toast
        // raised after the order state arrived.
        ShadowToast.reset();
        waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(model.getOrderStateEleBean().getValue().getPay_state());
        // An unpaid order starts no other screen and leaves this one open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wechatEndsUnpaid() throws Exception {
        // Selects the WeChat row before paying; the default choice takes the path tested in
        // `alipayEndsUnpaid`.
        activity.findViewById(R.id.ll_wechat).performClick();
        pay();
        // the prepay order is asked for until WeChat is sent the request (no WeChat here)
        waitFor(() -> model.getWechatPayBean().getValue() != null && !ProgressDialogShowing());
        // WeChat comes back to its callback activity: the user cancelled
        PayResp resp = new PayResp();
        // The response is written into a Bundle and sent with MMessageActV2 to WXPayEntryActivity,
        // the same route a reply from the pay app takes.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // Clears the log so only entries written after the callback can match the ERROR check
        // below.
        ShadowLog.clear();
        assertTrue(MMessageActV2.send(app, args));
        // `send` only records the start request; the callback activity is built here from that
        // recorded intent, so it handles the response.
        Intent callback = shadowOf(app).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        // In this path the unpaid outcome appears as an ERROR log entry with the text "未支付", not
        // as a toast.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && "未支付".equals(l.msg)));
        assertTrue(entry.isFinishing());
        assertFalse(model.getOrderStateEleBean().getValue().getPay_state());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The first pay creates the order and leaves it unpaid. `setPaid` then marks that order id
     * paid on the server, so the second pay finds it paid and hands over to OrderDetailActivity.
     */
    @Test
    public void paidOrderOpensTheFinishedPhoto() throws Exception {
        pay();
        waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        server.server().setPaid(model.getConfirmElectronicOrderBean().getValue().getOrder_id());
        pay();
        // `peekNextStartedActivity` leaves the intent in place for `getNextStartedActivity` on the
        // next line to consume.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        InfoOrderEle order = (InfoOrderEle) detail.getSerializableExtra("data");
        assertTrue(order.getOrder_state());
        assertEquals(1, order.getUrl().size());
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the shared progress-dialog flag, so the WeChat test waits until the prepay request has
     * finished.
     */
    private static boolean ProgressDialogShowing() {
        return com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil.INSTANCE.isShowDialog();
    }
}

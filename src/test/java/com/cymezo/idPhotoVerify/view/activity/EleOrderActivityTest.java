/*
 * Runs the order list against the test server after the Before method makes a new user with one
 * unpaid and one paid order. page() selects a tab and polls the ViewPager2's internal RecyclerView
 * until that tab's list has the expected count and its refresh has settled. list() lays that list
 * out so rows can be tapped through tap(). The tests cover the back key, the three tabs, refresh,
 * delete, print and the save dialog. The save-dialog tests check results through the clipboard,
 * the content resolver, toasts and the emails the server recorded.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.view.dialog.SaveDialog;
import com.cymezo.idPhotoVerify.view.dialog.ShareSaveDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order list: its three tabs from the server, refresh, delete, print and the save dialog. */
@RunWith(RobolectricTestRunner.class)
public class EleOrderActivityTest {
    /**
     * A fresh rule and server for each test, so the orders made in the Before method are the only
     * ones at first.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private EleOrderActivity activity;
    private String unpaid;
    private String paid;

    @Before
    public void open() throws Exception {
        // The user is made before the orders, and the privacy flag is cleared so the save test can
        // see copying set it. The activity is built last so its first load finds both orders.
        OrderFlow.newUser(server);
        AppConfig.Companion.getInstance().setAgreedPrivacy(false);
        unpaid = OrderFlow.order(server, false);
        paid = OrderFlow.order(server, true);
        activity = Robolectric.buildActivity(EleOrderActivity.class).setup().get();
    }

    /** Page [tab] once the tab is chosen, its list holding [count] orders and its refresh done. */
    private SmartRefreshLayout page(int tab, int count) throws InterruptedException {
        ((TabLayout) activity.findViewById(R.id.tl_order)).getTabAt(tab).select();
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child. A page counts
        // as ready only when its holder exists, its list has count rows and its refresh state is
        // None.
        ViewPager2 pager = activity.findViewById(R.id.vp_order);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(tab) != null
                && ((RecyclerView) pages.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.rv_order)).getAdapter().getItemCount() == count
                && ((SmartRefreshLayout) pages.findViewHolderForAdapterPosition(tab).itemView).getState() == RefreshState.None);
        assertEquals(tab, pager.getCurrentItem());
        return (SmartRefreshLayout) pages.findViewHolderForAdapterPosition(tab).itemView;
    }

    private RecyclerView list(int tab, int count) throws InterruptedException {
        RecyclerView list = page(tab, count).findViewById(R.id.rv_order);
        // Laying out at 480x800 binds the visible rows, so tap() can find a holder for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void tap(RecyclerView list, int row, int id) {
        // Fails with a null holder if the row was not bound by the layout in list().
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    /**
     * A volume key must not be consumed and must not close the screen; back must be consumed and
     * finish the activity.
     */
    @Test
    public void backLeavesTheOrdersAndOtherKeysKeepTheirDefault() {
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    /**
     * Tab 0 holds both orders; tabs 1 and 2 each hold one. Other tests show tab 1 holds the unpaid
     * order and tab 2 the paid one.
     */
    @Test
    public void eachTabListsItsOrders() throws Exception {
        assertEquals(2, list(0, 2).getAdapter().getItemCount());
        list(1, 1);
        list(2, 1);
    }

    /**
     * A second paid order is made after the first load. autoRefresh on tab 2 must then raise its
     * count from 1 to 2.
     */
    @Test
    public void refreshShowsANewOrder() throws Exception {
        list(2, 1);
        OrderFlow.order(server, true);
        page(2, 1).autoRefresh();
        list(2, 2);
    }

    @Test
    public void deleteTakesTheOrderOffTheServerAndTheList() throws Exception {
        // Deleting the only unpaid order must leave tab 1 empty with its empty view shown, and the
        // server must answer "no order <id>" for it.
        tap(list(1, 1), 0, R.id.tv_order_del);
        assertEquals(View.VISIBLE, page(1, 0).findViewById(R.id.ll_empty).getVisibility());
        assertEquals("no order " + unpaid, OrderFlow.call(server.server().baseUrl() + "orders/" + unpaid, "GET", null).get("error").getAsString());
    }

    @Test
    public void printOpensTheComposingPageOfThePrintPlatform() throws Exception {
        // Print starts the next screen asynchronously, so the test polls with peek. The intent
        // must carry a URL under the server's "ipd/?image_url=" path and the paid order's serial
        // number.
        tap(list(2, 1), 0, R.id.tv_order_print);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposingWebPageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").startsWith(server.server().baseUrl() + "ipd/?image_url="));
        assertEquals(serial(paid), intent.getStringExtra("serial_number"));
    }

    @Test
    public void unpaidOrderGoesToItsDetailToPay() throws Exception {
        // An unpaid order's save button goes to OrderDetailActivity instead; the default of true
        // makes a missing "fromPay" extra fail.
        tap(list(1, 1), 0, R.id.tv_order_save);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("fromPay", true));
    }

    @Test
    public void saveDialogCopiesTheCodeSavesThePhotosAndMailsThem() throws Exception {
        tap(list(2, 1), 0, R.id.tv_order_save);
        idleMainLooper();
        SaveDialog dialog = (SaveDialog) activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog");
        View view = dialog.requireView();
        view.findViewById(R.id.tv_save_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the last four characters of the paid order's id on the clipboard. Draining the
        // looper then shows the share prompt, and the privacy flag ends up true.
        assertEquals(paid.substring(paid.length() - 4), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the share prompt shows once
        idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SharesaveDialog") instanceof ShareSaveDialog);
        assertTrue(AppConfig.Companion.getInstance().getAgreedPrivacy());

        // Waits a second before tapping the same save button again.
        Thread.sleep(1000);
        tap(list(2, 1), 0, R.id.tv_order_save);
        idleMainLooper();
        view = ((SaveDialog) activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog")).requireView();
        view.findViewById(R.id.tv_save_phone).performClick();
        waitFor(() -> "证件照已保存在「最美证件照专业版」的文件夹，请查收！".equals(ShadowToast.getTextOfLatestToast()));
        // Saving to the phone must insert a media row whose _display_name ends with the order id
        // plus ".jpg".
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getContentValues().getAsString("_display_name").endsWith(paid + ".jpg")));

        Thread.sleep(1000);
        tap(list(2, 1), 0, R.id.tv_order_save);
        idleMainLooper();
        view = ((SaveDialog) activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog")).requireView();
        ((EditText) view.findViewById(R.id.et_save_mail)).setText("me@example.com");
        ((EditText) view.findViewById(R.id.et_save_file)).setText("photo");
        view.findViewById(R.id.tv_save_send).performClick();
        waitFor(() -> "发送邮箱成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server records every email request; the newest must carry the address typed into the
        // dialog.
        List<JsonObject> emails = server.server().emails();
        assertEquals("me@example.com", emails.get(emails.size() - 1).get("user_email").getAsString());
    }

    @Test
    public void mailTheServerRefusesShowsTheFailure() throws Exception {
        tap(list(2, 1), 0, R.id.tv_order_save);
        idleMainLooper();
        View view = ((SaveDialog) activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog")).requireView();
        ((EditText) view.findViewById(R.id.et_save_mail)).setText("no address");
        // An address the server refuses must produce a toast starting with the failure prefix and
        // leave the save dialog added.
        view.findViewById(R.id.tv_save_send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("发送邮箱失败，"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mSaveDialog").isAdded());
    }

    private String serial(String orderId) throws Exception {
        // Reads an order back from the server and returns result.serial_number, which the print
        // test compares with the intent.
        return OrderFlow.call(server.server().baseUrl() + "orders/" + orderId, "GET", null)
                .getAsJsonObject("result").get("serial_number").getAsString();
    }
}

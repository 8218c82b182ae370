/*
 * Checks that the orders and customer-service entries of the "mine" dialog on the home screen each
 * start their screen: choose opens the dialog, clicks one entry and returns the class name of the
 * next started activity.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.view.dialog.MyDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's "mine" menu: its orders and customer-service entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    /**
     * Starts are read from the application's shadow, not from MainActivity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String choose(MainActivity main, int entry) throws InterruptedException {
        main.findViewById(R.id.tv_my).performClick();
        idleMainLooper();
        MyDialog.Companion.getInstance().requireView().findViewById(entry).performClick();
        idleMainLooper();
        // Waits a fixed second before reading the start. getNextStartedActivity consumes it, so
        // the second call of choose sees only its own entry's screen.
        Thread.sleep(1000);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void ordersAndCustomerServiceOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(EleOrderActivity.class.getName(), choose(main, R.id.ll_order));
        assertEquals(CustomerServiceActivity.class.getName(), choose(main, R.id.ll_service));
    }
}

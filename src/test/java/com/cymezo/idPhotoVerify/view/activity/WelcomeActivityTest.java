/*
 * Drives WelcomeActivity with Robolectric and checks where each kind of start ends. A first start
 * stores a user key and shows the launch dialog. Agreeing stores the launch flag and opens
 * MainActivity, whose tabs, spec list and prices then fill from the server. Disagreeing, or a
 * failed user-id request, finishes the screen without starting anything, and a returning start
 * skips the dialog. The until helper is shared with the other activity tests.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.util.PreferenceStore;
import com.google.android.material.tabs.TabLayout;
import java.util.function.BooleanSupplier;
import com.cymezo.idPhotoVerify.config.AppConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: user id, catalogue, privacy dialog, home with the server's prices; a returning start; a failed user id. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    /** Each test starts as a new process does: no user key in the app's settings yet. */
    @Before
    public void newProcess() {
        AppConfig.Companion.getInstance().setUserKey("");
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // After ten seconds the loop gives up, and the final assertion fails with "timed out"
        // instead of the test hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs whatever the server answers have posted to the main looper. The short
            // sleep lets the waiting threads move on between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static DialogFragment launchDialog(WelcomeActivity welcome) {
        return (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("launchDialog");
    }

    @Test
    public void firstStartAsksUserAndPrivacyThenAgreeOpensHomeWithCatalogueAndSelection() throws Exception {
        AppConfig config = AppConfig.Companion.getInstance();
        // Resetting both values first makes the final checks prove that MainActivity set them:
        // ready becomes true and the price becomes 990.
        config.setNetworkReady(false);
        config.setBasePrice(0);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(() -> launchDialog(welcome) != null);

        assertTrue(new PreferenceStore().getUserKey().length() > 0);
        DialogFragment dialog = launchDialog(welcome);
        // tv_pass is the agree button. It must finish the welcome screen, set the launch flag and
        // start MainActivity, in that one click.
        dialog.requireView().findViewById(R.id.tv_pass).performClick();

        assertTrue(welcome.isFinishing());
        assertTrue(new PreferenceStore().getLaunch());
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TabLayout groups = main.findViewById(R.id.tl_group);
        ListView specs = main.findViewById(R.id.lv_specs);
        until(() -> groups.getTabCount() > 0 && specs.getAdapter() != null && specs.getAdapter().getCount() > 0);

        // Clicking position 0 must put that item's text into tv_selected_spec; the wait allows the
        // label to update after the click.
        specs.performItemClick(null, 0, 0);
        TextView selected = main.findViewById(R.id.tv_selected_spec);
        until(() -> specs.getAdapter().getItem(0).equals(selected.getText().toString()));
        // the home screen took the server's prices
        until(config::getNetworkReady);
        assertEquals(990, config.getBasePrice());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(() -> launchDialog(welcome) != null);

        // tv_back is the disagree button. It must finish the screen and start nothing.
        launchDialog(welcome).requireView().findViewById(R.id.tv_back).performClick();

        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void returningStartGoesStraightHome() throws Exception {
        PreferenceStore store = new PreferenceStore();
        // All three values are stored before the activity is built, so WelcomeActivity reads them
        // on its first create.
        store.setUserKey("key-of-an-earlier-start");
        store.setUserId("u1");
        store.setLaunch(true);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(welcome::isFinishing);

        assertNull(launchDialog(welcome));
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void failedUserIdClosesTheWelcomeScreen() throws Exception {
        // With user_id forced to 500, no key is stored and the screen closes without the dialog or
        // MainActivity.
        server.server().answerCode("user_id", 500);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(welcome::isFinishing);

        assertNull(launchDialog(welcome));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals("", new PreferenceStore().getUserKey());
    }
}

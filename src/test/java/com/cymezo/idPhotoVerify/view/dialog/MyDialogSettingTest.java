/*
 * Checks the toast from MyDialog's setting entry for three answers to the version request: the
 * same version, a newer one set through the api.latest.version system property, and a forced 500
 * whose message appears as is. settingFrom reopens the menu and taps the entry each time, then
 * waits up to ten seconds for a toast.
 */
package com.cymezo.idPhotoVerify.view.dialog;

import static org.junit.Assert.assertEquals;

import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.view.activity.MainActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen's "mine" menu: its "setting" entry compares the app's version with the server's latest. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogSettingTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static String settingFrom(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tv_my).performClick();
        ShadowLooper.idleMainLooper();
        // Without this reset, the previous call's toast would end the wait at once and be returned
        // as the new one.
        ShadowToast.reset();
        MyDialog.Companion.getInstance().requireView().findViewById(R.id.ll_setting).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingComparesTheServersLatestVersionAndShowsItsError() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("已是最新版本", settingFrom(main));

        System.setProperty("api.latest.version", "1.2.0");
        try {
            assertEquals("发现新版本 1.2.0", settingFrom(main));
        } finally {
            // Clearing the property in finally keeps a failed check from leaving the newer version
            // in place for later requests and tests.
            System.clearProperty("api.latest.version");
        }

        api.server().answerCode("version", 500);
        assertEquals("forced answer 500", settingFrom(main));
    }
}

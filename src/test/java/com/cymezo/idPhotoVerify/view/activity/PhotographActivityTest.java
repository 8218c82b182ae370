/*
 * Checks that PhotographActivity loads the shooting-steps page from the configured server. It also
 * checks that sharing to WeChat with no WeChat package registered only shows a toast and closes
 * the share dialog.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotographActivityTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void guidePageOpensFromTheServerAndShareAnswersThatWeChatIsAbsent() {
        PhotographActivity guide = Robolectric.buildActivity(PhotographActivity.class).setup().get();
        WebView page = guide.findViewById(R.id.wv_photograph);
        // The loaded URL must be the server's base URL plus "pages/shooting_steps" and must match
        // AppConfig's shooting-steps URL, so the config follows the rule's server.
        assertEquals(api.server().baseUrl() + "pages/shooting_steps", shadowOf(page).getLastLoadedUrl());
        assertEquals(AppConfig.Companion.getInstance().getShootingStepsUrl(), shadowOf(page).getLastLoadedUrl());

        guide.findViewById(R.id.iv_share).performClick();
        // Idling the main looper lets the share dialog fragment attach before `requireView` is
        // called.
        ShadowLooper.idleMainLooper();
        ShareDialog share = ShareDialog.Companion.getInstance();
        share.requireView().findViewById(R.id.share_wechat).performClick();
        ShadowLooper.idleMainLooper();
        // The WECHAT package is not registered in this test, so the share ends in this toast and
        // the dialog is removed.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isAdded());
    }
}

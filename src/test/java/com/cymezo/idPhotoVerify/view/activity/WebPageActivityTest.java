/*
 * Follows the two routes into WebPageActivity: the clickable privacy link in WelcomeActivity's
 * launch dialog, and the first banner page on MainActivity. Each test takes the Intent the source
 * screen started, builds WebPageActivity from it and reads the URL its WebView loaded last. It
 * then checks what sits behind that URL: the packaged asset for the privacy page, and a real HTTP
 * answer for the banner page. Both the dialog and the banner appear only after server answers, so
 * both tests wait with WelcomeActivityTest.until.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.WelcomeActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.youth.banner.Banner;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebPageActivity: the privacy link's asset page and the home banner's server page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Before
    public void newProcess() {
        // With no user key stored, WelcomeActivity treats the start as a first start and shows the
        // launch dialog, which the privacy test needs.
        AppConfig.Companion.getInstance().setUserKey("");
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading throws, so neither the asset nor
        // the HTTP connection is left open.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsTheAssetPageOfThePrivacyLink() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(() -> welcome.getSupportFragmentManager().findFragmentByTag("launchDialog") != null);
        TextView content = ((DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("launchDialog"))
                .requireView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The privacy link must be the first ClickableSpan in tv_content; if another span came
        // first, this would open a different page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);

        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.pay_rule_web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy/index.html", url);
        // Reading the asset itself proves the loaded file exists and is the privacy agreement, not
        // only that the URL has the right form.
        assertTrue(read(RuntimeEnvironment.getApplication().getAssets().open("privacy/index.html")).contains("<title>隐私协议</title>"));
    }

    @Test
    public void showsTheServerPageOfTheHomeBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = main.findViewById(R.id.banner);
        // The banner adds its pages only once its data has arrived, so child 0 exists only after
        // this wait.
        until(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.pay_rule_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppConfig.Companion.getInstance().getApiBaseUrl()));

        // A live request shows that the server serves the banner's page as HTML with a title,
        // beyond the URL prefix check above.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        assertTrue(read(connection.getInputStream()).contains("<title>"));
    }
}

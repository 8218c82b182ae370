/*
 * Exercises the print-composing web page. It first makes a real serial number by calling the
 * server's upload and smudge endpoints directly over HttpURLConnection. It then asks
 * OrderViewModel for the print-platform URL and opens ComposingWebPageActivity with it.
 * ShadowWebView shows the URL and user agent the page got, and it hands out the "payment"
 * JavaScript interface so the test can call it as the page would. It also records the javascript:
 * URLs the activity sends back. Finally the test checks URL filtering, a failed WeChat broadcast,
 * and the route back to MainActivity.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.WelcomeActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The print-composing page as an order's print opens it: on the replacement server, its bridge
 * "payment" reaching the app, and its way back home.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposingWebPageActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    /**
     * Fails on any status but 200, and parses the answer as JSON only for a JSON request or a
     * bodiless GET; the image PUT returns null.
     */
    private static JsonObject call(String method, String url, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            // setDoOutput must come before getOutputStream, or the connection refuses to send a
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, connection.getResponseCode());
        return "application/json".equals(type) || body == null
                ? new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
    }

    /** A photo made on the server, as the preview makes it: uploaded, then given a serial number. */
    private static String serialNumber() throws Exception {
        // The base URL that ApiServerRule set, so these calls reach the same server as the app.
        String api = AppConfig.Companion.getInstance().getApiBaseUrl();
        JsonObject upload = call("GET", api + "upload_url", null, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 60×80 RGB image is enough for the upload.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        // The PUT goes to the address from the upload_url answer, not to the API base.
        call("PUT", upload.get("url").getAsString(), "image/png", png.toByteArray());
        // Hand-built JSON with only spec_id and the uploaded key, the fields this smudge call
        // needs.
        String smudge = "{\"spec_id\":1,\"img_key\":\"" + upload.get("key").getAsString() + "\"}";
        JsonObject made = call("POST", api + "smudge", "application/json", smudge.getBytes(StandardCharsets.UTF_8));
        return made.getAsJsonObject("result").get("serial_number").getAsString();
    }

    @Test
    public void printPageOpensOnTheServerItsBridgeReachesTheAppAndResetGoesHome() throws Exception {
        // MainActivity is started first so that the test can later check it survives
        // resetAppRoute.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String serial = serialNumber();

        // As an order's print does: the print-platform URL from OrderViewModel, then the extras.
        com.cymezo.idPhotoVerify.viewmodel.OrderViewModel orders =
                ViewModelFactories.INSTANCE.orderViewModelFactory().create(com.cymezo.idPhotoVerify.viewmodel.OrderViewModel.class);
        orders.printPlatform(serial, true, 0);
        // printPlatform answers on another thread; await idles the main looper until the URL
        // builder arrives.
        Uri.Builder url = ApiServerRule.await(orders.getPrintPlatform());
        Intent intent = new Intent(main, ComposingWebPageActivity.class)
                .putExtra("url", url.toString())
                .putExtra("serial_number", serial)
                .putExtra("back_number", 0)
                .putExtra("is_fair", true)
                .putExtra("UserAgent", "app/sampleApp");
        ComposingWebPageActivity page = Robolectric.buildActivity(ComposingWebPageActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.pay_rule_web_view);
        ShadowWebView shadow = shadowOf(web);

        String loaded = shadow.getLastLoadedUrl();
        // startsWith leaves room for the query OrderViewModel adds.
        assertTrue(loaded, loaded.startsWith(AppConfig.Companion.getInstance().getPrintPlatformUrl()));
        // The loaded URL is fetched for real, so the test knows the server serves that page.
        assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
        // endsWith allows the WebView's default agent to come before the value from the intent.
        assertTrue(web.getSettings().getUserAgentString().endsWith("app/sampleApp"));

        // The page's "payment" bridge: the consignee's details bring back the print image's key.
        ComposingWebPageActivity bridge = (ComposingWebPageActivity) shadow.getJavascriptInterface("payment");
        bridge.requestImage("{\"serialNumber\":\"" + serial + "\",\"name\":\"张三\",\"phone\":\"13800000000\",\"printNumber\":2}");
        // requestImage answers asynchronously, so the test polls until the uploadImage message has
        // been loaded into the page.
        until(() -> shadow.getLastLoadedUrl().startsWith("javascript:__onAppMessage({type:'uploadImage',value:'"));

        // a page of another site does not load beside the bridge; the print platform's own pages do
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, loaded + "&page=2"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));

        // a WeChat payment that failed is reported to the page as not paid
        LocalBroadcastManager.getInstance(page).sendBroadcastSync(new Intent("wechat_payment_action").putExtra("code", -1));
        assertEquals("javascript:__onAppMessage({type:'payResult',value:false})", shadow.getLastLoadedUrl());

        // Only this page finishes; MainActivity stays, which is the way back home.
        bridge.resetAppRoute();
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
    }
}

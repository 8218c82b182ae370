/*
 * Helpers for tests that talk to the ApiServerRule server directly through OkHttp, sending the
 * user id and key stored in AppConfig as a Bearer header. newUser must run before any other call,
 * because call reads the credentials from AppConfig each time. order chains upload, cut, smudge
 * and orders, feeding each answer's key or serial number into the next request. waitFor pumps the
 * main looper while other threads answer.
 */
package com.cymezo.idPhotoVerify.view.activity;

import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support for the order, body and service screens: a fresh user for each test (the app sends
 * it from AppConfig), photos uploaded to the server replacement, and orders made as the payment
 * screens make them.
 */
final class OrderFlow {
    private static final Gson GSON = new Gson();
    /**
     * One client is shared by every call in the test run.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OrderFlow() {
    }

    /** A new user, whose orders no other test sees; the app sends it from AppConfig. */
    static void newUser(ApiServerRule server) throws IOException {
        AppConfig config = AppConfig.Companion.getInstance();
        // The id is cleared before the request, so it does not go out with an earlier test's user
        // id.
        config.setUserId("");
        JsonObject user = post(server.server().baseUrl() + "user_id", "{}");
        config.setUserId(user.get("user_id").getAsString());
        config.setUserKey(user.get("user_key").getAsString());
    }

    /**
     * Runs the request on the calling thread and parses the body as a JsonObject whatever the
     * status. try-with-resources closes the response.
     */
    static JsonObject call(String url, String method, RequestBody body) throws IOException {
        AppConfig config = AppConfig.Companion.getInstance();
        Request request = new Request.Builder().url(url).method(method, body)
                .header("Authorization", "Bearer " + config.getUserId() + ":" + config.getUserKey()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return GSON.fromJson(response.body().string(), JsonObject.class);
        }
    }

    static JsonObject post(String url, String json) throws IOException {
        return call(url, "POST", RequestBody.create(JSON, json));
    }

    /** A person-like picture on a plain wall, in the image [format] ("png", "jpg"). */
    static byte[] portrait(String format) throws IOException {
        // 300 × 400 RGB: a light background, a dark oval head at (90, 60) of 120 × 150, and a body
        // from y 220 that is 180 high, so it ends at the bottom edge, 400.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 300, 400);
        g.setColor(new Color(0x553322));
        g.fillOval(90, 60, 120, 150);
        g.fillRect(50, 220, 200, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false and writes nothing when no writer exists for format; "png"
        // and "jpg" both have writers.
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The portrait, uploaded: its key. */
    static String upload(String api) throws IOException {
        // upload_url answers with a URL to PUT the image to and the key that names it on the
        // server.
        JsonObject up = call(api + "upload_url", "GET", null);
        call(up.get("url").getAsString(), "PUT", RequestBody.create(MediaType.parse("image/png"), portrait("png")));
        return up.get("key").getAsString();
    }

    /** An order of spec 1 (a print spec) made through cut, serial number and confirmation; paid if asked. */
    static String order(ApiServerRule server, boolean paid) throws IOException {
        String api = server.server().baseUrl();
        String key = upload(api);
        // Cuts the upload for spec 1 with clothes id "-1"; the key of the first result becomes the
        // smudge request's image.
        JsonObject cut = post(api + "cut", "{\"spec_id\":1,\"key\":\"" + key + "\",\"list_clothes_id\":[\"-1\"]}");
        String cutKey = cut.getAsJsonArray("result").get(0).getAsJsonObject().get("key").getAsString();
        JsonObject smudge = post(api + "smudge", "{\"spec_id\":1,\"img_key\":\"" + cutKey + "\",\"original_key\":\"" + key + "\"}");
        String serial = smudge.getAsJsonObject("result").get("serial_number").getAsString();
        // The serial number from smudge turns into an order; only its order_id is kept.
        String orderId = post(api + "orders", "{\"serial_number\":\"" + serial + "\",\"is_fair\":false,\"back_number\":0}")
                .get("order_id").getAsString();
        if (paid) {
            // Marks the order paid on the server alone; no payment screen is involved.
            server.server().setPaid(orderId);
        }
        return orderId;
    }

    /** Runs the main looper (its clock too, for the refresh animation) until the condition holds (server calls and image loads answer on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s of wall time. The error includes the last toast, which shows where
        // the flow stopped.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            // Moving the looper clock 20 ms per pass lets delayed tasks such as the refresh
            // animation run; the sleep gives background threads time to answer.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}

/*
 * Test helpers shared by the preview and payment screen tests. `cut` uploads a photo through
 * OrderFlow, asks the server to cut it for a spec and remembers the upload key for the exact
 * response object. `serial` and `finishExtras` must therefore be given that same object. `install`
 * registers a pay package with Robolectric's package manager, and `waitFor` hands polling to
 * OrderFlow.
 */
package com.cymezo.idPhotoVerify.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.cymezo.idPhotoVerify.model.BeautyLevelBean;
import com.cymezo.idPhotoVerify.model.CutRequestBean;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.model.SmudgeRequestBean;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the preview and payment screens: a photo cut by the server replacement (through
 * OrderFlow's upload), and the extras that EditPreviewActivity's finish (go2preview) hands on.
 */
final class PreviewFlow {
    /**
     * Package names checked by the pay and share flows; `install` registers them.
     */
    static final String ALIPAY = "com.eg.android.AlipayGphone";
    static final String WECHAT = "com.tencent.mm";
    private static final Gson GSON = new Gson();
    /**
     * Keyed by identity, so each response keeps its own upload key even if two responses are
     * equal. A lookup only succeeds with the very object `cut` returned, and any other object
     * gives null. Entries are never removed, so the map grows for as long as the test JVM runs.
     */
    private static final Map<CutResponseBean, String> keys = new IdentityHashMap<>();

    private PreviewFlow() {
    }

    /** Has the server cut an uploaded photo for the spec; with clothes ([id, "-1"]) it gives two cuts. */
    static CutResponseBean cut(String api, int specId, boolean clothes) throws IOException {
        // Each cut uploads a new photo and gets a new key for it.
        String key = OrderFlow.upload(api);
        CutRequestBean request = new CutRequestBean();
        request.setKey(key);
        request.setSpec_id(specId);
        request.setList_clothes_id(clothesIds(clothes));
        CutResponseBean cut = GSON.fromJson(OrderFlow.post(api + "cut", GSON.toJson(request)), CutResponseBean.class);
        keys.put(cut, key);
        return cut;
    }

    private static List<String> clothesIds(boolean clothes) {
        // With clothes the list is ["c1", "-1"], which makes the server return two cuts; without
        // clothes it is ["-1"], which returns one.
        return clothes ? Arrays.asList("c1", "-1") : Arrays.asList("-1");
    }

    /** A serial number for a cut, as the preview screens get one before paying. */
    static String serial(String api, int specId, CutResponseBean cut) throws IOException {
        SmudgeRequestBean request = new SmudgeRequestBean();
        request.setSpec_id(specId);
        // The request uses the first cut's image key and the original upload key; the upload key
        // is looked up from the map by identity.
        request.setImg_key(cut.getResult().get(0).getKey());
        request.setOriginal_key(keys.get(cut));
        return OrderFlow.post(api + "smudge", GSON.toJson(request)).getAsJsonObject("result").get("serial_number").getAsString();
    }

    /** The extras of EditPreviewActivity.go2preview. */
    static Intent finishExtras(Class<?> screen, int specId, CutResponseBean cut, int position, boolean print) {
        // Whether the photo has clothes is worked out from the response itself: more than one cut
        // means clothes. That keeps "hasclothers" and "mListClothes" in line with the request that
        // `cut` sent.
        boolean clothes = cut.getResult().size() > 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("specId", specId);
        intent.putExtra("data", cut);
        intent.putExtra("key", keys.get(cut));
        intent.putExtra("hasclothers", clothes);
        intent.putExtra("mBeautyLeveBean", new BeautyLevelBean());
        intent.putExtra("isPrint", print);
        intent.putStringArrayListExtra("mListClothes", new ArrayList<>(clothesIds(clothes)));
        intent.putExtra("position", position);
        return intent;
    }

    /** The phone has this pay app (not the genuine one: its signature is not the maker's). */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A one-byte signature is enough to make the package manager report the package as
        // installed.
        info.signatures = new Signature[] {new Signature(new byte[] {1})};
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition using OrderFlow's waiting.
        OrderFlow.waitFor(condition);
    }
}

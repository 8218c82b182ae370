/*
 * Exercises the view models and repositories against the server without any screen. View models
 * wrap their repository's singleton, start with a request method and are read by awaiting their
 * LiveData; repository suspend functions run through run. Specs fetched by MainViewModel land in
 * the Room database behind dao(), and ProductRepository then reads groups and the selected spec
 * from it. uploadAndCut chains two view models: the crop upload's key feeds the cut request, and
 * later tests reuse the cut's key.
 */
package com.cymezo.idPhotoVerify.viewmodel;

import static com.cymezo.idPhotoVerify.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.IDApplication;
import com.cymezo.idPhotoVerify.db.IdPhotoDataBase;
import com.cymezo.idPhotoVerify.db.SpecDao;
import com.cymezo.idPhotoVerify.db.SpecsInfoBean;
import com.cymezo.idPhotoVerify.model.BeautyLevelBean;
import com.cymezo.idPhotoVerify.model.CutResponseBean;
import com.cymezo.idPhotoVerify.model.SmudgResponseBean;
import com.cymezo.idPhotoVerify.model.SpecsInfo;
import com.cymezo.idPhotoVerify.model.UserIDBean;
import com.cymezo.idPhotoVerify.respository.ChangeBgRepository;
import com.cymezo.idPhotoVerify.respository.CropRepository;
import com.cymezo.idPhotoVerify.respository.MainRepository;
import com.cymezo.idPhotoVerify.respository.OrderRepository;
import com.cymezo.idPhotoVerify.respository.PreviewRepository;
import com.cymezo.idPhotoVerify.respository.ProductRepository;
import com.cymezo.idPhotoVerify.respository.SearchRepository;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import javax.imageio.ImageIO;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The data layer's jobs through the view models and repositories, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IDApplication.class)
public class DataLayerTest {
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private static SpecDao dao() {
        // The DAO belongs to the database of the IDApplication that Robolectric created for this
        // test, which the Config annotation selects.
        return IdPhotoDataBase.Companion.getDatabase(RuntimeEnvironment.getApplication()).specDao();
    }

    /** Runs a repository's suspend call to its end; the repository moves it off the main thread. */
    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
        // runBlocking holds the test thread until the suspend call completes;
        // EmptyCoroutineContext supplies no dispatcher of its own.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }

    /** A photo as the camera gives it: a red face on a blue wall. */
    private static byte[] photo() throws Exception {
        // A uniform blue wall around a red oval centred at (150, 200) gives the cut a clear
        // subject and background to separate.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x438EDB));
        g.fillRect(0, 0, 300, 400);
        g.setColor(new Color(0xC81E1E));
        g.fillOval(75, 80, 150, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Uploads the photo (CropViewModel) and has it cut for spec 1 (ProductViewModel). */
    private static CutResponseBean uploadAndCut() throws Exception {
        CropViewModel crop = new CropViewModel(CropRepository.Companion.getInstance());
        crop.upCrop(photo());
        String key = await(crop.getUpResponse());
        assertFalse(key.isEmpty());
        ProductViewModel product = new ProductViewModel(ProductRepository.Companion.getInstance(dao()));
        // Spec 1 is 一寸, 295×413 px (see specsGoIntoRoomAndOneIsSelected), which is the size the
        // cut test checks.
        product.getBeautyResponse(1, key, new BeautyLevelBean(), Collections.singletonList("-1"), null, 0);
        return await(product.getCutResponseBean());
    }

    @Test
    public void userIdBootstrapGivesAnAnonymousUser() throws Exception {
        MainViewModel model = new MainViewModel(MainRepository.Companion.getInstance(dao()));
        model.requestUserID();
        UserIDBean user = await(model.getUserIDData());
        assertEquals(200, user.getCode());
        assertFalse(user.getUser_id().isEmpty());
        assertFalse(user.getUser_key().isEmpty());
    }

    @Test
    public void specsGoIntoRoomAndOneIsSelected() throws Exception {
        MainViewModel model = new MainViewModel(MainRepository.Companion.getInstance(dao()));
        model.requestSpecs();
        assertEquals(Boolean.TRUE, await(model.getSpecsLoaded()));

        ProductRepository repository = ProductRepository.Companion.getInstance(dao());
        List<String> groups = run((scope, c) -> repository.getGroupNames(c));
        assertEquals(new HashSet<>(Arrays.asList("常用尺寸", "证件照", "考试报名", "签证")), new HashSet<>(groups));
        // Selecting 11 and then 1 must leave exactly one selected spec, the later one, so a
        // selection replaces the earlier one.
        run((scope, c) -> repository.selectedSpec(11, c));
        run((scope, c) -> repository.selectedSpec(1, c));
        List<SpecsInfoBean> selected = run((scope, c) -> repository.findSelectedSpec(c));
        assertEquals(1, selected.size());
        assertEquals("一寸", selected.get(0).getSpecName());
        assertEquals(Arrays.asList(295, 413), selected.get(0).getPxSize());
        // The spec's colours are stored as JSON array text; this spec has three of them.
        assertEquals(3, JsonParser.parseString(selected.get(0).getColor()).getAsJsonArray().size());
    }

    @Test
    public void allSpecsComeWithTheHotGroupFirstAndKeywordsFindSpecs() throws Exception {
        SearchViewModel model = new SearchViewModel(SearchRepository.Companion.getInstance());
        model.requestAllSpecs();
        SpecsInfo all = await(model.getSpecs());
        // Five groups: the hot group in front of the catalogue's four.
        assertEquals(5, all.getResult().size());
        SpecsInfo.ResultBean hot = all.getResult().get(0);
        assertEquals("近期热门", hot.getGroup_name());
        assertEquals("一寸", hot.getSpecs_info().get(0).getSpec_name());
        assertEquals(Arrays.asList(295, 413), hot.getSpecs_info().get(0).getPx_size());

        model.requestSpecs("签证");
        SpecsInfo found = await(model.getSpecsSearch());
        List<String> names = new ArrayList<>();
        for (SpecsInfo.ResultBean group : found.getResult()) {
            for (SpecsInfo.ResultBean.SpecsInfoBean spec : group.getSpecs_info()) {
                names.add(spec.getSpec_name());
            }
        }
        assertEquals(Arrays.asList("美国签证", "日本签证"), names);
    }

    @Test
    public void anUploadedPhotoIsCutFromItsBackground() throws Exception {
        CutResponseBean cut = uploadAndCut();
        assertEquals(200, cut.getCode());
        BufferedImage image = ImageIO.read(new URL(cut.getResult().get(0).getImage_url()));
        assertEquals(295, image.getWidth());
        assertEquals(413, image.getHeight());
        // A corner alpha of 0 means the background was made transparent. (147, 206), scaled by
        // 300/295 and 400/413, lands near (149, 199), inside the oval, and keeps its opaque red.
        assertEquals(0, image.getRGB(5, 5) >>> 24);
        assertEquals(0xFFC81E1E, image.getRGB(147, 206));
    }

    @Test
    public void aCutGetsASerialNumberAndWatermarkedPhotos() throws Exception {
        String imgKey = uploadAndCut().getResult().get(0).getKey();
        PreviewViewModel model = new PreviewViewModel(PreviewRepository.Companion.getInstance());
        model.makeSerialNumber(1, imgKey, imgKey, "", null, null);
        SmudgResponseBean bean = await(model.getSerialNumberResult());
        assertEquals(200, bean.getCode());
        assertFalse(bean.getResult().getSerial_number().isEmpty());
        // Three photo URLs come back; only the first is fetched, to check that it decodes as an
        // image.
        assertEquals(3, bean.getResult().getUrl().size());
        assertTrue(ImageIO.read(new URL(bean.getResult().getUrl().get(0))).getWidth() > 0);
    }

    @Test
    public void aFailedCatalogueIsPassedOnWithoutTheHotGroup() throws Exception {
        api.server().answerCode("specs", 500);
        SearchViewModel model = new SearchViewModel(SearchRepository.Companion.getInstance());
        model.requestAllSpecs();
        SpecsInfo all = await(model.getSpecs());
        // A failed catalogue reaches the view model as its 500 code with a null result, not as an
        // exception.
        assertEquals(500, all.getCode());
        assertNull(all.getResult());

        // a failed hot list leaves the catalogue without the hot group
        api.server().reset();
        api.server().answerCode("hot_specs", 500);
        SearchViewModel noHot = new SearchViewModel(SearchRepository.Companion.getInstance());
        noHot.requestAllSpecs();
        SpecsInfo groups = await(noHot.getSpecs());
        // Four groups, starting with 常用尺寸: the failed hot list removes only its own group.
        assertEquals(4, groups.getResult().size());
        assertEquals("常用尺寸", groups.getResult().get(0).getGroup_name());
    }

    @Test
    public void deletingAnUnknownOrderReportsFailure() throws Exception {
        OrderViewModel model = new OrderViewModel(OrderRepository.Companion.getInstance(dao()));
        // The server knows no order E0, so deletion posts false.
        model.delOrder("E0");
        assertEquals(Boolean.FALSE, await(model.getDelSuccess()));

        // answered with an HTTP error, the request ends as a failure too
        api.server().answerHttp("orders/{order_id}", 500);
        OrderViewModel refused = new OrderViewModel(OrderRepository.Companion.getInstance(dao()));
        refused.delOrder("E0");
        assertEquals(Boolean.FALSE, await(refused.getDelSuccess()));
    }

    @Test
    public void anUploadRefusedByTheStorageReportsFailure() throws Exception {
        // Both upload view models meet the storage refusal: ChangeBgViewModel posts false, and
        // CropViewModel posts an empty key, the case uploadAndCut asserts against.
        api.server().answerHttp("/upload/{key}", 500);
        ChangeBgViewModel model = new ChangeBgViewModel(ChangeBgRepository.Companion.getInstance());
        model.upChangeBg(photo());
        assertEquals(Boolean.FALSE, await(model.getUpResponse()));
        CropViewModel crop = new CropViewModel(CropRepository.Companion.getInstance());
        crop.upCrop(photo());
        assertEquals("", await(crop.getUpResponse()));
    }
}

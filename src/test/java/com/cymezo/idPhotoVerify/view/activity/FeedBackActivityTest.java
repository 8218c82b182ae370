/*
 * Runs the feedback screen against the test server. It types content and contact, picks a type and
 * adds photos through the album's static callback, then checks what the server received.
 * addPhoto() lays out the photo list, taps its last tile, checks that the album screen was started
 * and hands back a PNG written to the cache directory. The second test checks that text under ten
 * characters is refused before any request is sent.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.model.FeedbackRequestBean;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.graphics.Bitmap;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback: content, contact, type and photos from the album, sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * A fresh server for each test; its feedbacks() list is read back to check what was sent.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedBackActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    /** Taps the "+" tile and picks a picture in the album. */
    private void addPhoto(String name) throws Exception {
        // The list is laid out so the add tile, taken to be its last item, has a bound holder;
        // after each added photo, the count and so that index grow by one.
        RecyclerView photos = activity.findViewById(R.id.rv_feedback_photo);
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 400);
        int last = photos.getAdapter().getItemCount() - 1;
        photos.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_photo_add).performClick();
        assertEquals(EasyPhotosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Writes a real 40x60 PNG so the screen has a readable file. The static
        // EasyPhotosActivity.callback is then called directly with that photo, skipping the album
        // UI, and the test sleeps a second for the screen to take it in.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album hands the tapped picture back
        EasyPhotosActivity.callback.onResult(new ArrayList<>(Collections.singletonList(new Photo(file.getPath(), "image/png", null, 0))), false);
        Thread.sleep(1000);
    }

    /**
     * The type is picked through rb_type3, which the server must receive as feed_type 4. Both
     * photos must arrive, and the content field must be cleared after the success toast.
     */
    @Test
    public void feedbackWithTwoPhotosReachesTheServer() throws Exception {
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("拍照页面打开很慢，希望改进一下。");
        ((EditText) activity.findViewById(R.id.et_feedback_contact_information)).setText("me@example.com");
        activity.findViewById(R.id.rb_type3).performClick();
        addPhoto("one.png");
        addPhoto("two.png");
        activity.findViewById(R.id.bt_send_feedback_button).performClick();
        waitFor(() -> "发送反馈成功，感谢您的反馈。".equals(ShadowToast.getTextOfLatestToast()));
        List<FeedbackRequestBean> sent = server.server().feedbacks();
        FeedbackRequestBean feedback = sent.get(sent.size() - 1);
        assertEquals("拍照页面打开很慢，希望改进一下。", feedback.getContent());
        assertEquals("me@example.com", feedback.getUser_contact());
        assertEquals(4, feedback.getFeed_type());
        assertEquals(2, feedback.getImages().size());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_feedback_content)).getText().toString());
    }

    /**
     * Three characters is under the ten-character minimum, so the toast shows at once. After 300
     * ms the server's feedback count must still equal the count taken before the tap.
     */
    @Test
    public void feedbackUnderTenCharactersIsRefused() throws Exception {
        int before = server.server().feedbacks().size();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("太慢了");
        activity.findViewById(R.id.bt_send_feedback_button).performClick();
        assertEquals("反馈内容需大于10个字。", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(before, server.server().feedbacks().size());
    }
}

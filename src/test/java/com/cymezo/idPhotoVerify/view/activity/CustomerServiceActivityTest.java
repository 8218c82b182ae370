/*
 * Drives the customer-service screen under Robolectric against the HTTP server of an
 * ApiServerRule. The first test waits for the question list to fill and expands a row. It then
 * taps the phone entry, checks the dial intent, makes the server fail the questions request and
 * checks that the list empties. The other tests tap the online-chat and feedback entries and check
 * which activity is started. Each test builds its own activity with setup(), so tests share only
 * the rule and the Robolectric application.
 */
package com.cymezo.idPhotoVerify.view.activity;

import static com.cymezo.idPhotoVerify.view.activity.OrderFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.cymezo.PrettyIdPhoto.R;
import com.cymezo.idPhotoVerify.ApiServerRule;
import com.cymezo.idPhotoVerify.util.ViewModelFactories;
import com.cymezo.idPhotoVerify.viewmodel.ServiceViewModel;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer service: the questions and the phone number from the server, the call, the online chat. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    /**
     * Robolectric's application; its shadow records the intents of started activities, and its
     * package manager is changed by the first test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void questionsAndPhoneNumberComeFromTheServer() throws Exception {
        // the phone's dialer
        ComponentName dialer = new ComponentName("com.android.dialer", "DialtactsActivity");
        // Registers a dialer activity for ACTION_DIAL on tel: data in the default category, so a
        // dial intent resolves in the shadow package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addDataScheme("tel");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        RecyclerView questions = activity.findViewById(R.id.rv_questions);
        // The reply arrives asynchronously, so the count is polled until both questions from the
        // server are bound.
        waitFor(() -> questions.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list at a fixed 480x800 makes it bind its visible rows;
        // without this, findViewHolderForAdapterPosition(0) can return null.
        questions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        questions.layout(0, 0, 480, 800);
        View first = questions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("照片不合格怎么办？", ((TextView) first.findViewById(R.id.tv_question_title)).getText().toString());
        // Tapping the title row expands it, which the next assertion checks through the content
        // view's visibility.
        first.findViewById(R.id.ll_question_title).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_question_content).getVisibility());

        // Waits 200 ms, then drains the main looper so posted work has run before the phone entry
        // is tapped.
        Thread.sleep(200);
        idleMainLooper();
        activity.findViewById(R.id.ll_phone_customer).performClick();
        // getNextStartedActivity removes the recorded intent, so each started activity is read
        // once.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-820-1234"), dial.getData());

        // a failed reply empties the list, and its rows go from the screen too
        server.server().answerCode("problems", 500);
        // After the server is set to answer "problems" with 500, this gets the activity-scoped
        // ServiceViewModel from the same factory, which is the instance the screen observes, and
        // asks it to request the questions again.
        ViewModelProviders.of(activity, ViewModelFactories.INSTANCE.serviceViewModelFactory()).get(ServiceViewModel.class).requestProblems();
        waitFor(() -> questions.getAdapter().getItemCount() == 0);
        // A null holder shows that the rows have also left the RecyclerView, not only the adapter.
        assertNull(questions.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void onlineChatOpensTheServiceStandIn() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        activity.findViewById(R.id.ll_phone_online).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        // Building ServiceActivity with the captured intent runs it with the extras the
        // customer-service screen sent.
        ServiceActivity chat = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.spec_info_title)).getText().toString());
        // The chat screen must host a ServiceMessageFragment in its message container.
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
        assertTrue(fragment instanceof ServiceMessageFragment);
    }

    @Test
    public void feedbackEntryOpensTheFeedbackScreen() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        activity.findViewById(R.id.ll_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

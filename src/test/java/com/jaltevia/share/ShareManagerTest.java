package com.jaltevia.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.jaltevia.callback.ShareCB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Sharing a link through ShareManager's Facebook channel: the share dialog and Messenger. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static final String LINK = "https://game.example/invite?code=AB12cd3";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    private final ShareCB cb = new ShareCB() {
        public void onSuccess() { heard.add("success"); }
        public void onFail(int code, String msg) { heard.add("fail " + code); }
        public void onCancel() { heard.add("cancel"); }
    };

    @Before
    public void setUp() {
        ShareManager.getInstance().initApplication(activity.getApplication(), activity.getApplication());
    }

    @Test
    public void shareDialogGetsTheLinkAndItsAnswerReachesTheCallback() {
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
        for (int answer : answers) {
            ShareManager.getInstance().shareURL(activity, 0, LINK, cb);
            assertEquals(LINK, ShareDialog.getLastShown().getContentUrl().toString());
            IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(LINK, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
            // what the game's activity hands on (KarmaSDK.onActivityResult through the GameImplement)
            ShareManager.getInstance().onActivityResult(activity, sent.requestCode, answer, null);
        }
        assertEquals(Arrays.asList("success", "cancel", "fail 400"), heard);
    }

    @Test
    public void messengerCountsTheReturnToTheActivityAsSuccess() {
        ShareManager.getInstance().shareURL(activity, 1, LINK, cb);
        assertEquals(LINK, MessageDialog.getLastShown().getContentUrl().toString());
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ShareManager.getInstance().onResume(activity);
        ShareManager.getInstance().onResume(activity);

        // an empty or missing link fails at once, and the next return counts nothing
        ShareManager.getInstance().shareURL(activity, 1, "", cb);
        ShareManager.getInstance().onResume(activity);
        ShareManager.getInstance().shareURL(activity, 1, null, cb);
        ShareManager.getInstance().onResume(activity);
        assertEquals(Arrays.asList("success", "fail 400", "fail 400"), heard);
    }
}

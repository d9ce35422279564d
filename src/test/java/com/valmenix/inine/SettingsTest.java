/*
 * Robolectric tests of the settings rows that MainActivity shows after its tab_mine tab is
 * clicked. Each test starts from a freshly built main activity. A row is tapped, and the intent it
 * starts is taken from Robolectric's record. That intent is then used to build the target
 * activity, whose title, text, dialogs and result are checked. The toggle test instead reads
 * SettingsStore and the icon's resource id.
 */
package com.valmenix.inine;

import static com.valmenix.inine.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.valmenix.inine.activity.*;
import com.valmenix.inine.base.SettingsStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Rebuilt before every test, so taps and stored state seen by one test start over in the next.
     */
    MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_mine).performClick();
        // Drains the main looper so that work posted by the tab click has run before a test looks
        // up views.
        idle();
    }

    /**
     * Returns the intent the tap started, or null if none; Robolectric removes it from its queue,
     * so each call sees only its own tap's start.
     */
    Intent tap(int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void agreementAndPolicy() {
        // Each row holds the view to tap, the expected TYPE extra, the expected top bar title and
        // the string resource expected as the page text.
        Object[][] cases = {{R.id.policy, 1, "用户协议", R.string.user_agreement_text},
                {R.id.layoutPrivacy, 0, "隐私政策", R.string.privacy_policy_text}};
        for (Object[] c : cases) {
            Intent i = tap((int) c[0]);
            // The default of -1 makes a missing TYPE extra fail rather than match a case.
            assertEquals(c[1], i.getIntExtra("TYPE", -1));
            // Built from the captured intent, so the activity reads exactly the extras the tapped
            // row sent.
            PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, i).setup().get();
            assertEquals(c[2], ((QMUITopBarLayout) p.findViewById(R.id.topBar)).getTitleView().getText().toString());
            assertEquals(p.getString((int) c[3]), ((TextView) p.findViewById(R.id.tv_content)).getText().toString());
        }
    }

    /** Empty feedback is refused with a tip; text goes out in a mailto: intent and the screen closes. */
    @Test
    public void feedback() {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, tap(R.id.feedback)).setup().get();
        f.findViewById(R.id.btn_submit).performClick();
        // Empty input must show a tip dialog, start nothing and leave the screen open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUITipDialog);
        assertNull(shadowOf(f).getNextStartedActivity());
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.et_feedback)).setText("很好用");
        f.findViewById(R.id.btn_submit).performClick();
        // This intent is recorded on the feedback activity, not on the main activity that tap()
        // reads.
        Intent m = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, m.getAction());
        assertEquals("mailto", m.getData().getScheme());
        assertEquals("很好用", m.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(f.isFinishing());
    }

    /** The recommendation toggle flips its icon and the stored value, each tap. */
    @Test
    public void recommendToggle() {
        ImageView v = a.findViewById(R.id.qib_user_notice);
        // The first tap is expected to turn recommendations off, which relies on the setting being
        // on when the test starts.
        for (boolean on : new boolean[]{false, true}) {
            v.performClick();
            idle();
            assertEquals(on, SettingsStore.isRecommendEnabled());
            // The drawable's shadow records which resource it was loaded from, so the icon can be
            // told apart from the other one.
            assertEquals(on ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close,
                    shadowOf(v.getDrawable()).getCreatedFromResId());
        }
    }
}

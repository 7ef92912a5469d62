/*
 * Tests the launch screen's first-run flow through a Host. The user agreement dialog appears on a
 * first launch. Its links open documents chosen by locale. Agreeing or declining both lead home
 * and record the choice. A later launch goes home after about a second with no dialog. The three
 * phases share one preferences object and depend on the launch order.
 */
package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.Util.PreferencesHelper;
import com.belrelin.dialog.UserAgreementDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    /**
     * One host per test instance, closed in tearDown.
     */
    private final Host host = new Host();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The text of the document that the agreement's link opens. */
    private static String document(Dialog agreement, int link) {
        // Clicks the link and reads the newest dialog's text. It then closes that dialog so the
        // agreement is back on top for the next link.
        agreement.findViewById(link).performClick();
        Dialog document = ShadowDialog.getLatestDialog();
        String text = ((TextView) document.findViewById(R.id.pdf_dialog_text)).getText().toString();
        document.findViewById(R.id.pdf_dialog_close).performClick();
        return text;
    }

    @Test
    public void agreementOnFirstLaunchThenStraightHome() throws Exception {
        // Taken before launch. These are the preferences the screen writes its choices into.
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
        host.launch();
        host.run(2000);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof UserAgreementDialog && agreement.isShowing());
        assertTrue(host.top() instanceof FlashActivity);
        // Documents by the phone's language; a Chinese country counts too.
        assertTrue(document(agreement, R.id.agreement_link).startsWith("RxDrone user agreement"));
        RuntimeEnvironment.setQualifiers("en-rCN");
        assertTrue(document(agreement, R.id.policy_link).startsWith("RxDrone 隐私政策"));

        agreement.findViewById(R.id.agreement_agree).performClick();
        host.run(100);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(prefs.getBoolean("has_agreed_with_agreement", false));

        // Declining also goes home, and records it.
        host.close();
        // Resetting first_install makes the next launch show the agreement again.
        prefs.edit().putBoolean("first_install", true).commit();
        host.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_decline).performClick();
        host.run(100);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(prefs.getBoolean("has_agreed_with_agreement", true));

        // Later launches: no dialog, home after a second.
        host.close();
        // Remembering the newest dialog lets the check below prove that no new dialog appears.
        Dialog last = ShadowDialog.getLatestDialog();
        Activity flash = host.launch();
        host.run(900);
        assertSame(flash, host.top());
        // At 900 ms the flash screen is still on top. By 1100 ms it has moved to home.
        assertSame(last, ShadowDialog.getLatestDialog());
        host.run(200);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(false, prefs.getBoolean("first_install", true));
    }
}

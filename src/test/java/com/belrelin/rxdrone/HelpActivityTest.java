/*
 * Checks, with French resources, that the home screen's help button opens a one-page help pager
 * showing help_rcfr, that its arrows stay put on that page, that the back button returns to the
 * home screen, and that the PDF viewer counts two pages. Host opens the home screen, and its run
 * steps push HelpActivity when the button asks for it and pop it once it finishes.
 */
package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Built for each test instance, so each test starts with an empty activity stack.
     */
    private final Host host = new Host();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    @Config(qualifiers = "fr")
    public void helpShowsTheLanguagesPagesAndThePdfItsPages() throws Exception {
        MainActivity home = (MainActivity) host.start(new Intent(MainApplication.getApplication(), MainActivity.class));
        home.findViewById(R.id.hfcam_help).performClick();
        // Two 50 ms steps, in which Host opens the HelpActivity the click asked for on top of the
        // home screen.
        host.run(100);
        HelpActivity help = (HelpActivity) host.top();
        ViewPager pager = help.findViewById(R.id.help_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        Drawable page = ((ImageView) pager.getChildAt(0)).getDrawable();
        // The shadow keeps the resource id the drawable was made from.
        assertEquals(R.mipmap.help_rcfr, shadowOf(page).getCreatedFromResId());
        // One page: no arrows; the right arrow stays on the last page.
        assertEquals(View.GONE, help.findViewById(R.id.help_backleft).getVisibility());
        help.findViewById(R.id.help_backright).performClick();
        assertEquals(0, pager.getCurrentItem());
        help.findViewById(R.id.help_back).performClick();
        host.run(100);
        // Back finishes HelpActivity; the run step removes it and restarts the home screen
        // beneath.
        assertTrue(host.top() instanceof MainActivity);

        // The PDF help (MainApplication.APP_HELP_PDF) on help_en.pdf, a document of two pages.
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class).setup().get();
        // Built outside Host, so the host neither tracks nor closes it; the text reads current
        // page over page count.
        assertEquals("1/2", ((TextView) pdf.findViewById(R.id.text)).getText().toString());
    }
}

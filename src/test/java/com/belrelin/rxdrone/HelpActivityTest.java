package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    @Config(qualifiers = "fr")
    public void helpShowsTheLanguagesPagesAndThePdfItsPages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.help_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        Drawable page = ((ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(R.mipmap.help_rcfr, shadowOf(page).getCreatedFromResId());
        // One page: no arrows; the right arrow stays on the last page.
        assertEquals(View.GONE, help.findViewById(R.id.help_backleft).getVisibility());
        help.findViewById(R.id.help_backright).performClick();
        assertEquals(0, pager.getCurrentItem());
        help.findViewById(R.id.help_back).performClick();
        assertEquals(true, help.isFinishing());

        // The PDF help (MainApplication.APP_HELP_PDF) on help_en.pdf, a document of two pages.
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class).setup().get();
        assertEquals("1/2", ((TextView) pdf.findViewById(R.id.text)).getText().toString());
    }
}

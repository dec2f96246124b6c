package com.cyvavia.lyricmakerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsOnTheWriterPageWithFourPages() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.writePage).getVisibility());
        assertNotNull(activity.findViewById(R.id.writePage).findViewById(R.id.lyricTitle));
        assertNotNull(activity.findViewById(R.id.previewPage).findViewById(R.id.lyricView));
        assertNotNull(activity.findViewById(R.id.rhymePage).findViewById(R.id.webView));
        assertNotNull(activity.findViewById(R.id.lyricsList));
    }
}

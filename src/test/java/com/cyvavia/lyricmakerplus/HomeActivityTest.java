/*
 * Robolectric tests that drive HomeActivity through its real layout. They cover the starting page
 * and its four pages, how the rhyme WebView handles links, opening a saved song from a list row
 * into the writer or the preview, and the sync menu for a signed-out user and then a signed-in
 * one. Each test builds a fresh activity and runs the main looper until it is idle, so work posted
 * during startup has finished before any assertion.
 */
package com.cyvavia.lyricmakerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity activity;

    private void start() {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // anything those steps posted, including the fragment transaction commit.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheWriterPageWithFourPages() {
        start();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.writePage).getVisibility());
        // Each page container holds its fragment's view, which shows that the transaction in
        // onCreate was committed by this point.
        assertNotNull(activity.findViewById(R.id.writePage).findViewById(R.id.lyricTitle));
        assertNotNull(activity.findViewById(R.id.previewPage).findViewById(R.id.lyricView));
        assertNotNull(activity.findViewById(R.id.rhymePage).findViewById(R.id.webView));
        assertNotNull(activity.findViewById(R.id.lyricsList));
    }

    @Test
    public void rhymePageKeepsItsOwnLinksAndOpensOthers() {
        start();
        WebView webView = activity.findViewById(R.id.webView);
        // The rhyme page loads its site as soon as it starts, with JavaScript turned on.
        assertEquals("https://m.rhymer.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false keeps a link on the same host inside the WebView. The next URL has a
        // different host, so the client returns true and passes the link to an ACTION_VIEW intent
        // instead.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://m.rhymer.com/words/song"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.m.rhymer.com/"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://www.m.rhymer.com/"), opened.getData());
    }

    @Test
    public void savedSongOpensInTheWriterOrThePreview() {
        start();
        ((EditText) activity.findViewById(R.id.lyricTitle)).setText("Blue");
        ((EditText) activity.findViewById(R.id.lyricHolder)).setText("sky");
        // The song is saved and the fields are then cleared, so the checks below prove the song
        // was read back from its file and was not left over from typing.
        activity.findViewById(R.id.saveBtn).performClick();
        activity.findViewById(R.id.deleteImageBtn).performClick();
        ViewPager pager = activity.findViewById(R.id.container);
        // Page 3 is the saved-songs list. Its first row is the one song saved above.
        pager.setCurrentItem(3);
        View row = ((RecyclerView) activity.findViewById(R.id.lyricsList)).getChildAt(0);

        // Tapping the row's text calls addLyric, which loads the song into the writer and goes to
        // page 0.
        row.findViewById(R.id.content).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Blue", text(R.id.lyricTitle));
        // Each line comes back with "\r\n" after it when a saved song is read, so "sky" becomes
        // "sky\r\n".
        assertEquals("sky\r\n", text(R.id.lyricHolder));

        // The share button calls showLyric, which goes to page 1. The preview shows the title in
        // quotes.
        row.findViewById(R.id.shareBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("\"Blue\"", text(R.id.previewToolbarText));
    }

    @Test
    public void syncScreenShowsTheSignedInAccount() {
        start();
        MenuItem sync = shadowOf(activity).getOptionsMenu().getItem(0);
        assertEquals("Sync", sync.getTitle().toString());
        ViewGroup syncContainer = activity.findViewById(R.id.syncContainer);
        // With no user signed in, the notice is shown as a toast and the sync container stays
        // empty.
        activity.onOptionsItemSelected(sync);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in to sync your songs", ShadowToast.getTextOfLatestToast());
        assertEquals(0, syncContainer.getChildCount());

        // The finally block signs the test user out again, so later tests start signed out even
        // when an assertion here fails.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("me@example.com"));
        try {
            activity.onOptionsItemSelected(sync);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Logged in as: me@example.com", text(R.id.log_indicator));
            // Tapping the cloud image starts HomeActivity again.
            activity.findViewById(R.id.keeper_cloud_image).performClick();
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Logging out removes the sync fragment from its container and clears the current
            // user.
            activity.findViewById(R.id.logout_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, syncContainer.getChildCount());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        } finally {
            FirebaseAuth.getInstance().updateCurrentUser(null);
        }
    }
}

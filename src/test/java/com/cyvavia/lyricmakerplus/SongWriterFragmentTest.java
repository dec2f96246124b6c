/*
 * Robolectric tests of the writer page. They cover saving a song to a private file named by its
 * title, refusing blank input, the new-song button, clearing the fields and loading a saved
 * title's lyrics. They also cover saving a draft automatically when the app is left, under
 * placeholder names or placeholder lyrics, and the colour theme and SD-card options, which are
 * remembered across restarts. The last tests check title filtering and the lock button. The
 * activity controller is kept so a test can pause, stop and destroy the activity and then start a
 * new one, to see what carries over between runs.
 */
package com.cyvavia.lyricmakerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SongWriterFragmentTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private AutoCompleteTextView titleInput;
    private EditText lyricsInput;

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        titleInput = activity.findViewById(R.id.lyricTitle);
        lyricsInput = activity.findViewById(R.id.lyricHolder);
    }

    private void write(String title, String lyrics) {
        titleInput.setText(title);
        lyricsInput.setText(lyrics);
    }

    private String read(File file) throws Exception {
        // The bytes are decoded with the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void saveWritesTheSongAndListsIt() throws Exception {
        start();
        write("Rain", "drops fall");
        activity.findViewById(R.id.saveBtn).performClick();

        // The file name is the title and the content is the lyrics exactly as typed. No line
        // endings are added when saving, which differs from loading a song.
        assertEquals("drops fall", read(new File(activity.getFilesDir(), "Rain")));
        assertEquals("Song saved", ShadowToast.getTextOfLatestToast());
        // Saved titles also become suggestions in the title field's autocomplete adapter.
        assertEquals("Rain", titleInput.getAdapter().getItem(0));
        RecyclerView list = activity.findViewById(R.id.lyricsList);
        assertEquals("Rain", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void blankSongIsNotSaved() {
        start();
        // A title of only spaces counts as blank, and so do empty lyrics. Neither case writes a
        // file, so the private file list stays empty.
        write("  ", "words");
        activity.findViewById(R.id.saveBtn).performClick();
        write("Title", "");
        activity.findViewById(R.id.saveBtn).performClick();

        assertEquals("Add a title and lyrics first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.fileList().length);
    }

    @Test
    public void newSongSavesClearsAndFocusesTheTitle() throws Exception {
        start();
        ViewPager pager = activity.findViewById(R.id.container);
        // The button is pressed from page 2. It saves the song, clears both fields, returns the
        // pager to page 0 and focuses the title.
        pager.setCurrentItem(2);
        write("Sun", "bright");
        activity.findViewById(R.id.fab).performClick();

        assertEquals("bright", read(new File(activity.getFilesDir(), "Sun")));
        assertEquals("", titleInput.getText().toString());
        assertEquals("", lyricsInput.getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(titleInput.hasFocus());

        // With empty lyrics, the button leaves the typed title where it is.
        write("Draft", "");
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Draft", titleInput.getText().toString());
    }

    @Test
    public void deleteIconClearsBothFields() {
        start();
        write("Gone", "soon");
        activity.findViewById(R.id.deleteImageBtn).performClick();

        assertEquals("", titleInput.getText().toString());
        assertEquals("", lyricsInput.getText().toString());
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingASavedTitleLoadsItsLyrics() {
        start();
        write("Two Lines", "one\ntwo");
        activity.findViewById(R.id.saveBtn).performClick();
        write("Two Lines", "");
        // This acts as picking suggestion 0. The lyrics are read back with "\r\n" after each line,
        // so "one\ntwo" becomes "one\r\ntwo\r\n".
        titleInput.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("one\r\ntwo\r\n", lyricsInput.getText().toString());
    }

    @Test
    public void leavingTheAppSavesTheSongForTheNextRun() throws Exception {
        start();
        // Lyrics with no title are saved on destroy under an "AUTO-TITLE_" name.
        write("", "only lyrics");
        controller.pause().stop().destroy();
        start();
        // A title with no lyrics is saved with placeholder lyrics after closeEditor and destroy.
        write("Only Title", "");
        activity.closeEditor();
        controller.pause().stop().destroy();
        // The clip file checks that audio is left out of the list, so only the two songs are
        // counted.
        assertTrue(new File(activity.getFilesDir(), "clip.3gp").createNewFile());
        start();
        assertEquals(2, activity.getLyrics().size());

        String autoTitle = activity.getLyrics().stream().filter(t -> t.startsWith("AUTO-TITLE_")).findFirst().get();
        assertEquals("only lyrics", read(new File(activity.getFilesDir(), autoTitle)));
        assertTrue(activity.getLyrics().contains("Only Title"));
        assertEquals("AUTO-LYRICS\nPlease add your lyrics.", read(new File(activity.getFilesDir(), "Only Title")));
    }

    @Test
    public void autoTitleKeepsEarlierDrafts() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // Drafts 0 to 99 already exist. The new draft takes the next number, 100, and none of the
        // older drafts is overwritten.
        for (int number = 0; number < 100; number++) {
            Files.write(new File(filesDir, "AUTO-TITLE_" + number).toPath(), "old".getBytes());
        }
        start();
        write("", "new lyrics");
        controller.pause().stop().destroy();

        assertEquals("new lyrics", read(new File(filesDir, "AUTO-TITLE_100")));
        for (int number = 0; number < 100; number++) {
            assertEquals("old", read(new File(filesDir, "AUTO-TITLE_" + number)));
        }
    }

    @Test
    public void colourThemeIsAppliedAndRemembered() {
        start();
        Spinner spinner = activity.findViewById(R.id.colorSpinner);
        // Index 2, the dark theme, is still applied after a restart. Index 3 gives black lyric
        // text.
        spinner.setSelection(2);
        controller.pause().stop().destroy();
        start();

        assertEquals(Color.parseColor("#FF0B0B0B"),
                ((ColorDrawable) activity.findViewById(R.id.mainBaseLayer).getBackground()).getColor());
        assertEquals(Color.WHITE, titleInput.getCurrentTextColor());
        ((Spinner) activity.findViewById(R.id.colorSpinner)).setSelection(3);
        assertEquals(Color.BLACK, lyricsInput.getCurrentTextColor());
    }

    @Test
    public void sdCopyNeedsMountedStorage() throws Exception {
        start();
        CheckBox sdBox = activity.findViewById(R.id.externalSDCheckBox);
        // While storage is not mounted, ticking the box shows a toast and the box stays unticked.
        sdBox.performClick();
        assertEquals("No SD card found", ShadowToast.getTextOfLatestToast());
        assertFalse(sdBox.isChecked());

        // Once storage is mounted, saving also writes a copy to Downloads/Song Keeper/<title>.txt.
        // The ticked box is still ticked after a restart.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdBox.performClick();
        write("Card", "copy me");
        activity.findViewById(R.id.saveBtn).performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Song Keeper/Card.txt");
        assertEquals("copy me", read(copy));

        controller.pause().stop().destroy();
        start();
        assertTrue(((CheckBox) activity.findViewById(R.id.externalSDCheckBox)).isChecked());
    }

    @Test
    public void titleIsFilteredAsItIsTyped() {
        start();
        // "/" is replaced by "\" as it is typed, and a 50-character title is cut to 40.
        titleInput.append("AC");
        titleInput.append("/");
        titleInput.append("DC");
        assertEquals("AC\\DC", titleInput.getText().toString());

        titleInput.setText("12345678901234567890123456789012345678901234567890");
        assertEquals(40, titleInput.getText().length());
    }

    @Test
    public void lockIconIsComingSoon() {
        start();
        // The lock button only shows a toast.
        activity.findViewById(R.id.lockBtn).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }
}

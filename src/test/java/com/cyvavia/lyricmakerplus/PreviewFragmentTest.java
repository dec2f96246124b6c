/*
 * Robolectric tests of the preview page, which opens when the pager moves to page 1 after a title
 * and lyrics have been typed into the writer. They check that the song is shown in the theme's
 * colours and that the keyboard is hidden. They also check that recording writes a 3GPP clip named
 * after the title under the public Downloads folder, and that play, pause, resume and looping work
 * on the shadow MediaPlayer. The remaining tests cover how missing microphone and storage
 * permissions are asked for, through a request with code 3 or a rationale dialog that can close
 * the editor.
 */
package com.cyvavia.lyricmakerplus;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

    private HomeActivity activity;
    private ViewPager pager;
    private EditText titleInput;

    /**
     * The writer fields are filled before any page change, because the preview reads them when
     * page 1 is shown.
     */
    private void start(String title, String lyrics) {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        titleInput = activity.findViewById(R.id.lyricTitle);
        titleInput.setText(title);
        ((EditText) activity.findViewById(R.id.lyricHolder)).setText(lyrics);
        pager = activity.findViewById(R.id.container);
    }

    private void grantPermissions() {
        // Both permissions are granted up front, so the preview has no need to ask and recording
        // is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
    }

    /** An earlier clip in the app's internal files, known to the player. */
    private void earlierClip(String name) throws Exception {
        // The clip is placed in the internal files with the title plus ".3gp", the suffix
        // HomeActivity.getLyrics leaves out of the song list. Because the file exists, the play
        // button can be enabled.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".3gp");
        assertTrue(clip.createNewFile());
        // MediaInfo(1000, 0) registers this path with the shadow player as a clip of 1000 ms that
        // prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private <T> T previewField(String name) {
        // This reads a private field of the preview fragment by name, so the strings "recorder"
        // and "player" have to match that fragment's field names.
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.previewPage), name);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void previewShowsTheSongInItsColours() {
        start("Night", "stars");
        ((Spinner) activity.findViewById(R.id.colorSpinner)).setSelection(2);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The title is focused and the keyboard shown before the page change, so the check at the
        // end proves that opening the preview hid the keyboard.
        titleInput.requestFocus();
        keyboard.showSoftInput(titleInput, 0);
        pager.setCurrentItem(1);

        assertEquals("\"Night\"", text(R.id.previewToolbarText));
        assertEquals("stars", text(R.id.lyricView));
        assertEquals(Color.parseColor("#FF0B0B0B"),
                ((ColorDrawable) activity.findViewById(R.id.previewMainLayout).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.lyricView)).getCurrentTextColor());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        pager.setCurrentItem(0);
        // With the title cleared, the toolbar falls back to "Song Preview" and the lyric text is
        // black even though the spinner is still on index 2. Both audio buttons are also disabled.
        titleInput.setText("");
        pager.setCurrentItem(1);
        assertEquals("Song Preview", text(R.id.previewToolbarText));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.lyricView)).getCurrentTextColor());
        assertFalse(enabled(R.id.record_stop_button));
        assertFalse(enabled(R.id.play_pause_button));
    }

    @Test
    public void recordWritesTheClipToTheCard() {
        grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start("", "la la");
        // The title is typed in pieces so the filter runs on each append. "/" turns into "\",
        // which gives the clip name "AC\DC.3gp".
        titleInput.append("AC");
        titleInput.append("/");
        titleInput.append("DC");
        pager.setCurrentItem(1);
        // The first click starts recording into Downloads/Song Keeper/Audio, as 3GPP with the
        // AMR_NB encoder. Play stays disabled while the recording runs.
        activity.findViewById(R.id.record_stop_button).performClick();

        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) previewField("recorder"));
        File audioDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + "/Song Keeper/Audio");
        assertEquals(new File(audioDir, "AC\\DC.3gp").toString(), recorder.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertFalse(enabled(R.id.play_pause_button));

        // The second click stops the recorder, which returns it to its initial state, and enables
        // play.
        activity.findViewById(R.id.record_stop_button).performClick();
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertTrue(enabled(R.id.play_pause_button));
    }

    @Test
    public void playPausesResumesAndLoops() throws Exception {
        grantPermissions();
        earlierClip("Tune");
        start("Tune", "hum");
        pager.setCurrentItem(1);
        // The player is captured once here, and the same instance is checked for the rest of the
        // test.
        MediaPlayer player = previewField("player");

        // While the clip plays, record is disabled. Pausing after 400 ms enables record again, and
        // resuming continues from the paused position.
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.isPlaying());
        assertFalse(enabled(R.id.record_stop_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        activity.findViewById(R.id.play_pause_button).performClick();
        assertFalse(player.isPlaying());
        int pausedAt = player.getCurrentPosition();
        assertTrue(enabled(R.id.record_stop_button));
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.isPlaying());
        assertEquals(pausedAt, player.getCurrentPosition());

        // About 400 ms of the 1000 ms clip had played before the pause. Another full second passes
        // the end, so playback stops and record is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        assertTrue(enabled(R.id.record_stop_button));

        // Turning loop on before play makes the next playback loop.
        activity.findViewById(R.id.loop_button).performClick();
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.isLooping());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After a pause, a new recording is started and stopped. Playing again then starts from
        // position 0, not from where the pause left off.
        activity.findViewById(R.id.play_pause_button).performClick();
        activity.findViewById(R.id.record_stop_button).performClick();
        activity.findViewById(R.id.record_stop_button).performClick();
        activity.findViewById(R.id.play_pause_button).performClick();
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void missingPermissionsDisableAudioAndAreAskedFor() throws Exception {
        // AsyncTask work is run inline, so its results are in place before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        earlierClip("Old");
        start("Old", "song");
        pager.setCurrentItem(1);

        // With neither permission granted, the user sees a toast and record is disabled. Play
        // stays enabled because the clip "Old" already exists. One request goes out with code 3
        // for two permissions.
        assertEquals("Please enable permissions", ShadowToast.getTextOfLatestToast());
        assertFalse(enabled(R.id.record_stop_button));
        assertTrue(enabled(R.id.play_pause_button));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(2, asked.length);

        // The results match the asked names by position. One grant and one denial keep record off,
        // two grants turn it on, and two denials turn off both record and play.
        answer(request.intent, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertFalse(enabled(R.id.record_stop_button));
        assertTrue(enabled(R.id.play_pause_button));
        answer(request.intent, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertTrue(enabled(R.id.record_stop_button));
        answer(request.intent, asked, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertFalse(enabled(R.id.record_stop_button));
        assertFalse(enabled(R.id.play_pause_button));
    }

    private void answer(Intent request, String[] permissions, int... results) {
        // The names and results are packed into the extras that a permissions-request result
        // carries, and the intent is delivered to the request as RESULT_OK.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void rationaleDialogAsksOrClosesTheEditor() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The rationale is set to show for RECORD_AUDIO, so opening the preview shows the dialog
        // instead of making the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        start("Why", "because");
        pager.setCurrentItem(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permissions", shadowOf(dialog).getTitle().toString());
        assertEquals("Recording a clip needs the microphone and storage.", shadowOf(dialog).getMessage().toString());
        // The positive button goes on to the permission request with code 3.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Leaving the preview and coming back shows the dialog again. The negative button calls
        // closeEditor, which finishes the activity.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

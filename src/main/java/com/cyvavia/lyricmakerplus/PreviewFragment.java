/*
 * Previews a lyric with its title and background color, and records and plays a voice clip for it.
 * saveLyricParts fills the screen and, for any clip name other than SongPreview, runs the
 * permission check, which enables recording and loads an existing clip; the permission result
 * callback does the same after a request. The flags canRecord and canPlay tell each button tap
 * whether to start or stop, and paused tells the next play whether to resume or reload the file. A
 * grey tint marks a disabled button. onResume must run before saveLyricParts, since the check uses
 * the context it stores.
 */
package com.cyvavia.lyricmakerplus;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;

public class PreviewFragment extends Fragment {

    private Context appContext;
    private MakerCommunicator communicator;

    /**
     * Both are created in onCreateView and released in onPause; onResume replaces the player, and
     * startRecording replaces the recorder before each use.
     */
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;

    private ImageView recordStopButton = null;
    private ImageView playPauseButton = null;
    private ImageView loopButton = null;

    /**
     * Holds the cleaned name from setAudioClipName; it names the .3gp file both in
     * getAudioFilePath and in the internal-storage fallback.
     */
    private String audioClipName = null;
    private File audioDir = null;
    /**
     * When true, the next record tap starts recording, and when false it stops. canPlay works the
     * same way for play: true starts or resumes, false pauses or stops.
     */
    private boolean canRecord = false;
    private boolean canPlay = false;
    /**
     * Read by startPlayback through setLooping and by the completion listener, which skips the
     * stop while it is on.
     */
    private boolean looping = false;
    /**
     * True only after a pause, until the next play, recording or onPause; while true,
     * startPlayback resumes without reloading the file.
     */
    private boolean paused = false;

    TextView toolbarText;
    TextView lyricView;
    View mainLayout;
    private Tracker tracker;

    /**
     * Asks for storage and the microphone together under request code 3, which
     * onRequestPermissionsResult matches; storage is index 0 and the microphone is index 1 in the
     * result arrays.
     */
    private class PermissionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 3);
            return null;
        }
    }

    public PreviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        mainLayout = rootView.findViewById(R.id.previewMainLayout);
        toolbarText = (TextView) rootView.findViewById(R.id.previewToolbarText);
        lyricView = (TextView) rootView.findViewById(R.id.lyricView);
        recordStopButton = (ImageView) rootView.findViewById(R.id.record_stop_button);
        recordStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PreviewRecorder", "Record clicked! canRec:" + canRecord);
                toggleRecording(canRecord);
            }
        });
        playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PreviewRecorder", "Play clicked! canPlay:" + canPlay);
                togglePlayback(canPlay);
            }
        });
        loopButton = (ImageView) rootView.findViewById(R.id.loop_button);
        // The loop button starts untinted with looping off; each tap flips the flag and tints the
        // button blue while it is on.
        loopButton.setImageResource(R.drawable.ic_repeat_white_24dp);
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looping = !looping;
                if(looping) {
                    loopButton.setColorFilter(Color.parseColor("#00c5ff"), PorterDuff.Mode.MULTIPLY);
                } else {
                    loopButton.clearColorFilter();
                }
            }
        });
        // Both controls start disabled and grey; only saveLyricParts, through the permission check
        // or its callback, enables them.
        recordStopButton.setEnabled(false);
        playPauseButton.setEnabled(false);
        canPlay = false;
        canRecord = false;
        recorder = new MediaRecorder();
        player = new MediaPlayer();
        playPauseButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
        recordStopButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adViewTwo);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        mAdView.loadAd(adRequest);
        // The tracker gets a playback or recording event only after that action has started
        // without an error.
        tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.tracker_config);
        // return inflated view in last step
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Recording needs both grants. With storage granted and the microphone denied, the third
        // branch loads the clip for playback; the fourth branch is never reached.
        if(requestCode == 3) {
            // When both are granted, recording is enabled but no clip is loaded here, so play is
            // left as it was.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                recordStopButton.setEnabled(true);
                recordStopButton.clearColorFilter();
                canRecord = true;
            } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Maker still functional w/o this permission
                recordStopButton.setEnabled(false);
                // A denied storage grant turns off both controls, even if the microphone was
                // granted.
                playPauseButton.setEnabled(false);
                canPlay = false;
                canRecord = false;
                playPauseButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
                recordStopButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
            } else if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // Maker still functional w/o this permission
                loadAudioFile(getAudioFilePath());
            } else if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED && audioClipName != null) {
                audioDir = getContext().getFilesDir();
                loadAudioFile(new File(audioDir, audioClipName + ".3gp").toString());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MakerCommunicator; any other host fails here with a
        // RuntimeException. The rationale dialog's second button calls closeEditor on it.
        if(context instanceof MakerCommunicator) {
            communicator = (MakerCommunicator) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MakerCommunicator");
        }
    }

    /**
     * The title shows the name as given, while the file name uses the cleaned form. The color must
     * be a string that Color.parseColor accepts, or the call throws before the controls are
     * updated.
     */
    public void saveLyricParts(String audioClipName, String lyric, String color) {
        boolean darkBg;
        setAudioClipName(audioClipName);
        Log.i("PreviewRecorder", "audioClipName value:" + this.audioClipName);
        toolbarText.setText(audioClipName);
        lyricView.setText(lyric);
        mainLayout.setBackgroundColor(Color.parseColor(color));
        // Dark backgrounds are matched by exact string, case included: "#FF9800" gets white text,
        // while "#ff9800" paints the same color but falls to default and gets black text.
        switch (color) {
            case "#FF0B0B0B":
            case "#673AB7":
            case "#F44336":
            case "#FF9800":
            case "#E91E63":
            case "#009688":
            case "#800000":
            case "#808000":
            case "#B70301D9":
                darkBg = true;
                break;
            default:
                darkBg = false;
                break;
        }
        if(darkBg) {
            lyricView.setTextColor(Color.WHITE);
        } else {
            lyricView.setTextColor(Color.BLACK);
        }
        // The name SongPreview keeps recording and playback disabled and skips the permission
        // check entirely.
        if(this.audioClipName == null || this.audioClipName.equals("SongPreview")) {
            recordStopButton.setEnabled(false);
            playPauseButton.setEnabled(false);
            canPlay = false;
            canRecord = false;
            playPauseButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
            recordStopButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
        } else {
            checkPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkPermissions reads this context, so saveLyricParts must be called after onResume.
        this.appContext = getActivity().getApplicationContext();
        // The player released in onPause is replaced here; the new one has no source, and
        // startPlayback sets it whenever it is not resuming.
        this.player.release();
        this.player = new MediaPlayer();
        recordStopButton.setImageResource(R.drawable.ic_mic_white_24dp);
        playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing paused makes the next play reload the file into the new player instead of
        // resuming the one released below.
        this.paused = false;
        player.release();
        Log.d("PreviewRecorder", "Playing released!");
        recorder.release();
        Log.d("PreviewRecorder", "Recording released!");
    }

    /**
     * Play is enabled only when the path names an existing regular file; a missing file leaves
     * play as it was.
     */
    private void loadAudioFile(String filepath) {
        File file = new File(filepath);
        if(file.isFile()) {
            // set source in player & enable controls
            playPauseButton.setEnabled(true);
            playPauseButton.clearColorFilter();
            // This sets the source without preparing; on a fresh start, startPlayback resets the
            // player and prepares it from getAudioFilePath.
            setPlayerSource(player, filepath);
            playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
            canPlay = true;
            Log.d("PreviewRecorder", "Audio file is found & loaded! Ready to play audio clip.");
        } else {
            Log.w("PreviewRecorder", "Audio file not found! Not enabling play.");
        }
    }

    /**
     * Both permissions are needed. If either is missing, the controls are disabled, a clip already
     * in internal storage is still offered for playback, and the request is made with or without a
     * rationale dialog first.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // User disabled this permission in Settings, disable all related functionality
            recordStopButton.setEnabled(false);
            playPauseButton.setEnabled(false);
            canPlay = false;
            canRecord = false;
            Snackbar.make(mainLayout, "Please enable permissions", Snackbar.LENGTH_LONG).show();
            playPauseButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
            recordStopButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
            // Loading the clip here enables play again after the lines above turned it off, when a
            // file exists in the internal files directory.
            if(audioClipName != null) {
                audioDir = getContext().getFilesDir();
                boolean success = true; // true for already existing dir
                if(!audioDir.isDirectory()) {
                    success = audioDir.mkdirs();
                }
                if (success) {
                    loadAudioFile(new File(audioDir, audioClipName + ".3gp").toString());
                }
            }
            // When a rationale is due, OK runs the request and the other button closes the editor;
            // otherwise the request is made at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.permissions_rationale)
                        .setTitle(R.string.permissions)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new PermissionTask().execute();
                            }
                        })
                        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                communicator.closeEditor();
                            }
                        })
                        .show();
            } else {
                new PermissionTask().execute();
            }
        } else {
            // Here both permissions are granted, so this test passes: recording is enabled and any
            // existing clip at the usual path is loaded.
            if(ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                recordStopButton.setEnabled(true);
                recordStopButton.clearColorFilter();
                canRecord = true;
                loadAudioFile(getAudioFilePath());
            }
        }
    }

    /**
     * When not resuming, the player is reset and prepared from the clip path; after a pause it
     * just restarts from where it stopped. Looping is applied on every start, so a loop tap made
     * during a pause takes effect on resume.
     */
    private void startPlayback() {
        Log.d("PreviewRecorder", "audioClipName value:" + this.audioClipName);
        try {
            if(!paused) {
                player.reset();
                player.setDataSource(getAudioFilePath());
                player.prepare();
                Log.d("PreviewRecorder", "Refresh to new start...");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action").setAction("Playback Song")
                        .build());
            }
            player.setLooping(looping);
            player.start();
            paused = false;
        } catch (IOException ioe) {
            Log.e("PreviewRecorder", "Player - setDataSource(), prepare(), or start() ERROR!");
            return;
        }
        // switch play toggle button to pause image
        playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled_white_24dp);
        // Recording is locked out while playback runs.
        canRecord = false;
        canPlay = false;
        recordStopButton.setEnabled(false);
        recordStopButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
        Log.d("PreviewRecorder", "Play in progress!");
    }

    private void startRecording() {
        // A new recorder is made each time; the previous one is released first.
        recorder.release();
        recorder = new MediaRecorder();
        // Source, format, output file and encoder are set in that order, as MediaRecorder requires
        // before prepare; the output path comes from getAudioFilePath.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(getAudioFilePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        Log.d("PreviewRecorder", "audioClipName value:" + this.audioClipName);
        try {
            recorder.prepare();
            // If prepare fails, the UI stays ready to record, so the next tap does not call stop.
            recorder.start();
        } catch (IOException ioe) {
            Log.e("PreviewRecorder", "Recorder - prepare() or start() ERROR!");
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action").setAction("Record Song")
                .build());
        // switch record toggle button to stop image
        canPlay = false;
        canRecord = false;
        // The new clip replaces the paused one, so the next play reloads it.
        paused = false;
        // Play is locked out while recording; stopRecording enables it again.
        playPauseButton.setEnabled(false);
        playPauseButton.setColorFilter(Color.parseColor("#FF313131"), PorterDuff.Mode.MULTIPLY);
        recordStopButton.setImageResource(R.drawable.ic_stop_white_24dp);
        Log.d("PreviewRecorder", "Recording in progress!");
    }

    /**
     * Reached from a record tap while canRecord is false. It ends the clip and enables both record
     * and play, so the new file can be played at once.
     */
    private void stopRecording() {
        // stop recording
        recorder.stop();
        // switch record toggle button to record image
        canPlay = true;
        canRecord = true;
        playPauseButton.setEnabled(true);
        playPauseButton.clearColorFilter();
        recordStopButton.setImageResource(R.drawable.ic_mic_white_24dp);
        Log.d("PreviewRecorder", "Recording is stopped!");
    }

    /**
     * stop and then reset return the player to idle, so the next play must set the source again,
     * which startPlayback does because paused is false.
     */
    private void stopPlayback() {
        player.stop();
        player.reset();
        recordStopButton.setEnabled(true);
        recordStopButton.clearColorFilter();
        // switch play toggle button to play image
        playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
        canRecord = true;
        canPlay = true;
        Log.d("PreviewRecorder", "Play is stopped!");
    }

    /**
     * The player keeps its source and position, and paused set to true makes the next play tap
     * resume. Recording is enabled again, and starting it clears paused.
     */
    private void pausePlayback() {
        player.pause();
        paused = true;
        recordStopButton.setEnabled(true);
        recordStopButton.clearColorFilter();
        // switch play toggle button to play image
        playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
        canRecord = true;
        canPlay = true;
        Log.d("PreviewRecorder", "Play is paused!");
    }

    /**
     * Clip names become file names: slashes turn into backslashes and quotes, spaces and percent
     * signs are dropped. For example, "My Song's 100%" becomes "MySongs100".
     */
    private void setAudioClipName(String filename) {
        audioClipName = filename.replace("/", "\\");
        audioClipName = audioClipName.replace("\"", "");
        audioClipName = audioClipName.replace("'", "");
        audioClipName = audioClipName.replace(" ", "");
        audioClipName = audioClipName.replace("%", "");
    }

    /**
     * Uses the public Downloads folder under Song Keeper/Audio when external storage is mounted,
     * else the app's internal files directory, creating the folder if needed. Returns null when
     * there is no clip name or the folder cannot be made. For the name Demo, the result ends in
     * Song Keeper/Audio/Demo.3gp.
     */
    private String getAudioFilePath() {
        if(audioClipName != null) {
            if(SongWriterFragment.isExternalStorageMounted()) {
                // User has external storage, use that
                audioDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS + File.separator
                                + "Song Keeper" + File.separator + "Audio");
                // An existing directory counts as success; mkdirs is tried only when the directory
                // is missing.
                boolean success = true; // true for already existing dir
                if(!audioDir.isDirectory()) {
                    success = audioDir.mkdirs();
                }
                if (success) {
                    return new File(audioDir, audioClipName + ".3gp").toString();
                } else {
                    Log.e("PreviewRecorder", "ERROR: folder was not created!");
                }
            } else {
                // User does not have external storage, use internal internal memory
                audioDir = getContext().getFilesDir();
                boolean success = true; // true for already existing dir
                if(!audioDir.isDirectory()) {
                    success = audioDir.mkdirs();
                }
                if (success) {
                    return new File(audioDir, audioClipName + ".3gp").toString();
                } else {
                    Log.e("PreviewRecorder", "ERROR: folder was not created!");
                }
            }
        }
        return null;
    }

    /**
     * An IOException is only printed, which leaves the player reset with no source.
     */
    private void setPlayerSource(MediaPlayer player, String filepath) {
        try {
            player.reset();
            player.setDataSource(filepath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * The flag passed in is canRecord at tap time: true starts recording and false stops it.
     */
    private void toggleRecording(boolean shouldRec) {
        if(shouldRec) {
            Log.d("PreviewRecorder", "Record is starting!");
            startRecording();
        } else {
            Log.d("PreviewRecorder", "Record is stopping!");
            stopRecording();
        }
    }

    /**
     * True means start or resume. False means pause when audio is playing, and a full stop
     * otherwise.
     */
    private void togglePlayback(boolean shouldPlay) {
        // instantiate player object
        if(player == null) {
            player = new MediaPlayer();
        }
        if(shouldPlay) {
            Log.d("PreviewRecorder", "Play starting!");
            startPlayback();
            // On completion without looping, the controls return to the stopped state; while
            // looping is on, this stop is skipped.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (!looping) {
                        stopPlayback();
                    }
                }
            });
        } else {
            // A tap while audio plays pauses it; otherwise the player is stopped and reset.
            if(player.isPlaying()) {
                pausePlayback();
            } else {
                Log.d("PreviewRecorder", "Play stopping!");
                stopPlayback();
            }
        }
    }
}

/*
 * Shows the writing, preview and rhyme fragments inside one pager next to the saved-song list, and
 * is the host that those fragments call back through the communicator interfaces. The saved titles
 * are read from the app's private file names on first use and cached in the lyrics field.
 * updateLyrics replaces that cache and rebuilds the list adapter. The writer and preview fragments
 * are kept in fields so that a title picked from the list can be loaded into the writer and the
 * pager can then be moved to the writer page or the preview page. The options menu opens the sync
 * fragment, but only while a Firebase user is signed in.
 */
package com.cyvavia.lyricmakerplus;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

/**
 * The launcher: a pager of the writer, the preview, the rhyme site and the saved songs, with the
 * sync screen over them.
 */
public class HomeActivity extends Activity implements MakerCommunicator, SyncFragment.SyncCommunicator {

    private ViewPager pager;
    private RecyclerView lyricsList;
    private SongWriterFragment songWriterFragment;
    private PreviewFragment previewFragment;
    private ArrayList<String> lyrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        pager = (ViewPager) findViewById(R.id.container);
        lyricsList = (RecyclerView) findViewById(R.id.lyricsList);
        // This must run after lyricsList is found, because updateLyrics sets an adapter on it.
        // Since lyrics is still null here, getLyrics reads the file list.
        updateLyrics(getLyrics());

        // These two fragments are kept in fields because addLyric, showLyric and saveLyricParts
        // call them directly. The rhyme fragment is never referenced again.
        songWriterFragment = new SongWriterFragment();
        previewFragment = new PreviewFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.writePage, songWriterFragment)
                .add(R.id.previewPage, previewFragment)
                .add(R.id.rhymePage, new RhymeFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.sync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens sync. The menu built in onCreateOptionsMenu holds only the one
        // sync item.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // When no one is signed in, only a notice is shown and no fragment is added. Returning
        // true still consumes the click.
        if (user == null) {
            Snackbar.make(pager, R.string.notice_signed_out, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        Bundle arguments = new Bundle();
        arguments.putBoolean("LOG_ARG", true);
        arguments.putParcelable("USER_ARG", user);
        SyncFragment syncFragment = new SyncFragment();
        syncFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().add(R.id.syncContainer, syncFragment).commit();
        return true;
    }

    /**
     * The titles of the songs saved in the app's private files; audio clips are left out.
     */
    @Override
    public ArrayList<String> getLyrics() {
        // The list is built only once. Files written later do not appear until updateLyrics swaps
        // in a new list. For example, the files "Rain" and "Rain.3gp" give ["Rain"].
        if (lyrics == null) {
            lyrics = new ArrayList<>();
            for (String fileName : fileList()) {
                if (!fileName.endsWith(".3gp")) {
                    lyrics.add(fileName);
                }
            }
        }
        return lyrics;
    }

    @Override
    public void updateLyrics(ArrayList<String> lyrics) {
        // The list is kept by reference, so later calls to getLyrics return this same list instead
        // of reading the files again.
        this.lyrics = lyrics;
        lyricsList.setAdapter(new LyricsAdapter(lyrics, this));
    }

    @Override
    public void saveLyricParts(String title, String lyric, String color) {
        previewFragment.saveLyricParts(title, lyric, color);
    }

    /**
     * addLyric and showLyric both load the song into the writer. They differ only in the page
     * shown next: 0 is the writer and 1 is the preview.
     */
    @Override
    public void addLyric(String title) {
        songWriterFragment.openSong(title);
        pager.setCurrentItem(0);
    }

    @Override
    public void showLyric(String title) {
        songWriterFragment.openSong(title);
        pager.setCurrentItem(1);
    }

    @Override
    public void openEditor() {
        pager.setCurrentItem(0);
    }

    @Override
    public void closeEditor() {
        // Closing the editor ends the whole activity, not only the writer page.
        finish();
    }
}

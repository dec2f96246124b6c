package com.cyvavia.lyricmakerplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

public class SongWriterFragment extends Fragment {

    //Title of song field
    private AutoCompleteTextView titleInput;

    //Lyric/Stuff of song field
    private EditText lyricsInput;

    private InputMethodManager inputMethodManager;

    //colors for used for preferred style
    String[] colors = {
            "#FFA7DCFF",
            "#FFEDE2D8",
            "#FF0B0B0B",
            "white",
            "#FF0F9D4F",
            "#CDDC39",
            "#009688",
            "#E91E63",
            "#F44336",
            "#800000",
            "#00FFFF",
            "#B70301D9",
            "#FFFF00",
            "#FF9800",
            "#C0C0C0",
            "#808000",
            "#673AB7"

    }; //colors


    //view pager for strip titles
    private ViewPager pager;

    //the following are Snackbar that display at different times during UI interaction
    private Snackbar emptySnackbar, savedSnackbar, comingSoonSnackbar, noSdSnackbar, sdReadySnackbar, clearedSnackbar;
    private ImageView deleteButton, lockButton;
    private TextView clearText, encryptSongView;
    private EditText passcodeInput;

    //used to store the text and entered song title for saving purposes
    private String lyrics, title;

    private ArrayList<String> songTitles;

    //for key-value (?) pairs to store settings into permanent storage
    private SharedPreferences colorPrefs, sdPrefs;
    private SharedPreferences.Editor editor;

    //tracker for tracking user behavior for analytics
    private Tracker tracker;

    //check box used to decide if to locally save or save on external SD card as well
    private CheckBox externalSdCheckBox;

    //the section that can change colors if user wants and stuff
    private View mainLayer;

    //for communicating with Activity and other fragments
    private MakerCommunicator communicator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_write, container, false);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.tracker_config); //get the google tracker analytics for tracking

        pager = (ViewPager) getActivity().
                findViewById(R.id.container); //get viewpager

        //viewpager page listener (when page finish swipe scrolling..
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //if not on the title and lyrics page, hide keyboard
                if (pager != null && pager.getCurrentItem() != 0) {
                    inputMethodManager.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                //When finish swipe or trying to open preview layout
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pager.getCurrentItem() == 1) {
                        //if there's lyrics entered, open parts to show it to user
                        if (!isBlankSong(titleInput.getText().toString(), lyricsInput.getText().toString())) {
                            //send title, lyrics, and color to PreviewLayout activity
                            communicator.saveLyricParts("\"" + titleInput.getText().toString() + "\"",
                                            (lyricsInput.getText().toString()),
                                            colors[colorPrefs.getInt("colorPos", 0)]
                            );

                            //let the preview helper react to the previewed song
                            PreviewHelper.onPreview(getActivity());
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Preview Song").build());
                        }

                        // if empty, sends the following as lyrics and title to preview layout
                        else {
                            // An empty song still sends a placeholder title, empty lyrics and the
                            // first color, so the preview page never shows stale content.
                            communicator.saveLyricParts(getResources().
                                            getString(R.string.title_activity_preview),
                                    "", "#FFA7DCFF");
                        }
                    } //end if


                }

            }
        }); //end viewpager page listener

        //FAB in the Main Activity used to create new song
        FloatingActionButton fab = (FloatingActionButton) getActivity().
                findViewById(R.id.fab);

        //Listener added to FAB
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //brings back to title layout
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                }

                //if not empty, save into storage
                if (!isBlankSong(titleInput.getText().toString(), lyricsInput.getText().toString())) {
                    saveSong(titleInput.getText().toString(), lyricsInput.getText().toString());


                    //clear fields for user to use
                    titleInput.setText("");
                    // The fields are cleared only after a successful non-blank save call. A blank
                    // draft is left in place.
                    lyricsInput.setText("");
                }

                //put cursor in title, and opens the keyboard
                titleInput.requestFocus();
                // A NullPointerException from showing the keyboard is caught so that creating a
                // new song does not crash.
                try {
                    inputMethodManager.showSoftInput(titleInput,
                            InputMethodManager.SHOW_IMPLICIT);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }); //end listener for FAB

        //initialize the snack bars
        emptySnackbar = Snackbar.make(fab, R.string.notice_empty, Snackbar.LENGTH_LONG);
        savedSnackbar = Snackbar.make(fab, R.string.notice_saved, Snackbar.LENGTH_SHORT);
        noSdSnackbar = Snackbar.make(fab, R.string.notice_no_sd, Snackbar.LENGTH_LONG);
        sdReadySnackbar = Snackbar.make(fab, R.string.notice_sd_ready, Snackbar.LENGTH_SHORT);
        clearedSnackbar = Snackbar.make(fab, R.string.notice_cleared, Snackbar.LENGTH_SHORT);
        comingSoonSnackbar = Snackbar.make(fab, R.string.coming_soon, Snackbar.LENGTH_LONG);

        //initialize delete btn
        deleteButton = (ImageView) layout.findViewById(R.id.deleteImageBtn); //initialize delete btn
        clearText = (TextView) layout.findViewById(R.id.clearTxt);

        //listener for delete btn
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleInput.setText(""); //clear title input field
                lyricsInput.setText(""); //clear lyrics input field
                clearedSnackbar.show(); //display snack bar for notice
                titleInput.requestFocus(); //put focus on title
            }
        }); //end listener


        mainLayer = layout.findViewById(R.id.mainBaseLayer);


        titleInput = (AutoCompleteTextView) layout.findViewById(R.id.lyricTitle);//initialize title input field

        //Sets a limit of 40 characters to title
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});


        //replace a typed path separator with a backslash, keeping the 40 character limit
        titleInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40),
                (source, start, end, dest, dstart, dend) -> {
                    // If any inserted character is the platform path separator, the whole inserted
                    // chunk becomes one backslash. Pasting "a/b" yields "\", not "a\b". The title
                    // is later used as a file name for openFileOutput, which rejects names
                    // containing a separator.
                    for (int i = start; i < end; i++) {
                        if (source.charAt(i) == File.separatorChar) {
                            return "\\";
                        }
                    }
                    // Returning null keeps the typed text unchanged, so the 40-character
                    // LengthFilter above still applies to it.
                    return null;
                }
        });

        //listener when user clicks an item in auto-complete
        titleInput.setOnItemClickListener((parent, view, position, id) -> lyricsInput.setText(
                readSongFile(titleInput.getText().toString())
        ));


        //initialize input for lyrics/song stuff
        lyricsInput = (EditText) layout.findViewById(R.id.lyricHolder) ;

        //initialize the external check box to decide if to save in SD card
        externalSdCheckBox = (CheckBox) layout.findViewById(R.id.externalSDCheckBox);

        //listener for checkbox
        externalSdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor field is shared with the theme spinner listener. Each listener opens
                // a fresh editor before using it.
                editor = sdPrefs.edit(); //open editor in shared preference

                //if the external storage is not mounted, display notice
                if (!isExternalStorageMounted()) {
                    noSdSnackbar.show();
                    // The box is forced off and stored as off, so a later save does not try the
                    // external copy on an unmounted card.
                    externalSdCheckBox.setChecked(false); //uncheck box
                    editor.putBoolean("isBoxChecked", false); //store into preference

                }
                //if the box is cheeked, display notice and store true for next time when the app opens again
                else if (externalSdCheckBox.isChecked()) {
                    sdReadySnackbar.show();
                    editor.putBoolean("isBoxChecked", true);
                }
                //store false for the next time
                else {
                    editor.putBoolean("isBoxChecked", false);
                }

                // apply writes the preference asynchronously. The in-memory value is visible to
                // the next read right away.
                editor.apply(); //apply edit to the preference
            }
        }); //end listener

        //Get the button to save song
        Button saveSongButton = (Button) layout.findViewById(R.id.saveBtn);
        //add listener the save button
        saveSongButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSongFromInput(); //save song from the input fields
                // saveSongFromInput also calls openEditor, so the editor is opened twice per
                // click.
                communicator.openEditor(); //open the editor layout to show user erlier
            }
        }); //end listener

        //initialize drop down theme selector
        Spinner themeSpinner = (Spinner) layout.findViewById(R.id.colorSpinner);
        //listener for drop down
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //change background of name switcher based on selected item
                applyColorTheme(position);

                //opens sharedpreference editor and store settings for later use
                editor = colorPrefs.edit();
                // The position is stored so that setSelection below can restore the same theme
                // next time.
                editor.putInt("colorPos", position).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }); //end listener

        //add items to the drop down spinner
        ArrayAdapter<CharSequence> colorAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.colorOptions, R.layout.layout_spinner);


        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        themeSpinner.setAdapter(colorAdapter);



        //initialize shared preferences to be used for settings
        colorPrefs = getActivity().
                getSharedPreferences("colorPreferences", Context.MODE_PRIVATE);

        sdPrefs = getActivity().
                getSharedPreferences("externalSDPreference", Context.MODE_PRIVATE);


        // communicator is set in onAttach, which runs before onCreateView, so it is non-null here.
        songTitles = communicator.getLyrics(); //get all the saved lyrics in an arrayList
        populateTitles(songTitles);


        //get the settings and places them into the UI's
        boolean isSDCardOn = sdPrefs.getBoolean("isBoxChecked", false);
        externalSdCheckBox.setChecked(isSDCardOn);
        lockButton = (ImageView) layout.findViewById(R.id.lockBtn);
        // Restoring the selection also triggers onItemSelected, which reapplies the theme and
        // stores the same position again.
        themeSpinner.setSelection(colorPrefs.getInt("colorPos", 0));

        encryptSongView = (TextView) layout.findViewById(R.id.encrypt_song_view);
        passcodeInput = (EditText) layout.findViewById(R.id.encrypt_passcode);

        //listener for lock button
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comingSoonSnackbar.show();
            }
        });

        AdView adView=(AdView) layout.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID") // test device
                .build();

        adView.loadAd(adRequest);

        return layout;
    }


    //attach method for any activity the uses this fragment
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //if the activity didn't implement the interface, throw error
        if (!(context instanceof MakerCommunicator)) { //typecast the given context to interface
            // The thrown message names the host so a wrong activity is easy to spot.
            throw new RuntimeException(context.toString()
                    + " must implement MakerCommunicator"
            );
        }
        //store the interface object
        communicator = (MakerCommunicator) context;
    }


    /*
    * Method to populate the auto complete text view of the titles of saved songs
    * @param songTitles = the titles of the saved songs
    */
    private void populateTitles(ArrayList<String> songTitles){
        ArrayAdapter<String> titleAdapter =   new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_list_item_1, songTitles);
        titleInput.setAdapter(titleAdapter);


    }

    /*
    * Method use to save the song if available, or auto save to make sure song saved
    */
    @Override
    public void onDetach() {

        title = titleInput.getText().toString();
        lyrics = lyricsInput.getText().toString();

        //save the song just in case user close without saving using the buttons
        if (!isBlankSong(title, lyrics)) {
            saveSong(title, lyrics);
        } else { //autofill to make sure to save the song
            // The auto-fill runs only when one field is truly empty and the other is not. A title
            // of " " with real lyrics matches neither branch, so nothing is saved.
            if (title.isEmpty() && !lyrics.isEmpty()) {
                // nextInt(100) gives 0 to 99, so the name looks like "AUTO-TITLE_42". If a song
                // with that name already exists, the first free number from 100 up is used, so
                // an earlier draft is not overwritten.
                title = "AUTO-TITLE_"
                        + new Random()
                        .nextInt(100);
                for (int number = 100; songTitles.contains(title); number++) {
                    title = "AUTO-TITLE_" + number;
                }
                saveSong(title, lyrics);
            } else if (lyrics.isEmpty() && !title.isEmpty()) {
                lyrics = "AUTO-LYRICS\n" + "Please add your lyrics.";
                saveSong(title, lyrics);
            }
        } //end else

        // The song is saved before the superclass call, while the input views still hold the
        // user's text.
        super.onDetach();

    }

    /*
    * Method that opens the song to our EditText view when selected by the user
     * @param songTitle = the title of the song selected by user
    */
    public void openSong(String songTitle){
        // The current text is saved before being replaced, so switching songs does not lose edits.
        // The selected title then becomes the current one.
        title = titleInput.getText().toString(); //place edited title into container to compare
        lyrics = lyricsInput.getText().toString(); //place edit string into string container to comare

        //save the song just in case user close without saving using the buttons
        if(!isBlankSong(title, lyrics)){
            saveSong(title, lyrics);
        }

        titleInput.setText(songTitle); //set edit text with the selected song name from settings
        lyricsInput.setText(readSongFile(songTitle)); //read in the song lyrics
    }

    /*
     * Method to apply selected theme for user in the main layout of the editor
    */
    public void applyColorTheme(int pos) {
        // Color.parseColor accepts the name "white" as well as #RRGGBB and #AARRGGBB forms. The
        // 8-digit entries are read with alpha first.
        mainLayer.setBackgroundColor(Color.parseColor(colors[pos]));

        // These positions are the light backgrounds in colors and get dark text and icons. A new
        // light color must have its index added here, or it falls into the white-text default.
        switch (pos) {
            //lighter colors get dark text
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 10:
            case 12:
            case 14:
                titleInput.setTextColor(Color.BLACK); //title color
                titleInput.setHintTextColor(Color.BLACK); //unfilled title text
                lyricsInput.setTextColor(Color.BLACK); //lyrics color
                lyricsInput.setHintTextColor(Color.BLACK); //unfilled lyrics text
                externalSdCheckBox.setTextColor(Color.BLACK); //external SD storage
                deleteButton.setImageResource(R.drawable.ic_cancel_black_24dp); //delete button
                clearText.setTextColor(Color.BLACK); //delete button txt
                lockButton.setImageResource(R.drawable.ic_vpn_key_black_24dp);
                break;
            //other concrted to dark themes
            default:
                titleInput.setTextColor(Color.WHITE); //title color
                titleInput.setHintTextColor(Color.WHITE); //unfilled title text
                lyricsInput.setTextColor(Color.WHITE); //lyrics color
                lyricsInput.setHintTextColor(Color.WHITE); //unfilled lyrics text
                externalSdCheckBox.setTextColor(Color.WHITE); //external SD storage
                deleteButton.setImageResource(R.drawable.ic_cancel_white_24dp); //delete button
                clearText.setTextColor(Color.WHITE); //delete button txt
                lockButton.setImageResource(R.drawable.ic_vpn_key_white_24dp);
                break;
        }
    } //end method


    /*
    * Method to save song into private storage for the application
    *
    * @param fileName = the title of the song
    * @param content = the lyrics or whatever enntered by the user
    */
    private void saveSong(String fileName, String content) {
        FileOutputStream fileOutputStream;
        BufferedWriter bufferedWriter = null;

        //save to privated one available for our app
        try {
            // Internal files are named by the bare title with no extension, which is the same name
            // readSongFile opens.
            fileOutputStream = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            bufferedWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //save to external storage if selected
        if (isExternalStorageMounted() && externalSdCheckBox.isChecked()) {
            //create the directory for our song save
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Song Keeper");

            //make the directory for use by prompting the storage to make one, only write when it is there
            if (dir.exists() || dir.mkdir()) {

                //a new file of storage
                File extFile = new File(dir, fileName + ".txt");

                //stream to pour into the file
                FileOutputStream outputStream;

                //write
                try {
                    outputStream = new FileOutputStream(extFile);
                    // getBytes uses the platform default charset, as does the OutputStreamWriter
                    // used for the internal copy.
                    outputStream.write(content.getBytes());
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } //end if

        //for auto-complete
        if (!songTitles.contains(fileName)) {
            // New titles go to the front so the most recent song is suggested first. The contains
            // check keeps a re-saved title from appearing twice.
            songTitles.add(0, fileName);
        }

        //update the saved titles in the activity
        communicator.updateLyrics(songTitles);
        populateTitles(songTitles);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Save Song")
                .build());

    }

    /*
    * method to read in the song file open selected in our app
    *
    * @param fileName = the title of the song
    *
    * @return song lyrics as a string
    */
    private String readSongFile(String fileName) {
        FileInputStream fileInputStream;
        BufferedReader bufferedReader = null;
        String line;
        StringBuilder stringBuilder = new StringBuilder();

        //read in the file from our private storage
        try {
            fileInputStream = getActivity().openFileInput(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

            // readLine strips line endings, so each line is re-terminated with "\r\n", including
            // the last. A file containing "a\nb" comes back as "a\r\nb\r\n". If the file is
            // missing or unreadable, the exception is caught and the text read so far is returned,
            // which is "" when nothing was read.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line)
                        .append("\r\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Open Song")
                .build());

        // An "Open Song" event is sent even when reading failed.
        return stringBuilder.toString();
    }

    /*
    * method to save the song by getting game from the input fields provided buy the user
     */
    private void saveSongFromInput() {
        //get song title from input field, and song lyrics from another input field
        title = titleInput.getText().toString();
        lyrics = lyricsInput.getText().toString();

        //if the song title or lyrics are empty, then display just the notice Empty..
        //else save the song then display notice saved..
        if (!isBlankSong(title, lyrics)) {
            saveSong(title, lyrics);
            savedSnackbar.show();
        } else {
            emptySnackbar.show();
        }

        communicator.openEditor(); //open the editor when save button is clicked
    } //saveSongFromInput;

    /*
    * method to check if the external storage has been mounted
    *
    * @return true when mouted into external storage, else false
    */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and is treated as
        // absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /*
    * returns whether entered script though user is blank or not
    */
    private boolean isBlankSong(String title, String lyrics){
        // A song counts as blank when either field is empty or is exactly one or two spaces. Three
        // spaces, or a tab, count as content. Both title and lyrics must pass before anything is
        // saved or previewed.
        return title.isEmpty() || title.equals(" ") || title.equals("  ")
                || lyrics.isEmpty() || lyrics.equals(" ") || lyrics.equals("  ");

    }




}

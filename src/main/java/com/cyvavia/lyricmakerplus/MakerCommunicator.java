package com.cyvavia.lyricmakerplus;

import java.util.ArrayList;

/**
 * What the fragments ask of their host activity: the saved songs, and moving a song between the
 * writer, the preview and the saved-songs list.
 */
public interface MakerCommunicator {

    ArrayList<String> getLyrics();

    void updateLyrics(ArrayList<String> lyrics);

    /**
     * Hands the writer's title, lyrics and colour to the preview page.
     */
    void saveLyricParts(String title, String lyric, String color);

    void addLyric(String title);

    void showLyric(String title);

    void openEditor();

    void closeEditor();
}

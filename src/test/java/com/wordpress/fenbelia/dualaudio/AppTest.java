/*
 * Base for the app's Robolectric tests: each test gets the media store and bound service from
 * Phone, then adds songs, starts MainActivity and acts on either side by id prefix. Every click or
 * press is followed by a zero idle, so work posted to the main looper has run before the next
 * check.
 */
package com.wordpress.fenbelia.dualaudio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app through the phone's part and drives it as a user does: list rows and buttons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String[] SIDES = {"left", "right"};
    /**
     * Home menu rows in the form rows() gives; their second text is empty.
     */
    static final String[] MENU = {"Now Playing|", "All Songs|", "Artists|", "Albums|"};
    /**
     * Play length for every song; tests idle by fractions or multiples of it.
     */
    static final int SONG_MS = 10000;

    MediaService service;
    MainActivity activity;
    @Before
    public void setUpPhone() {
        service = Phone.setUp();
    }

    /** Three songs over two artists and two albums; only album 1 has an art file. */
    void addSongs() throws Exception {
        // Album 1's art path must name a decodable image file.
        File art = File.createTempFile("art", ".png");
        Files.copy(Paths.get("src/main/res/drawable/ic_albums.png"), art.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Phone.addSong("One", "Ann", "First", 1, "/music/one.mp3", art.getPath(), SONG_MS);
        Phone.addSong("Two", "Ann", "First", 1, "/music/two.mp3", art.getPath(), SONG_MS);
        Phone.addSong("Three", "Bob", "Second", 2, "/music/three.mp3", null, SONG_MS);
    }

    void start() {
        activity = Phone.start();
    }

    <T extends View> T view(String side, String name) {
        // For example "left" and "seekBar" resolve the id named left_seekBar.
        return activity.findViewById(activity.getResources().getIdentifier(side + "_" + name, "id", activity.getPackageName()));
    }

    ListView list(String side) {
        return view(side, "listView");
    }

    void clickRow(String side, int position) {
        shadowOf(list(side)).performItemClick(position);
        idle(0);
    }

    void press(String side, String button) {
        view(side, button).performClick();
        idle(0);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock and runs the tasks due by then; playback
        // progress and track ends need this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows as the list shows them, "first|second", from the row views that the adapter makes. */
    List<String> rows(String side) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(side).getCount(); i++) {
            View row = row(side, i);
            rows.add(((TextView) row.findViewById(R.id.list_view_row_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.list_view_row_artist)).getText());
        }
        return rows;
    }

    View row(String side, int position) {
        // A fresh view with nothing to reuse, so it shows the adapter's data even for rows never
        // laid out.
        return list(side).getAdapter().getView(position, null, list(side));
    }

    /** The resource that the row's art was decoded from, 0 for art decoded from a file. */
    int artResource(String side, int position) {
        return resourceOf((ImageView) row(side, position).findViewById(R.id.list_view_row_album_art_thumbnail));
    }

    static int resourceOf(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shadow bitmap keeps the resource id it was decoded from; clamping maps a negative
        // no-resource value to 0.
        return Math.max(shadowOf(bitmap).getCreatedFromResId(), 0);
    }

    String path(String side, int position) {
        return ((MediaInfo) list(side).getItemAtPosition(position)).getDetail();
    }
}

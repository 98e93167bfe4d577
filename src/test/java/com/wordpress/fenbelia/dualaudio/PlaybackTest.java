/*
 * Plays songs from All Songs on each side after a @Before that fills the store and starts
 * MainActivity. Tests drive rows, buttons, looper time, headset broadcasts and direct service
 * calls, then check each side's MediaPlayer through its Robolectric shadow (data source, volumes,
 * state) and the service's isPlaying, getCurrentTrack and getCurrentProgress, which take side 1
 * for left and 2 for right. Each song lasts SONG_MS as Phone.addSong registered it, so idling that
 * long ends it.
 */
package com.wordpress.fenbelia.dualaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Playing All Songs (One, Two, Three by Ann, Ann, Bob) on each side's own player. */
public class PlaybackTest extends AppTest {

    ShadowMediaPlayer player(String side) {
        return shadowOf(mediaPlayer(side));
    }

    /**
     * Read by reflection on every call, so it returns whatever the service's field holds at that
     * moment.
     */
    MediaPlayer mediaPlayer(String side) {
        return ReflectionHelpers.getField(service, side.equals("left") ? "lMP" : "rMP");
    }

    int sideNumber(String side) {
        return side.equals("left") ? 1 : 2;
    }

    /**
     * Menu row 1 opens All Songs; position then picks One, Two or Three.
     */
    void playAllSongs(String side, int position) {
        clickRow(side, 1);
        clickRow(side, position);
    }

    void assertPlays(String side, String path) {
        // Built as Phone.addSong built it, so equal data sources mean that path was loaded.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(path)), player(side).getDataSource());
        assertTrue(service.isPlaying(sideNumber(side)));
    }

    /**
     * Runs after AppTest.setUpPhone, which JUnit calls first.
     */
    @Before
    public void addTheSongsAndStart() throws Exception {
        addSongs();
        start();
    }

    @Test
    public void aSongRowPlaysOnItsSideOnlyAndItsSeekBarFollows() {
        playAllSongs("left", 0);
        assertPlays("left", "/music/one.mp3");
        assertFalse(service.isPlaying(2));
        // 2500 ms is a quarter of the song, so the seek bar, which counts percent, should read 25
        // within 2.
        idle(SONG_MS / 4);
        assertEquals(25, ((SeekBar) view("left", "seekBar")).getProgress(), 2);
        assertEquals(View.VISIBLE, view("left", "pause").getVisibility());
        assertEquals(0, ((SeekBar) view("right", "seekBar")).getProgress());

        playAllSongs("right", 2);
        assertPlays("right", "/music/three.mp3");
        assertPlays("left", "/music/one.mp3");
        // Each side's player sounds only in its own ear, at half volume.
        assertEquals(Arrays.asList(0.5f, 0f, 0f, 0.5f), Arrays.asList(player("left").getLeftVolume(),
                player("left").getRightVolume(), player("right").getLeftVolume(), player("right").getRightVolume()));
    }

    @Test
    public void pauseHoldsThePositionAndPlayResumesFromIt() {
        for (String side : SIDES) {
            playAllSongs(side, 1);
            // The position is read after pause and must come through 2000 ms of idling and the
            // play press unchanged.
            idle(3000);
            press(side, "pause");
            assertFalse(service.isPlaying(sideNumber(side)));
            assertEquals(View.GONE, view(side, "pause").getVisibility());
            int paused = mediaPlayer(side).getCurrentPosition();
            idle(2000);
            press(side, "play");
            assertPlays(side, "/music/two.mp3");
            assertEquals(paused, mediaPlayer(side).getCurrentPosition());
            assertEquals(View.VISIBLE, view(side, "pause").getVisibility());
        }
    }

    @Test
    public void backAndForwardStopAtTheEndsOfTheList() {
        for (String side : SIDES) {
            playAllSongs(side, 0);
            press(side, "back");
            assertEquals("This is first song", ShadowToast.getTextOfLatestToast());
            assertPlays(side, "/music/one.mp3");
            // Two presses from One reach Three, the last song, so the third press only toasts.
            press(side, "forward");
            press(side, "forward");
            assertPlays(side, "/music/three.mp3");
            press(side, "forward");
            assertEquals("This is last song", ShadowToast.getTextOfLatestToast());
            assertPlays(side, "/music/three.mp3");
            press(side, "back");
            assertPlays(side, "/music/two.mp3");
        }
    }

    @Test
    public void forwardThenBackOnASideThatPlayedNothingStaysOnTheFirstSong() {
        for (String side : SIDES) {
            // Neither press follows a song click; back is expected to report the first song and
            // leave track 0 current.
            press(side, "forward");
            press(side, "back");
            assertEquals("This is first song", ShadowToast.getTextOfLatestToast());
            assertEquals(0, service.getCurrentTrack(sideNumber(side)));
        }
    }

    @Test
    public void theNextSongStartsAtTrackEndUntilTheSideIsDone() {
        playAllSongs("left", 1);
        playAllSongs("right", 1);
        // 10100 ms ends Two on both sides, with 100 ms to spare, and Three follows; a second such
        // wait ends Three, which has no successor.
        idle(SONG_MS + 100);
        for (String side : SIDES) {
            assertPlays(side, "/music/three.mp3");
        }
        idle(SONG_MS + 100);
        assertFalse(service.isPlaying(1) || service.isPlaying(2));
        assertTrue(ShadowToast.showedToast("Left Player Done"));
        assertTrue(ShadowToast.showedToast("Right Player Done"));
    }

    @Test
    public void nowPlayingShowsThatSidesOwnList() {
        playAllSongs("left", 0);
        press("left", "home");
        // Now Playing on the left gives the list its song was started from; the right has played
        // nothing, so its menu stays.
        clickRow("left", 0);
        assertEquals(Arrays.asList("One|Ann", "Two|Ann", "Three|Bob"), rows("left"));
        clickRow("right", 0);
        assertEquals(Arrays.asList(MENU), rows("right"));

        // Right opens Artists, then Bob, then plays Three from Bob's one-song list.
        clickRow("right", 2);
        clickRow("right", 1);
        clickRow("right", 0);
        press("right", "home");
        clickRow("right", 0);
        assertEquals(Arrays.asList("Three|Bob"), rows("right"));
    }

    @Test
    public void unpluggingTheHeadsetPausesTheRightPlayerOnly() {
        playAllSongs("left", 0);
        playAllSongs("right", 1);
        // State 0 is the headset-unplugged broadcast; 1 is plugged in again.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertTrue(service.isPlaying(1));
        assertFalse(service.isPlaying(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notify_webview).getVisibility());
        assertEquals(R.drawable.ic_stereo, resourceOf(activity.findViewById(R.id.main_imageview)));

        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(0);
        assertPlays("right", "/music/two.mp3");
        assertEquals(View.GONE, activity.findViewById(R.id.notify_webview).getVisibility());
        assertEquals(R.drawable.ic_dual_sound, resourceOf(activity.findViewById(R.id.main_imageview)));
    }

    @Test
    public void serviceCallsActOnThePlayingSideAndStopLetsItPlayAgain() {
        playAllSongs("left", 2);
        playAllSongs("right", 1);
        idle(SONG_MS / 2);
        // Only the left player changes; the right keeps 0.5 on its right channel.
        service.setVolume(1, 0.2f, 0.1f);
        assertEquals(0.2f, player("left").getLeftVolume(), 0f);
        assertEquals(0.1f, player("left").getRightVolume(), 0f);
        assertEquals(0.5f, player("right").getRightVolume(), 0f);
        assertEquals(2, service.getCurrentTrack(1));
        assertEquals(1, service.getCurrentTrack(2));
        // Right plays Two and half of SONG_MS has passed, so progress reads 50.
        assertEquals(50, service.getCurrentProgress(2));

        service.stopMusic();
        idle(200);
        assertFalse(service.isPlaying(1) || service.isPlaying(2));
        assertEquals(0, service.getCurrentProgress(2));
        // The left list still shows All Songs, so row 0 plays One again after the stop.
        clickRow("left", 0);
        assertPlays("left", "/music/one.mp3");

        // Shadows are taken before onDestroy; END is the state a MediaPlayer enters when released.
        ShadowMediaPlayer left = player("left");
        ShadowMediaPlayer right = player("right");
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, left.getState());
        assertEquals(ShadowMediaPlayer.State.END, right.getState());
    }
}

/*
 * Checks the browse lists on both sides: each test opens a menu row by index (1 All Songs, 2
 * Artists, 3 Albums) and compares row text, art source and song paths, looping so both sides must
 * behave alike.
 */
package com.wordpress.fenbelia.dualaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

/** All Songs, Artists, Albums and Home, from the menu rows of each side. */
public class BrowseTest extends AppTest {

    @Test
    public void allSongsListsEverySongWithBlankArtAndItsPath() throws Exception {
        addSongs();
        start();
        for (String side : SIDES) {
            clickRow(side, 1);
            assertEquals(Arrays.asList("One|Ann", "Two|Ann", "Three|Bob"), rows(side));
            // Song rows in All Songs get the blank CD resource even though One has album art.
            assertEquals(R.drawable.ic_blank_cd, artResource(side, 0));
            assertEquals("/music/two.mp3", path(side, 1));
        }
    }

    @Test
    public void allSongsOfAnEmptyStoreIsEmpty() {
        start();
        clickRow("right", 1);
        // With no songs the list is empty, and the left side keeps its menu.
        assertEquals(0, list("right").getCount());
        assertEquals(Arrays.asList(MENU), rows("left"));
    }

    @Test
    public void artistsCountTheirSongsAndOpenOnlyTheirOwnClosingTheirArtFiles() throws Exception {
        addSongs();
        start();
        for (String side : SIDES) {
            clickRow(side, 2);
            assertEquals(Arrays.asList("Ann|2 Songs", "Bob|1 Song"), rows(side));
            // Count of CloseGuard reports before opening Ann; the check after expects no new one.
            int open = ShadowCloseGuard.getErrors().size();
            clickRow(side, 0);
            assertEquals(open, ShadowCloseGuard.getErrors().size());
            assertEquals(Arrays.asList("One|Ann", "Two|Ann"), rows(side));
            // Ann's songs show art decoded from album 1's file, hence 0.
            assertEquals(0, artResource(side, 0));
            press(side, "home");
            clickRow(side, 2);
            clickRow(side, 1);
            assertEquals(Arrays.asList("Three|Bob"), rows(side));
            assertEquals(R.drawable.ic_blank_cd, artResource(side, 0));
        }
    }

    @Test
    public void albumsShowTheirArtistAndArtAndOpenTheirSongs() throws Exception {
        addSongs();
        start();
        for (String side : SIDES) {
            clickRow(side, 3);
            // Album rows pair title with artist; only First has an art file, so only Second shows
            // the blank CD.
            assertEquals(Arrays.asList("First|Ann", "Second|Bob"), rows(side));
            assertNotEquals(R.drawable.ic_blank_cd, artResource(side, 0));
            assertEquals(R.drawable.ic_blank_cd, artResource(side, 1));
            clickRow(side, 0);
            assertEquals(Arrays.asList("First|One", "First|Two"), rows(side));
            assertEquals("/music/one.mp3", path(side, 0));
        }
    }

    @Test
    public void homeBringsTheMenuBack() throws Exception {
        addSongs();
        start();
        for (String side : SIDES) {
            clickRow(side, 3);
            // Home is pressed two levels deep, from album Second's songs.
            clickRow(side, 1);
            press(side, "home");
            assertEquals(Arrays.asList(MENU), rows(side));
        }
    }
}

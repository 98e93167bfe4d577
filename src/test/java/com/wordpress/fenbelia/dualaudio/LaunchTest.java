/*
 * Starts with an empty store and checks that both sides show the menu, which Now Playing leaves in
 * place before anything plays.
 */
package com.wordpress.fenbelia.dualaudio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends AppTest {

    @Test
    public void bothSidesShowTheMenuAndNowPlayingReachesTheBoundService() {
        start();
        for (String side : SIDES) {
            assertEquals(Arrays.asList(MENU), rows(side));
            clickRow(side, 0);
            assertEquals(Arrays.asList(MENU), rows(side));
        }
    }
}

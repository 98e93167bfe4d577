// The start: Robolectric runs only under JUnit, so the app is started from this JUnit class, whose
// name Surefire's default patterns leave out. Run it with: mvn -B -q test -Dtest=Launcher
package com.wordpress.fenbelia.dualaudio;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Phone.setUp();
        MainActivity activity = Phone.start();
        for (int id : new int[] {R.id.left_listView, R.id.right_listView}) {
            ListView list = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ":");
            for (int i = 0; i < list.getCount(); i++) {
                MediaInfo row = (MediaInfo) list.getItemAtPosition(i);
                System.out.println("  " + row.getFirst() + " " + row.getSecond());
            }
        }
    }
}

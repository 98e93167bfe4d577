/*
 * Drives two independent audio players through a bound MediaService: number 1 is the left half of
 * the screen and number 2 is the right. Each half has its own list, adapter, seek bar and buttons.
 * List rows carry a tag string that onItemClick uses to decide whether a tap opens a main-menu
 * section, drills into an artist or album, or starts playback. The browse methods refill one
 * adapter from MediaStore queries, and a self-rescheduling Handler polls the service for progress.
 * A headset-plug receiver pauses player 2 when the headset is removed and resumes it when it is
 * plugged back in, swapping the notice and the image.
 */
package com.wordpress.fenbelia.dualaudio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
    View.OnClickListener,
    AdapterView.OnItemClickListener{

    /**
     * Set by Scon only after bindService completes, and cleared on disconnect. It is null for a
     * short time after onCreate, so any path that dereferences it assumes the connection has
     * already happened.
     */
    private MediaService mServ;
    /**
     * Records that a bind was requested, so doUnbindService calls unbindService at most once per
     * bind.
     */
    private boolean mIsBound = false;

    private ImageButton lplayButton, lpauseButton, lBackButton, lForwardButton,lHomeButton;
    private ImageButton rplayButton, rpauseButton, rBackButton, rForwardButton,rHomeButton;

    private ListView lListView;
    private ArrayList<MediaInfo> lList;
    private MediaInfoAdapter lAdapter;

    private ListView rListView;
    private ArrayList<MediaInfo> rList;
    private MediaInfoAdapter rAdapter;

    private SeekBar lProgress;
    private SeekBar rProgress;
    private ImageView iv;
    private WebView wv;

    /**
     * Only ever set to true, by the progress handler. It decides whether a pause click needs to
     * start a new polling message.
     */
    private boolean isPlaying = false;

    /**
     * Polls both players every 200 ms, updating each seek bar and showing its pause button while
     * that player plays. If mServ is still null when a message arrives, nothing is rescheduled,
     * and polling stops until a pause click or a song tap sends a new message. Once isPlaying is
     * true, every tick reschedules itself, even with both players paused, until onDestroy removes
     * pending messages.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mServ != null) {
                if (mServ.isPlaying(1)) {
                    int pro = mServ.getCurrentProgress(1);
                    lProgress.setProgress(pro);
                    lpauseButton.setVisibility(View.VISIBLE);
                    isPlaying = true;
                }

                if(mServ.isPlaying(2)) {
                    int pro = mServ.getCurrentProgress(2);
                    rProgress.setProgress(pro);
                    rpauseButton.setVisibility(View.VISIBLE);
                    isPlaying = true;
                }

                if(isPlaying) {
                    mProgressHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    };

    //service connection
    private ServiceConnection Scon =new ServiceConnection() {
        // Runs after bindService succeeds; the binder is cast to MediaService.ServiceBinder, so
        // the service's onBind has to return that type.
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MediaService.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * Reacts only to headset-plug broadcasts carrying a state extra: 0 means unplugged, 1 means
     * plugged, and any other value is ignored. Only player 2 is paused or resumed.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(AudioManager.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        System.out.println("Headset is disconnected");

                        if(mServ == null) {
                            System.out.println("mServ is null");
                        }else {
                            mServ.pauseMusic(2);
                        }

                        // The notice web view is visible only while unplugged; its text is loaded
                        // once in findResources.
                        wv.setVisibility(View.VISIBLE);

                        // Image View
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stereo);
                        iv.setImageBitmap(bm);
                    }
                    else if (intent.getIntExtra("state", 0) == 1) {
                        System.out.println("Headset is connected");

                        if(mServ == null) {
                            System.out.println("mServ is null");
                        }else {
                            mServ.resumeMusic(2);
                        }

                        wv.setVisibility(View.GONE);

                        // Image View
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dual_sound);
                        iv.setImageBitmap(bm);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must run before the lists are built, because it assigns the list views that the adapters
        // are attached to.
        findResources();

        lList = new ArrayList<MediaInfo>();
        lAdapter = new MediaInfoAdapter(getApplicationContext(), lList);
        lListView.setAdapter(lAdapter);

        rList = new ArrayList<MediaInfo>();
        rAdapter= new MediaInfoAdapter(getApplicationContext(), rList);
        rListView.setAdapter(rAdapter);

        System.out.println("onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver can fire with the current
        // state right away, before the service below is bound; this is why onReceive tolerates a
        // null mServ.
        registerReceiver(mReceiver, filter);

        doBindService();

        // Both sides start on the four-entry main menu.
        setMainMenu(lAdapter);
        setMainMenu(rAdapter);
        // First progress poll. If the service has not connected within 200 ms, this single message
        // does nothing and polling waits for a later trigger.
        mProgressHandler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    protected void  onDestroy() {
        System.out.println("onDestroy");
        // Pending polls are removed first, so handleMessage cannot touch the service or views
        // during teardown.
        mProgressHandler.removeCallbacksAndMessages(null);

        doUnbindService();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so there is nothing to show in the options menu.
        return true;
    }

    /**
     * Binds every view from activity_main, routes all ten buttons to onClick and both lists to
     * onItemClick. Those two methods tell the sides apart by view id or by adapter identity.
     */
    protected void findResources() {
        lplayButton = findViewById(R.id.left_play);
        lpauseButton = findViewById(R.id.left_pause);
        lBackButton = findViewById(R.id.left_back);
        lForwardButton= findViewById(R.id.left_forward);
        lHomeButton= findViewById(R.id.left_home);

        rplayButton = findViewById(R.id.right_play);
        rpauseButton = findViewById(R.id.right_pause);
        rBackButton = findViewById(R.id.right_back);
        rForwardButton = findViewById(R.id.right_forward);
        rHomeButton= findViewById(R.id.right_home);

        lplayButton.setOnClickListener(this);
        lpauseButton.setOnClickListener(this);
        lBackButton.setOnClickListener(this);
        lForwardButton.setOnClickListener(this);
        lHomeButton.setOnClickListener(this);

        rplayButton.setOnClickListener(this);
        rpauseButton.setOnClickListener(this);
        rBackButton.setOnClickListener(this);
        rForwardButton.setOnClickListener(this);
        rHomeButton.setOnClickListener(this);

        lListView = findViewById(R.id.left_listView);
        lListView.setOnItemClickListener(this);

        rListView = findViewById(R.id.right_listView);
        rListView.setOnItemClickListener(this);

        lProgress = findViewById(R.id.left_seekBar);
        rProgress = findViewById(R.id.right_seekBar);

        iv = findViewById(R.id.main_imageview);
        wv = findViewById(R.id.notify_webview);

        String data = "<H2>When Headset is connected, Right Player is working.<H2>";
        // Loaded once here; the headset receiver later toggles only its visibility.
        wv.loadData(data, "text/html; charset=UTF-8", null);
    }

    void doBindService() {
        System.out.println("doBindService");
        bindService(new Intent(this, MediaService.class), Scon, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, not when the connection arrives.
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Maps each button id to a player number, 1 for left and 2 for right; every service call here
     * assumes mServ is already connected. A pause click restarts polling only while isPlaying is
     * still false, since once it is true the handler keeps itself running.
     */
    @Override
    public void onClick(View v) {
        System.out.println("ON Click");

        switch (v.getId()) {
            case R.id.left_back:   mServ.playBefore(1); break;

            case R.id.left_play:
                mServ.resumeMusic(1);
                lpauseButton.setVisibility(View.VISIBLE);
            break;

            case R.id.left_pause:
                mServ.pauseMusic(1);
                lpauseButton.setVisibility(View.GONE);
                if(!isPlaying) mProgressHandler.sendEmptyMessageDelayed(0, 200);
            break;

            case R.id.left_forward:  mServ.playNext(1); break;

            // Home resets that side's list to the main menu without touching playback.
            case R.id.left_home: setMainMenu(lAdapter); break;

            case R.id.right_play:
                mServ.resumeMusic(2);
                rpauseButton.setVisibility(View.VISIBLE);
            break;

            case R.id.right_forward: mServ.playNext(2); break;

            case R.id.right_home: setMainMenu(rAdapter); break;

            case R.id.right_pause:
                mServ.pauseMusic(2);
                rpauseButton.setVisibility(View.GONE);
                if(!isPlaying) mProgressHandler.sendEmptyMessageDelayed(0, 200);
            break;

            case R.id.right_back:    mServ.playBefore(2); break;

            default:    System.out.println("default");
        }
    }

    /**
     * Dispatches on the tapped row's tag. Rows tagged "Artist" or "Album" load their songs into
     * the same adapter, and "MainMenu" rows open a section chosen by position. Any other value,
     * such as the file path on song rows, starts playback on the side whose adapter was tapped.
     * The side is chosen by comparing the adapter with lAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("onItemClick :" + position);

        MediaInfo mInfo = (MediaInfo) parent.getAdapter().getItem(position);
        String strDetail = mInfo.getDetail();
        if(strDetail == null) {
            System.out.println("No Info");
        }
        else {
            System.out.println(strDetail);
            if (strDetail.compareTo("Artist") == 0) {
                String strArtist = mInfo.getFirst();
                if(strArtist == null) System.out.println("No Artist");
                else {
                    System.out.println(strArtist);
                    getSongsByArtist((MediaInfoAdapter) parent.getAdapter(), strArtist);
                }
            } else if(strDetail.compareTo("Album") == 0) {
                String strAlbum = mInfo.getFirst();
                if(strAlbum == null) System.out.println("No Album");
                else {
                    System.out.println(strAlbum);
                    getSongsByAlbum((MediaInfoAdapter) parent.getAdapter(), strAlbum);
                }
            } else if (strDetail.compareTo("MainMenu") == 0) {
                // Positions follow the add order in setMainMenu: 0 Now Playing, 1 All Songs, 2
                // Artists, 3 Albums. Changing the order in one place requires the same change in
                // the other.
                switch(position){
                    case 0:
                        if(parent.getAdapter() == lAdapter)    getPlayList(1);
                        else    getPlayList(2);
                    break;
                    case 1: getAllSongs((MediaInfoAdapter) parent.getAdapter()); break;
                    case 2: getArtists((MediaInfoAdapter) parent.getAdapter()); break;
                    case 3: getAlbums((MediaInfoAdapter) parent.getAdapter()); break;
                    default: break;
                }
            } else {
                if(parent.getAdapter() == lAdapter) {
                    System.out.println("Left Player Play");
                    // lList backs lAdapter, so position names the same item the row shows.
                    mServ.playMusic(lList, position, 1);
                } else {
                    System.out.println("Right Player Play");
                    mServ.playMusic(rList, position, 2);
                }
                // Restarts polling so the new track's progress shows, even if an earlier poll
                // found the service null.
                mProgressHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    /**
     * Clears the adapter and adds the four entries; onItemClick relies on both their "MainMenu"
     * tag and their order.
     */
    public void setMainMenu(MediaInfoAdapter adapter) {
        System.out.println("setMainMenu");
        adapter.clear();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_now_playing);
        adapter.add(new MediaInfo("Now Playing", "", null, bm, "MainMenu"));

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_all_songs);
        adapter.add(new MediaInfo("All Songs", "", null, bm, "MainMenu"));

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_artists);
        adapter.add(new MediaInfo("Artists", "", null, bm, "MainMenu"));

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_albums);
        adapter.add(new MediaInfo("Albums", "", null, bm, "MainMenu"));
    }

    /**
     * Copies the service's current playlist for player 1 or 2 into that side's backing list. A
     * null list is only logged, while an empty one shows a toast and leaves the current rows in
     * place.
     */
    public void getPlayList(int LorR) {
        if(LorR == 1) {
            ArrayList<MediaInfo> mInfo = mServ.getPlayList(1);
            if(mInfo == null) {
                System.out.println("Right: Nothing to play");
            } else if (mInfo.size() > 0) {
                lList.clear();
                lAdapter.notifyDataSetChanged();
                // Filling the backing list directly works because the adapter wraps this same
                // list, but the change then needs the explicit notify below.
                lList.addAll(mInfo);
                lAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "LEFT: Nothing is playing", Toast.LENGTH_SHORT).show();
            }
        } else {
            ArrayList<MediaInfo> mInfo = mServ.getPlayList(2);
            if(mInfo == null) {
                System.out.println("Right: Nothing to play");
            } else if (mInfo.size() > 0) {
                rList.clear();
                rAdapter.notifyDataSetChanged();
                rList.addAll(mInfo);
                rAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "RIGHT: Nothing is playing", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists every song on external storage. Each row gets the title, the artist, an album-art URI
     * string and the file path, where other rows put their tag, so a tap on it falls through to
     * playback in onItemClick.
     */
    public void getAllSongs(MediaInfoAdapter adapter) {
        System.out.println("getAllSongs");
        adapter.clear();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        Cursor cursor = getContentResolver().query(uri, cursor_cols, null, null, null);

        if(cursor == null) System.out.println("getAllSongs: cursor == null");
        else {
            if(cursor.moveToFirst()) {
                do {
                    // Indices follow cursor_cols: 1 is artist, 3 title, 4 the DATA path and 5 the
                    // album id.
                    String title = cursor.getString(3);
                    String artist = cursor.getString(1);
                    Long albumId = cursor.getLong(5);
                    String path = cursor.getString(4);

                    adapter.add(new MediaInfo(title, artist, getAlbumartPath(albumId), null, path));
                    System.out.println("getAllSongs: " + title );
                }while(cursor.moveToNext());
                (adapter == lAdapter ? lListView : rListView).setSelection(0);
            }
            cursor.close();
        }
    }

    /**
     * Opens the album-art content URI for the id and decodes it into a bitmap. Any exception, such
     * as an album with no art, is swallowed and null is returned; the adapter then shows its
     * placeholder.
     */
    public Bitmap getAlbumart(Long album_id) {
        Bitmap bm = null;
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
            }
        } catch (Exception e) {}
        return bm;
    }

    /**
     * Builds the same URI as getAlbumart but returns it as a string without opening it.
     */
    public String getAlbumartPath(Long album_id) {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

        System.out.println(uri.toString());

        return uri.toString();
    }

    /**
     * Lists artists with a track count; the "Artist" tag makes a tap load that artist's songs.
     */
    public void getArtists(MediaInfoAdapter adapter) {
        System.out.println("getArtists");
        adapter.clear();

        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

        String[] cursor_cols = {
            BaseColumns._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        };

        Cursor  cursor = getContentResolver().query(uri, cursor_cols, null, null, null);

        if (cursor == null) {
            System.out.println("getAllSongs: cursor == null");
        } else {
            if(cursor.moveToFirst()) {
                do {
                    String artist = cursor.getString(1);
                    // Index 3 is NUMBER_OF_TRACKS. A count of 1 gives "1 Song" and 3 gives "3
                    // Songs"; 0 gives "0 Song", since only counts above one take the plural.
                    int num = cursor.getInt(3);
                    String number;

                    if( num > 1) number =  num + " Songs";
                    else number =  num + " Song";

                    adapter.add(new MediaInfo(artist, number, null, null, "Artist"));
                    System.out.println("getArtists: " + artist);
                }while(cursor.moveToNext());
                (adapter == lAdapter ? lListView : rListView).setSelection(0);
            }
            cursor.close();
        }
    }

    /**
     * Loads only the songs whose ARTIST equals the given name. The name is passed as a bound
     * selection argument, so quotes in it need no escaping. Album art is decoded into a bitmap for
     * each row as it is read.
     */
    public void getSongsByArtist(MediaInfoAdapter adapter, String _Artist) {
        System.out.println("getSongsByArtist");
        adapter.clear();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        String where = MediaStore.Audio.Media.ARTIST + "=?";
        Cursor cursor = getContentResolver().query(uri, cursor_cols, where, new String[] {_Artist}, null);

        if(cursor == null) {
            System.out.println("getSongsByArtist: cursor == null");
        }else {
            if(cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(3);
                    String artist = cursor.getString(1);
                    Long albumId = cursor.getLong(5);
                    String path = cursor.getString(4);

                    adapter.add(new MediaInfo(title, artist, null, getAlbumart(albumId), path));
                    System.out.println("getSongsByArtist :" + title);

                }while(cursor.moveToNext());
                (adapter == lAdapter ? lListView : rListView).setSelection(0);
            }
            cursor.close();
            System.out.println("getSongsByArtist: the END");
        }
    }

    /**
     * Lists albums with their artist. ALBUM_ART is read as a path string, which the adapter loads
     * only if that file exists. The "Album" tag routes a tap to getSongsByAlbum.
     */
    public void getAlbums(MediaInfoAdapter adapter) {
        System.out.println("getAlbums");
        adapter.clear();

        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        String[] cursor_cols = {
            BaseColumns._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.ARTIST
        };

        Cursor  cursor = getContentResolver().query(uri, cursor_cols, null, null, null);

        if (cursor == null) {
            System.out.println("getAllSongs: cursor == null");
        } else {
            if(cursor.moveToFirst()) {
                do {
                    String album = cursor.getString(1);
                    // Looked up by name; it resolves to the same column as index 2 of cursor_cols.
                    String album_art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    String artist = cursor.getString(3);

                    adapter.add(new MediaInfo(album, artist, album_art, null, "Album"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Matches on album name alone, so albums with the same title by different artists show
     * together. The album is passed as the first argument and the song title as the second, the
     * reverse of the other song lists.
     */
    public void getSongsByAlbum(MediaInfoAdapter adapter, String _Album) {
        System.out.println("getSongsByAlbum");
        adapter.clear();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        String where = MediaStore.Audio.Media.ALBUM + "=?";

        Cursor cursor = getContentResolver().query(uri, cursor_cols, where, new String[] {_Album}, null);

        if(cursor == null) System.out.println("getSongsByAlbum: cursor == null");
        else {

            if(cursor.moveToFirst()) {
                do {
                    String album = cursor.getString(2);
                    String title = cursor.getString(3);
                    Long albumId = cursor.getLong(5);
                    String path = cursor.getString(4);

                    adapter.add(new MediaInfo(album, title, null, getAlbumart(albumId), path));
                    System.out.println("getSongsByAlbum :" + title);
                }while(cursor.moveToNext());
            }
            cursor.close();
            System.out.println("getSongsByAlbum: the END");
        }
    }
}

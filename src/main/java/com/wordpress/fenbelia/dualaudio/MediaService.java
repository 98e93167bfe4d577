/*
 * Plays two tracks at once on one Android device, with one MediaPlayer panned to each stereo
 * channel, and is reached by binding rather than by start commands. Each side keeps its own
 * playlist copy, track index and saved pause position; a LorR of 1 selects the left side and any
 * other value the right. A bound client gets the service through ServiceBinder and calls playMusic
 * with a list and an index. playNext, playBefore and onCompletion then move that side's index and
 * load the track at it, the first two through the path-taking playMusic, which resets, loads,
 * prepares and starts the player. The players are built in onCreate and released in onDestroy.
 */
package com.wordpress.fenbelia.dualaudio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;

public class MediaService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Returned from every onBind, so all bound clients reach this same service instance.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Shallow copies of the caller's lists, set only by the list-taking playMusic; null until
     * then, and playNext and onCompletion do nothing on a side whose list is still null.
     */
    private ArrayList<MediaInfo> lList;
    private ArrayList<MediaInfo> rList;
    /**
     * Both players send their completion events to this service's onCompletion, which tells them
     * apart by reference.
     */
    private MediaPlayer lMP;
    private MediaPlayer rMP;

    /**
     * lPosition is a millisecond offset written only by pauseMusic, so resumeMusic always seeks to
     * the last pause point on the left side.
     */
    private int lTrack = 0;
    private int lPosition = 0;

    private int rTrack = 0;
    private int rPosition = 0;

    public MediaService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("In onCreate.");

        try {
            lMP = new MediaPlayer();
            // Half gain on the left and none on the right, so this player is heard only in the
            // left channel. setVolume can change this later.
            lMP.setVolume(0.5f, 0.0f);
            lMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
            lMP.setOnCompletionListener(this);

            rMP = new MediaPlayer();
            // Mirror of the left player: heard only in the right channel.
            rMP.setVolume(0.0f, 0.5f);
            rMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
            rMP.setOnCompletionListener(this);
        }
        catch (Exception e) {
            System.out.println("Player failed"+e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("In onDestroy.");
        if (lMP != null){
            lMP.stop();
            lMP.release();
        }
        if (rMP != null){
            rMP.stop();
            rMP.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("In onStart.");
        // Start commands only log; all the playback work comes in through the binder.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("In onBind with intent="+intent.getAction());
        return mBinder;
    }

    /**
     * getService is package-private, so only code in this package can get the service from the
     * binder.
     */
    public class ServiceBinder extends Binder {
        MediaService getService(){
            return MediaService.this;
        }
    }

    public void playMusic(ArrayList<MediaInfo> list, int num, int LorR) {
        if (LorR==1) {
            System.out.println("In Left playMusic.");
            // Copying the list keeps the stored indexes pointing at the same entries even if the
            // caller later changes its own list; the MediaInfo objects themselves are shared.
            lList = (ArrayList<MediaInfo>)list.clone();
            lTrack=num;
            // num must be a valid index; an out-of-range value throws here, outside any try, and
            // lTrack has already been set to it.
            MediaInfo mInfo = lList.get(num);
            System.out.println("Right MediaInfo: " + mInfo.getDetail());
            playMusic(mInfo.getDetail(), LorR);
        }
        else {
            System.out.println("In Right playMusic.");
            rList = (ArrayList<MediaInfo>)list.clone();
            rTrack=num;
            MediaInfo mInfo = rList.get(num);
            System.out.println("Right MediaInfo: " + mInfo.getDetail());
            playMusic(mInfo.getDetail(), LorR);
       }
    }

    public void playMusic(String strPath, int LorR) {
        try {
            Uri file = Uri.parse(strPath);
            if (LorR == 1) {
                // Resetting first returns the player to the idle state from whatever state it is
                // in, which setDataSource needs. prepare is synchronous and blocks the calling
                // thread, and a failure in any step is only logged, leaving the player wherever it
                // stopped.
                lMP.reset();
                lMP.setDataSource(this, file);
                lMP.prepare();
                lMP.start();
            } else {
                rMP.reset();
                rMP.setDataSource(this, file);
                rMP.prepare();
                rMP.start();
            }
        }
        catch (Exception e) {
            System.out.println("Player failed: "+e.getMessage());
        }
    }

    public void playBefore(int LorR){
        if (LorR==1) {
            // Decrements before checking: with lTrack at 0 it becomes -1, fails the test, shows
            // the toast and is restored to 0. lList is read without a null check.
            lTrack--;
            System.out.println("In Left playNext. " + lTrack);
            if (lTrack >= 0) {
                MediaInfo mInfo = lList.get(lTrack);
                System.out.println("MediaInfo: " + mInfo.getDetail());
                playMusic(mInfo.getDetail(), 1);
            } else {
                Toast.makeText(getApplicationContext(), "This is first song", Toast.LENGTH_SHORT).show();
                lTrack++;
            }
        }
        else {
            rTrack--;
            System.out.println("In Right playNext. " + rTrack);
            if (rTrack >= 0) {
                MediaInfo mInfo = rList.get(rTrack);
                System.out.println("MediaInfo: " + mInfo.getDetail());
                playMusic(mInfo.getDetail(), 2);
            } else {
                Toast.makeText(getApplicationContext(), "This is first song", Toast.LENGTH_SHORT).show();
                rTrack++;
            }
        }
    }

    public void playNext(int LorR) {
        if (LorR==1) {
            if (lList != null) {
                // Increments before checking: with 3 tracks and lTrack at 2 it becomes 3, max > 3
                // is false, so the toast shows and lTrack goes back to 2.
                lTrack++;
                int max=lList.size();
                System.out.println("In Left playNext. " + lTrack + "/" + max);
                if (max > lTrack) {
                    MediaInfo mInfo = lList.get(lTrack);
                    System.out.println("MediaInfo: " + mInfo.getDetail());
                    playMusic(mInfo.getDetail(), 1);
                }
                else {
                    Toast.makeText(getApplicationContext(), "This is last song", Toast.LENGTH_SHORT).show();
                    lTrack--;
                }
            }
        }
        else {
            if (rList != null) {
                rTrack++;
                int max=rList.size();
                System.out.println("In Right playNext. " + rTrack + "/" + max);
                if (max > rTrack) {
                    MediaInfo mInfo = rList.get(rTrack);
                    System.out.println("MediaInfo: " + mInfo.getDetail());
                    playMusic(mInfo.getDetail(), 2);
                }
                else {
                    Toast.makeText(getApplicationContext(), "This is last song", Toast.LENGTH_SHORT).show();
                    rTrack--;
                 }
            }
        }
    }

    public void pauseMusic(int LorR) {
        if (LorR==1) {
            // Saves the position only when actually playing, so pausing an already paused player
            // keeps the earlier saved position.
            if (lMP.isPlaying()) {
                lMP.pause();
                lPosition = lMP.getCurrentPosition();
            }
        }
        else {
            if (rMP.isPlaying()) {
                rMP.pause();
                rPosition = rMP.getCurrentPosition();
            }
        }
    }

    public void resumeMusic(int LorR) {
        if (LorR==1) {
            if (!lMP.isPlaying()) {
                // Rewinds to the saved pause point before restarting.
                lMP.seekTo(lPosition);
                lMP.start();
            }
        }
        else {
            if (!rMP.isPlaying()) {
                rMP.seekTo(rPosition);
                rMP.start();
            }
        }
    }

    public void stopMusic() {
        // Both players go back to the idle state that onCreate left them in, so that a later
        // playMusic can use them again. onDestroy releases them.
        lMP.stop();
        lMP.reset();

        rMP.stop();
        rMP.reset();
    }

    public boolean isPlaying(int LorR) {
        return (LorR==1) ? lMP.isPlaying() : rMP.isPlaying();
    }

    public int getCurrentProgress(int LorR){
        int x,y;

        if (LorR==1) {
            // Multiplying by 100 before dividing keeps integer precision: 30000 ms into a 120000
            // ms track gives 3000000/120000 = 25 percent. A zero duration returns 0 instead of
            // dividing by zero.
            x = lMP.getCurrentPosition()*100;
            y = lMP.getDuration();
            return (y==0) ? (0) : (x/y);
        }
        else {
            x = rMP.getCurrentPosition()*100;
            y = rMP.getDuration();
            return (y==0) ? (0) : (x/y);
        }
    }

    public void setVolume(int LorR, float leftVolume, float rightVolume){
        if (LorR==1) {
            // Replaces the channel split set in onCreate; passing (0.5f, 0.0f) for side 1 restores
            // the left-only output.
            lMP.setVolume(leftVolume,rightVolume);
        }
        else {
            rMP.setVolume(leftVolume,rightVolume);
        }
    }

    public int getCurrentTrack(int LorR) {
        // Index into that side's stored list, or 0 if playMusic has not run for that side.
        return (LorR==1) ? lTrack : rTrack;
    }

    public ArrayList<MediaInfo> getPlayList(int LorR) {
        // Returns the service's own copy, not the list the caller passed; null before the first
        // playMusic on that side.
        return (LorR==1) ? lList : rList;
    }

    // Advances the finished player to the next track of its own playlist.
    @Override
    public void onCompletion(MediaPlayer mps) {

        if (mps == lMP) {
            System.out.println("Left Player onCompletion()");
            if (lList == null) {
                System.out.println("Left Player List is null");
            } else {
                // Checks before incrementing, unlike playNext: with 3 tracks and lTrack at 2, 3 >
                // 3 is false, so the toast shows and the index stays 2.
                if (lList.size() > lTrack + 1) {
                    lTrack++;
                    System.out.println("Player onCompletion() " + lTrack +"/" + lList.size());
                    try {
                        MediaInfo mInfo = lList.get(lTrack);
                        System.out.println("MediaInfo: " + mInfo.getDetail());
                        Uri file = Uri.parse(mInfo.getDetail());
                        // Same reset, load, prepare and start sequence as the path-taking
                        // playMusic; on failure the stack trace is printed but lTrack stays
                        // advanced.
                        mps.reset();
                        mps.setDataSource(this, file);
                        mps.prepare();
                        mps.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Left Player Done", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // Any player other than lMP is handled as the right one.
            System.out.println("Right Player onCompletion()");
            if (rList == null) {
                System.out.println("Right Player List is null");
            } else {
                if (rList.size() > rTrack + 1) {
                    rTrack++;
                    System.out.println("Player onCompletion() " + rTrack +"/" + rList.size());
                    try {
                        MediaInfo mInfo = rList.get(rTrack);
                        System.out.println("MediaInfo: " + mInfo.getDetail());
                        Uri file = Uri.parse(mInfo.getDetail());
                        mps.reset();
                        mps.setDataSource(this, file);
                        mps.prepare();
                        mps.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Right Player Done", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

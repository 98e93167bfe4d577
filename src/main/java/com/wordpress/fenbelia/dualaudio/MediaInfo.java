/*
 * Holds one list row for either panel: two display strings, album art given as a path string or a
 * decoded Bitmap, and a detail string that MainActivity reads to decide what a tap does.
 */
package com.wordpress.fenbelia.dualaudio;

import android.graphics.Bitmap;

public class MediaInfo {

    private String strFirst; 		//title
    private String strSecond;		//artist
    private String strAlbumArt;	//path for album art
    private Bitmap bmpAlbumArt;	//bitmap for album art
    /**
     * Holds one of "MainMenu", "Artist" or "Album", or a song's file path.
     */
    private String strDetail;		//detail info

    public MediaInfo(String _First, String _Second, String _AlbumArt, Bitmap _bmpAlbumArt, String _Detail) {
        this.strFirst = _First;
        this.strSecond = _Second;
        this.strAlbumArt = _AlbumArt;
        this.bmpAlbumArt = _bmpAlbumArt;
        this.strDetail = _Detail;
    }

    public String getFirst()            { return strFirst; }

    public String getSecond()            { return strSecond; }

    public String getAlbumArt()         { return strAlbumArt; }

    public Bitmap getBMPAlbumArt()  { return bmpAlbumArt; }

    public String getDetail()       { return strDetail; }
}

/*
 * Renders MediaInfo rows for both lists and reuses recycled rows through a ViewHolder kept in each
 * view's tag. It reads items from the same list it hands to ArrayAdapter, so add and clear on the
 * adapter change what getView sees.
 */
package com.wordpress.fenbelia.dualaudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class MediaInfoAdapter extends ArrayAdapter<MediaInfo> {

    private Context mContext;
    private ArrayList<MediaInfo> items;
    private LayoutInflater vi;

    static class ViewHolder {
        TextView main_str;
        TextView sub_str;
        ImageView set_img;
    }

    public MediaInfoAdapter (Context context,
                             ArrayList<MediaInfo> items) {
        super(context, 0, items);
        this.items = items;
        mContext = context;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Chooses the thumbnail in order: the item's bitmap, else the decoded file at its art path if
     * that file exists, else the blank-CD drawable. For example, a row with no bitmap and a path
     * to a missing file leaves bm null, and the placeholder is drawn. On a recycled row, both
     * texts and the image are written again, so nothing from its previous item stays.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ViewHolder holder;

        //check to see if we have a view
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_view_row, parent, false);
            holder = new ViewHolder();

            holder.main_str = convertView.findViewById(R.id.list_view_row_title);
            holder.sub_str = convertView.findViewById(R.id.list_view_row_artist);
            holder.set_img = convertView.findViewById(R.id.list_view_row_album_art_thumbnail);

            // The tag holds the child views, so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaInfo p = items.get(position);

        if (holder.main_str != null) {
            holder.main_str.setText(p.getFirst());
        }
        if (holder.sub_str != null) {
            holder.sub_str.setText(p.getSecond());
        }

        Bitmap bm = null;
        if(holder.set_img != null) {
            bm = p.getBMPAlbumArt(); //check Bitmap
            holder.set_img.setBackgroundColor(Color.TRANSPARENT);
            if(bm == null) {
                String strPath = p.getAlbumArt(); // check Path
                if(strPath != null) {
                    System.out.println(strPath);

                    File imgFile = new  File(strPath);
                    if(imgFile.exists()) {
                        bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        holder.set_img.setImageBitmap(bm);
                    }
                }else {
                    System.out.println(" album_art is null");
                }
            }else {
                holder.set_img.setImageBitmap(bm);
            }
        }

        if(bm == null) {
            bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_blank_cd);
            holder.set_img.setImageBitmap(bm);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}

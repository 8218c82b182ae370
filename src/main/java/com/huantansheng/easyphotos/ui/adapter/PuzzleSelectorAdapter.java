/*
 * Lists Photo items in a RecyclerView for picking and reports a tap on an image to the caller's
 * OnPhotoClickListener by its position. Images load through the global Setting.imageEngine, and a
 * GIF label or video-duration label appears only when Setting enables that kind; otherwise the
 * label is hidden.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.utils.media.DurationUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class PuzzleSelectorAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Kept as passed; a null list is shown as empty.
     */
    private ArrayList<Photo> photos;
    private OnPhotoClickListener listener;


    public PuzzleSelectorAdapter(Context context, ArrayList<Photo> photos, OnPhotoClickListener listener) {
        this.photos = photos;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_puzzle_selector_easy_photos, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Photo photo = photos.get(position);
        String mPath = photo.path;
        String mType = photo.type;
        Uri mUri = photo.uri;
        long duration = photo.duration;
        boolean mIsGif = false;
        // A GIF is detected by a path or MIME type ending in "gif". The path and type are read
        // without null checks.
        if (mPath.endsWith("gif") || mType.endsWith("gif")) {
            mIsGif = true;
        }

        // Checked in this order, so a GIF never gets a duration label. With showGif off, a GIF
        // whose type contains "video" is treated as a video, and any other GIF as a still image.
        if (Setting.showGif && mIsGif) {
            Setting.imageEngine.loadGif(((ViewHolder) holder).photoView.getContext(), mUri, ((ViewHolder) holder).photoView);
            ((ViewHolder) holder).typeView.setText(R.string.gif_easy_photos);
            ((ViewHolder) holder).typeView.setVisibility(View.VISIBLE);
        } else if (Setting.showVideo && mType.contains("video")) {
            Setting.imageEngine.loadPhoto(((ViewHolder) holder).photoView.getContext(), mUri, ((ViewHolder) holder).photoView);
            ((ViewHolder) holder).typeView.setText(DurationUtils.format(duration));
            ((ViewHolder) holder).typeView.setVisibility(View.VISIBLE);
        } else {
            // The label is hidden here because a recycled row may still carry one from a previous
            // item.
            Setting.imageEngine.loadPhoto(((ViewHolder) holder).photoView.getContext(), mUri, ((ViewHolder) holder).photoView);
            ((ViewHolder) holder).typeView.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * Holds the image and label views, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView typeView;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }
}

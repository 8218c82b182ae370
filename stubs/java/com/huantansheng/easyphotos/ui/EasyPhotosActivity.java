package com.huantansheng.easyphotos.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.adapter.PuzzleSelectorAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for EasyPhotos' album screen (the library is not served): a grid of the pictures on
 * the device storage (MediaStore), newest first; a tap hands that picture to the callback and
 * closes the album.
 */
public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_ORIGINAL = "original";
    public static SelectCallback callback;
    private final ArrayList<Photo> photos = new ArrayList<>();
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new PuzzleSelectorAdapter(this, photos, position -> {
            // A tap returns exactly one photo and closes the album, with none of EasyPhotos'
            // preview or multiple choice; the callback is cleared first, so a second tap answers
            // nobody.
            SelectCallback selected = callback;
            callback = null;
            finish();
            if (selected != null) {
                selected.onResult(new ArrayList<>(Collections.singletonList(photos.get(position))),
                        getIntent().getBooleanExtra(EXTRA_ORIGINAL, false));
            }
        }));
        setContentView(list);
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal leaves the grid empty, with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Only MediaStore images are queried, so videos never appear whatever Setting.showVideo
        // says, and every Photo gets duration 0.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new Photo(cursor.getString(1), cursor.getString(2),
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), 0));
            }
        }
        list.getAdapter().notifyDataSetChanged();
    }
}

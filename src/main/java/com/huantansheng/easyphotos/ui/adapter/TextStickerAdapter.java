/*
 * Lists text stickers by name and passes the chosen sticker's value to an
 * OnStickerSelectedListener. The list is built once in the constructor: first a hint entry, then a
 * date entry, then every entry that StickerModel.textDataList holds at that moment.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.sticker.StickerModel;
import com.huantansheng.easyphotos.models.sticker.entity.TextStickerData;

import java.util.ArrayList;
import java.util.List;

public class TextStickerAdapter extends RecyclerView.Adapter<TextStickerAdapter.ViewHolder> {
    private OnStickerSelectedListener listener;
    private List<TextStickerData> stickers;

    public TextStickerAdapter(Context context,OnStickerSelectedListener listener) {
        this.listener = listener;
        stickers = new ArrayList<>();
        // Index 0 is the hint sticker, and its value is the hint string resource.
        stickers.add(0,new TextStickerData(context.getString(R.string.text_sticker_hint_name_easy_photos),context.getString(R.string.text_sticker_hint_easy_photos)));
        // The date entry uses "-1" as its value, and the listener receives that exact string when
        // this entry is picked.
        stickers.add(new TextStickerData(context.getString(R.string.text_sticker_date_easy_photos),"-1"));
        // Entries are copied into this adapter's own list, so later changes to
        // StickerModel.textDataList do not show here.
        stickers.addAll(StickerModel.textDataList);
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TextStickerData sticker = stickers.get(position);
        holder.textView.setText(sticker.stickerName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing; with one, the whole list is redrawn
                // after the callback.
                if (listener != null) {
                    listener.onStickerSelected(sticker.stickerValue);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_sticker_easy_photos, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Static holder caching the one label view of each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.puzzle);
        }
    }


    public interface OnStickerSelectedListener {
        void onStickerSelected(String stickerValue);
    }
}

/*
 * Binds a list of FileInfo entries to a RecyclerView grid, with one empty-state row when the list
 * is empty. getItemCount and getItemViewType together make position 0 that row, and
 * onAttachedToRecyclerView widens it to the full grid width. Selection lives on each FileInfo's
 * isSelected flag. selectMode, set by the owner through setSelectSwitchStatus, decides whether a
 * tap toggles that flag or goes to the listener. The owner swaps lists with setList and redraws
 * after outside changes with changeNotify.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrelin.bean.FileInfo;
import com.belrelin.rxdrone.R;

import java.util.List;

/**
 * Grid of album files. A tap opens the file, or in selection mode toggles its selection; a long
 * press selects the file and asks for selection mode; videos may carry an "add music" button.
 * An empty list shows one "no file" row.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_FILE = 1;
    private final Context context;
    private final OnItemClickListener listener;
    private final boolean isVideo;
    private final boolean isOpenAddMusic;
    /**
     * Must not be null: getItemCount and getItemViewType call isEmpty on it.
     */
    private List<FileInfo> list;
    private boolean selectMode;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onAddMusic(int position);

        void onLongClick(int position);
    }

    public AlbumListAdapter(Context context, List<FileInfo> list, OnItemClickListener listener, boolean isVideo, boolean isOpenAddMusic) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.isVideo = isVideo;
        this.isOpenAddMusic = isOpenAddMusic;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectSwitchStatus(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void changeNotify() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the empty row appears: 0 files give 1 row, 5
        // files give 5.
        return list.isEmpty() ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list only position 0 exists, so whatever position is asked, it is the
        // empty row.
        return list.isEmpty() ? TYPE_EMPTY : TYPE_FILE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a grid needs a span lookup; with other layout managers the empty row keeps its
        // normal width.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The empty row takes every column, for example 3 of 3, so it fills the width;
                    // each file takes one.
                    return getItemViewType(position) == TYPE_EMPTY ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_EMPTY) {
            // ViewHolder is abstract, and the empty row needs no binding, so an empty anonymous
            // subclass is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_album_empty, parent, false)) {
            };
        }
        return new FileHolder(inflater.inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row's holder is skipped, so list.get is never reached for an empty list.
        if (holder instanceof FileHolder) {
            ((FileHolder) holder).bind(list.get(position));
        }
    }

    class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumb;
        final ImageView select;
        final TextView name;
        final TextView addMusic;

        FileHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            select = view.findViewById(R.id.iv_select);
            name = view.findViewById(R.id.tv_name);
            addMusic = view.findViewById(R.id.tv_add_music);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The add-music button shares onClick with the cell, which tells them apart by the
            // clicked view.
            addMusic.setOnClickListener(this);
        }

        void bind(FileInfo info) {
            name.setText(info.getName());
            if (isVideo) {
                // Clearing the image keeps a recycled holder from showing a previous file's
                // thumbnail.
                thumb.setImageDrawable(null);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height, one sixty-fourth of the pixels: a
                // 4000x3000 photo becomes 500x375.
                options.inSampleSize = 8;
                thumb.setImageBitmap(BitmapFactory.decodeFile(info.getPath(), options));
            }
            select.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            select.setSelected(info.isSelected);
            // Shown only for videos, only when the owner turned it on, and never in selection
            // mode.
            addMusic.setVisibility(isVideo && isOpenAddMusic && !selectMode ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder without an adapter position is ignored rather than indexing the list with
            // -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == addMusic) {
                listener.onAddMusic(position);
            } else if (selectMode) {
                FileInfo info = list.get(position);
                // The flag is set on the FileInfo in the list itself, so the owner sees the
                // selection there; notifyItemChanged redraws just that cell.
                info.setSelected(!info.isSelected);
                notifyItemChanged(position);
            } else {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // The pressed file is selected before the listener is asked for selection mode, so it
            // already shows as selected when the grid redraws.
            list.get(position).setSelected(true);
            listener.onLongClick(position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}

/*
 * Adapts a list of wifiBean entries to a RecyclerView, showing each network's SSID in a plain
 * TextView built in code.
 */
package com.belrelin.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The home screen's Wi-Fi list: one line with the network's name for each entry.
 */
public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.Holder> {
    private final List<wifiBean> list;

    public wifiRecyclerAdatper(List<wifiBean> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout is inflated; the item view is the TextView itself, which onBindViewHolder
        // casts back to set the text.
        return new Holder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position).getSsid());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}

/*
 * Binds speed readings held as four parallel string lists to RecyclerView rows: row i shows entry
 * i of the time, speed, lat and log lists in the row's four text views. The lists are stored by
 * reference, so the caller fills or changes them and the adapter reads whatever they hold at bind
 * time.
 */
package com.telbevan.innovationincubator.blebased;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a speed reading: entry i of the four lists.
 */
public class rvAdapter extends RecyclerView.Adapter<rvAdapter.ViewHolder> {
    private final ArrayList<String> time, speed, lat, log;
    private final Context context;

    public rvAdapter(ArrayList<String> time, ArrayList<String> speed, ArrayList<String> lat, ArrayList<String> log, Context context) {
        this.time = time;
        this.speed = speed;
        this.lat = lat;
        this.log = log;
        this.context = context;
    }

    /**
     * Caches the row's four text views so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, speed, lat, log;

        ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.row_time);
            speed = view.findViewById(R.id.row_speed);
            lat = view.findViewById(R.id.row_lat);
            // The log list is shown in the row_lon view.
            log = view.findViewById(R.id.row_lon);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to parent here; the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position is always below log.size(), so each of the other three lists must hold at least
        // as many entries.
        holder.time.setText(time.get(position));
        holder.speed.setText(speed.get(position));
        holder.lat.setText(lat.get(position));
        holder.log.setText(log.get(position));
    }

    @Override
    public int getItemCount() {
        // log is filled last, so it counts the readings that are complete
        return log.size();
    }
}

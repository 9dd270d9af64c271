/*
 * Binds a list of strings to tiles inflated from recyclerview_item_row, whose root must be a
 * TextView because the holder casts the inflated view. Each holder reports its label to the single
 * listener when tapped.
 */
package sybevex.whitenight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Tiles of the home grid: each label on a tile, and a tap hands that tile's label to the listener.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    Context ctx;
    /**
     * The caller's list is kept by reference, not copied, so later changes show only once the
     * adapter is notified.
     */
    ArrayList<String> items;
    ItemListener listener;

    public interface ItemListener {
        void onItemClick(String item);
    }

    RecyclerViewAdapter(Context context, ArrayList<String> p_items, ItemListener p_listener) {
        ctx = context;
        items = p_items;
        listener = p_listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(View view) {
            super(view);
            textView = (TextView) view;
            // The label is read at tap time, not fixed at creation, so a recycled holder reports
            // the text it currently shows.
            view.setOnClickListener(v -> listener.onItemClick(textView.getText().toString()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.recyclerview_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

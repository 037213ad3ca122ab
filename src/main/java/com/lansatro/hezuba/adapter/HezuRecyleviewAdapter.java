/*
 * Supplies a RecyclerView with one row per string in the given list, and each row is inflated from
 * the house item layout into a HezuViewHolder. onBindViewHolder writes nothing into the row, so
 * the strings only decide how many rows there are.
 */
package com.lansatro.hezuba.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.hezuba.R;

import java.util.List;

public class HezuRecyleviewAdapter extends RecyclerView.Adapter<HezuRecyleviewAdapter.HezuViewHolder> {
    private List<String> textList;

    /**
     * Keeps the caller's list by reference, so later changes to it change the item count.
     */
    public HezuRecyleviewAdapter(List<String> textList) {
        this.textList = textList;
    }

    /**
     * Inflates with the parent so the row's layout params resolve, but with attachToRoot false
     * because RecyclerView attaches the row itself.
     */
    @Override
    public HezuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化布局文件
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hezu_house_item, parent, false);
        HezuViewHolder holder = new HezuViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HezuViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return textList.size();
    }

    public static class HezuViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public HezuViewHolder(View itemView) {
            super(itemView);
        }
    }
}

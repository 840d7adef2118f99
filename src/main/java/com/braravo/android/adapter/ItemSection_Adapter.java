/*
 * Drives the search results list, mixing header rows and item cards in one RecyclerView. Each
 * row's section field is used directly as its view type. Header rows are inflated and bound here,
 * and every other row is created and bound by an Item_Adapter_Min built over the same list.
 */
package com.braravo.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravo.android.R;
import com.braravo.android.model.Items;

import java.util.List;

//Lista de resultados de búsqueda: las filas con section = 1 son cabeceras, el resto son tarjetas
public class ItemSection_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only this section value makes a header. Every other value, 0 included, is drawn as a card.
     */
    private static final int VIEW_SECTION = 1;
    private final List<Items> items;
    private final Item_Adapter_Min cards;

    public ItemSection_Adapter(Context mContext, List<Items> listItems) {
        this.items = listItems;
        // The inner adapter gets the same list, so a position means the same row in both adapters.
        this.cards = new Item_Adapter_Min(mContext, listItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw section value, so a row with section 2 comes back to onCreateViewHolder
        // as view type 2 and goes to the card adapter.
        return items.get(position).section;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_SECTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        // Any type other than VIEW_SECTION is passed on unchanged to the card adapter.
        return cards.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Header holders are cast to TextView, so item_section's root view has to be a TextView.
        // Card holders are cast to the holder type that cards creates.
        if (getItemViewType(position) == VIEW_SECTION)
            ((TextView) holder.itemView).setText(items.get(position).getTitle());
        else
            cards.onBindViewHolder((Item_Adapter_Min.ItemViewHolder) holder, position);
    }
}

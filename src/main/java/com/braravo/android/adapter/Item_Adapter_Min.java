/*
 * Shows a list of Items as cards and turns taps into navigation or favorite toggles. Each bound
 * card loads its picture from the app's private drawable folder, which DataBaseHelper fills, and
 * shows a full or empty heart from the item's favorite flag. Tapping the picture opens
 * DetailsActivity with the item's fields, or opens the store listing for one special id. Tapping
 * the favorite area reads the flag from the database, flips it there and in the item, and redraws
 * the heart.
 */
package com.braravo.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braravo.android.R;
import com.braravo.android.activity.DetailsActivity;
import com.braravo.android.model.DataBaseHelper;
import com.braravo.android.model.Items;

import java.util.List;

public class Item_Adapter_Min extends RecyclerView.Adapter<Item_Adapter_Min.ItemViewHolder> {

    private final List<Items> items;
    private final Context context;
    /**
     * Replaced each time a view holder is created. The click listeners read this field when they
     * run, so every card shares the most recent helper.
     */
    private DataBaseHelper dataBaseHelper;

    public Item_Adapter_Min(Context mContext, List<Items> listItems) {
        this.context = mContext;
        this.items = listItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the card itself. It still gets
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview_min, parent, false);

        dataBaseHelper = new DataBaseHelper(context);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {

        final Items item = items.get(position);

        // Built the same way DataBaseHelper builds DRAWABLE_PATH. An image name of "rosa" resolves
        // to <dataDir>/drawable/rosa.png.
        final String uri = context.getApplicationInfo().dataDir + "/drawable/" + item.getImage() + ".png";

        // thumbnail(0.5f) shows a half-size version while the full image loads.
        Glide.with(context).load(uri).thumbnail(0.5f).into(holder.image);


        holder.title.setText(item.getTitle());


        // Any value other than 1, including 0, shows the empty heart.
        if (item.getFavorite() == 1)
            holder.favorite.setImageResource(R.drawable.ic_favorite_full);
        else
            holder.favorite.setImageResource(R.drawable.ic_favorite);

        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorBorder));
        holder.cardView.setCardElevation(8f);
        holder.cardView.setRadius(4f);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item with id 45 opens the store page for this package instead of the details
                // screen.
                if (item.getId() != 45) {

                    Intent intent = new Intent(v.getContext(), DetailsActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("content", item.getContent());
                    intent.putExtra("image", item.getImage());
                    intent.putExtra("link", item.getLink());
                    intent.putExtra("fav", item.getFavorite());

                    v.getContext().startActivity(intent);

                } else {

                    Uri webpage = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, webpage);
                    // NO_HISTORY keeps the store screen off the back stack once the user leaves
                    // it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        v.getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the web URL when no installed app handles the market:
                        // scheme.
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + context.getPackageName())));
                    }

                }
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    dataBaseHelper.openDataBase();

                    // The current flag is read from the database rather than from the item, so the
                    // toggle follows the stored state.
                    int fav = dataBaseHelper.getFavoriteItem(item.getId());

                    // Only 0 and 1 are flipped: 0 becomes 1 and 1 becomes 0. Any other stored
                    // value leaves both the database and the icon unchanged.
                    if (fav == 0) {

                        dataBaseHelper.setFavoriteItem(item.getId(), 1);
                        item.setFavorite(1);
                        holder.favorite.setImageResource(R.drawable.ic_favorite_full);

                    } else if (fav == 1) {

                        dataBaseHelper.setFavoriteItem(item.getId(), 0);
                        item.setFavorite(0);
                        holder.favorite.setImageResource(R.drawable.ic_favorite);

                    }

                    // Closes the handle that openDataBase opened, so each click opens and closes
                    // its own connection.
                    dataBaseHelper.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Non-static inner class, so it can only be created through an adapter instance. It looks up
     * the card's child views once, and binding reuses them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final LinearLayout layout;
        TextView title;
        ImageView favorite;
        CardView cardView;

        ItemViewHolder(View view) {

            super(view);
            image = view.findViewById(R.id.image_item);
            title = view.findViewById(R.id.title_item);
            favorite = view.findViewById(R.id.ic_favorite);
            cardView = view.findViewById(R.id.card_item);
            layout = view.findViewById(R.id.lly_favorite);
        }
    }
}

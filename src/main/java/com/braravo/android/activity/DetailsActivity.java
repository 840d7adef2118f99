/*
 * Shows one item passed in the launching intent as image, title, content, favourite heart and
 * link. Every field comes from intent extras, and the heart's first state comes from the "fav"
 * extra rather than from the database. A tap on the heart reads the stored value, writes its
 * opposite and redraws the heart from what was written. A tap on the link hands it to whatever app
 * handles ACTION_VIEW.
 */
package com.braravo.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braravo.android.R;
import com.braravo.android.model.DataBaseHelper;

//Muestra un item: imagen, título, contenido, favorito y enlace
public class DetailsActivity extends AppCompatActivity {

    /**
     * Created in onCreate and opened and closed again on every heart tap.
     */
    private DataBaseHelper dataBaseHelper;
    private ImageView favorite;
    /**
     * Kept as a field so the click listener toggles the same item that was opened.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Intent intent = getIntent();
        // With no "id" extra this falls back to 0, and the heart then toggles whatever row has id
        // 0.
        id = intent.getIntExtra("id", 0);
        final String link = intent.getStringExtra("link");

        // The picture is a PNG under the app's data directory, named by the "image" extra. For
        // "relojes" the path is <dataDir>/drawable/relojes.png.
        final String uri = getApplicationInfo().dataDir + "/drawable/" + intent.getStringExtra("image") + ".png";
        Glide.with(this).load(uri).into((ImageView) findViewById(R.id.details_image));

        TextView title = findViewById(R.id.details_title);
        title.setText(intent.getStringExtra("title"));
        TextView content = findViewById(R.id.details_content);
        content.setText(intent.getStringExtra("content"));

        dataBaseHelper = new DataBaseHelper(this);
        favorite = findViewById(R.id.details_favorite);
        showFavorite(intent.getIntExtra("fav", 0));
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dataBaseHelper.openDataBase();
                    // Flips the stored value: 0 becomes 1, and any other value becomes 0.
                    int fav = dataBaseHelper.getFavoriteItem(id) == 0 ? 1 : 0;
                    dataBaseHelper.setFavoriteItem(id, fav);
                    // The heart is redrawn only once the write has succeeded. An exception skips
                    // showFavorite, so the icon keeps its old state.
                    dataBaseHelper.close();
                    showFavorite(fav);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView tv_link = findViewById(R.id.details_link);
        tv_link.setText(link);
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    /**
     * Only the value 1 shows the full heart. Every other value shows the outline.
     */
    private void showFavorite(int fav) {
        favorite.setImageResource(fav == 1 ? R.drawable.ic_favorite_full : R.drawable.ic_favorite);
    }
}

/*
 * Shows the items stored in a local database in a RecyclerView and switches between a shuffled
 * list of all items and a favorites list, using the floating button and the navigation drawer. It
 * also filters the items live from the toolbar search. At creation it checks storage permission
 * and connectivity, then a background task reads a remote release number. UpToDate compares that
 * number with the "version" preference and either enqueues a Wi-Fi-only download of the next
 * update archive or posts a notification. A download-complete receiver registered in onResume
 * matches the enqueued id, extracts the archive through DataBaseHelper, stores the new version and
 * notifies the user. The showingAll flag is the state shared by the fab icon, the drawer choices
 * and the path that clears the search.
 */
package com.braravo.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.melnykov.fab.FloatingActionButton;
import com.braravo.android.R;
import com.braravo.android.adapter.ItemSection_Adapter;
import com.braravo.android.adapter.Item_Adapter_Min;
import com.braravo.android.model.DataBaseHelper;
import com.braravo.android.model.Items;
import com.braravo.android.service.AlarmReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements the drawer listener itself, so onNavigationItemSelected below receives the
 * NavigationView clicks once onCreate registers this activity with
 * setNavigationItemSelectedListener.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Context context;
    private Toolbar toolbar;
    private DataBaseHelper dataBaseHelper;
    private Item_Adapter_Min item_adapter;
    private ItemSection_Adapter adapterSection;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private RelativeLayout layout_empty, layout_search;
    private View view;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Holds the current search results, with header rows inserted as Items built from a title and
     * 1, and is handed to ItemSection_Adapter. It is final and cleared on every keystroke rather
     * than replaced.
     */
    private final List<Items> itemsSearch = new ArrayList<>();//para agrupar por secciones
    /**
     * Full item list from the last RefreshView, in shuffled order. Search always scans this list,
     * so results come from every item even while favorites are shown.
     */
    private List<Items> itemsAll = new ArrayList<>();
    /**
     * Items whose title and image did not match the query. Only these are checked again against
     * their content, so no item is added to the results twice.
     */
    private List<Items> itemsResulted = new ArrayList<>();
    /**
     * Time of the last back press made while the drawer was closed. It is static, so it lives for
     * the whole process and not just for one activity instance.
     */
    private static long BACK_PRESSED;
    /**
     * True while the list shows all items and false while it shows favorites. It decides which
     * icon the fab shows and what clearing the search restores. RefreshView sets it to false when
     * the database returns no items.
     */
    private boolean showingAll = true;
    /**
     * Last query that matched nothing. The tv_send email puts it into the message body.
     */
    private String query_no_found;
    /**
     * Broadcast to AlarmReceiver, built once in onCreate. The same object is passed to
     * setRepeating and to cancel, so cancelling matches the alarm that was set.
     */
    private PendingIntent pendingIntent;
    /**
     * Id returned by DownloadManager.enqueue. The completion receiver ignores broadcasts for any
     * other id.
     */
    private long myDownloadReference;
    private BroadcastReceiver receiverDownloadComplete;
    private SharedPreferences prefs;
    private DownloadManager downloadManager;
    /**
     * Version string of the download in progress. It is written to the "version" preference only
     * when the download finishes successfully.
     */
    private String version;
    private NotificationManagerCompat notifyMgr;
    /**
     * Shared by the channel registration and both notification builders. On API 26+ a notification
     * only shows if this id matches a registered channel.
     */
    private String CHANNEL_ID = "my_channel_notify";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only API 26 exactly leaves the orientation unspecified. Every other level is locked to
        // portrait.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        context = this;

        // The database must be created before RefreshView at the end of this setup opens it and
        // reads the items.
        dataBaseHelper = new DataBaseHelper(this);
        dataBaseHelper.createDataBase();  //llamada para crear la base de datos y la estructura
        dataBaseHelper.createDrawable();

        // Referencia al Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name_short));
        toolbar.inflateMenu(R.menu.main);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu));
        setSupportActionBar(toolbar);

        layout_empty = findViewById(R.id.view_empty);
        layout_search = findViewById(R.id.view_search);
        view = findViewById(R.id.rootView);

        // Preparamos el RecyclerView
        recyclerView = findViewById(R.id.recyclerview);
        // Lets the RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);  //altura de cada elemento es fija

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Asignamos una 'animación' para el RecyclerView.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Mostramos los Items en el RecyclerView
        RefreshView();

        //set width for bg image and full screen
        ImageView bg_image = findViewById(R.id.bg_image);
        ViewGroup.LayoutParams params = bg_image.getLayoutParams();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Sets the image height to the screen width in pixels, taken from the system display
        // metrics. For example, a 1080-pixel-wide screen gives a 1080-pixel-tall image.
        params.height = displayMetrics.widthPixels;
        bg_image.setLayoutParams(params);

        // Floating Action Button
        fab = findViewById(R.id.fab);
        fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_loyalty));

        // Set ripple color
        ColorStateList rippleColor = ContextCompat.getColorStateList(getApplicationContext(), R.color.fab_ripple_color);

        // Background tint is only applied on Lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fab.setBackgroundTintList(rippleColor);

        // Toggles between favorites and all items. Switching to favorites also hides the
        // no-results layout. The final show() brings the fab back if scrolling had hidden it
        // through attachToRecyclerView.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingAll) {
                    if (layout_search.getVisibility() == View.VISIBLE) {
                        layout_search.setVisibility(View.GONE);
                    }
                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_restore));
                    showingAll = false;
                    showFavorites();

                } else {
                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_loyalty));
                    showingAll = true;
                    RefreshView();
                }
                fab.show();
            }
        });
        // The fab library hides the button while scrolling down the list and shows it again when
        // scrolling up.
        fab.attachToRecyclerView(recyclerView);

        //add DrawerLayout object, this drawer view have multiple items
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state.
        toggle.syncState();

        //Integrate Navigation Drawer and NavigationView
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView tv_send = findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an email with the configured address, the app name in the subject and the
                // last unmatched search term in the body, then lets the user pick a mail client.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{ getResources().getString(R.string.email)});
                i.putExtra(Intent.EXTRA_SUBJECT,"App " + getResources().getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, "Me gustaría agregar para la próxima versión de la aplicación el término:\n\n" + query_no_found + "\n\nGracias.");
                i.setDataAndType(Uri.parse("email"),"message/rfc822");

                Intent chooser = Intent.createChooser(i,"Elegir cliente de mensajería");
                startActivity(chooser);

            }
        });

        Intent alarmIntent = new Intent (context, AlarmReceiver.class);
        // Request code 125 and flags 0. startNotification and cancelNotification both use this one
        // PendingIntent.
        pendingIntent = PendingIntent.getBroadcast(context, 125, alarmIntent, 0);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The update check runs only when write-storage permission is already granted at creation.
        // When checkPermission has to request it, this onCreate does not start the check.
        if (checkPermission()) {
            openConnection();
        }
        // Assigned before onCreate returns. The AsyncTask's onPostExecute and the download
        // receiver run later on the main thread, so both notification methods find it set.
        notifyMgr = NotificationManagerCompat.from(this);

        createNotificationChannel();

    }

    //Notification channel
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Name and description come from string resources. They are what the user sees in the
            // system notification settings for this channel.
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //Control alarm for notification show one time.
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onResume() {
        super.onResume();
        // Two flags form a small state machine. With notifications on and first_blood true, the
        // alarm is scheduled and first_blood becomes false. With notifications off and first_blood
        // false, the alarm is cancelled and first_blood becomes true again. The other two
        // combinations do nothing, so repeated resumes never schedule twice. For example, enabling
        // notifications schedules on the next resume, later resumes skip, and disabling cancels
        // once.
        if (prefs.getBoolean("notifications_new_message", true) && prefs.getBoolean("first_blood", true)) {
            System.out.println("Notification build succesfull");
            startNotification();
            // commit writes synchronously before the next resume can read the flag, which is why
            // ApplySharedPref is suppressed on this method.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("first_blood", false);
            edit.commit();
        } else if (!prefs.getBoolean("notifications_new_message", true) && !prefs.getBoolean("first_blood", true)) {
            System.out.println("Notification cancel");
            cancelNotification();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("first_blood", true);
            edit.commit();
        }

        // The downloadID is used to identify the download when the broadcast is received
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // onResume runs every time the activity returns to the foreground. The previous receiver
        // is unregistered before a new one is made, so only one is ever registered, and onDestroy
        // removes the last.
        if (receiverDownloadComplete != null) unregisterReceiver(receiverDownloadComplete);
        receiverDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Falls back to -1 when the broadcast carries no id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Completion broadcasts arrive for every download in the system. Only the one this
                // activity enqueued goes on, and downloadManager is set in UpToDate together with
                // myDownloadReference.
                if(myDownloadReference == id) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);

                    Cursor c = downloadManager.query(query);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // The reason column is read up front and printed only for paused and failed
                    // downloads.
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                    switch(c.getInt(columnIndex)) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            System.out.println("DOWNLOAD SUCCESSFUL!");
                            // The archive is extracted first and the version stored second. A
                            // download that does not succeed leaves the stored version as it was,
                            // so the next launch requests the same next version again.
                            dataBaseHelper.extractHere();
                            System.out.println("Actualizo la version a: " + version);
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("version", version);
                            edit.commit();
                            notifyNewContent();
                            break;

                        case DownloadManager.STATUS_PAUSED:
                            System.out.println("PAUSED: " + reason);
                            break;

                        case DownloadManager.STATUS_PENDING:
                            System.out.println("PENDING!");
                            break;

                        case DownloadManager.STATUS_RUNNING:
                            System.out.println("RUNNING!");
                            break;

                        case DownloadManager.STATUS_FAILED:
                            System.out.println("FAILED: " + reason);
                            break;
                    }
                    // Closed only on this matched-id path, the only place a cursor is opened.
                    c.close();
                }
            }
        };
        registerReceiver(receiverDownloadComplete, filter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Exits on a second press within 2000 ms. For example, a press at 10000 ms shows the
            // toast and stores 10000, a press at 11500 exits because 12000 > 11500, and a press at
            // 12500 instead shows the toast again and resets the time.
            if (BACK_PRESSED + 2000 > System.currentTimeMillis()) {
                // finishAffinity closes the activities below this one that share its affinity, and
                // finish closes this activity itself.
                ActivityCompat.finishAffinity(this);
                finish();
            } else
                Toast.makeText(getBaseContext(), getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            BACK_PRESSED = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // searchView is only assigned here, so onQuerySearch must run after this line to attach
        // its listeners.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_title));

        onQuerySearch();
        return true;
    }

    private void onQuerySearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public boolean onQueryTextChange(String query) {

                // The submit button appears only for queries of two or more characters.
                // onQueryTextSubmit returns false, so submitting does nothing beyond the live
                // filtering.
                searchView.setSubmitButtonEnabled(query.length() > 1);

                layout_empty.setVisibility(View.GONE);
                // The fab is hidden during a search and made visible again once the query is
                // cleared.
                fab.hide();
                itemsSearch.clear();
                itemsResulted.clear();
                // Always 0 right after the clears, so the check below just asks whether any title
                // or image match was found.
                int sizeSearch = itemsSearch.size();

                for (int i = 0; i < itemsAll.size(); i++) {
                    // Compares the trimmed query case-insensitively with the title and image
                    // fields. An empty query is contained in every string, so all items land in
                    // itemsSearch in that case.
                    if (itemsAll.get(i).getTitle().toLowerCase().contains(query.trim().toLowerCase())
                            || itemsAll.get(i).getImage().toLowerCase().contains(query.trim().toLowerCase())) {
                        itemsSearch.add(itemsAll.get(i));
                    } else {
                        itemsResulted.add(itemsAll.get(i));
                    }
                }
                if (itemsSearch.size() > sizeSearch) { // the size list itemsSearch have resulted to add a header
                    // A header row with type 1 is placed at index 0, above the title matches, for
                    // ItemSection_Adapter to draw as a section title.
                    itemsSearch.add(0, new Items("Búsqueda por títulos", 1));
                }

                if (itemsResulted.size() > 0) {
                    // The second pass checks only content and only on items that failed the first
                    // pass.
                    sizeSearch = itemsSearch.size();
                    for (int y = 0; y < itemsResulted.size(); y++) {
                        if (itemsResulted.get(y).getContent().toLowerCase().contains(query.trim().toLowerCase())) {
                            itemsSearch.add(itemsResulted.get(y));
                        }
                    }
                    if (itemsSearch.size() > sizeSearch) { // the size list itemsSearch have resulted to add a header
                        // The content header goes at sizeSearch, between the two groups. For
                        // example, 3 title matches plus their header give size 4, two content
                        // matches are added at 4 and 5, and the header is inserted at 4, making 7
                        // rows.
                        itemsSearch.add(sizeSearch, new Items("Búsqueda por contenido", 1));
                    }
                }

                // Any match replaces the current adapter with a section adapter over itemsSearch
                // and hides the no-results layout.
                if (itemsSearch.size() > 0) {
                    adapterSection = new ItemSection_Adapter(MainActivity.this, itemsSearch);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(adapterSection);
                    layout_search.setVisibility(View.GONE);
                } else {
                    // With no match the query is kept for the email, the no-results layout is
                    // shown and the full list is reloaded beneath it. RefreshView also reshuffles
                    // and replaces itemsAll.
                    query_no_found = query;
                    layout_search.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    RefreshView();
                }

                // Clearing the query undoes the search state. In all-items mode it reloads the
                // shuffled full list over the section adapter set just above.
                if (query.isEmpty()) {
                    layout_search.setVisibility(View.GONE);
                    if (showingAll) {
                        RefreshView();
                    } else {
                        layout_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    fab.setVisibility(View.VISIBLE);
                    if (!fab.isVisible()) {
                        fab.show();
                    }
                }

                // Returning false leaves SearchView to do its default handling of the text change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search only hides the no-results layout. The list keeps whatever
                // adapter the last query set.
                layout_search.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item expands its own action view, so the click is consumed here.
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsPrefActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            // The tour points at the fab and at toolbar icons, so the fab is shown and the search
            // view collapsed first. This case has no return, so the result of
            // super.onOptionsItemSelected is returned.
            case R.id.action_help:
                if (!fab.isVisible()) {
                    fab.show();
                }
                if (searchView.isShown()) {
                    searchItem.collapseActionView();
                }
                presentShowHelpSequence();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home and favorites mirror the two branches of the fab click handler, so the icon and
        // showingAll stay in step whichever control the user touches.
        if (id == R.id.nav_home) {
            fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_loyalty));
            showingAll = true;
            RefreshView();
        } else if (id == R.id.nav_favorite) {
            fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_restore));
            showingAll = false;
            if (!fab.isVisible()) {
                fab.show();
            } //para mostrar nuevamente el fab si el usuario seleccionó uno nuevo
            showFavorites();
        } else if (id == R.id.nav_share) {
            // Share
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "¡Echale un vistazo a la app " + context.getResources().getString(R.string.app_name) + "! en https://play.google.com/store/apps/details?id=com.braravo.android");
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
        } else if (id == R.id.nav_rating) {
            //rate app
            final String app_package_name = context.getPackageName();
            final String url = "http://play.google.com/store/apps/details?id=";

            // Tries the store app's market URI first. If no activity handles it,
            // ActivityNotFoundException leads to opening the web page for the same package.
            // NO_HISTORY keeps the store out of this app's back stack.
            Uri uri = Uri.parse("market://details?id=" + app_package_name);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url + app_package_name)));
            }
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsPrefActivity.class);
            startActivity(intent);
        }

        // The drawer closes after every choice, and returning true marks the chosen item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that the last onResume registered.
        unregisterReceiver(receiverDownloadComplete);
    }

    private void presentShowHelpSequence() {
        Display display = getWindowManager().getDefaultDisplay();
        Drawable myIcon = ContextCompat.getDrawable(this, R.drawable.ic_pan_tool);
        // Builds a rectangle twice the icon's size and moves its top-left corner to the screen
        // center. For example, a 48-pixel icon on a 1080x1920 display gives a box from (540,960)
        // to (636,1056).
        final Rect rect = new Rect(0, 0, myIcon.getIntrinsicWidth() * 2, myIcon.getIntrinsicHeight() * 2);
        rect.offset(display.getWidth() / 2, display.getHeight() / 2);

        SpannableString sb0 = new SpannableString("En el encontrarás más opciones para navegar");
        sb0.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sb0.length(), 0);

        SpannableString sb1 = new SpannableString("Con el encontrarás más rápido lo que buscas");
        sb1.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sb1.length(), 0);

        SpannableString sb2 = new SpannableString("Desde aquí puede configurar la aplicación a tu gusto");
        sb2.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sb2.length(), 0);

        SpannableString sb3 = new SpannableString("Este botón flotante agrupa los braravo seleccionados como favoritos");
        sb3.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sb3.length(), 0);

        SpannableString sb4 = new SpannableString("A continuación, explicaré brevemente como interactuar con la aplicación");
        final UnderlineSpan underline = new UnderlineSpan();
        // Underlines only the last 10 characters of the welcome text.
        sb4.setSpan(underline, sb4.length() - 10, sb4.length(), 0); // underline the last 10 characters

        // Four steps run in order with ids 1 to 4: the drawer icon, search, the overflow menu and
        // the fab. The fab step needs the button on screen, which is why the help menu case shows
        // it first.
        final TapTargetSequence sequence = new TapTargetSequence(this)
                .targets(
                        TapTarget.forToolbarNavigationIcon(toolbar, "Este es un menú lateral", sb0)
                                .titleTextDimen(R.dimen.title_text_size)
                                .drawShadow(true)
                                .id(1),
                        TapTarget.forToolbarMenuItem(toolbar, R.id.action_search, "Este es el ícono de buscar", sb1)
                                .titleTextDimen(R.dimen.title_text_size)
                                .drawShadow(true)
                                .id(2),
                        TapTarget.forToolbarOverflow(toolbar, "Configuración y otras opciones", sb2)
                                .titleTextDimen(R.dimen.title_text_size)
                                .drawShadow(true)
                                .id(3),
                        TapTarget.forView(findViewById(R.id.fab), "Mostrar favoritos", sb3)
                                .titleTextDimen(R.dimen.title_text_size)
                                .drawShadow(true)
                                .tintTarget(false)
                                .id(4)
                );

        // On finish a snackbar appears on the root view. On cancel a dialog opens, and a
        // non-cancelable target over its OK button dismisses it when tapped.
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                Snackbar.make(view, "¡Felicidades! Ya estás listo!", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                // lastTarget.id() is one of the ids 1 to 4 given to the steps above.
                Log.d("TapTargetView", "Clicked on " + lastTarget.id());
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Aviso")
                        .setMessage("Usted desea cancelar la secuencia")
                        .setPositiveButton("Ok", null).show();
                TapTargetView.showFor(dialog,
                        TapTarget.forView(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "Confirme!",
                                "Usted desea cancelar la secuencia en el paso " + lastTarget.id())
                                .cancelable(false)
                                .tintTarget(false), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                dialog.dismiss();
                            }
                        });
            }
        });

        // The welcome bubble cannot be dismissed by tapping outside it. Only tapping the target
        // starts the four-step sequence.
        TapTargetView.showFor(
                this,
                TapTarget.forBounds(rect, "Hola, bienvenid@", sb4)
                        .cancelable(false) //Window not cancelable
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.title_text_size)
                        .icon(myIcon),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        sequence.start();
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        Log.d("onOuterCircleClick", "You clicked the outer circle!");
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Log.d("TapTargetViewSample", "You dismissed me :(");
                    }
                });
    }

    private void RefreshView() {
        // The database is opened and closed around each read. Any exception is printed and
        // swallowed, so the list keeps its previous adapter.
        try {
            dataBaseHelper.openDataBase();
            itemsAll = dataBaseHelper.getAllItems();
            if (itemsAll.size() > 0) {
                // The shuffle gives a different order on every reload, including each reload
                // triggered by search.
                Collections.shuffle(itemsAll);
                item_adapter = new Item_Adapter_Min(MainActivity.this, itemsAll);
                recyclerView.setAdapter(item_adapter);
                recyclerView.setVisibility(View.VISIBLE);
                layout_empty.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                // reset fab
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_restore));
                if (!fab.isVisible()) {
                    fab.show();
                }
                showingAll = false;
            }
            dataBaseHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showFavorites() {
        try {
            // Same open-read-close pattern as RefreshView, but unshuffled. It leaves itemsAll
            // untouched, so a search still covers every item.
            dataBaseHelper.openDataBase();
            //get all item saved for favorites-marked
            List<Items> matchList = dataBaseHelper.getFavorite();
            if (matchList.size() > 0) {
                item_adapter = new Item_Adapter_Min(MainActivity.this, matchList);
                recyclerView.setAdapter(item_adapter);
                recyclerView.setVisibility(View.VISIBLE);
                layout_empty.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
            }
            dataBaseHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startNotification() {

        // Set the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Set the alarm to start on Friday at 15:10:10
        Calendar calendar = Calendar.getInstance();
        // Calendar moves the date to Friday of the current week, which may be earlier than today.
        // For example, on a Saturday that Friday has already passed, so 7 days are added and the
        // first alarm falls on the next Friday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 10);

        // setRepeating() lets you specify a precise custom interval--in this case,
        // 1 week (In milliseconds).
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
        }
        // Repeats every 7 days (604800000 ms). RTC_WAKEUP wakes the device to deliver the
        // broadcast to AlarmReceiver.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    private void cancelNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels any alarm registered with the same PendingIntent that startNotification used.
        alarmManager.cancel(pendingIntent);
    }

    @SuppressLint("StaticFieldLeak")
    private class ReadFilesTask extends AsyncTask<String, Void, String> {

        /**
         * Set both by the return statement in doInBackground and read in onPostExecute, so it
         * carries the same text as the parameter s.
         */
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before each run.
            result = "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("Release version: " + result);
            // onPostExecute runs on the main thread, so UpToDate may update preferences and start
            // the download directly.
            UpToDate(result);
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder releaseText = new StringBuilder();
            URL url = null;
            try {
                // params[0] is the release file address passed by connect.
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                // Create a URLConnection object for a URL
                URLConnection connection = url.openConnection();
                // Read from the connection. Default is GET so we need not specify it.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String data;
                // Lines are joined without separators, so a body of "12" followed by a newline
                // yields "12". On an IOException the text read so far is kept, which is an empty
                // string when the connection fails.
                while ((data = in.readLine()) != null) { // Read until end of content
                    releaseText.append(data);            // Save
                }
                in.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result = releaseText.toString();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void UpToDate(String release_name) {

        // An empty result skips the check.
        if (!release_name.equals("")) {
            try {
                // Both numbers must parse as integers. A non-numeric response or stored version
                // throws NumberFormatException, which is printed and ends the check without a
                // download.
                int release = Integer.parseInt(release_name);
                int current_version = Integer.parseInt(prefs.getString("version", "0"));
                if (release > current_version) {
                    // When the key_upload_over_wifi preference is on, the update is downloaded
                    // automatically over Wi-Fi only. When it is off, the user only gets the
                    // updates notification.
                    if (prefs.getBoolean("key_upload_over_wifi", true)) {
                        // Moves forward only one version per check. For example, stored 3 with
                        // release 5 downloads archive 4 and records "4" on success, and a later
                        // check fetches 5.
                        int next_version = current_version + 1;
                        String url = "https://updates.example/wp-content/uploads/wp-download/update-" + next_version + ".zip";

                        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(url);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setDescription("Descargando archivos...");
                        request.setTitle("Actualizando");
                        // Saved as update.zip in the app's own external Downloads directory.
                        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.zip");
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        // The id is kept so the completion receiver can recognize this download.
                        myDownloadReference = downloadManager.enqueue(request);

                        version = String.valueOf(next_version);
                        System.out.println("Version: " + version);

                    } else {
                        notifyNewUpdates();
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                System.out.println("NumberFormatException");
            }

            System.out.println("No hay actualizaciones disponibles");
        }
        System.out.println("Release null");
    }

    private void notifyNewContent() {

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_VIEW);

        // load basic setting
        Uri ringtone = Uri.parse(prefs.getString("key_notifications_new_message_ringtone", "content://settings/system/notification_sound"));
        // The pattern alternates off and on times in ms: wait 100, vibrate 250, wait 100, vibrate
        // 500. A single 0 means no vibration when key_vibrate is off.
        long[] vibrate = new long[]{100, 250, 100, 500};
        if (!prefs.getBoolean("key_vibrate", true))
            vibrate = new long[]{0};

        TaskStackBuilder stackBuilder;
        stackBuilder = TaskStackBuilder.create(context);
        // Builds a back stack under MainActivity, so Back from the activity opened by the
        // notification follows the declared parent chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
        // of making a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("La aplicación ha sido actualizada")
                .setSound(ringtone)
                .setVibrate(vibrate)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("El contenido de la aplicación ha sido actualizado, " +
                                "hemos incluimos nuevos e interesantes braravo 😱😱😱" + "\n" +
                                "Te invitamos a descubrir los braravo de tus tatuajes favoritos 👍😀 🔥."))
                .setAutoCancel(true)
                .build();
        // Uses id 2, while notifyNewUpdates uses id 3, so the two notifications never replace each
        // other.
        notifyMgr.notify(2, notification);
    }

    private void notifyNewUpdates() {

        // The tap opens SettingsPrefActivity, with MainActivity as its parent in the back stack.
        Intent resultIntent = new Intent(context, SettingsPrefActivity.class);
        resultIntent.setAction(Intent.ACTION_VIEW);

        // load basic setting
        Uri ringtone = Uri.parse(prefs.getString("key_notifications_new_message_ringtone", "content://settings/system/notification_sound"));
        long[] vibrate = new long[]{100, 250, 100, 500};
        if (!prefs.getBoolean("key_vibrate", true))
            vibrate = new long[]{0};
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Also request code 0, but the target component differs from notifyNewContent's, so the
        // two PendingIntents stay separate.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Existen actualizaciones disponibles")
                .setSound(ringtone)
                .setVibrate(vibrate)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        notifyMgr.notify(3, notification);
    }

    private boolean checkPermission() {
        // Only write permission is checked, though both read and write are requested. The method
        // returns false right after asking, because the request answers asynchronously.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    225);
            return false;
        } else {
            return true;
        }
    }

    private void openConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // getActiveNetworkInfo returns null when no network is active, so the check is made only
        // when the service exists and a network is both present and connected.
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            connect();
        } // fetch data
        System.out.println("No hay conexión");
    }

    private void connect() {
        // Starts ReadFilesTask with the remote release file address. Its result reaches UpToDate
        // through onPostExecute.
        new ReadFilesTask().execute("https://updates.example/wp-content/uploads/wp-download/release.txt");
        System.out.println("Leyendo fichero");
    }
}

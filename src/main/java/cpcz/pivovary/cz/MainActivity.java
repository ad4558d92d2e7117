package cpcz.pivovary.cz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import cpcz.pivovary.cz.activity.AboutActivity;
import cpcz.pivovary.cz.activity.BreweryContentProvider;
import cpcz.pivovary.cz.activity.BreweryDetailActivity;
import cpcz.pivovary.cz.activity.BreweryListActivity;
import cpcz.pivovary.cz.activity.BreweryMapActivity;
import cpcz.pivovary.cz.activity.CommentsLatestActivity;
import cpcz.pivovary.cz.activity.ExitActivity;
import cpcz.pivovary.cz.activity.MessagesLatestActivity;
import cpcz.pivovary.cz.activity.SetImportActivity;
import cpcz.pivovary.cz.data.DatabaseHelper;
import cpcz.pivovary.cz.data.FilterData;
import cpcz.pivovary.cz.data.ToastInfo;
import cpcz.pivovary.cz.data.UnreadInfo;
import cpcz.pivovary.cz.task.SetLocationTask;
import cpcz.pivovary.cz.task.SyncBreweryTask;
import cpcz.pivovary.cz.utils.DialogBuilder;
import cpcz.pivovary.cz.utils.Network;
import cpcz.pivovary.cz.utils.Utility;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class MainActivity extends AppCompatActivity implements LocationListener {

    class RetainObject {
        private ViewType viewType;
    }

    private class TaskCountNewUnread extends AsyncTask<Void, Void, UnreadInfo> {
        private Context context;

        TaskCountNewUnread(MainActivity activity) {
            this.context = new WeakReference<>(activity).get();
        }

        @Override
        protected UnreadInfo doInBackground(Void... params) {
            try {
                return BreweryRestClient.getUnreadCountSince(MainActivity.preferences.getLong("cpcz.last_comments_readtime", (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) / 1000L), MainActivity.preferences.getLong("cpcz.last_newspaper_readtime", (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) / 1000L));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(UnreadInfo info) {
            if ((this.context == null) || (info == null)) {
                return;
            }
            try {
                AppController.countNewsComment = info.getRatingsCount() <= 99 ? info.getRatingsCount() : 99;
                AppController.countNewsMessage = info.getNewsCount() <= 99 ? info.getNewsCount() : 99;
                AppController.isUnreadCountDownloaded = true;
                if ((info.getRatingsCount() > 0) || (info.getNewsCount() > 0)) {
                    MainActivity.this.supportInvalidateOptionsMenu();
                }
            } catch (NullPointerException e) {
            }
        }
    }

    private class TaskNewInfo extends AsyncTask<Void, Void, ToastInfo> {
        private Context context;

        TaskNewInfo(MainActivity activity) {
            this.context = new WeakReference<>(activity).get();
        }

        @Override
        protected ToastInfo doInBackground(Void... params) {
            try {
                return BreweryRestClient.getNewInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(ToastInfo info) {
            if ((this.context == null) || (info == null)
                    || (MainActivity.preferences.getLong("cpcz.last_new", 0L) == info.getId())) {
                return;
            }
            Toast.makeText(this.context, Html.fromHtml(info.getNews()), Toast.LENGTH_LONG).show();
            MainActivity.preferences.edit().putLong("cpcz.last_new", info.getId()).apply();
        }
    }

    class SyncUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int changes = intent.getIntExtra("cpcz.sync_changes", 0);
            if (changes > 0) {
                Toast.makeText(MainActivity.this, Html.fromHtml(getResources().getQuantityString(R.plurals.sync_with_changes, changes, changes)), Toast.LENGTH_LONG).show();
                MainActivity.this.getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
                MainActivity.this.mapFragment.refreshMap(true);
            }
            MainActivity.this.syncing = false;
            MainActivity.this.supportInvalidateOptionsMenu();
            AppController.isAlreadySynced = true;
            if (changes == 0) {
                MainActivity.this.startNewInfoTask();
            }
        }
    }

    public enum ViewType {
        List, Map
    }

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private static final String TAG = MainActivity.class.getSimpleName();

    private static Boolean geoTaskStarted = false;

    private static SharedPreferences preferences;

    private FilterData filterData = FilterData.getInstance();

    private FusedLocationProviderClient locationClient;

    private LocationRequest locationRequest;

    private LocationCallback locationCallback;

    private LocationSettingsRequest settingsRequest;

    private SettingsClient settingsClient;

    private Toolbar toolbar;

    private Drawer drawer;

    private Location lastLocation;

    private BreweryListActivity listFragment;

    private BreweryMapActivity mapFragment;

    private TaskCountNewUnread countTask;

    private TaskNewInfo infoTask;

    private SyncUpdateReceiver syncReceiver = null;

    private ViewType viewType = ViewType.Map;

    private Boolean switching = false;

    private Boolean syncing = false;

    private Menu optionsMenu = null;

    private int exitCount;

    private boolean exiting = false;

    private Boolean locationEnabled = true;

    public MainActivity() {
        // every new instance starts with the geo sort task not yet run
        geoTaskStarted = false;
    }

    private void createSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        this.settingsRequest = builder.build();
    }

    @SuppressLint({"InlinedApi"})
    private void sendBreweryEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@brewery-app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            String text = getString(R.string.email_add_brewery);
            text = text + " \n \n";
            text = text + getString(R.string.email_name) + " / ";
            text = text + getString(R.string.email_street) + " / ";
            text = text + getString(R.string.email_town) + " / ";
            text = text + getString(R.string.email_gps) + " / ";
            text = text + getString(R.string.email_tel) + " / ";
            text = text + getString(R.string.email_email) + " / ";
            text = text + getString(R.string.email_www) + " / ";
            text = text + getString(R.string.email_owner) + " / ";
            text = text + getString(R.string.email_brewer) + " \n\n";
            text = text + getString(R.string.email_thanks) + "\n";
            text = text + getString(R.string.email_team);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("plain/text");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_connection_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasLocationPermission() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void createLocationCallback() {
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                MainActivity.this.onLocationChanged(locationResult.getLastLocation());
            }
        };
    }

    private void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setPriority(100);
        this.locationRequest.setFastestInterval(2000L);
        this.locationRequest.setInterval(5000L);
    }

    private void setupNavigation() {
        PrimaryDrawerItem mapItem;
        PrimaryDrawerItem listItem;
        if (this.listFragment == null) {
            this.listFragment = new BreweryListActivity();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, this.listFragment, "main_fragment_list").hide(this.listFragment).commit();
        }

        if (this.mapFragment == null) {
            this.mapFragment = new BreweryMapActivity();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, this.mapFragment, "main_fragment_map").hide(this.mapFragment).commit();
        }

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // noinspection ConstantConditions
        getSupportActionBar().setLogo(R.drawable.app_logo);

        AccountHeader drawerHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.bcg_drawer)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesVisible(false)
                .build();

        mapItem = new PrimaryDrawerItem().withName(R.string.title_map).withIcon(R.drawable.ic_drawer_map).withIdentifier(R.id.menu_drawer_map);
        listItem = new PrimaryDrawerItem().withName(R.string.title_list).withIcon(R.drawable.ic_drawer_brewery).withIdentifier(R.id.menu_drawer_list);
        this.drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(this.toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withDrawerWidthDp(250)
                .withSelectedItem(-1L)
                .addDrawerItems(new com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[]{mapItem,
                        listItem,
                        new PrimaryDrawerItem().withName(R.string.title_messages).withIcon(R.drawable.ic_drawer_msgs).withIdentifier(R.id.menu_drawer_msgs),
                        new PrimaryDrawerItem().withName(R.string.title_comments).withIcon(R.drawable.ic_drawer_news).withIdentifier(R.id.menu_drawer_news),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.title_about).withIcon(R.drawable.ic_drawer_about).withIdentifier(R.id.menu_drawer_about),
                        new PrimaryDrawerItem().withName(R.string.title_help).withIcon(R.drawable.ic_drawer_help).withIdentifier(R.id.menu_drawer_help),
                        new PrimaryDrawerItem().withName(R.string.title_fb).withIcon(R.drawable.ic_drawer_fb).withIdentifier(R.id.menu_drawer_fb),
                        new PrimaryDrawerItem().withName(R.string.title_home).withIdentifier(R.id.menu_drawer_home),
                        new PrimaryDrawerItem().withName(R.string.title_mail).withIcon(R.drawable.ic_drawer_mail).withIdentifier(R.id.menu_drawer_mail),
                        new PrimaryDrawerItem().withName(R.string.title_import).withIcon(R.drawable.ic_drawer_import).withIdentifier(R.id.menu_drawer_import),
                        new PrimaryDrawerItem().withName(R.string.title_exit).withIcon(R.drawable.ic_drawer_exit).withIdentifier(R.id.menu_drawer_exit)})
                .withOnDrawerListener(new Drawer.OnDrawerListener() {

                    @Override
                    public void onDrawerSlide(View view, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View view) {

                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        if (MainActivity.this.viewType == ViewType.Map) {
                            MainActivity.this.drawer.setSelection(R.id.menu_drawer_map, false);
                        } else {
                            MainActivity.this.drawer.setSelection(R.id.menu_drawer_list, false);
                        }
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item) {
                        if ((item instanceof com.mikepenz.materialdrawer.model.interfaces.Nameable)) {
                            switch ((int) item.getIdentifier()) {
                                case R.id.menu_drawer_about:
                                    new AboutActivity().show(MainActivity.this.getSupportFragmentManager(), "About");
                                    break;
                                case R.id.menu_drawer_exit:
                                    MainActivity.this.onExit();
                                    break;
                                case R.id.menu_drawer_fb:
                                    MainActivity.this
                                            .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/brewery.app.example/")));
                                    break;
                                case R.id.menu_drawer_help:
                                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://www.facebook.com/brewery.app.help.example/")));
                                    break;
                                case R.id.menu_drawer_home:
                                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(Constants.LINK_WEB)));
                                    break;
                                case R.id.menu_drawer_import:
                                    MainActivity.this.openImport();
                                    break;
                                case R.id.menu_drawer_list:
                                    MainActivity.this.switchView(MainActivity.ViewType.List);
                                    break;
                                case R.id.menu_drawer_mail:
                                    MainActivity.this.sendBreweryEmail();
                                    break;
                                case R.id.menu_drawer_map:
                                    MainActivity.this.switchView(MainActivity.ViewType.Map);
                                    break;
                                case R.id.menu_drawer_msgs:
                                    MainActivity.this.openMessages();
                                    break;
                                case R.id.menu_drawer_news:
                                    MainActivity.this.openComments();
                                    break;
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.drawer.closeDrawer();
                                }
                            }, 600L);
                            return true;
                        }
                        return false;
                    }
                })
                .withAccountHeader(drawerHeader)
                .build();
    }

    private void openComments() {
        startActivity(new Intent(this, CommentsLatestActivity.class));
    }

    private void openMessages() {
        startActivity(new Intent(this, MessagesLatestActivity.class));
    }

    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    private void openImport() {
        startActivity(new Intent(this, SetImportActivity.class));
    }

    private void updateLaunchStats() {
        preferences.edit().putInt("cpcz.launch_count",
                preferences.getInt("cpcz.launch_count", 0) + 1).apply();
        if (preferences.getString("cpcz.mobile_uid", "NONE").equals("NONE")) {
            preferences.edit().putString("cpcz.mobile_uid", Utility.getAndroidId(getApplicationContext())).apply();
        }
        if (preferences.getLong("cpcz.install_date", 0L) == 0L) {
            preferences.edit().putLong("cpcz.install_date", System.currentTimeMillis() / 1000L).apply();
        }
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    private void startSync() {
        long syncTime = preferences.getLong("cpcz.sync_last", Constants.DEF_SYNC_FIRST);
        boolean networkAvailable = Network.isNetworkAvailable(this);
        if ((!networkAvailable) &&
                (AppController.tryAgainSync <= Constants.TRY_AGAIN_SYNC)) {
            DialogBuilder.showConfirmDialog(this,
                    R.string.internet_no_connect,
                    R.string.button_again,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.this.tryAgainClick();
                        }
                    });
            return;
        }
        if ((!networkAvailable) &&
                (AppController.tryAgainSync > Constants.TRY_AGAIN_SYNC)) {
            Toast.makeText(this, getString(R.string.internet_no_connect), Toast.LENGTH_LONG).show();
            if (syncTime != Constants.DEF_SYNC_FIRST) {
                return;
            }
        }
        if (AppController.isAlreadySynced) {
            return;
        }
        startService(new Intent(this, SyncBreweryTask.class));
        this.syncing = true;
        this.supportInvalidateOptionsMenu();
        Toast.makeText(this,
                getString(syncTime != Constants.DEF_SYNC_FIRST ? R.string.syncing_start : R.string.run_first_syncing),
                syncTime != Constants.DEF_SYNC_FIRST ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    private void switchView(ViewType viewType) {
        if (this.switching) {
            return;
        }
        this.switching = true;
        if (viewType == ViewType.Map) {
            getSupportFragmentManager().beginTransaction().show(this.mapFragment).hide(this.listFragment).commitAllowingStateLoss();
            this.drawer.setSelection(R.id.menu_drawer_map, false);
            if (AppController.isFilterChanged) {
                this.mapFragment.refreshMap(true);
            }
        } else {
            getSupportFragmentManager().beginTransaction().show(this.listFragment).hide(this.mapFragment).commit();
            this.drawer.setSelection(R.id.menu_drawer_list, false);
            if (AppController.isFilterChanged) {
                getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
            }
        }
        AppController.isFilterChanged = false;
        ((RadioButton) findViewById(viewType == ViewType.Map ? R.id.spinner_view_map : R.id.spinner_view_list)).setChecked(true);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(viewType == ViewType.List ? R.string.title_list : R.string.title_map));
        }
        invalidateOptionToolbar();
        this.switching = false;
    }

    protected void initLocationClients() {
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.settingsClient = LocationServices.getSettingsClient(this);
    }

    protected void startNewInfoTask() {
        if (Network.isNetworkAvailable(getApplicationContext())) {
            this.infoTask = new TaskNewInfo(this);
            this.infoTask.execute();
        }
    }

    protected void startUnreadCountTask() {
        if (Network.isNetworkAvailable(getApplicationContext())) {
            this.countTask = new TaskCountNewUnread(this);
            this.countTask.execute();
        }
    }

    @SuppressLint({"MissingPermission"})
    @SuppressWarnings("deprecation")
    protected void startLocationUpdates() {
        if ((this.locationEnabled) && (hasLocationPermission())) {
            this.settingsClient
                    .checkLocationSettings(this.settingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            try {
                                MainActivity.this.locationClient.requestLocationUpdates(MainActivity.this.locationRequest,
                                        MainActivity.this.locationCallback,
                                        Looper.myLooper());
                            } catch (SecurityException e) {
                                /* empty */
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (((ApiException) e).getStatusCode() == 8502)
                                MainActivity.this.locationEnabled = false;
                        }
                    });
            return;
        }
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
    }

    protected void stopLocationUpdates() {
        this.locationClient.removeLocationUpdates(this.locationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    public void invalidateOptionToast(Boolean isBreweryList) {
        int textId;
        if (isBreweryList) {
            FilterData.FilterType filterType = this.filterData.getFilter();
            if (filterType == FilterData.FilterType.Opened) {
                textId = R.string.run_filter_by_open;
            } else if (filterType == FilterData.FilterType.Flying) {
                textId = R.string.run_filter_by_fly;
            } else if (filterType == FilterData.FilterType.Prepared) {
                textId = R.string.run_filter_by_new;
            } else if (filterType == FilterData.FilterType.Closed) {
                textId = R.string.run_filter_by_close;
            } else if (filterType == FilterData.FilterType.Visited) {
                textId = R.string.run_filter_by_visited;
            } else {
                textId = R.string.run_filter_by_all;
            }
        } else {
            FilterData.SortType sortType = this.filterData.getSort();
            if (sortType == FilterData.SortType.Updated) {
                textId = R.string.run_sort_by_update;
            } else if (sortType == FilterData.SortType.Visited) {
                textId = R.string.run_sort_by_visited;
            } else if (sortType == FilterData.SortType.Geo) {
                textId = R.string.run_sort_by_geo;
            } else {
                textId = R.string.run_sort_by_rating;
            }
        }
        Toast.makeText(this, getString(textId), Toast.LENGTH_SHORT).show();
    }

    public void invalidateOptionToolbar() {
        findViewById(R.id.text_by_sort).setVisibility(this.viewType == ViewType.List ? View.VISIBLE : View.GONE);
        FilterData.FilterType filterType = this.filterData.getFilter();
        TextView filterButton = findViewById(R.id.text_by_filter);
        filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, filterType == FilterData.FilterType.All ? R.drawable.ic_filter_off : R.drawable.ic_filter_on, 0);
        filterButton.setText("");
        ((TextView) findViewById(R.id.text_by_sort)).setText("");
    }

    @Override
    public void onBackPressed() {
        if (this.drawer.isDrawerOpen()) {
            this.drawer.closeDrawer();
            return;
        }
        onExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.mContext = this;
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.getWritableDatabase();
        helper.close();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        updateLaunchStats();
        setContentView(R.layout.activity_main);

        RadioGroup radioGroup;

        setupNavigation();
        initLocationClients();
        createLocationCallback();
        createLocationRequest();
        createSettingsRequest();

        if (getLastCustomNonConfigurationInstance() != null) {
            this.viewType = ((RetainObject) getLastCustomNonConfigurationInstance()).viewType;
        }
        try {
            int i = preferences.getInt("cpcz.last_view_index", this.viewType.ordinal());
            this.viewType = ViewType.values()[i];
        } catch (Exception e) {
            /* empty */
        }
        radioGroup = findViewById(R.id.bottombar_spinner);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.spinner_view_list) {
                    MainActivity.this.viewType = ViewType.List;
                } else if (checkedId == R.id.spinner_view_map) {
                    MainActivity.this.viewType = ViewType.Map;
                }
                MainActivity.this.switchView(MainActivity.this.viewType);
                MainActivity.preferences.edit().putInt("cpcz.last_view_index", MainActivity.this.viewType.ordinal()).apply();
            }
        });
        int launchesSinceClear = preferences.getInt("cpcz.clear_cache", 0);
        if (launchesSinceClear == Constants.DEF_CLEAR_CACHE) {
            Utility.deleteDirectoryTree(getCacheDir());
            launchesSinceClear = 0;
        }
        SharedPreferences.Editor editor = preferences.edit();
        launchesSinceClear++;
        editor.putInt("cpcz.clear_cache", launchesSinceClear).apply();
        startSync();
        this.exitCount = preferences.getInt("cpcz.exit_count", 0);
    }

    @SuppressLint({"NewApi"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.optionsMenu = menu;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                MainActivity.this.optionsMenu.findItem(R.id.menu_item_unread).setVisible(false);
                MainActivity.this.optionsMenu.findItem(R.id.menu_item_unnews).setVisible(false);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                MainActivity.this.optionsMenu.findItem(R.id.menu_item_unread).setVisible(true);
                MainActivity.this.optionsMenu.findItem(R.id.menu_item_unnews).setVisible(true);
            }
        });
        MenuItem menuItem = menu.findItem(R.id.menu_item_unread);
        if ((menuItem != null) && (menuItem.getActionView() != null)) {
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.openComments();
                }
            });
        }

        menuItem = menu.findItem(R.id.menu_item_unnews);
        if ((menuItem != null) && (menuItem.getActionView() != null)) {
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.openMessages();
                }
            });
        }

        menuItem = menu.findItem(android.R.id.home);
        if ((menuItem != null) && (menuItem.getActionView() != null)) {
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        preferences.edit().putInt("cpcz.last_view_index", this.viewType.ordinal()).apply();
        preferences.edit().remove("cpcz.map_latitude").apply();
        preferences.edit().remove("cpcz.map_longitude").apply();
        preferences.edit().remove("cpcz.map_zoom").apply();
        preferences.edit().putInt("cpcz.exit_count", 1 + this.exitCount == Constants.DEF_EXIT_COUNT ? 0 : 1 + this.exitCount).apply();
        preferences.edit().commit();
        // Only a finishing exit ends the process; a rotation after a dismissed exit dialog does not.
        if (this.exiting && isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @SuppressLint({"InlinedApi"})
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onExit() {
        this.exiting = true;
        long exportDate = preferences.getLong("cpcz.export_date", 0L);
        if (exportDate < 0L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.import_save_id) + preferences.getString("cpcz.mobile_uid", "NONE"));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.this.tryExitClick();
                }
            });
            builder.show();
            preferences.edit().putLong("cpcz.export_date", Math.abs(exportDate)).apply();
            return;
        }
        if (this.exitCount == 0) {
            new ExitActivity().show(getSupportFragmentManager(), "Exit");
        } else {
            moveTaskToBack(true);
            finish();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void onFilterByClicked(View view) {
        FilterData.FilterType filterType = this.filterData.getFilter();
        int len = FilterData.FilterType.values().length;
        this.filterData.setFilter(FilterData.FilterType.values()[filterType.ordinal() + 1 >= len
                ? 0
                : filterType.ordinal() + 1]);
        invalidateOptionToast(true);
        if (this.viewType == ViewType.List) {
            getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
        } else {
            this.mapFragment.refreshMap(false);
        }
        AppController.isFilterChanged = true;
        invalidateOptionToolbar();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        if ((this.lastLocation != null) && (this.listFragment != null)) {
            this.listFragment.setLastLocation(this.lastLocation, this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intent breweryIntent;
        //noinspection ConstantConditions
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String breweryId = intent.getDataString();
            breweryIntent = new Intent(this, BreweryDetailActivity.class);
            breweryIntent.putExtra("cpcz.brewery_pin", breweryId);
            startActivityForResult(breweryIntent, Constants.VISITED_CHANGED_CODE);
        } else if ((intent.hasExtra("cpcz.map_move_id")) && (this.mapFragment != null)) {
            switchView(ViewType.Map);
            double latitude = intent.getDoubleExtra("cpcz.map_latitude", 0.0D);
            double longitude = intent.getDoubleExtra("cpcz.map_longitude", 0.0D);
            this.mapFragment.moveMap(latitude, longitude, 14.0F);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_item_progress);
        if (menuItem != null) {
            menuItem.setVisible(this.syncing);
        }
        menuItem = menu.findItem(R.id.menu_item_search);
        if (menuItem != null) {
            menuItem.setVisible(!this.syncing);
        }
        menuItem = menu.findItem(R.id.menu_item_unnews);
        if ((menuItem != null) && (menuItem.getActionView() != null)) {
            TextView newsNumber = menuItem.getActionView().findViewById(
                    R.id.spinner_unnews_number);
            if (AppController.countNewsMessage > 0) {
                newsNumber.setText(String.valueOf(AppController.countNewsMessage));
                newsNumber.setBackgroundResource(AppController.countNewsMessage < 10 ? R.drawable.ic_latest_message_short : R.drawable.ic_latest_message_long);
            } else {
                newsNumber.setText("");
                newsNumber.setBackgroundResource(R.drawable.ic_latest_message);
            }
        }
        menuItem = menu.findItem(R.id.menu_item_unread);
        if ((menuItem != null) && (menuItem.getActionView() != null)) {
            TextView ratingsNumber = menuItem.getActionView().findViewById(
                    R.id.spinner_unread_number);
            if (AppController.countNewsComment > 0) {
                ratingsNumber.setText(
                        String.valueOf(AppController.countNewsComment));
                ratingsNumber.setBackgroundResource(AppController.countNewsComment < 10 ? R.drawable.ic_latest_comment_short : R.drawable.ic_latest_comment_long);
            } else {
                ratingsNumber.setText("");
                ratingsNumber.setBackgroundResource(R.drawable.ic_latest_comment);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (AppController.isFilterChanged) {
                getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
                this.mapFragment.refreshMap(true);
                AppController.isFilterChanged = false;
            }
            switchView(this.viewType);
            invalidateOptionsMenu();
        } catch (Exception e) {
            /* empty */
        }
        startLocationUpdates();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainObject retainObject = new RetainObject();
        retainObject.viewType = this.viewType;
        return retainObject;
    }

    public void onSortByClicked(View view) {
        FilterData.SortType sortType = this.filterData.getSort();
        int len = FilterData.SortType.values().length;
        if (sortType.ordinal() + 1 >= len) {
            if ((FilterData.SortType.values()[0] == FilterData.SortType.Geo) && (this.lastLocation == null)) {
                this.filterData.setSort(FilterData.SortType.values()[1]);
            } else {
                this.filterData.setSort(FilterData.SortType.values()[0]);
            }
        } else if (FilterData.SortType.values()[(sortType.ordinal() + 1)] == FilterData.SortType.Geo) {
            if (this.lastLocation != null) {
                this.filterData.setSort(FilterData.SortType.values()[(sortType.ordinal() + 1)]);
            } else if (sortType.ordinal() + 2 >= len) {
                this.filterData.setSort(FilterData.SortType.values()[0]);
            } else {
                this.filterData.setSort(FilterData.SortType.values()[(sortType.ordinal() + 2)]);
            }
        } else {
            this.filterData.setSort(FilterData.SortType.values()[(sortType.ordinal() + 1)]);
        }
        if (this.filterData.getSort() == FilterData.SortType.Geo) {
            if (!geoTaskStarted) {
                new SetLocationTask(this.lastLocation, this) {
                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        if (e != null) {
                            MainActivity.this.filterData.setSort(FilterData.SortType.values()[0]);
                        }
                        MainActivity.this.getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
                        MainActivity.this.invalidateOptionToolbar();
                    }
                }.execute();
                geoTaskStarted = true;
            } else {
                invalidateOptionToast(false);
                getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
                invalidateOptionToolbar();
            }
        } else {
            invalidateOptionToast(false);
            getContentResolver().notifyChange(BreweryContentProvider.CONTENT_URI, null);
            invalidateOptionToolbar();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cpcz.sync_action");
        this.syncReceiver = new SyncUpdateReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.syncReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.syncReceiver, filter);
        }
        if (AppController.countNewsComment < 0) {
            AppController.countNewsComment = 0;
        }
        if (AppController.countNewsMessage < 0) {
            AppController.countNewsMessage = 0;
        }
        if ((AppController.countNewsComment < 0) || (AppController.countNewsMessage < 0)) {
            this.supportInvalidateOptionsMenu();
        }
        startUnreadCountTask();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        if (this.countTask != null) {
            this.countTask.cancel(true);
            this.countTask = null;
        }
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        unregisterReceiver(this.syncReceiver);
        AppController.isFilterChanged = true;
        super.onStop();
    }

    public void tryAgainClick() {
        AppController.tryAgainSync++;
        startSync();
    }

    public void tryExitClick() {
        onExit();
    }
}

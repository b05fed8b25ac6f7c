/*
 * Fetches a list of live wallpapers from a server, shows them in a two-column grid with a row of
 * category chips, and turns the chosen video file into the device's live wallpaper. onCreate
 * starts the request, vollyGetWallpapers fills wallListSingles and builds the chips, and
 * WallpaperAdapter binds each item and handles taps. A locked item first goes through
 * watchAdToUnLock, whose rewarded ad records the unlock and then calls downloadGifExternal; an
 * unlocked item starts DownloadVideo directly. After a full download, applyTheme stores the cache
 * path, broadcasts a refresh and opens the system live-wallpaper picker, and onResume closes the
 * screen on return.
 */
package zennotec.launcher.winlauncher11.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.winlauncher11.ArrayHelper;
import zennotec.launcher.winlauncher11.BillingActivity;
import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.MainActivity;
import zennotec.launcher.winlauncher11.R;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields are shared between its callbacks; all of them run on the main thread
 * except DownloadVideo.doInBackground, which reads context and VIDEO_SIZE.
 */
public class LiveWallpaperActivity extends AppCompatActivity {

    /**
     * Screen size in pixels, read once in onCreate; w scales the chip margins, paddings and
     * divider height built in vollyGetWallpapers.
     */
    int w, h;
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Full endpoint for the list request, built from the shared base URL that is also prefixed to
     * every thumbnail and video path.
     */
    private String LIVE_WALL_URL = Constants.BASE_URL + "api/get/livewall";
    RecyclerView recyler_view;
    ProgressBar circleProgressBar;
    TextRoundCornerProgressBar textProgressBar;
    TextView titleText, unableToGetWallpaper;
    WallpaperAdapter wallpaperAdapter;
    ImageView close_button, phone_icon;
    ConstraintLayout main_lay;
    Typeface typeface;
    LinearLayout cat_lin;
    FirebaseAnalytics firebaseAnalytics;
    ArrayHelper arrayHelper;
    /**
     * In-memory copy of the stored "live_unlocked_wallpapers" paths; the adapter checks membership
     * on every bind and tap, and the reward callback reloads it from storage.
     */
    ArrayList<String> unlockedWallpapersList = new ArrayList<>();
    /**
     * Set on every grid tap, before the lock check, so it holds the last tapped path even when
     * that item is still locked.
     */
    String CLICKED_WALL_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;
        // The action bar is hidden when one exists, because the layout draws its own title and
        // close button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        setContentView(R.layout.live_wallpaper_activity);
        // This "Mypref" store holds the "live_path" key that applyTheme overwrites with the
        // downloaded file's path.
        sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        typeface = Constants.getTypeface(context);
        main_lay = findViewById(R.id.main_lay);
        // The 0x99 alpha makes the backdrop black at about 60% opacity.
        main_lay.setBackgroundColor(Color.parseColor("#99000000"));
        recyler_view = findViewById(R.id.recyler_view);
        titleText = findViewById(R.id.textView12);
        titleText.setTypeface(typeface);
        unableToGetWallpaper = findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);
        phone_icon = findViewById(R.id.phone_icon);
        circleProgressBar = findViewById(R.id.progressBar2);
        textProgressBar = findViewById(R.id.progressBar);
        textProgressBar.setProgressColor(Constants.getAccentColor(context, 0.7f));
        textProgressBar.setTextProgressColor(Color.parseColor("#111111"));
        cat_lin = findViewById(R.id.cat_lin);

        // The list is fetched only when a connection is present; otherwise the spinner is hidden
        // and the error text shown at once, with no retry from this screen.
        if (Constants.haveNetworkConnection(context)) {
            vollyGetWallpapers();
        } else {
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }

        // Loaded after the request is queued, but Volley delivers its response on the main thread
        // after onCreate returns, so this list is filled before the first item is bound.
        unlockedWallpapersList = new ArrayList<>();
        arrayHelper = new ArrayHelper(context);
        // The stored paths are copied into the field, so later reads of unlockedWallpapersList
        // don't touch storage until the reward callback reloads it.
        ArrayList<String> mArray = arrayHelper.getArray("live_unlocked_wallpapers");
        unlockedWallpapersList.addAll(mArray);

        // A near-white oval drawn behind the phone icon; the icon stays hidden but keeps its click
        // handler.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#fbfbfb"));
        shape.setShape(GradientDrawable.OVAL);
        phone_icon.setElevation(1f);
        phone_icon.setBackground(shape);
        phone_icon.setVisibility(View.GONE);

        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shrinks to 96% and returns to full size after 300 ms, and only then is
                // the system chooser for setting a wallpaper opened.
                phone_icon.animate().scaleX(0.96f);
                phone_icon.animate().scaleY(0.96f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phone_icon.animate().scaleX(1f);
                        phone_icon.animate().scaleY(1f);
                        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                        Intent chooser = Intent.createChooser(intent, "Set Wallpaper");
                        startActivity(chooser);
                    }
                }, 300);
            }
        });

        close_button = findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button flashes red for 100 ms before the activity finishes, so the
                // press is visible.
                close_button.setBackgroundColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        });

        // An ad is requested on every third opening of this screen, counted through canShowAd.
        if (canShowAd(context)) {
            Constants.loadAd(this);
        }

    }

    /**
     * Set true once a rewarded ad goes full screen; being static, the flag outlives this activity
     * instance.
     */
    public static boolean VIDEO_AD_SHOWN = false;
    public static boolean showLiveWallAd = false;

    // Counts calls and returns true on every third one
    public static boolean canShowAd(Context context) {

        // Read, increment, write, then read back; apply() updates the in-memory preferences at
        // once, so the reread sees the new value. Trace from 0: first call stores 1 and returns
        // false, second stores 2 and returns false, third reaches 3, resets the count to 0 and
        // returns true.
        int count = MainActivity.getSharedPreferences(context).getInt("can_show_live_wall_ad", 0);
        count = count + 1;
        MainActivity.getSharedPreferences(context).edit().putInt("can_show_live_wall_ad", count).apply();
        count = MainActivity.getSharedPreferences(context).getInt("can_show_live_wall_ad", 0);

        if (count > 2) {
            MainActivity.getSharedPreferences(context).edit().putInt("can_show_live_wall_ad", 0).apply();
            return true;
        }
        return false;
    }

    /**
     * Master list of every item from the server; the chip filters and the shuffle all read from it
     * and never change it.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();
    /**
     * Name of the selected chip; each filter compares it to item categories without regard to
     * case.
     */
    String CURRENT_CAT = "";

    void vollyGetWallpapers() {

        // The list starts empty so the items from this response are the only ones shown.
        wallListSingles.clear();
        Map<String, String> obj = new HashMap<>();
        // The request body is a JSON object with the single field "myval", sent as a POST.
        obj.put("myval", "YOUR_API_KEY");
        JSONObject jsonObject = new JSONObject(obj);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                LIVE_WALL_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A response without a "success" boolean throws JSONException, which leads to
                    // the error text through the catch below.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        Log.e("server_res", response.toString());
                        JSONArray jsonArray = response.getJSONArray("msg");
                        for (int i = 0; i < (jsonArray).length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            // Every item needs all five string keys; a missing key throws and ends
                            // the loop, so items added before it stay in the grid while the error
                            // text is also shown.
                            String wall_path=jsonObject.getString("wall_path");
                            String wall_category=jsonObject.getString("wall_category");
                            String wall_thum=jsonObject.getString("wall_thum");
                            String wall_size=jsonObject.getString("wall_size");
                            String wall_price=jsonObject.getString("wall_price");

                            // For a purchased account every item's price is rewritten to "free",
                            // so the price from the server is ignored.
                            boolean premiumPurchased = Constants.isItemPurchased(context);
                            if(premiumPurchased){
                                wall_price = "free";
                            }

                            WallListSingle wallListSingle = new WallListSingle(wall_path,wall_category,wall_thum,wall_price,wall_size);
                            wallListSingles.add(wallListSingle);

                            // The adapter and layout manager are rebuilt once per item.
                            wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                            recyler_view.setAdapter(wallpaperAdapter);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
                            recyler_view.setLayoutManager(mLayoutManager);
                            circleProgressBar.setVisibility(View.GONE);


                        }
                        // The adapter holds this same list object, so the reversal also reorders
                        // the grid: the last item in the server response appears first.
                        Collections.reverse(wallListSingles);


                        // Categories Adder

                        List<String> all_cats=new ArrayList<>();
                        // The category of each item is collected in list order, duplicates
                        // included.
                        for(int i=0;i<wallListSingles.size();i++){
                            String cat=wallListSingles.get(i).getWall_category();
                            all_cats.add(cat);
                        }

                        // LinkedHashSet drops exact duplicates and keeps first-seen order; the
                        // check is case-sensitive, so "Nature" and "nature" would stay as two
                        // chips.
                        Set<String> cat_container = new LinkedHashSet<String>(all_cats);

                        all_cats.clear();
                        all_cats.add("#all");
                        all_cats.add("#shuffle all");
                        all_cats.addAll(cat_container);

                        // Sorting runs after the two special entries are added, and '#' sorts
                        // below letters and digits, so they lead the row. Example: categories
                        // "Nature" and "Anime" give "#all", "#shuffle all", "Anime", "Nature".
                        Collections.sort(all_cats);

                        // One chip and one divider view are added to cat_lin for each entry, in
                        // sorted order.
                        for(int i=0;i<all_cats.size();i++){

                            String category_name = all_cats.get(i);

                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams tv_lay = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                            // At a 1080 px width this gives a 10 px margin on the left, top and
                            // right, and none at the bottom.
                            tv_lay.setMargins(w/100, w/100,w/100,0);

                            textView.setLayoutParams(tv_lay);
                            textView.setText(category_name);
                            // At a 1080 px width the chip gets 32 px of side padding and 10 px
                            // above and below.
                            textView.setPadding(w*3/100,w/100,w*3/100,w/100);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            // Reset on every pass, so after the loop the selection is "#all",
                            // which matches the full grid already shown.
                            CURRENT_CAT = "#all";

                            cat_lin.addView(textView);

                            // The divider is a faint line as wide as the row; at a 1080 px width,
                            // w/350 makes it 3 px tall.
                            View view = new View(context);
                            view.setBackgroundColor(Color.parseColor("#10000000"));
                            LinearLayout.LayoutParams v_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w/350);
                            view.setLayoutParams(v_lay);
                            cat_lin.addView(view);


                            textView.setTypeface(typeface);
                            // This dark colour replaces the white set a few lines up, so chips
                            // show dark text.
                            textView.setTextColor(Color.parseColor("#333333"));

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // A press animation: the chip shrinks to 90% over 200 ms and
                                    // its end action grows it back over another 200 ms.
                                    view.animate().scaleX(0.9f).setDuration(200);
                                    view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {

                                            view.animate().scaleX(1f).setDuration(200);
                                            view.animate().scaleY(1f).setDuration(200);

                                        }
                                    }).setDuration(200);



                                    // Each listener holds the name of its own chip, so the tap
                                    // sets the selection to that chip's entry.
                                    CURRENT_CAT = category_name;

                                    // The old adapter is detached before the new list is built, so
                                    // the grid is empty until one of the branches below sets a new
                                    // adapter.
                                    recyler_view.setAdapter(null);
                                    ArrayList<WallListSingle> cats_ArrayList = new ArrayList<>();
                                    cats_ArrayList.clear();
                                    // Items are kept when their category equals the chip name
                                    // without regard to case; the result is used only in the last
                                    // branch, not for "#all" or "#shuffle all".
                                    for(int i=0;i<wallListSingles.size();i++){

                                        WallListSingle wallListSingleTemp = wallListSingles.get(i);
                                        String cat=wallListSingleTemp.getWall_category();
                                        if(CURRENT_CAT.equalsIgnoreCase(cat)){
                                            cats_ArrayList.add(wallListSingleTemp);
                                        }
                                    }

                                    if(CURRENT_CAT.equalsIgnoreCase("#all")){
                                        wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }
                                    else if(CURRENT_CAT.equalsIgnoreCase("#shuffle all")){
                                        ArrayList<WallListSingle> shuffle_array_list=new ArrayList<>();
                                        // The shuffle works on a copy, so the master order stays
                                        // as it is for "#all" and for the category filters.
                                        shuffle_array_list.addAll(wallListSingles);
                                        Collections.shuffle(shuffle_array_list);
                                        wallpaperAdapter = new WallpaperAdapter(shuffle_array_list);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }
                                    else{
                                        // A category with no matching items gives an empty grid.
                                        wallpaperAdapter = new WallpaperAdapter(cats_ArrayList);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }
                                }
                            });
                        }
                        // Categories Finished


                    } else {
                        showListError();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showListError();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error text is shown first, then the details are logged when the error
                // carries a response.
                showListError();
                // Timeouts and no-connection errors carry no networkResponse, so they return here
                // with the error text shown.
                if (error == null || error.networkResponse == null) {
                    return;
                }

                Log.e("server_res", error.networkResponse.toString());

                // For a ServerError the body is decoded with the charset named in the response
                // headers, utf-8 if none is named, and logged.
                if (error instanceof ServerError && error.networkResponse != null) {
                    try {
                        String res = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));

                        Log.e("server_error", res);

                        circleProgressBar.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the JSON content type is sent; no other headers are added.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };


        // Each attempt waits 3000 ms and one retry is allowed; Volley grows the timeout by the 1.0
        // multiplier, so the retry waits about 6000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0f
        ));
        // A new request queue is created for this call and the request is added to it.
        Volley.newRequestQueue(this).add(jsonObjectRequest);


    }

    /** A list that could not be had hides the spinner and shows the error text. */
    private void showListError() {
        circleProgressBar.setVisibility(View.GONE);
        unableToGetWallpaper.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a broadcast with the action "wallpaper_refresh" and no extras; applyTheme calls it
     * right after storing the new path.
     */
    public static void reloadWallService(Context context) {
        Intent intent = new Intent("wallpaper_refresh");
        context.sendBroadcast(intent);
    }

    /**
     * Binds one thumbnail cell per item, with its lock state and tap handling; it keeps the list
     * object it is given, so changes made to that list later show after a rebind.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

        private List<WallListSingle> wallpaperLists;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView wallImg;
            public TextView wallLock;

            public MyViewHolder(View view) {
                super(view);
                // Each cell holds a rounded thumbnail and a lock label, looked up once per holder.
                wallImg = view.findViewById(R.id.imageView13);
                wallLock = view.findViewById(R.id.lock_text);
            }
        }


        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
        }

        @Override
        public WallpaperAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_wallpaper_single, parent, false);

            return new WallpaperAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final WallpaperAdapter.MyViewHolder holder, int position) {

            // The item is read from this adapter's own list, which may be the master list, a
            // shuffled copy or a category subset.
            final WallListSingle wallList = wallpaperLists.get(position);



            // The thumbnail URL is the base URL plus the item's relative wall_thum path, with a
            // loading drawable shown until Glide finishes.
            Glide.with(context).load(Constants.BASE_URL+wallList.getWall_thum()).
                    placeholder(R.drawable.loading_icon).into(holder.wallImg);
            holder.wallImg.setCornerRadius(20);
            // The lock label starts hidden; the branches below then choose one of three states:
            // purchased with a transparent background, unlocked by ad with a green background, or
            // locked with the label shown on a dark slate background.
            holder.wallLock.setVisibility(View.GONE);

            if (Constants.isItemPurchased(context)) {
                holder.wallLock.setVisibility(View.GONE);
                holder.wallImg.setBackgroundColor(Color.TRANSPARENT);
            } else if(unlockedWallpapersList.contains(wallList.getWall_path())) {
                holder.wallLock.setVisibility(View.GONE);
                holder.wallImg.setBackgroundColor(Color.GREEN);
            } else {
                holder.wallLock.setVisibility(View.VISIBLE);
                holder.wallImg.setBackgroundColor(Color.parseColor("#363E4A"));
            }


            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putString("liveWallpaperClick", "liveWallpaper");
                    // An analytics event is logged for every tap, locked or not.
                    firebaseAnalytics.logEvent("liveWallpaperClick",bundle);

                    Log.d("wall_path_live_ace", wallList.getWall_path() + "");
                    CLICKED_WALL_PATH = wallList.getWall_path();
                    // Locked items open the unlock dialog and return at once, leaving singleTap
                    // alone so the download gate stays open.
                    if (!Constants.isItemPurchased(context) && !unlockedWallpapersList.contains(wallList.getWall_path())) {
                        watchAdToUnLock(context, wallList);
                        return;
                    }

                    // Only the first download goes through; both download paths set singleTap to
                    // false, so later taps while this activity lives show only the wait toast.
                    if(singleTap) {
                        singleTap = false;

                        // The size string is read as a count of megabytes: "2.7" truncates to 2
                        // and becomes 2,000,000 bytes, while "0.4" truncates to 0, is raised to 1
                        // and becomes 1,000,000. A value that isn't a number makes parseDouble
                        // throw.
                        double val = Double.parseDouble(wallList.getWall_size());
                        VIDEO_SIZE = (int)val;
                        if(VIDEO_SIZE==0){
                            VIDEO_SIZE = 1;
                        }
                        if(VIDEO_SIZE<1){
                            VIDEO_SIZE = 1;
                        }

                        VIDEO_SIZE = VIDEO_SIZE*1000000;

                        Log.e("download_url",Constants.BASE_URL+wallList.getWall_path());
                        // The video URL is the base URL plus the item's relative wall_path.
                        downloadVideo = new DownloadVideo(Constants.BASE_URL+wallList.getWall_path());
                        downloadVideo.execute();

                    }
                    else{
                        // Shown when a download has already started from this screen.
                        if(context!=null) {
                            Toast.makeText(context, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                        }
                    }




                }
            });
        }


        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder is never
            // reused for another position.
            return position;
        }
    }


    /**
     * True until a download starts; it guards against starting a second download from the grid.
     */
    boolean singleTap = true;
    DownloadVideo downloadVideo;
    /**
     * Streams the chosen file into a single fixed cache path, replacing any earlier download;
     * onPreExecute hides the list and category row while it runs and onPostExecute brings them
     * back and applies the file once it has downloaded whole.
     */
    private class DownloadVideo extends AsyncTask<String, Integer, String> {

        /**
         * Full URL of the video, set by the constructor; execute() is called with no arguments.
         */
        String videoUrl;
        public DownloadVideo(String videoUrl) {
            super();
            this.videoUrl = videoUrl;
        }

        @Override
        protected String doInBackground(String... params) {

            // The connection is opened and connected first, so an unreachable host fails here and
            // returns its error text.
            try {
                URL url = new URL(videoUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(context.getCacheDir()+"/win_11_zennotec_live.mp4")) {

                    // The file is copied 1024 bytes at a time into the fixed cache file, which
                    // each download overwrites.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    // The expected size is below zero only when the megabyte count times 1,000,000
                    // overflowed int. For example, 3000 MB becomes a negative number, and
                    // 5,000,000 bytes is used in its place.
                    int setVideoSize = VIDEO_SIZE;
                    Log.e("sizeLive",setVideoSize+"");
                    if(setVideoSize<0){
                        setVideoSize = 5000000;
                    }

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        Log.e("totalLenght", total + "");
                        // The percentage is based on the expected size: 1,500,000 bytes read of
                        // 2,000,000 gives 75. Because total is a long, total*100 cannot overflow,
                        // and a file larger than the estimate pushes the value past 100.
                        publishProgress((int) ((total * 100) / (setVideoSize)));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                Log.e("Error: ", e + "");
                // Any exception ends the download and returns its text; a null result means the
                // whole stream was copied and flushed.
                return e + "";
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // The bar takes any value, but the text changes only up to 100, so past the estimate
            // it keeps the last value at or below 100%.
            textProgressBar.setProgress(progress[0]);
            if(progress[0]<=100) {
                textProgressBar.setProgressText(progress[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The bar is reset and hidden and the list and chips come back, whether the download
            // succeeded or not.
            textProgressBar.setProgress(0);
            textProgressBar.setVisibility(View.GONE);
            cat_lin.setVisibility(View.VISIBLE);
            recyler_view.setVisibility(View.VISIBLE);
            // A failed download returns its error, and the cache file is not applied.
            if (result != null) {
                Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            // The file is applied only after a download that returned no error.
            applyTheme();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The grid and chips stay hidden during the download, so no other item can be tapped
            // until onPostExecute runs.
            textProgressBar.setVisibility(View.VISIBLE);
            cat_lin.setVisibility(View.GONE);
            recyler_view.setVisibility(View.GONE);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Set once the live-wallpaper picker has been launched; onResume reads it to close this screen
     * when the user comes back.
     */
    boolean wentToLive = false;
    void applyTheme(){

        // The path stored before this call is logged, then replaced.
        Log.e("live_path", sharedPreferences.getString("live_path","")+"");

        // The cache path is stored before the broadcast goes out, and apply() updates the
        // in-memory preferences at once, so a reader of "live_path" on this context sees the new
        // file.
        sharedPreferences.edit().putString("live_path",context.getCacheDir()+"/win_11_zennotec_live.mp4").apply();
        reloadWallService(context);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // The current wallpaper is reset to the system default; an IOException is printed and
            // the picker still opens.
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The picker opens after a one second delay; if it cannot open, a toast says so and
        // wentToLive stays false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, LiveWallService.class));
                    // The picker opens with LiveWallService preselected under request code 420;
                    // onResume handles the return through wentToLive.
                    startActivityForResult(intent, 420);
                    wentToLive= true;
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);

    }


    /**
     * The loaded rewarded ad; it is set to null when loading fails and when the ad closes or fails
     * to show.
     */
    private RewardedAd mRewardedAd;

    private void watchAdToUnLock(Context context, WallListSingle wallListSingle) {
        // A new dialog is built for each locked tap, offering either a rewarded ad or the billing
        // screen.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.watch_to_unlock);
        ImageView imageView6 = dialog.findViewById(R.id.imageView6);
        Button watch_button = dialog.findViewById(R.id.watch_button);
        TextView prime_content = dialog.findViewById(R.id.prime_content);
        TextView or_text = dialog.findViewById(R.id.or_text);
        TextView removeAd = dialog.findViewById(R.id.textView15);
        Button get_prime = dialog.findViewById(R.id.get_prime);
        ProgressBar progressBar = dialog.findViewById(R.id.pr_bar);

        get_prime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the watch button has hidden the dialog's controls, taps on the hidden
                // purchase button are ignored.
                if(get_prime.getVisibility() == View.INVISIBLE) {
                    return;
                }
                dialog.dismiss();
                Intent intent = new Intent(LiveWallpaperActivity.this, BillingActivity.class);
                startActivity(intent);
            }
        });

        watch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against a second tap while the ad is loading, because the button is made
                // invisible below.
                if(watch_button.getVisibility() == View.INVISIBLE) {
                  return;
                }

                // Every control is hidden and only the spinner stays visible while the ad loads.
                imageView6.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                watch_button.setVisibility(View.INVISIBLE);
                prime_content.setVisibility(View.INVISIBLE);
                or_text.setVisibility(View.INVISIBLE);
                removeAd.setVisibility(View.INVISIBLE);
                get_prime.setVisibility(View.INVISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                // The rewarded ad is loaded for the given ad unit with a default request; the
                // callbacks below run on the main thread.
                RewardedAd.load(LiveWallpaperActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.d(TAG, loadAdError.toString());
                                // When loading fails the dialog closes, no download starts and the
                                // item stays locked.
                                mRewardedAd = null;
                                dialog.dismiss();
                            }

                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                mRewardedAd = rewardedAd;
                                Log.d(TAG, "Ad was loaded.");

                                // The full-screen callback is attached before show(), so it sees
                                // the ad's whole life.
                                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d(TAG, "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d(TAG, "Ad dismissed fullscreen content.");
                                        mRewardedAd = null;
                                        // The download of this dialog's item starts when the ad is
                                        // closed.
                                        downloadGifExternal(wallListSingle);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        mRewardedAd = null;
                                        // When the ad cannot be shown the dialog closes and
                                        // nothing is downloaded or unlocked.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d(TAG, "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d(TAG, "Ad showed fullscreen content.");
                                        // The spinner is hidden once the ad covers the screen.
                                        VIDEO_AD_SHOWN = true;
                                        if(progressBar!=null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                if (mRewardedAd != null) {
                                    Activity activityContext = LiveWallpaperActivity.this;
                                    mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(RewardItem rewardItem) {
                                            Log.d(TAG, "The user earned the reward.");
                                            rewardItem.getAmount();
                                            rewardItem.getType();

                                            if (context != null) {
                                                Toast.makeText(context, context.getString(R.string.live_wall_unlock), Toast.LENGTH_LONG).show();
                                            }
                                            // The stored list is read fresh, added to and saved,
                                            // then the in-memory list is reloaded from storage so
                                            // it matches what was saved.
                                            ArrayList<String> mArray = arrayHelper.getArray("live_unlocked_wallpapers");
                                            // Adds this dialog's item; duplicates are not checked.
                                            mArray.add(wallListSingle.getWall_path());
                                            arrayHelper.saveArray("live_unlocked_wallpapers", mArray);
                                            unlockedWallpapersList.clear();
                                            unlockedWallpapersList.addAll(arrayHelper.getArray("live_unlocked_wallpapers"));
                                            if (wallpaperAdapter != null) {
                                                // A full rebind redraws every cell, so the lock
                                                // label disappears from the unlocked item.
                                                wallpaperAdapter.notifyDataSetChanged();
                                            }

                                            // The dialog is dismissed only when it is still
                                            // showing.
                                            if(dialog!=null && dialog.isShowing()){
                                                dialog.dismiss();
                                            }

                                        }
                                    });
                                } else {
                                    Log.d(TAG, "The rewarded ad wasn't ready yet.");
                                }
                            }
                        });
            }
        });

        dialog.show();
    }

    /**
     * Starts the download after an ad closes; it sets the same size and gate as the grid tap but
     * runs whether or not singleTap was still true.
     */
    void downloadGifExternal(WallListSingle wallListSingle) {
        singleTap = false;
        // The same size rule as the grid tap: "2.7" gives 2,000,000 bytes and anything below 1 MB
        // gives 1,000,000.
        double val = Double.parseDouble(wallListSingle.getWall_size());
        VIDEO_SIZE = (int)val;
        if(VIDEO_SIZE==0){
            VIDEO_SIZE = 1;
        }
        if(VIDEO_SIZE<1){
            VIDEO_SIZE = 1;
        }
        VIDEO_SIZE = VIDEO_SIZE*1000000;
        Log.e("download_url",Constants.BASE_URL+wallListSingle.getWall_path());
        downloadVideo = new DownloadVideo(Constants.BASE_URL+wallListSingle.getWall_path());
        downloadVideo.execute();
    }

    /**
     * Log tag used by all the rewarded-ad callbacks.
     */
    private String TAG = "AD_LOAD_LIVE";
    /**
     * Expected size in bytes of the next download, used only to scale progress; each download path
     * sets it before starting DownloadVideo.
     */
    private int VIDEO_SIZE = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the live-wallpaper picker closes this screen; the flag is cleared first
        // so it acts only once.
        if(wentToLive){
            wentToLive=false;
            finish();
        }
    }
}

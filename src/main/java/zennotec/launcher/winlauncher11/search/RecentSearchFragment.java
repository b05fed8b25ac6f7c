/*
 * Builds the recent-searches panel: a row of recently used apps (up to eight tiles) and a row of
 * recent contacts (up to four), built in code from lists kept by Constants. onCreateView binds the
 * layout's views into static fields, works out the portrait screen width used for every size,
 * creates the long-press runnable and calls init, which styles the views, decides which rows are
 * visible and fills them. App tiles use a hand-written touch handler with a 500 ms timer that
 * shares the static *Global fields with longPressRunnable. Contact tiles feed a GestureDetector
 * whose GestureSwipeListenerContact opens the contact on a confirmed single tap. The state is
 * static so showHideRecentContacts can be called without an instance, and onDestroy clears it only
 * while this fragment's activity still owns it.
 */
package zennotec.launcher.winlauncher11.search;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.LaunchApp;
import zennotec.launcher.winlauncher11.MainActivity;
import zennotec.launcher.winlauncher11.MyPopUpWindow;
import zennotec.launcher.winlauncher11.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentSearchFragment extends Fragment {

    /**
     * Press timing for app tiles: ACTION_DOWN stores startTime and ACTION_UP compares endtime with
     * it to tell a tap from a long press.
     */
    public static long startTime, endtime;
    public static boolean touchedNow = false;
    /**
     * Created again on every onCreateView. The runnable reads the *Global fields when it fires,
     * not when it is posted.
     */
    public static Handler longPressHandler;
    public static Runnable longPressRunnable;
    public static Handler twoSecondHandler;
    public static Runnable twoSecondRunnable;
    /**
     * Rewritten on every touch event of an app tile, so the popup always describes the tile that
     * was touched last.
     */
    public static String pNameGlobal = "", lNameGlobal = "", userCodeGlobal = "";
    public static View viewGlobal;
    public static int locationGlobal;
    /**
     * Raw screen coordinates of the last ACTION_DOWN: the origin for the move threshold, and
     * passed on to the popup.
     */
    public static float initialX, initialY;
    public static TextView recent_contacts_text, recent_apps_text;
    public static LinearLayout mainlay;
    /**
     * w and h are the width and height the screen has in portrait. Every size below is a
     * percentage of w in integer pixels, for example w=1080 gives w*2/100 = 21 and w*20/100 = 216.
     */
    private static int size, w, h;
    private static LinearLayout recent_apps_container;
    private static FlowLayout recent_apps_lay;

    Context context;
    static private Typeface typeface;
    TextView recent_searched_text;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the statics only when they still belong to this fragment's activity. If a newer
        // instance has already reassigned activity in its own onCreateView, its views are left
        // alone.
        if (activity == getActivity()) {
            activity = null;
            viewGlobal = null;
            longPressRunnable = null;
            mainlay = recent_contact_container = recent_apps_container = null;
            recent_contacts_text = recent_apps_text = null;
            recent_contacts_lay = recent_apps_lay = null;
        }
    }

    /**
     * Null before onCreateView and after onDestroy; showHideRecentContacts checks it before
     * touching anything.
     */
    public static LinearLayout recent_contact_container;
    private static FlowLayout recent_contacts_lay;
    /**
     * When this is null, tiles are still drawn but get no touch listener.
     */
    private static Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_search_fragment, parent, false);

        activity = getActivity();
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // In landscape the display metrics are swapped back, so w keeps the same value across
        // rotation and tile sizes do not change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }

        recent_searched_text = view.findViewById(R.id.recent_searched_text);
        size = Constants.getHomeAppSize(context);

        recent_contact_container = view.findViewById(R.id.recent_contact_container);
        recent_contacts_text = view.findViewById(R.id.recent_contacts_text);
        recent_contacts_lay = view.findViewById(R.id.recent_contacts_lay);

        recent_apps_container = view.findViewById(R.id.recent_apps_container);
        recent_apps_text = view.findViewById(R.id.recent_apps_text);
        recent_apps_lay = view.findViewById(R.id.recent_apps_lay);


        mainlay = view.findViewById(R.id.mainlay);

        // The no-argument Handler binds to the calling thread's looper; onCreateView runs on the
        // main thread, so the runnable later runs there too.
        longPressHandler = new Handler();
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Guards against the delayed post firing after the fragment has lost its activity.
                if (getActivity() != null)
                MyPopUpWindow.showPopApp(getActivity(),viewGlobal,locationGlobal,initialX,initialY,pNameGlobal,lNameGlobal,userCodeGlobal,false,false,false,false,false,null);

            }
        };

        // Must come after every findViewById above, because init dereferences all of these fields.
        init();

        return view;
    }

    /**
     * Rebuilds both rows on each broadcast it receives. init needs the bound views, so this only
     * works between onCreateView and onDestroy.
     */
    private BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            init();
        }
    };

    /**
     * Applies the typeface, text colours and w-based padding. It then shows the apps row only when
     * that setting is on, and hands the contacts row to showHideRecentContacts.
     */
    void init() {
        typeface = Constants.getTypeface(context);

        recent_contacts_lay.setPadding(0, w * 2 / 100, 0, w * 2 / 100);
        recent_apps_lay.setPadding(0, w * 2 / 100, 0, w * 2 / 100);
        recent_searched_text.setTypeface(typeface);
        recent_apps_text.setTypeface(typeface);
        recent_contacts_text.setTextColor(Color.parseColor("#fbfbfb"));
        recent_apps_text.setTextColor(Color.parseColor("#fbfbfb"));
        recent_contacts_text.setTypeface(typeface);
        recent_contact_container.setPadding(w / 100, w * 3 / 100, w / 100, 0);
        recent_apps_container.setPadding(w / 100, 0, w / 100, w * 3 / 100);
        recent_searched_text.setPadding(w / 100, w * 2 / 100, 0, 0);

        recent_searched_text.setVisibility(View.GONE);

        if(Constants.isRecentAppSearchEnabled(context))
        {
            recent_apps_container.setVisibility(View.VISIBLE);
            showRecentAppsItems(context);
        }
        else
            recent_apps_container.setVisibility(View.GONE);

        //standard for contacts
        recent_contact_container.setVisibility(View.GONE);
        // The contacts row is hidden first, so it stays hidden unless showHideRecentContacts finds
        // both conditions met.
        showHideRecentContacts(context);
    }

    /**
     * Does nothing while the views are unbound. Shows and fills the contacts row only when the
     * setting is on and READ_CONTACTS is granted, since the provider query that fills the row
     * needs that permission.
     */
    public static void showHideRecentContacts(Context context) {
        if (recent_contact_container != null) {
            if(Constants.isContactRecentSearchEnabled(context))
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    recent_contact_container.setVisibility(View.VISIBLE);
                    showRecentContactsItems(context);
                }
                else
                    recent_contact_container.setVisibility(View.GONE);
            }
            else
                recent_contact_container.setVisibility(View.GONE);
        }
    }

    /**
     * Entries have the form package//activity with an optional //userCode. Missing packages are
     * blanked first, hidden packages are removed next, and then the first eight positions are
     * turned into tiles.
     */
    private static void showRecentAppsItems(Context context) {
        ArrayList<String>hidden_apps_recent=new ArrayList<>();
        hidden_apps_recent.addAll(Constants.getHiddenList(context));

        size = Constants.getHomeAppSize(context);
        ArrayList<String> recentApplist = Constants.getRecentAppsList(context);
        int position = 0;
        // Entries whose package is no longer installed are replaced in place with EMPTY_BOX. Using
        // set during the for-each does not change the list's structure, so the iteration does not
        // fail.
        for(String value : recentApplist){
            if (! Constants.isPackageExisted(context,value.split("//")[0]))
            {
                recentApplist.set(position,Constants.EMPTY_BOX);
            }
            position++;
        }

        // Checked before hidden apps are removed, so a list made only of hidden apps is caught by
        // the child-count check at the end.
        if (recentApplist.size() == 0) {
            recent_apps_container.setVisibility(View.GONE);
        } else {
            recent_apps_container.setVisibility(View.VISIBLE);
            recent_apps_lay.removeAllViews();

            // Removes every recent entry whose package matches a hidden entry's package, ignoring
            // case, so all activities of a hidden package go. Iterator.remove avoids a
            // ConcurrentModificationException.
            for (int c = 0; c < hidden_apps_recent.size(); c++) {
                Log.e("hidden_apps_recent",hidden_apps_recent.get(c));
                String pName = hidden_apps_recent.get(c).split("//")[0];
                Iterator<String> itr = recentApplist.iterator();
                while (itr.hasNext()) {
                    if (itr.next().split("//")[0].equalsIgnoreCase(pName)) {
                        itr.remove();
                    }
                }
            }

            for (int j = 0; j < recentApplist.size(); j++) {
                // j counts list positions, not tiles drawn, so at most eight tiles appear. An
                // entry skipped by the length check still uses one of the positions 0 to 7.
                if (j <= 7) {
                    String[] arr = recentApplist.get(j).split("//");
                    if (arr.length >= 2) {
                        String pName = arr[0];
                        String lName = arr[1];
                        // Without a third part the user defaults to "0". The code is parsed with
                        // Integer.parseInt only when the tile is tapped.
                        String userCode = "0";
                        if (arr.length > 2)
                            userCode = arr[2];
                        // Effectively final copies for the anonymous listener. finalJ is the list
                        // position passed to the popup as its location.
                        int finalJ = j;
                        String finalUserCode = userCode;
                        LinearLayout appSingle = new LinearLayout(context);
                        LinearLayout.LayoutParams singleParam = new LinearLayout.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                        singleParam.setMargins(w / 100, w / 100, w / 100, w / 100);
                        appSingle.setLayoutParams(singleParam);
                        appSingle.setOrientation(LinearLayout.VERTICAL);
                        appSingle.setGravity(Gravity.CENTER);
                        recent_apps_lay.addView(appSingle);

                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(w * 2 / 100);

                        ShapeableImageView app_icon_imageview = new ShapeableImageView(context);
                        LinearLayout.LayoutParams icon_param = new LinearLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                        icon_param.setMargins(0, w * 2 / 100, 0, 0);
                        app_icon_imageview.setLayoutParams(icon_param);
                        app_icon_imageview.setImageDrawable(Constants.getAppIcon(context, pName, lName, Constants.getIconPackStr(context)));
                        Constants.setAdaptiveShape(context,app_icon_imageview);

                        TextView app_icon_text = new TextView(context);
                        LinearLayout.LayoutParams namep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        app_icon_text.setLayoutParams(namep);
                        app_icon_text.setPadding(w / 100, w / 100, w / 100, w / 100);
                        app_icon_text.setGravity(Gravity.CENTER);
                        app_icon_text.setTextColor(Color.parseColor("#fbfbfb"));
                        app_icon_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = packageManager.getApplicationInfo(pName, 0);
                        } catch (final PackageManager.NameNotFoundException ignored) {
                        }
                        // A package that PackageManager cannot find is labelled "???" instead of
                        // failing.
                        final String title = ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "???").toString();
                        app_icon_text.setText(title);

                        app_icon_text.setMaxLines(1);
                        app_icon_text.setEllipsize(TextUtils.TruncateAt.END);
                        app_icon_text.setTypeface(typeface);

                        appSingle.addView(app_icon_imageview);
                        appSingle.addView(app_icon_text);


                        if (activity != null) {
                            // Every event first records this tile in the globals. DOWN posts the
                            // popup runnable 500 ms ahead. UP within 500 ms cancels it and
                            // launches the app. A later UP does nothing more, because the popup
                            // has already shown or movement has cancelled it. For example, a 300
                            // ms press launches the app, while a 600 ms press shows only the
                            // popup.
                            appSingle.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    pNameGlobal=pName;
                                    lNameGlobal=lName;
                                    locationGlobal=finalJ;
                                    viewGlobal=appSingle;
                                    userCodeGlobal= finalUserCode;

                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        startTime = System.currentTimeMillis();
                                        // The flag is set and cleared straight away, so the
                                        // runnable is posted on every ACTION_DOWN.
                                        touchedNow =true;
                                        if(touchedNow) {
                                            touchedNow = false;
                                            longPressHandler.postDelayed(longPressRunnable, 500);
                                        }

                                        initialY = motionEvent.getRawY();
                                        initialX = motionEvent.getRawX();
                                    }
                                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                        touchedNow = false;
                                        endtime = System.currentTimeMillis();
                                        long timeInterval = (endtime - startTime);
                                        // Only the duration decides the launch. A quick release
                                        // after moving past the threshold still starts the app.
                                        if (timeInterval < 500) {
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                            LaunchApp.launchActivity(context, pName, lName, Constants.getUserHandle(Integer.parseInt(finalUserCode)), view);
                                        }
                                    }
                                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                        // A move of more than 25 raw pixels on either axis cancels
                                        // the pending popup. Starting at x=100, x=126 cancels and
                                        // x=125 does not.
                                        int thresold=25;
                                        if (motionEvent.getRawX() > initialX + thresold || motionEvent.getRawX() < initialX - thresold) {
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                        } else if (motionEvent.getRawY() > initialY + thresold || motionEvent.getRawY() < initialY - thresold) {
                                            longPressHandler.removeCallbacks(longPressRunnable);
                                        }
                                    }
                                    // Drops the pending popup when the gesture is taken away, for
                                    // example by a scrolling parent.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        longPressHandler.removeCallbacks(longPressRunnable);
                                    }
                                    // Consumes every event so that this view keeps receiving the
                                    // MOVE and UP events of the gesture.
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
            // Hides the row when filtering or malformed entries left no tiles.
            if (recent_apps_lay.getChildCount() == 0) {
                recent_apps_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up each stored contact ID in the contacts provider one at a time and makes a
     * ContactsSingle for each row found. IDs with no row are dropped silently. Up to four tiles
     * are then drawn in list order.
     */
    private static void showRecentContactsItems(Context context) {
        ArrayList<String> recentContactlist = Constants.getRecentContactList(context);
        ArrayList<ContactsSingle> contactList = new ArrayList<>();
        ContactsSingle contactsSingle;
        if (recentContactlist.size() == 0) {
            recent_contact_container.setVisibility(View.GONE);
        } else {
            recent_contact_container.setVisibility(View.VISIBLE);
            recent_contacts_lay.removeAllViews();


            for (int i = 0; i < recentContactlist.size(); i++) {
                String contact_id = recentContactlist.get(i);
                String selection = ContactsContract.Contacts._ID + " = ? ";
                String[] selectionArgs = {String.valueOf(contact_id)};
                // A null projection returns all columns; the ID is bound as a selection argument
                // instead of being joined into the SQL.
                Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, null);
                int id_index = 0;

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor != null && !cursor.isAfterLast()) {
                        if (cursor.getColumnIndex(ContactsContract.Contacts._ID) >= 0) {
                            contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            if (recentContactlist.get(i).equals(contact_id)) {
                                String contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                int photo_index = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                                id_index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                                String lookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                                contactsSingle = new ContactsSingle();

                                contactsSingle.setCONTACT_NAME(contact_name);
                                contactsSingle.setCONTACT_IMAGE(cursor.getString(photo_index));
                                contactsSingle.setCONTACT_ID(cursor.getLong(id_index));
                                contactsSingle.setLOOK_UP_KEY(lookUpKey);
                                contactsSingle.setCONTACT_IMAGE(cursor.getString(photo_index));
                                contactList.add(contactsSingle);


                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // Closed after each ID, including when the query returned no rows.
                if (cursor != null) {
                    cursor.close();
                }
            }

            size = Constants.getHomeAppSize(context);

            for (int j = 0; j < contactList.size(); j++) {
                // Positions 0 to 3, so at most four contact tiles.
                if (j <= 3) {
                    contactsSingle = contactList.get(j);

                    final String contact_IMAGE = contactsSingle.getCONTACT_IMAGE();
                    final String contact_NAME = contactsSingle.getCONTACT_NAME();

                    LinearLayout contactSingle = new LinearLayout(context);
                    LinearLayout.LayoutParams singleParam = new LinearLayout.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                    singleParam.setMargins(w / 100, w / 100, w / 100, w / 100);
                    contactSingle.setLayoutParams(singleParam);
                    contactSingle.setOrientation(LinearLayout.VERTICAL);
                    contactSingle.setGravity(Gravity.CENTER);

                    recent_contacts_lay.addView(contactSingle);

                    ImageView contact_icon_imageview = new ImageView(context);
                    LinearLayout.LayoutParams icon_param = new LinearLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    icon_param.setMargins(0, w * 2 / 100, 0, 0);
                    contact_icon_imageview.setLayoutParams(icon_param);
                    contactSingle.addView(contact_icon_imageview);

                    // Glide loads the thumbnail URI as a bitmap. The overridden setResource wraps
                    // it in a circular RoundedBitmapDrawable instead of showing it square. Using
                    // the application context ties the load to the app rather than to this
                    // fragment.
                    if (contact_IMAGE == null)
                        contact_icon_imageview.setImageResource(R.drawable.contact_icon);
                    else {
                        Glide.with(context.getApplicationContext()).asBitmap().load(contact_IMAGE).into(new BitmapImageViewTarget(contact_icon_imageview) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                contact_icon_imageview.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                    }

                    TextView contact_icon_text = new TextView(context);
                    LinearLayout.LayoutParams namep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contact_icon_text.setLayoutParams(namep);
                    contact_icon_text.setPadding(w / 100, w / 100, w / 100, w / 100);
                    contact_icon_text.setText(contact_NAME);
                    contact_icon_text.setGravity(Gravity.CENTER);
                    contact_icon_text.setTextColor(Color.parseColor("#fbfbfb"));
                    contact_icon_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    contactSingle.addView(contact_icon_text);

                    contact_icon_text.setMaxLines(1);
                    contact_icon_text.setEllipsize(TextUtils.TruncateAt.END);
                    contact_icon_text.setTypeface(typeface);

                    contactSingle.setId(j);

                    if (activity != null) {
                        // Each tile gets its own listener and detector, which hold that contact's
                        // ID and lookup key.
                        GestureSwipeListenerContact gestureSwipeListener = new GestureSwipeListenerContact(activity, contactSingle, contactsSingle.getCONTACT_ID(), contactsSingle.getLOOK_UP_KEY());
                        GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);
                        contactSingle.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Every event goes to the detector. Returning true keeps the event
                                // stream coming whatever the detector returns.
                                gestureDetector.onTouchEvent(motionEvent);
                                return true;
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Turns gestures on a contact tile into actions. A single tap, confirmed once no double tap
     * follows, opens the contact. Double tap and long press only play a shrink-and-restore
     * animation.
     */
    private static class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {

        final Activity myContext;
        View view;
        long id;
        String lookUpkey;

        public GestureSwipeListenerContact(Activity c, View v, long id, String lookUpkey) {
            myContext = c;
            this.view = v;
            this.id = id;
            this.lookUpkey = lookUpkey;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns the default; the outer touch listener already returns true, so the stream is
            // not affected.
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hides the keyboard before leaving the launcher for the contact screen.
            Constants.hideKeyboard(myContext);
            // Squeezes the tile to 70% width over 50 ms, then restores scale and alpha and starts
            // ACTION_VIEW. Failures are only printed, so a missing handler never crashes the
            // launcher.
            view.animate().scaleX(0.7f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(1f);
                    view.setScaleX(1f);
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Combines the row ID with the lookup key into a contact URI.
                        Uri uri = ContactsContract.Contacts.getLookupUri(id, lookUpkey);
                        i.setData(uri);
                        try {
                            myContext.startActivity(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {

                    }
                }
            }).setDuration(50);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Both calls use the view's single ViewPropertyAnimator. The end action returns the
            // tile to full size.
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1).setDuration(100);
                    view.animate().scaleY(1).setDuration(100);
                }
            }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Only animates; contact tiles have no long-press popup.
            super.onLongPress(e);
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1).setDuration(100);
                    view.animate().scaleY(1).setDuration(100);
                }
            }).setDuration(100);
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            return false;
        }
    }
}

/*
 * Shows one home-screen folder as an animated popup that grows out of the point last tapped on the
 * home screen, and lays out the folder's saved apps as a grid of icon tiles. The folder's entries
 * are read from ArrayHelper under the array name passed in the intent, and every change to them (a
 * drag-swap or apps fetched for a category) is saved back under that name and then redrawn by
 * loadFolder. A touch on a tile either launches the app or, after a hold, opens the app popup and
 * starts a drag whose events come back to onDrag on the tiles. A category pick posts the category
 * name to a server in a background task and appends the installed apps it returns to the folder.
 */
package zennotec.launcher.winlauncher11;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.winlauncher11.settings.AddAppsWrapper;

import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drag listener both for the grid container and for every app tile, so one onDrag
 * method handles hover, drop and drag-end for the whole folder.
 */
public class FolderActivity extends Activity implements View.OnDragListener{

    Context context;
    Typeface typeface;
    /**
     * Screen width and height in portrait terms: onCreate swaps them in landscape, so w is always
     * the short side and all percentage sizes stay the same after rotation.
     */
    int w,h;
    String folder_name = "";
    String folder_array_name = "";
    FlowLayout flow_lay;

    /**
     * Set on every edit of the name field; this class only writes these two fields and never reads
     * them.
     */
    public static boolean folderNameChanged = false;
    public static String newFolderName = "";

    RelativeLayout mainLay;
    ImageView folderIcon;
    ImageView closeIcon;
    EditText folder_name_text;
    TextView empty_folder;
    ImageView addBtn;
    LinearLayout folder_container;
    ScrollView scrollView;
    /**
     * Selects which of the two near-identical long-press branches runs; each touch on a tile sets
     * it back to true.
     */
    public static boolean longPressApp = true;
    /**
     * Together with lNameGlobal, userhandlecode, locationGlobal and viewGlobal, holds the tile
     * most recently touched, because the long-press runnable is created once and reads these
     * fields when it fires.
     */
    public static String pNameGlobal = "";
    ArrayHelper arrayHelper;
    /**
     * Only longPressHandler and longPressRunnable are set up; a pending long press is always
     * posted to and removed from this single handler.
     */
    Handler longPressHandler,longPressHandler2;
    Runnable longPressRunnable,longPressRunnable2;
    /**
     * Set once the finger leaves the 25 px box around the touch-down point, so a quick release
     * after sliding does not launch the app.
     */
    boolean cancelLaunch = false;
    boolean touchedNow = false;
    String lNameGlobal = "";
    int locationGlobal = 0;
    View viewGlobal = null;
    long startTime,endtime;
    /**
     * Hold time in milliseconds that separates a tap (launch) from a long press (popup and drag).
     */
    int TIME_PRESSED = 500;
    Animation translateAnimation;
    String userhandlecode;
    /**
     * The category endpoint can be overridden through a JVM system property; otherwise the
     * built-in default is used.
     */
    String url = System.getProperty("launcher.category_url", "http://launcher-backend.example/apps/index.php/app/social_pk");
    /**
     * Tile size as percentages of w and h; with w=1080 and h=2400 a tile is 22*1080/100=237 by
     * 12*2400/100=288 pixels after integer division.
     */
    int boxWidth=22,boxHeigth=12;
    int appIconWidth = 13;
    int homeAppsTextSize = 13;
    String iconPackStr = "";
    int categoryFetchesDone = 0;

    /**
     * Entries of the open folder in display order; a tile's view id is its index in this list,
     * which the drop handler relies on when swapping.
     */
    ArrayList<String> folderList = new ArrayList<>();

    /**
     * Wires the popup: reads the folder keys from the intent, plays the open animation, sets up
     * the add dialog, name field, close actions and long-press runnable, fills the category names,
     * and finally builds the grid through loadFolder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Any local broadcast with this action rebuilds the grid, so entries added by another
        // screen appear without reopening the folder; the receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver((reload_page),
                new IntentFilter("LOAD_RELOAD_FOLDER")
        );
        typeface=Constants.getTypeface(context);

        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;

        // In landscape the display metrics report the long side as width, so the two are swapped
        // to keep w as the short side.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            w=getResources().getDisplayMetrics().heightPixels;
            h=getResources().getDisplayMetrics().widthPixels;
        }
        else {
            w=getResources().getDisplayMetrics().widthPixels;
            h=getResources().getDisplayMetrics().heightPixels;
        }

        setContentView(R.layout.folder_activity);
        folder_container=findViewById(R.id.folder_container);
        scrollView=findViewById(R.id.scrollView);

        // Starts the container at a tenth of its size and offset from the centre by the tap point;
        // before layout the view's left is 0, so with w=1080 and a tap at x=900 the offset is
        // 900-540=360 px, and the animations below bring translation back to 0 and scale back to 1
        // over 300 ms.
        folder_container.setScaleX(0.1f);
        folder_container.setScaleY(0.1f);
        folder_container.setX(HomeFragment.tapLocX-(w/2));
        folder_container.setY(HomeFragment.tapLocY-(h/2));

        // All four calls drive the same ViewPropertyAnimator on the container, so they run
        // together as one 300 ms animation.
        folder_container.animate().translationX(0f).setDuration(300);
        folder_container.animate().translationY(0f).setDuration(300);
        folder_container.animate().scaleX(1f).setDuration(300);
        folder_container.animate().scaleY(1f).setDuration(300);

        arrayHelper=new ArrayHelper(context);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folder_array_name = bundle.getString("folder_array_name");
            folder_name = bundle.getString("folder_name");
        }

        folder_name_text=findViewById(R.id.folder_name_text);
        folder_name_text.setMaxLines(1);

        empty_folder=findViewById(R.id.empty_folder);
        empty_folder.setTypeface(typeface);

        folder_name_text.setText(folder_name);
        folder_name_text.setTypeface(typeface);
        folder_name_text.setBackground(null);

        addBtn=findViewById(R.id.addBtn);
        // Opens a dialog offering to add apps by category, pick apps one by one, or add a contact;
        // the last only shows a toast.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog=new Dialog(context);
                dialog.setContentView(R.layout.folder_add_dialog);
                ConstraintLayout container_lay=dialog.findViewById(R.id.container_lay);
                // Dialog content is sized to 85% of the short screen side, for example 918 px when
                // w is 1080.
                LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(w*85/100,LinearLayout.LayoutParams.WRAP_CONTENT);
                container_lay.setLayoutParams(ll);

                TextView heading=dialog.findViewById(R.id.textView);
                heading.setTypeface(typeface);

                TextView headingSub=dialog.findViewById(R.id.textView2);
                headingSub.setTypeface(typeface);

                final ImageView closeIcon=dialog.findViewById(R.id.imageView3);
                // The red flash is shown for 100 ms before the dialog closes, as visible feedback
                // for the tap.
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeIcon.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeIcon.setBackgroundColor(Color.TRANSPARENT);
                                dialog.dismiss();
                            }
                        }, 100);
                    }
                });

                TextView add_category=dialog.findViewById(R.id.add_category);
                add_category.setTypeface(typeface);

                add_category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCollectionDialog();
                    }
                });

                TextView add_apps=dialog.findViewById(R.id.add_apps);
                add_apps.setTypeface(typeface);
                add_apps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add-apps screen is told through these static fields which folder
                        // array to write into and that the target is a folder, so both must be set
                        // before the activity starts.
                        AddAppsFragment.WHICH_ADD=folder_array_name;
                        AddAppsFragment.IS_FOLDER=true;
                        Intent i=new Intent(FolderActivity.this, AddAppsWrapper.class);
                        startActivity(i);
                    }
                });

                TextView add_contact=dialog.findViewById(R.id.add_contact);
                add_contact.setTypeface(typeface);
                add_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
                    }
                });

                dialog.show();
            }
        });

        folder_name_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every keystroke, so newFolderName always holds the full current text,
                // not just the change.
                folderNameChanged=true;
                newFolderName=charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        flow_lay=findViewById(R.id.flow_lay);
        mainLay=findViewById(R.id.mainLay);
        folderIcon=findViewById(R.id.folder_icon);
        closeIcon=findViewById(R.id.close_icon);


        // The grid itself also listens so that drag-start, location and end events reach onDrag
        // when the finger is over empty space; its tag is not the tile tag, so a drop there
        // changes nothing.
        flow_lay.setOnDragListener(this);

        longPressHandler = new Handler();
        // Fired TIME_PRESSED ms after touch-down unless a move or release removes it; it shows the
        // app popup for the touched tile, starts a drag with that tile as local state, hides the
        // tile and tags it as the dragged view so onDrag can recognise it.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {


                // The two branches differ only in the fifth boolean passed to showPopApp, which is
                // false here and true in the else branch.
                if(longPressApp) {
                    HomeFragment.drag_started = false;

                    if (context != null)
                        MyPopUpWindow.showPopApp(FolderActivity.this, viewGlobal, locationGlobal,
                                initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, false,
                                false, false, true, false, FolderActivity.this);

                    // The tile view is passed as the drag's local state, which onDrag reads back
                    // through getLocalState to know which tile moves.
                    MyDragShadowBuilder myShadow = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, myShadow, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                }
                else {
                    HomeFragment.drag_started = false;

                    if (context != null)
                        MyPopUpWindow.showPopApp(FolderActivity.this, viewGlobal, locationGlobal,
                                initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, false,
                                false, false, true, true, FolderActivity.this);

                    MyDragShadowBuilder myShadow = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, myShadow, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                }


            }
        };


        // Tapping outside the folder plays the open animation in reverse, shrinking the container
        // back toward the tap point, and finishes the activity only when the scale-out ends.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                folder_container.animate().translationX(HomeFragment.tapLocX-(w/2)).setDuration(300);
                folder_container.animate().translationY(HomeFragment.tapLocY-(h/2)).setDuration(300);

                folder_container.animate().scaleX(0.0f).setDuration(300);
                // withEndAction is attached to the same animator as the translation and scale
                // steps, so finish runs after the combined 300 ms animation rather than
                // immediately.
                folder_container.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }).scaleY(0f).setDuration(300);
            }
        });


        // Same close animation as an outside tap, but delayed 100 ms so the red highlight on the
        // icon is visible first.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               closeIcon.setBackgroundColor(Color.RED);
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       closeIcon.setBackgroundColor(Color.TRANSPARENT);
                       folder_container.animate().translationX(HomeFragment.tapLocX-(w/2)).setDuration(300);
                       folder_container.animate().translationY(HomeFragment.tapLocY-(h/2)).setDuration(300);
                       folder_container.animate().scaleX(0.0f).setDuration(300);
                       folder_container.animate().withEndAction(new Runnable() {
                           @Override
                           public void run() {
                               finish();
                           }
                       }).scaleY(0f).setDuration(300);
                   }
               },100);


            }
        });


        // The order of these names is significant: the click handler in showCollectionDialog maps
        // row index 0 to 15 onto fixed category strings sent to the server, so inserting or
        // reordering a name here changes which category a row fetches.
        collectionNamesArray=new ArrayList<>();

        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_kids));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));

        loadFolder();
    }
    public ArrayList<String> collectionNamesArray;
    float initialX, initialY;

    /**
     * Rebuilds the whole grid from storage: reloads the icon pack setting and the saved entries,
     * resizes the scroll area for the empty or non-empty case, and creates one tile per app entry
     * with its touch and drag handling.
     */
    void loadFolder()
    {
        iconPackStr = Constants.getIconPackStr(context);
        folderList.clear();
        // The list is replaced with the stored one, so any unsaved change to folderList is
        // discarded here; callers save first.
        folderList=arrayHelper.getArray(folder_array_name);
        flow_lay.removeAllViews();

        // An empty folder gets a 25% tall area and the empty message, a non-empty one 35%; with
        // h=2400 that is 600 px versus 840 px.
        if(folderList.size()==0) {

            RelativeLayout.LayoutParams rr=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h*25/100);
            scrollView.setLayoutParams(rr);

            FrameLayout.LayoutParams rr1=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h*25/100);
            flow_lay.setLayoutParams(rr1);

            empty_folder.setVisibility(View.VISIBLE);
        }
        else {

            RelativeLayout.LayoutParams rr=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h*35/100);
            scrollView.setLayoutParams(rr);

            FrameLayout.LayoutParams rr1=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h*35/100);
            flow_lay.setLayoutParams(rr1);


            empty_folder.setVisibility(View.GONE);
        }

        for(int jj=0;jj<folderList.size();jj++)
        {
            // entries look like "<type>//<package>//<launch name>//..."
            String app_or_contact=folderList.get(jj);
            Log.e("values_folder",app_or_contact+"");
            String [] APP_SPLITER = app_or_contact.split("//");
            String whichApp = APP_SPLITER[0];

            // Only app entries produce a tile; contact entries and any other type are skipped,
            // though they keep their index in folderList.
            if(whichApp.equalsIgnoreCase(Constants.TAG_APP)) {

                final String pName = APP_SPLITER[1];
                final String lName = APP_SPLITER[2];


                RelativeLayout rl_app=new RelativeLayout(context);
                // Each tile is a fixed-size box so FlowLayout wraps them into even rows; with
                // w=1080 the icon inside is 13*1080/100=140 px square, centred, with a top margin
                // of h/100.
                ViewGroup.LayoutParams rl_desk=new ViewGroup.LayoutParams((boxWidth*w/100),(boxHeigth*h/100));
                rl_app.setLayoutParams(rl_desk);

                flow_lay.addView(rl_app);

                final Drawable appIcon=Constants.getAppIcon(context,pName,lName, iconPackStr);

                final ShapeableImageView gridImage=new ShapeableImageView(context);

                RelativeLayout.LayoutParams linearParamas=new RelativeLayout.LayoutParams((appIconWidth*w/100),
                        (appIconWidth*w/100));
                linearParamas.addRule(RelativeLayout.CENTER_HORIZONTAL);
                linearParamas.setMargins(0,h/100,0,0);
                gridImage.setLayoutParams(linearParamas);

                gridImage.setImageDrawable(appIcon);

                // The id is the entry's index in folderList; onDrag swaps list positions by these
                // ids, so ids must match the list order of the last rebuild.
                rl_app.setId(jj);
                Constants.setAdaptiveShape(context,gridImage);

                rl_app.addView(gridImage);


                final String appName = Constants.getAppName(context,pName);
                final TextView gridText = new TextView(context);
                gridText.setText(appName);
                gridText.setTypeface(typeface);
                gridText.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                rl_app.addView(gridText);

                RelativeLayout.LayoutParams linearParamas_text = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                // The label sits just under the icon: its top margin is the icon size plus 4% of
                // w, 183 px when w is 1080.
                linearParamas_text.setMargins(0,(appIconWidth+4)*w/100,0,0);
                gridText.setLayoutParams(linearParamas_text);
                gridText.setMaxLines(2);
                gridText.setEllipsize(TextUtils.TruncateAt.END);
                gridText.setPadding(w / 100, 0, w / 100, 0);
                gridText.setGravity(Gravity.CENTER);

                gridText.setTextColor(Color.parseColor("#111111"));

                // Tiles start with the still tag; only the tile being dragged carries the drag
                // tag, which is how onDrag tells the target from the source.
                rl_app.setOnDragListener(this);
                rl_app.setTag(Constants.STILL_VIEW_APP_TAG);

                // Captured copy of the loop index so the touch listener keeps the position of its
                // own tile.
                int finalI = jj;
                rl_app.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Every touch event first records this tile as the current one, so the
                        // shared long-press runnable always acts on the tile touched last.
                        longPressApp = true;
                        pNameGlobal = pName;
                        lNameGlobal = lName;
                        userhandlecode = "0";


                        locationGlobal= finalI;
                        viewGlobal = rl_app;

                        // Touch-down starts the press animation, schedules the long press for 500
                        // ms later and records the raw screen point used by the move check and the
                        // popup.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            cancelLaunch=false;
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            // Shrinks the icon to 95% and keeps it there through fillAfter until
                            // release animates it back to full size.
                            scaleAnimate(gridImage, 1.00f, 0.95f, 1.00f, 0.95f);
                            if (touchedNow) {
                                touchedNow = false;
                                longPressHandler.postDelayed(longPressRunnable, TIME_PRESSED);
                            }

                            initialY = event.getRawY();
                            initialX = event.getRawX();
                        }


                        if (event.getAction() == MotionEvent.ACTION_UP) {


                            touchedNow = false;
                            scaleAnimate(gridImage, 0.95f, 1.00f, 0.95f, 1.00f);
                            endtime = System.currentTimeMillis();
                            long timePressed = endtime - startTime;
                            // Only a release within 500 ms launches the app, and only if the
                            // finger has not moved out of the 25 px box. The pending long-press
                            // runnable is removed first.
                            if (timePressed < TIME_PRESSED) {

                                longPressHandler.removeCallbacks(longPressRunnable);

                                if(cancelLaunch==false)
                                    LaunchApp.launchActivity(context, pName, lName, null, v);

                            }

                            // A tile hidden by a started drag is shown again on release.
                            if (rl_app.getVisibility() != View.VISIBLE) {
                                rl_app.setVisibility(View.VISIBLE);

                            }

                        }


                        // Moving more than 25 px from the touch-down point on either axis cancels
                        // both the pending long press and the launch; for example a touch-down at
                        // x=400 is cancelled once x passes 425 or drops below 375.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            float currCx = event.getRawX();
                            float currCy = event.getRawY();
                            int boundXmax = 25;
                            int boundYmax = 25;

                            if (currCx > (initialX + boundXmax) || (currCx < (initialX - boundXmax))) {

                                longPressHandler.removeCallbacks(longPressRunnable);
                                cancelLaunch=true;

                            } else if ((currCy > (initialY + boundYmax)) || (currCy < (initialY - boundYmax))) {

                                longPressHandler.removeCallbacks(longPressRunnable);
                                cancelLaunch=true;

                            }


                        }
                        // A cancelled gesture only drops the pending long press; it never
                        // launches.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                            longPressHandler.removeCallbacks(longPressRunnable);


                        }





                        // Consuming every event keeps later events of the gesture, such as move
                        // and release, coming to this listener.
                        return true;
                    }
                });

            }
            else if(whichApp.equalsIgnoreCase(Constants.TAG_CONTACT))
            {
            }
        }
    }
    /**
     * Plays a 300 ms scale from the first to the second factor around the view's centre and keeps
     * the end state, so the pressed look lasts until the next call.
     */
    void scaleAnimate(View view, float sx1, float sx2, float sy1, float sy2) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(sx1, sx2,
                sy1, sy2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);

    }

    /**
     * Handles every drag event for the grid and the tiles: it hides the app popup once the drag
     * moves far enough, slides a hovered tile over to the dragged tile's place and back, swaps the
     * two entries on drop, and restores the dragged tile when the drag ends.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        // The dragged tile, as passed to startDrag by the long-press runnable.
        final View draggedView= (View)event.getLocalState();
        ViewGroup currentLayout= (ViewGroup) view.getParent();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {

                // Marks on the home screen's shared flag that a drag is in progress.
                HomeFragment.drag_started=true;
                break;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {

                // A value of 0 means no start point is stored yet, so the first location event of
                // a drag stores its own point; both are reset to 0 on drop and on drag end.
                if(orignalPointX==0)
                    orignalPointX=event.getX();
                if(orignalPointY==0)
                    orignalPointY=event.getY();
                // The popup closes once the finger moves more than 4% of w from that first point
                // on either axis, about 43 px when w is 1080.
                int boundXmax = 4*w/100;
                int boundYmax = 4*w/100;
                if((event.getX() > (orignalPointX + boundXmax))  || (event.getX() < (orignalPointX - boundXmax))
                        ||  (event.getY() > (orignalPointY + boundYmax))  || (event.getY() < (orignalPointY - boundYmax))){
                    MyPopUpWindow.hidePopUpView();
                }


                break;
            }

            case DragEvent.ACTION_DRAG_ENTERED:{
                // Entering another tile while dragging an app slides that tile to the dragged
                // tile's empty slot as a preview of the swap.
                if (view.getTag() == Constants.STILL_VIEW_APP_TAG){
                    if(draggedView.getTag() == Constants.DRAG_VIEW_APP_TAG){
                        gotoDraggedViewLocation(draggedView,draggedView,view);
                    }
                }
                break;
            }
            // Leaving the tile plays the reverse slide, returning it to its own slot.
            case DragEvent.ACTION_DRAG_EXITED: {
                if (view.getTag() == Constants.STILL_VIEW_APP_TAG){
                    if(draggedView.getTag() == Constants.DRAG_VIEW_APP_TAG){
                        comeBackToStillView(draggedView,draggedView,view);
                    }
                }
                break;
            }

            // The start point is reset first so the next drag captures a fresh one, whatever the
            // drop target was.
            case DragEvent.ACTION_DROP:{

                orignalPointX=0;
                orignalPointY=0;
                // Only a drop onto another tile with an app being dragged changes the order: the
                // two entries trade places by their view ids, the list is saved, and the grid is
                // rebuilt from storage.
                if(view.getTag()==Constants.STILL_VIEW_APP_TAG){


                if(draggedView.getTag()==Constants.DRAG_VIEW_APP_TAG)
                {

                    // swap the dropped app with the one it was dropped on
                    Collections.swap(folderList, view.getId(), draggedView.getId());
                    arrayHelper.saveArray(folder_array_name,folderList);
                    loadFolder();

                }



                }

                break;
            }
            // Each view with this listener gets the end event, so the restore below may be queued
            // several times; it only shows the tile and puts back the still tag.
            case DragEvent.ACTION_DRAG_ENDED: {
                orignalPointX=0;
                orignalPointY=0;
                // The restore is posted to the view's queue so it runs after the current drag
                // event has been delivered.
                draggedView.post(new Runnable() {
                    @Override
                    public void run() {
                        draggedView.setVisibility(View.VISIBLE);
                        draggedView.setTag(Constants.STILL_VIEW_APP_TAG);
                    }
                });

                break;
            }

        }
        // Returning true for every event, including drag-started, keeps this view receiving the
        // later events of the drag.
        return true;
    }

    /**
     * Draws the dragged tile as an enlarged shadow held by its centre.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {


        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width, height;

            // The shadow is the tile grown by half its width on both axes; a 237 by 288 tile gives
            // 237+118=355 by 288+118=406.
            width = getView().getWidth() +(getView().getWidth()/2);
            height = getView().getHeight()  +(getView().getWidth()/2);

            outShadowSize.set(width, height);

            // The shadow size is kept so onDrawShadow can scale the canvas from the view's own
            // size up to it.
            mScaleFactor = outShadowSize;
            outShadowTouchPoint.set(width / 2, height / 2);

        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas by shadow size over view size, about 1.50 and 1.41 in the example
            // above, so the normal view drawing fills the shadow.
            canvas.scale(mScaleFactor.x / (float) getView().getWidth(),
                    mScaleFactor.y / (float) getView().getHeight());
            getView().draw(canvas);
        }
    }

    /**
     * Slides the tile under the finger onto the dragged tile's position over 200 ms and holds it
     * there.
     */
    void gotoDraggedViewLocation(View views,View interactedView, View view) {

        int[] drag_view_location = new int[2];
        interactedView.getLocationInWindow(drag_view_location);

        int[] drag_view_location_original = new int[2];
        views.getLocationInWindow(drag_view_location_original);

        // The caller passes the dragged view as both of the first two arguments, so these offsets
        // come out as 0.
        int calXFromDragView = drag_view_location[0] - drag_view_location_original[0];
        int calYFromDragView = drag_view_location[1] - drag_view_location_original[1];

        int[] still_view_location = new int[2];
        view.getLocationInWindow(still_view_location);

        int[] still_view_location_original = new int[2];
        views.getLocationInWindow(still_view_location_original);

        // The resulting move is the dragged view's window position minus the hovered tile's, on
        // each axis; a dragged tile at x=100 and a hovered one at x=337 gives a slide of -237 px.
        int calXFromStillView = still_view_location[0] - drag_view_location_original[0];
        int calYFromStillView = still_view_location[1] - still_view_location_original[1];
        // fillAfter keeps the tile at its slid position until comeBackToStillView or a rebuild
        // replaces the animation.
        translateAnimation = new TranslateAnimation(0, (calXFromDragView - calXFromStillView), 0, (calYFromDragView - calYFromStillView));
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        view.startAnimation(translateAnimation);

    }
    /**
     * Reverse of gotoDraggedViewLocation: computes the same offset and animates the tile from it
     * back to its own place over 200 ms.
     */
    void comeBackToStillView(View views,View interactedView, View view) {

        int[] drag_view_location = new int[2];
        interactedView.getLocationInWindow(drag_view_location);

        int[] drag_view_location_original = new int[2];
        views.getLocationInWindow(drag_view_location_original);

        int calXFromDragView = drag_view_location[0] - drag_view_location_original[0];
        int calYFromDragView = drag_view_location[1] - drag_view_location_original[1];

        int[] still_view_location = new int[2];
        view.getLocationInWindow(still_view_location);

        int[] still_view_location_original = new int[2];
        views.getLocationInWindow(still_view_location_original);

        int calXFromStillView = still_view_location[0] - drag_view_location_original[0];
        int calYFromStillView = still_view_location[1] - still_view_location_original[1];

        // Starting from the offset means a tile that had slid away moves smoothly back from where
        // the previous animation left it.
        translateAnimation = new TranslateAnimation((calXFromDragView - calXFromStillView), 0, (calYFromDragView - calYFromStillView), 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);

        view.startAnimation(translateAnimation);

    }
    /**
     * Removes the reload receiver so broadcasts stop reaching a finished activity; any exception
     * from the removal is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reload_page!=null) try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reload_page);
        } catch(Exception e) {}
    }

    /**
     * Rebuilds the grid on each reload broadcast.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFolder();
        }
    };



    /**
     * Builds a scrolling dialog with one row per collection name; tapping a row starts a server
     * request for the matching category.
     */
    void showCollectionDialog () {

        Typeface typeface = Constants.getTypeface(context);

        Dialog dia = new Dialog(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        dia.setContentView(linearLayout);

        ScrollView scrollView = new ScrollView(context);
        linearLayout.addView(scrollView);

        linearLayout.setBackgroundColor(Color.parseColor("#efefef"));

        LinearLayout linearLay = new LinearLayout(context);
        linearLay.setOrientation(LinearLayout.VERTICAL);
        linearLay.setPadding(2*w/100,2*w/100,2*w/100,2*w/100);
        scrollView.addView(linearLay);

        ImageView addIconInput = new ImageView(context);
        addIconInput.setImageResource(R.drawable.ic_baseline_add_24);
        addIconInput.setLayoutParams(new LinearLayout.LayoutParams(10*w/100,6*w/100));

        // One row per entry in collectionNamesArray, so the row index equals the index the click
        // handler maps to a category.
        for(int index = 0 ; index  < collectionNamesArray.size() ; index ++){

            String collectionTitleInput = collectionNamesArray.get(index);

            LinearLayout linearLayouts = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0,w/100,0,w/100);
            linearLayouts.setLayoutParams(layoutParams2);
            linearLayouts.setOrientation(LinearLayout.HORIZONTAL);
            linearLayouts.setGravity(Gravity.CENTER_VERTICAL);

            TextView collectionTitle = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(70*w/100,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,w/100,0,w/100);
            collectionTitle.setLayoutParams(layoutParams);
            collectionTitle.setPadding(3*w/100,3*w/100,3*w/100,3*w/100);
            collectionTitle.setText(collectionTitleInput);
            collectionTitle.setTextColor(Color.parseColor("#fbfbfb"));
            collectionTitle.setTypeface(typeface);
            collectionTitle.setTextColor(Color.parseColor("#111111"));

            ImageView addIcon = new ImageView(context);
            addIcon.setImageResource(R.drawable.ic_baseline_add_24);
            addIcon.setLayoutParams(new LinearLayout.LayoutParams(10*w/100,6*w/100));

            linearLayouts.addView(collectionTitle);
            linearLayouts.addView(addIcon);

            GradientDrawable gg = new GradientDrawable();
            linearLayouts.setBackground(gg);
            linearLayouts.setElevation(1);

            // Captured copy of the loop index for the click handler.
            int finalIndex = index;
            linearLayouts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,
                            getString(R.string.fetching_category), Toast.LENGTH_SHORT).show();

                    // Index 0 to 15 maps onto the server category names in the same order as
                    // collectionNamesArray; any other index sends nothing.
                    int catIndex = finalIndex;
                    if (catIndex == 0) {
                        new CategoryRequest("Social").execute(url);
                    } else if (catIndex == 1) {
                        new CategoryRequest("Media").execute(url);
                    } else if (catIndex == 2) {
                        new CategoryRequest("Video").execute(url);
                    } else if (catIndex == 3) {
                        new CategoryRequest("Games").execute(url);
                    } else if (catIndex == 4) {
                        new CategoryRequest("Shopping").execute(url);
                    } else if (catIndex == 5) {
                        new CategoryRequest("Kids").execute(url);
                    } else if (catIndex == 6) {
                        new CategoryRequest("LifeStyle").execute(url);
                    } else if (catIndex == 7) {
                        new CategoryRequest("Music").execute(url);
                    } else if (catIndex == 8) {
                        new CategoryRequest("Photos").execute(url);
                    } else if (catIndex == 9) {
                        new CategoryRequest("Productivity").execute(url);
                    } else if (catIndex == 10) {
                        new CategoryRequest("Tools").execute(url);
                    } else if (catIndex == 11) {
                        new CategoryRequest("Business").execute(url);
                    } else if (catIndex == 12) {
                        new CategoryRequest("Communication").execute(url);
                    } else if (catIndex == 13) {
                        new CategoryRequest("Entertainment").execute(url);
                    } else if (catIndex == 14) {
                        new CategoryRequest("Transport").execute(url);
                    } else if (catIndex == 15) {
                        new CategoryRequest("Personalisation").execute(url);
                    }


                }
            });

           linearLay.addView(linearLayouts);
        }
        dia.show();
    }


    /**
     * Posts one category name to the server off the main thread and, on the main thread, adds the
     * installed apps it returns to the folder.
     */
    public class CategoryRequest extends AsyncTask<String, Void, String> {

        OkHttpClient client = new OkHttpClient();
        String category;

        public CategoryRequest(String categoryRequests) {
            category=categoryRequests;
        }


        /**
         * Sends a multipart form with a single category field to the URL given as the first
         * parameter and returns the body as text, or null when the call or reading fails.
         */
        @Override
        protected String doInBackground(String... params) {
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category",category)
                    .build();

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(formBody);

            Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread before each request and empties the shared result set and
         * pending list, which are fields of the activity rather than of this task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hashSet.clear();
            tempList.clear();
        }

        /**
         * Expects a JSON object with error and message strings and an array of objects each
         * holding a packageid; a missing key throws JSONException, which is only printed, so
         * nothing is added.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            categoryFetchesDone++;
            if (result == null) {
                Toast.makeText(context, getString(R.string.some_went_wring),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                Log.e("server_result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String errorNow = jsonObject.getString("error");
                    String messageNow = jsonObject.getString("message");
                    JSONArray jsonArray = jsonObject.getJSONArray("social_pakageid");

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String packageName = jsonObject1.getString("packageid");
                            Log.e("category_from_server", packageName);
                            // Only packages installed on the device are kept, and the set drops
                            // duplicates; for example three ids of which two are installed leave
                            // two entries.
                            if(Constants.isPackageExisted(context,packageName))
                                hashSet.add(packageName);
                        }

                        // If none of the returned apps is installed, a toast is shown and the
                        // folder is left unchanged.
                        if(hashSet.size()==0) {
                            Toast.makeText(context,R.string.no_apps_found_cat,Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        return;
                    }

                     ArrayList<String> newList = new ArrayList<>();
                     newList.addAll(hashSet);

                        // Each installed app whose package matches one from the server, ignoring
                        // case, gives an entry in the stored form type, package, launch name and
                        // user hash code joined by double slashes, unless that exact entry is
                        // already in the folder.
                        if (PInfo.apps != null) {
                        for (int i = 0; i < PInfo.apps.size(); i++) {
                            PInfo p = PInfo.apps.get(i);
                            String packageName = p.getPname();

                            for (int j = 0; j < newList.size(); j++) {
                                String categoryItem = newList.get(j);
                                Log.e("cat_now", categoryItem);
                                String entry = Constants.TAG_APP + "//" + p.getPname() + "//" + p.getLaunchName() + "//" + p.getUser_hash_code();
                                if (categoryItem.equalsIgnoreCase(packageName) && !folderList.contains(entry)) {
                                    tempList.add(entry);
                                }
                            }
                        }
                        // The new entries, those not already in the folder, are appended after the
                        // existing ones, saved, and then the grid is rebuilt.
                        folderList.addAll(tempList);
                        arrayHelper.saveArray(folder_array_name,folderList);
                        loadFolder();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scratch collections for CategoryRequest, shared by all requests and cleared in onPreExecute.
     */
    HashSet<String> hashSet = new HashSet<>();
    ArrayList<String> tempList = new ArrayList<>();

    /**
     * Start point of the current drag in the listening view's coordinates, used to decide when to
     * hide the popup; 0 means not yet captured.
     */
    float orignalPointX=0,orignalPointY=0;
}

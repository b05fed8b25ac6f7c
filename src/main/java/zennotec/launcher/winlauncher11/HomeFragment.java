/*
 * Builds and drives one home-screen page: a grid of app, folder and empty cells from the page's
 * stored "//"-joined string list, under a free-floating widget layer from the list
 * "TAG_WIDGETS_ARRAY_" plus the page key. A quick tap launches an app or opens a folder. A 500 ms
 * press shows a popup and starts a drag; its drop in onDrag swaps entries or files an app into a
 * folder, then saves and rebuilds through loadHomeApps. Long-pressing a widget shows a
 * move-and-resize overlay that is saved into its entry, and long-pressing empty space opens quick
 * settings. onAttach must run first, as later steps use its context and sizes.
 */
package zennotec.launcher.winlauncher11;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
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
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.settings.AddAppsWrapper;
import zennotec.launcher.winlauncher11.settings.LiveWallpaperActivity;
import zennotec.launcher.winlauncher11.settings.WallpaperActivity;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.leondzn.simpleanalogclock.SimpleAnalogClock;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One fragment instance serves one page. It is itself the drag listener set on the grid and on
 * every cell view, so every drop and hover rule for the page lives in onDrag.
 */
@SuppressLint("UseRequiresApi")
public class HomeFragment extends Fragment implements View.OnDragListener {
    /**
     * Raw screen coordinates of the latest ACTION_DOWN on a cell. The 25 px move slop is measured
     * from them, and they are passed to the popup as its anchor.
     */
    float initialX, initialY;
    /**
     * True when the last pressed cell was an app, false for a folder. longPressRunnable reads it
     * to choose the popup flags and the drag tag.
     */
    public static boolean longPressApp = true;
    /**
     * Set by a move beyond the slop during a press, so the following ACTION_UP neither launches
     * the app nor opens the folder.
     */
    boolean cancelLaunch = false;
    /**
     * Set and cleared inside the same ACTION_DOWN branch, so the long-press post it guards happens
     * on every down event.
     */
    boolean touchedNow = false;
    /**
     * lNameGlobal, locationGlobal, pNameGlobal and viewGlobal describe the cell under the current
     * press. The touch handlers write them before longPressRunnable fires, and it reads them 500
     * ms later.
     */
    String lNameGlobal = "";
    int locationGlobal = 0;
    public static String pNameGlobal = "";
    View viewGlobal = null;
    /**
     * Press start and end times in milliseconds; a difference below TIME_PRESSED marks a tap.
     */
    long startTime, endtime;
    /**
     * Long-press delay in milliseconds, also used as the tap cutoff, so a press is either a tap or
     * a long press with no gap between them.
     */
    int TIME_PRESSED = 500;
    /**
     * Created in onCreate on the main thread, so the runnables posted to them run on that thread
     * and may touch views.
     */
    Handler handler, longPressHandler;
    /**
     * Stored in onAttach and used for every view, preference and broadcast call in this class, so
     * nothing here may run before attach.
     */
    Context context;

    /**
     * Page key taken from the arguments. It names the stored app list, suffixes the widget list
     * key and is the broadcast action that triggers a rebuild.
     */
    String parameter;
    /**
     * In-memory copy of the page's entries. A cell's view id is its index here, which onDrag
     * relies on when swapping.
     */
    ArrayList<String> homeApps;
    String iconPackStr;
    Typeface typeface;

    /**
     * Set false when a long press starts a drag and true once onDrag sees ACTION_DRAG_STARTED. It
     * is public and static so other classes can read it.
     */
    public static boolean drag_started = false;
    /**
     * Holds the most recent hover animation created by gotoDraggedViewLocation or
     * comeBackToStillView.
     */
    Animation translateAnimation;
    FlexboxLayout flexboxLayout;
    ArrayHelper arrayHelper;
    /**
     * Raised when usage access settings are opened from loadMostUsedApps, so onResume retries the
     * import once on return.
     */
    boolean checkPopularApps = false;
    /**
     * Centre x and one-third-down y of the folder cell last tapped, in grid coordinates, left in
     * statics for other screens.
     */
    public static float tapLocX;
    public static float tapLocY;
    /**
     * Index in the page list of the folder last opened; onResume rewrites that entry when the
     * folder is renamed.
     */
    public static int folderOpenPosition;
    Handler longPressHandler2;
    Runnable longPressRunnable, longPressRunnable2;

    /**
     * Reused on the main thread by every clock tick to read the current time.
     */
    Calendar calendar;

    /**
     * Hidden label that only receives the page key.
     */
    TextView dummy_text;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the page key under "parameter". onCreate reads it back, so pages must be
     * created through here for the receiver and the lists to work.
     */
    public static HomeFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("parameter", param);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posted with a 5 s delay in onCreate and removed on each touch of a widget move layer; its
     * body does nothing.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
        }
    };
    /**
     * Portrait-oriented screen width fixed in onAttach; many sizes in this class are percentages
     * of w and h.
     */
    int w;
    /**
     * One timer shared by all clock cells of the current grid build. It is cancelled on rebuild
     * and in onDestroy.
     */
    Timer timer;
    /**
     * Root of the inflated layout; the grid is added to it in code.
     */
    ConstraintLayout mainLay;

    /**
     * Passed to the popup; app cells set it to "0" on every touch.
     */
    String userhandlecode;
    int h;

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        context = activity;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        int currentOrientation = getResources().getConfiguration().orientation;

        // Swapping the axes in landscape keeps w and h portrait-oriented. Example: a 2400 x 1080
        // landscape screen gives w = 1080 and h = 2400, the same values as in portrait, so
        // percentages of w and h give the same pixel sizes in either orientation.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }
    }


    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            parameter = getArguments().getString("parameter");
            // The page key is the intent action, so a local broadcast with that action rebuilds
            // this page through reload_page. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter(parameter));

        }

        // handler only carries the empty runnable; longPressHandler schedules longPressRunnable
        // for cell presses.
        handler = new Handler();
        handler.postDelayed(runnable, 5000);
        longPressHandler = new Handler();
        // Runs 500 ms after a cell's ACTION_DOWN unless a move, an ACTION_UP or a cancel removed
        // it first. It shows the cell popup at the press point and starts a platform drag of
        // viewGlobal.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (longPressApp) {
                    drag_started = false;
                    if (getActivity() != null) {
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGlobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, true, false, false, false, false, HomeFragment.this);

                    }
                    // The cell view is both the shadow source and the local state, so onDrag
                    // receives it through getLocalState. Hiding it leaves only the enlarged
                    // shadow, and the DRAG tag tells onDrag which kind of cell is moving.
                    MyDragShadowBuilder builder = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, builder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_APP_TAG);
                } else {
                    // Folder branch: the same steps, with the last popup flag set true and the
                    // folder drag tag.
                    drag_started = false;

                    if (getActivity() != null) {
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGlobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlecode, true, false, false, false, true, HomeFragment.this);
                    }

                    MyDragShadowBuilder builder = new MyDragShadowBuilder(viewGlobal);
                    viewGlobal.startDrag(null, builder, viewGlobal, 0);
                    viewGlobal.setVisibility(View.INVISIBLE);
                    viewGlobal.setTag(Constants.DRAG_VIEW_FOLDER_TAG);

                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the access check, so a refusal in settings does not retry on every later
        // resume.
        if (checkPopularApps) {
            checkPopularApps = false;
            if (Constants.isAccessGranted(context)) {

                loadMostUsedApps(context);

            }
        }

        // FolderActivity sets these statics when a folder is renamed. Only the current page, where
        // the folder was opened, takes them. The entry at folderOpenPosition is rewritten only if
        // it is still a folder entry, keeping its stored array name and replacing its display name.
        if (FolderActivity.folderNameChanged && MainActivity.CURRENT_HOME_PAGE.equals(parameter)) {
            FolderActivity.folderNameChanged = false;
            String newName = FolderActivity.newFolderName;
            // parameter and MainActivity.CURRENT_HOME_PAGE are equal here by the condition above,
            // so the list read and the list saved are the same. Example: TAG_FOLDER +
            // "//f1//Games" renamed to "Play" becomes TAG_FOLDER + "//f1//Play".
            ArrayList<String> array = arrayHelper.getArray(parameter);
            String item = array.get(folderOpenPosition);
            String[] split = item.split("//");
            String type = split[0];
            if (type.equalsIgnoreCase(Constants.TAG_FOLDER)) {
                String fileName = split[1];
                String newSet = Constants.TAG_FOLDER + "//" + fileName + "//" + newName;
                array.set(folderOpenPosition, newSet);
                arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, array);
                loadHomeApps();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
        if (timer != null) {
            timer.cancel();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // arrayHelper must exist before loadHomeApps and loadWidgets, which read and save through
        // it.
        homeApps = new ArrayList<>();
        arrayHelper = new ArrayHelper(context);

        dummy_text = view.findViewById(R.id.dummy_text);
        dummy_text.setVisibility(View.GONE);
        mainLay = view.findViewById(R.id.mainLay);
        home_widget_lay = view.findViewById(R.id.home_widget_lay);
        // Column direction with wrap fills cells from top to bottom and starts a new column when
        // the height runs out; the alignments pack the columns at the start.
        flexboxLayout = new FlexboxLayout(context);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        flexboxLayout.setFlexDirection(FlexDirection.COLUMN);
        flexboxLayout.setAlignItems(AlignItems.CENTER);
        flexboxLayout.setAlignContent(AlignContent.FLEX_START);
        flexboxLayout.setJustifyContent(JustifyContent.FLEX_START);
        // The grid listens too, so drags over empty space still get ACTION_DRAG_STARTED, location
        // updates that hide the popup, and ACTION_DRAG_ENDED.
        flexboxLayout.setOnDragListener(this::onDrag);
        dummy_text.setText(parameter);

        GestureSwipeListenerApps gestureListenerObject = new GestureSwipeListenerApps(context);
        GestureDetector gestureDetector = new GestureDetector(context, gestureListenerObject);

        // Returning true keeps the whole gesture on the grid, so the detector sees complete down,
        // up and long-press sequences. Cell views consume their own touches first.
        flexboxLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pass the touch event to the GestureDetector
                gestureDetector.onTouchEvent(event);

                // Consume the event so other views don't get it
                return true;
            }
        });

        mainLay.addView(flexboxLayout);

        //  load apps to home
        loadHomeApps();

        // Widgets are built after the cells, so their layer, brought to front in loadWidgets, sits
        // above the grid.
        loadWidgets();

        return view;
    }

    /**
     * Rebuilds the widget layer from the stored list. It is called again after an add or a
     * removal, so each listener's captured position matches the list index again.
     */
    void loadWidgets() {
        homeWidgets = arrayHelper.getArray("TAG_WIDGETS_ARRAY_" + parameter);
        // Clearing first keeps repeated calls from stacking duplicate widget views.
        home_widget_lay.removeAllViews();
        home_widget_lay.bringToFront();

        for (int i = 0; i < homeWidgets.size(); i++) {
            String item = homeWidgets.get(i);
            String[] split = item.split("//");
            String type = split[0];
            // Only entries of the widget type produce views. The list index i is passed on so
            // later edits rewrite the same entry.
            if (type.equalsIgnoreCase(Constants.TAG_WIDGET)) {
                int widgetId = Integer.parseInt(split[1]);
                addWidgetToHome(widgetId, i);
            }
        }
    }

    RelativeLayout home_widget_lay;
    ArrayList<String> homeWidgets = new ArrayList<>();

    /**
     * Creates the host view for a bound widget id, wraps it in a container, and places and sizes
     * the container from values stored in the entry. Nothing happens if the widget manager or host
     * is missing.
     */
    private void addWidgetToHome(int widgetId, int pos) {
        if (MyApplication.mAppWidgetManager != null && MyApplication.mAppWidgetHost != null) {
            Log.d("appWidgetId", "addWidgetToHome: " + widgetId);
            AppWidgetProviderInfo mAppWidgetInfo = MyApplication.mAppWidgetManager.getAppWidgetInfo(widgetId);
            WidgetView widgetView = (WidgetView) MyApplication.mAppWidgetHost.createView(context.getApplicationContext(), widgetId, mAppWidgetInfo);
            widgetView.setAppWidget(widgetId, mAppWidgetInfo);
            // Held in a one-element array so the long-click listeners below refer to the same
            // container. Its first size is half of w by a fifth of h.
            final RelativeLayout [] widgetContainer = {new RelativeLayout(context)};
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 50 / 100, h * 20 / 100);
            widgetContainer[0].setLayoutParams(params);
            widgetContainer[0].addView(widgetView);
            home_widget_lay.addView(widgetContainer[0]);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            widgetView.setLayoutParams(params2);

            // Both the widget and its container answer a long click with the edit overlay, so
            // either surface starts editing.
            widgetView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    resizerShow(widgetContainer[0], widgetView, pos, widgetId);
                    return true;
                }
            });

            widgetContainer[0].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    resizerShow(widgetContainer[0], widgetView, pos, widgetId);
                    return true;
                }
            });

            // Defaults before parsing. Example with w = 1080: the container sits at (540, 0) and
            // measures 540 x 324 unless the entry carries LOC_X_, LOC_Y_, SIZE_X_ or SIZE_Y_
            // parts.
            String item = homeWidgets.get(pos);
            String[] split = item.split("//");
            float child_loc_x = w * 50 / 100;
            float child_loc_y = 0;
            int size_x = w * 50 / 100;
            int size_y = w * 30 / 100;
            // Parts are read in order and each match overwrites the previous value, so the last
            // pair appended by the overlay wins. Example:
            // "…//SIZE_X_300//SIZE_Y_200//SIZE_X_400//SIZE_Y_250" gives 400 x 250.
            for (int j = 0; j < split.length; j++) {
                String child_item = split[j];
                if (child_item.startsWith("LOC_X_")) {
                    String replace = child_item.replace("LOC_X_", "");
                    child_loc_x = Float.parseFloat(replace);
                } else if (child_item.startsWith("LOC_Y_")) {
                    String replace = child_item.replace("LOC_Y_", "");
                    child_loc_y = Float.parseFloat(replace);
                } else if (child_item.startsWith("SIZE_X_")) {
                    String replace = child_item.replace("SIZE_X_", "");
                    size_x = Integer.parseInt(replace);
                } else if (child_item.startsWith("SIZE_Y_")) {
                    String replace = child_item.replace("SIZE_Y_", "");
                    size_y = Integer.parseInt(replace);
                }
            }

            // Positions are absolute offsets inside the widget layer, and the new params replace
            // the default size.
            widgetContainer[0].setX(child_loc_x);
            widgetContainer[0].setY(child_loc_y);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size_x, size_y);
            widgetContainer[0].setLayoutParams(params3);

        }

    }

    /**
     * Removes the one active widget overlay recorded in Constants and clears its flag. It does
     * nothing when no overlay is shown, and it is static so the grid's tap handler can call it.
     */
    public static void removeResizerView() {
        if (Constants.WIDGET_LONG_CLICK) {
            Constants.WIDGET_LONG_CLICK = false;
            Constants.WIDGET_LONG_CLICK_LAY.setBackgroundColor(Color.TRANSPARENT);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW2);
        }
    }

    /**
     * Offset between the resize handle's position and the finger. It is set on ACTION_DOWN so the
     * handle does not jump to the touch point.
     */
    float dXResize = 0, dYResize = 0;

    /**
     * Shows the edit overlay on a widget: a translucent layer that drags the container, a close
     * button that deletes the widget, and a corner handle that resizes it. Each saves into the
     * widget list at position.
     */
    void resizerShow(RelativeLayout widgetContainer, WidgetView widgetView, int position, int widgetId) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // Only one overlay may exist, since Constants holds a single container and one pair of
        // views, so the previous overlay is removed first.
        removeResizerView();
        // A quick shrink to 90 % over 200 ms that springs back when it ends, as feedback that edit
        // mode began.
        widgetView.animate().scaleX(0.9f).setDuration(200);
        widgetView.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                widgetView.animate().scaleX(1.0f);
                widgetView.animate().scaleY(1.0f);
            }
        }).scaleY(0.9f).setDuration(200);

        // Square handle, a tenth of w per side, pinned to the container's bottom-end corner.
        ImageView resizeHandle = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeHandle.setLayoutParams(params);
        resizeHandle.setImageResource(R.drawable.ic_widget_resize);

        resizeHandle.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);

        resizeHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the page pager from taking the gesture as a swipe while the handle
                        // is dragged; released again on ACTION_UP and ACTION_CANCEL.
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        dXResize = view.getX() - event.getRawX();
                        dYResize = view.getY() - event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX() + dXResize;
                        float y = event.getRawY() + dYResize;

                        // The handle only moves past a minimum. Example: on a 1080 x 2400 screen,
                        // x must exceed 129 and y must exceed 120, which keeps the widget from
                        // shrinking to nothing.
                        if (x > (widthPixels * 12 / 100) && y > (heightPixels * 5 / 100)) {
                            view.animate()
                                    .x(x)
                                    .y(y)
                                    .setDuration(0)
                                    .start();

                            // The container's new size is the handle's top-left plus the handle's
                            // own side, so the handle stays at the bottom-right corner. Example:
                            // widthPixels 1080 and the handle at (600, 400) give a 708 x 508
                            // container.
                            int newWidth = (int) (event.getRawX() + dXResize) + (widthPixels * 10 / 100);
                            int newHeight = (int) (event.getRawY() + dYResize) + (widthPixels * 10 / 100);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);

                            widgetContainer.setLayoutParams(layoutParams);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        int width = widgetContainer.getWidth();
                        int height = widgetContainer.getHeight();
                        // Appends the measured size. The parse loop in addWidgetToHome takes the
                        // last pair, so the newest size wins on the next load.
                        String item = homeWidgets.get(position) + "//" + "SIZE_X_" + width + "//SIZE_Y_" + height;
                        homeWidgets.set(position, item);
                        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;

                    default:
                        return false;

                }
                return true;
            }
        });

        // Full-size layer over the widget; dragging it moves the whole container within the
        // screen.
        RelativeLayout moveLayer = new RelativeLayout(context);
        moveLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        moveLayer.setOnTouchListener(new View.OnTouchListener() {
            private final int MAX_CLICK_DURATION = 300;
            private final int MAX_CLICK_DISTANCE = 5;
            private long startClickTime;
            private float x1, y1, x2, y2, dx, dy;
            private float initialX, initialY;
            private float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int event_action = event.getAction();

                switch (event_action) {
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);

                        widgetContainer.clearAnimation();
                        widgetContainer.setAlpha(1f);

                        // Clears the pending empty runnable posted in onCreate.
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }

                        // Starting container position and raw touch point. Moves are applied as
                        // their difference, so the widget follows the finger without jumping.
                        initialX = widgetContainer.getX();
                        initialY = widgetContainer.getY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float x = initialX + (int) (event.getRawX() - initialTouchX);
                        float y = initialY + (int) (event.getRawY() - initialTouchY);
                        // Each axis updates only while the container stays fully on screen.
                        // Example: a 540 px wide container on a 1080 px screen accepts x strictly
                        // between 0 and 540; outside that range the axis keeps its last value.
                        if (x > 0 && x < widthPixels - widgetContainer.getWidth()) {
                            widgetContainer.setX(x);
                        }

                        if (y > 0 && y < heightPixels - widgetContainer.getHeight()) {
                            widgetContainer.setY(y);
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);

                        float newX = widgetContainer.getX();
                        float newY = widgetContainer.getY();

                        // Saves the final position the same way as the size: appended to the
                        // entry, with the last pair winning.
                        String item = homeWidgets.get(position) + "//" + "LOC_X_" + newX + "//LOC_Y_" + newY;
                        homeWidgets.set(position, item);
                        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Deletes the widget: it removes the entry, saves the list, frees the id with the host and
        // removes the view.
        ImageView closeButton = new ImageView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
        params2.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeButton.setLayoutParams(params2);
        closeButton.setImageResource(R.drawable.ic_baseline_close_white);
        closeButton.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        moveLayer.addView(closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.mAppWidgetHost != null) {
                    closeButton.setVisibility(View.GONE);
                    homeWidgets.remove(position);
                    arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, homeWidgets);
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(widgetId);
                    home_widget_lay.removeView(widgetContainer);
                    // Rebuilding is needed because removing an entry shifts the indices after it,
                    // while the remaining widgets' listeners still hold their old positions.
                    loadWidgets();

                }
            }
        });


        // Added after the move layer, the handle draws above it and gets touches at the corner
        // first.
        widgetContainer.addView(moveLayer);
        widgetContainer.addView(resizeHandle);

        // Semi-transparent black fill with a light border of widthPixels / 200, e.g. 5 px at 1080.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#50000000"));
        gd.setStroke(widthPixels / 200, Color.parseColor("#fbfbfb"));

        moveLayer.setBackground(gd);

        // The overlay is kept in statics so removeResizerView can remove it later, including from
        // the grid's tap handler.
        Constants.WIDGET_LONG_CLICK = true;
        Constants.WIDGET_LONG_CLICK_LAY = widgetContainer;
        Constants.REMOVEVIEW = resizeHandle;
        Constants.REMOVEVIEW2 = moveLayer;
    }

    /**
     * Portrait quick-settings panel in a bottom sheet: nine tiles in a flow layout. Most tiles
     * close the sheet after acting.
     */
    void QuickSettings(Context context) {

        BottomSheetDialog m = new BottomSheetDialog(context);
        m.setContentView(R.layout.launcher_settings);
        m.show();

        FlowLayout flowLayout = m.findViewById(R.id.flow_lay);
        TextView notdefault = m.findViewById(R.id.textView3);

        // getSettingsLay builds each tile from a label, an icon and an accent colour. The addView
        // order below is the display order.
        LinearLayout addPage = Constants.getSettingsLay(context, context.getString(R.string.add_new_page), R.drawable.settings_add_page, Color.parseColor("#4287f5"));

        LinearLayout removePage = Constants.getSettingsLay(context, context.getString(R.string.remove_page), R.drawable.settings_remove_page, Color.parseColor("#c41230"));

        LinearLayout addSettings = Constants.getSettingsLay(context, context.getString(R.string.settings_str), R.drawable.ic_outline_settings_24, Color.parseColor("#24b811"));

        LinearLayout addFolder = Constants.getSettingsLay(context, context.getString(R.string.add_folder), R.drawable.folder_icon_open, Color.parseColor("#fbfbfb"));


        LinearLayout addApps = Constants.getSettingsLay(context, context.getString(R.string.add_apps), R.drawable.settings_apps_icon, Color.parseColor("#03a1fc"));


        LinearLayout addContacts = Constants.getSettingsLay(context, context.getString(R.string.add_contact), R.drawable.settings_contact_icon, Color.parseColor("#03a1fc"));

        LinearLayout widgets = Constants.getSettingsLay(context, context.getString(R.string.new_widgets), R.drawable.settings_widget_icon, Color.parseColor("#9a56d1"));

        LinearLayout wallpaper = Constants.getSettingsLay(context, context.getString(R.string.wallpaper_str), R.drawable.ic_sharp_wallpaper_24, Color.parseColor("#4287f5"));

        LinearLayout liveWallpaper = Constants.getSettingsLay(context, context.getString(R.string.live_wallpaper), R.drawable.live_wallpaper, Color.parseColor("#1d827b"));

        flowLayout.addView(addPage);
        flowLayout.addView(removePage);
        flowLayout.addView(addSettings);
        flowLayout.addView(addContacts);
        flowLayout.addView(addFolder);
        flowLayout.addView(addApps);
        flowLayout.addView(widgets);
        flowLayout.addView(wallpaper);
        flowLayout.addView(liveWallpaper);

        // The hint line shows only while this launcher is not the default home app; tapping it
        // resets the preference and opens the chooser.
        if (LauncherUtils.isLauncherDefault(context)) {
            notdefault.setVisibility(View.GONE);
        } else {
            notdefault.setVisibility(View.VISIBLE);
        }

        notdefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LauncherUtils.resetPreferredLauncherAndOpenChooser(context);

                m.dismiss();
            }
        });

        // Adds a page with a random 10-character key and restarts the main screen so the pager
        // includes it. Users without the purchase also get an ad.
        addPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    if (getActivity() != null) {
                        Constants.loadAd(getActivity());
                    }

                }

                Constants.addNewHomePage(context, Constants.getRandomString(10));
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                m.dismiss();

            }
        });

        // Asks for a folder name in a dialog. An empty name is refused with a toast and the dialog
        // stays open.
        addFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.folder_name_dialog);
                EditText editText = dialog.findViewById(R.id.editText);
                TextView save = dialog.findViewById(R.id.save_button);
                TextView head = dialog.findViewById(R.id.headText);
                head.setTypeface(Constants.getTypeface(context));
                ImageView closeBtn = dialog.findViewById(R.id.close_button);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeBtn.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog.dismiss();

                            }
                        }, 100);
                    }
                });

                editText.setTypeface(Constants.getTypeface(context));
                save.setTypeface(Constants.getTypeface(context));

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String string = editText.getText().toString();

                        if (string.length() == 0) {
                            Toast.makeText(context, "Please Enter a folder name to save", Toast.LENGTH_SHORT).show();
                        } else {

                            // Stores the new folder through Constants and shows an ad while the
                            // fragment is attached.
                            Constants.addFolderToHome(context, string);
                            if (getActivity() != null) {
                                Constants.loadAd(getActivity());
                            }
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();

            }
        });

        // Offers two ways to add apps: picking them on the add-apps screen, or importing the most
        // used ones.
        addApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog1 = new Dialog(context);
                dialog1.setContentView(R.layout.add_apps_dialog);

                TextView mostUsedApps = dialog1.findViewById(R.id.mostUsedApps);
                TextView addApps1 = dialog1.findViewById(R.id.addApps);
                TextView head = dialog1.findViewById(R.id.headText);
                head.setTypeface(Constants.getTypeface(context));
                ImageView closeBtn = dialog1.findViewById(R.id.close_button);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeBtn.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog1.dismiss();

                            }
                        }, 100);
                    }
                });

                mostUsedApps.setTypeface(Constants.getTypeface(context));
                addApps1.setTypeface(Constants.getTypeface(context));

                addApps1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m.dismiss();

                        // The target is passed through statics that are set before the activity
                        // starts: not a folder, and this page's key.
                        AddAppsFragment.IS_FOLDER = false;
                        AddAppsFragment.WHICH_ADD = parameter;
                        Intent intent = new Intent(context, AddAppsWrapper.class);
                        startActivity(intent);
                    }
                });

                mostUsedApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m.dismiss();
                        // Closes the sheet and imports the most used apps, or opens usage access
                        // settings first.
                        loadMostUsedApps(context);
                    }
                });


                dialog1.show();
            }
        });

        // Removes the page at the pager's current index and restarts the main screen so it
        // disappears.
        removePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Constants.removeNewHomePage(context, MainActivity.viewPager.getCurrentItem());
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                m.dismiss();

            }
        });

        // Opens the widget picker and closes the sheet.
        widgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAllWidgets();
                m.dismiss();
            }
        });

        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, WallpaperActivity.class));
                m.dismiss();
            }
        });

        liveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LiveWallpaperActivity.class));
                m.dismiss();
            }
        });

        // This tile only shows a toast.
        addContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
            }
        });

        addSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsPage.class);
                context.startActivity(intent);
                m.dismiss();
            }
        });

    }

    /**
     * Landscape twin of QuickSettings in a plain dialog sized from the portrait w and h. Example:
     * a 2400 x 1080 landscape screen gives h = 2400 and w = 1080, so the window is 2160 x 918,
     * which is 90 % of the current width and 85 % of the current height.
     */
    void QuickSettingsLandscape(Context context) {

        Dialog m = new Dialog(context);
        m.setContentView(R.layout.launcher_settings);
        m.show();

        m.getWindow().setLayout((h * 90 / 100), (w * 85 / 100));

        FlowLayout flowLayout = m.findViewById(R.id.flow_lay);
        TextView notdefault = m.findViewById(R.id.textView3);

        LinearLayout addPage = Constants.getSettingsLay(context, context.getString(R.string.add_new_page), R.drawable.settings_add_page, Color.parseColor("#4287f5"));

        LinearLayout removePage = Constants.getSettingsLay(context, context.getString(R.string.remove_page), R.drawable.settings_remove_page, Color.parseColor("#c41230"));

        LinearLayout addSettings = Constants.getSettingsLay(context, context.getString(R.string.settings_str), R.drawable.ic_outline_settings_24, Color.parseColor("#24b811"));

        LinearLayout addFolder = Constants.getSettingsLay(context, context.getString(R.string.add_folder), R.drawable.folder_icon_open, Color.parseColor("#fbfbfb"));


        LinearLayout addApps = Constants.getSettingsLay(context, context.getString(R.string.add_apps), R.drawable.settings_apps_icon, Color.parseColor("#03a1fc"));


        LinearLayout addContacts = Constants.getSettingsLay(context, context.getString(R.string.add_contact), R.drawable.settings_contact_icon, Color.parseColor("#03a1fc"));


        LinearLayout widgets = Constants.getSettingsLay(context, context.getString(R.string.new_widgets), R.drawable.settings_widget_icon, Color.parseColor("#9a56d1"));

        LinearLayout wallpaper = Constants.getSettingsLay(context, context.getString(R.string.wallpaper_str), R.drawable.ic_sharp_wallpaper_24, Color.parseColor("#4287f5"));

        LinearLayout liveWallpaper = Constants.getSettingsLay(context, context.getString(R.string.live_wallpaper), R.drawable.live_wallpaper, Color.parseColor("#1d827b"));


        flowLayout.addView(addPage);
        flowLayout.addView(removePage);
        flowLayout.addView(addSettings);
        flowLayout.addView(addContacts);
        flowLayout.addView(addFolder);
        flowLayout.addView(addApps);
        flowLayout.addView(widgets);
        flowLayout.addView(wallpaper);
        flowLayout.addView(liveWallpaper);

        if (LauncherUtils.isLauncherDefault(context)) {
            notdefault.setVisibility(View.GONE);
        } else {
            notdefault.setVisibility(View.VISIBLE);
        }

        notdefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LauncherUtils.resetPreferredLauncherAndOpenChooser(context);

                m.dismiss();
            }
        });

        addPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same page addition as in the portrait panel.
                if (!Constants.isItemPurchased(context)) {
                    if (getActivity() != null) {
                        Constants.loadAd(getActivity());
                    }
                }
                Constants.addNewHomePage(context, Constants.getRandomString(10));
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                m.dismiss();
            }
        });


        // Folder naming as in the portrait panel; an empty name keeps the dialog open.
        addFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.folder_name_dialog);
                EditText editText = dialog.findViewById(R.id.editText);
                TextView save = dialog.findViewById(R.id.save_button);
                TextView head = dialog.findViewById(R.id.headText);
                head.setTypeface(Constants.getTypeface(context));
                ImageView closeBtn = dialog.findViewById(R.id.close_button);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeBtn.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog.dismiss();

                            }
                        }, 100);
                    }
                });

                editText.setTypeface(Constants.getTypeface(context));
                save.setTypeface(Constants.getTypeface(context));

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String string = editText.getText().toString();

                        if (string.length() == 0) {
                            Toast.makeText(context, "Please Enter a folder name to save", Toast.LENGTH_SHORT).show();
                        } else {

                            Constants.addFolderToHome(context, string);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();

            }
        });

        addApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog1 = new Dialog(context);
                dialog1.setContentView(R.layout.add_apps_dialog);

                TextView mostUsedApps = dialog1.findViewById(R.id.mostUsedApps);
                TextView addApps1 = dialog1.findViewById(R.id.addApps);
                TextView head = dialog1.findViewById(R.id.headText);
                head.setTypeface(Constants.getTypeface(context));
                ImageView closeBtn = dialog1.findViewById(R.id.close_button);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeBtn.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                dialog1.dismiss();

                            }
                        }, 100);
                    }
                });

                mostUsedApps.setTypeface(Constants.getTypeface(context));
                addApps1.setTypeface(Constants.getTypeface(context));

                // Sets the add-apps statics before starting the screen, as in the portrait panel.
                addApps1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m.dismiss();

                        AddAppsFragment.IS_FOLDER = false;
                        AddAppsFragment.WHICH_ADD = parameter;
                        Intent intent = new Intent(context, AddAppsWrapper.class);
                        startActivity(intent);
                    }
                });

                mostUsedApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m.dismiss();
                        loadMostUsedApps(context);
                    }
                });


                dialog1.show();
            }
        });

        removePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the page shown in the pager and restarts the main screen.
                Constants.removeNewHomePage(context, MainActivity.viewPager.getCurrentItem());
                ApplyChanges.LOAD_MAIN_ACTIVITY(context);
                m.dismiss();

            }
        });


        widgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAllWidgets();
                m.dismiss();
            }
        });

        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, WallpaperActivity.class));
                m.dismiss();
            }
        });

        liveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LiveWallpaperActivity.class));
                m.dismiss();
            }
        });


        addContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.adding_this_feature_soon), Toast.LENGTH_SHORT).show();
            }
        });

        addSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsPage.class);
                context.startActivity(intent);
                m.dismiss();
            }
        });

    }

    /**
     * Lists the widget providers returned by getInstalledProviders, each with icon, label and
     * preview. A tap allocates an id and binds it directly when allowed; otherwise it asks the
     * system for bind permission and continues in onActivityResult.
     */
    void loadAllWidgets() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.load_widgets_container);
        LinearLayout linearLayout = dialog.findViewById(R.id.main_container);
        TextView head = dialog.findViewById(R.id.widgetText);
        head.setTypeface(Constants.getTypeface(context));
        ImageView closeBtn = dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBtn.setBackgroundColor(Color.RED);
                dialog.dismiss();
            }
        });
        dialog.show();

        // Without the widget manager, the dialog stays empty.
        if (MyApplication.mAppWidgetManager != null) {
            List<AppWidgetProviderInfo> widgetInfoSet = MyApplication.mAppWidgetManager.getInstalledProviders();

            try {
                // The comparator orders labels case-insensitively from Z to A, and the reverse
                // below flips the list to A to Z. Any exception from the sort is swallowed and
                // listing continues.
                Collections.sort(widgetInfoSet, new Comparator<AppWidgetProviderInfo>() {
                    @Override
                    public int compare(AppWidgetProviderInfo entry1, AppWidgetProviderInfo entry2) {
                        return entry2.loadLabel(context.getPackageManager()).compareToIgnoreCase(entry1.loadLabel(context.getPackageManager()));
                    }
                });
            } catch (Exception e) {

            }

            Collections.reverse(widgetInfoSet);

            for (int k = 0; k < widgetInfoSet.size(); k++) {
                AppWidgetProviderInfo info = widgetInfoSet.get(k);
                Log.e("app_widgets_previewImage", info.provider + "");
                Drawable previewImage = info.loadPreviewImage(context, 0);
                String label = info.loadLabel(context.getPackageManager());
                Drawable icon = info.loadIcon(context, android.util.DisplayMetrics.DENSITY_MEDIUM);

                RelativeLayout relativeLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 90 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayout.setLayoutParams(params);

                ImageView imageView = new ImageView(context);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w * 12 / 100, w * 12 / 100);
                params1.setMargins(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                imageView.setLayoutParams(params1);

                imageView.setPadding(w / 100, w / 100, w / 100, w / 100);
                imageView.setImageDrawable(icon);

                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(w * 18 / 100, w * 7 / 100, 0, 0);
                textView.setLayoutParams(params2);

                textView.setText(label);
                textView.setTypeface(Constants.getTypeface(context));
                textView.setTextColor(Color.parseColor("#111111"));

                ImageView imageView1 = new ImageView(context);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(w * 80 / 100, h * 15 / 100);
                params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params3.setMargins(0, w * 15 / 100, 0, w * 2 / 100);
                imageView1.setLayoutParams(params3);

                imageView1.setImageDrawable(previewImage);

                // When a provider has no preview image, its icon fills the preview area with
                // padding instead.
                if (previewImage == null) {
                    imageView1.setImageDrawable(icon);
                    imageView1.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                }

                View view = new View(context);
                // Hairline divider w / 300 tall, e.g. 3 px at 1080, between entries.
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w / 300);
                params4.setMargins(w * 2 / 100, 0, w * 2 / 100, 0);
                params4.addRule(RelativeLayout.BELOW, imageView1.getId());
                view.setLayoutParams(params4);
                view.setBackgroundColor(Color.parseColor("#20fbfbfb"));

                relativeLayout.addView(imageView1);
                relativeLayout.addView(imageView);
                relativeLayout.addView(textView);
                relativeLayout.addView(view);

                linearLayout.addView(relativeLayout);

                // Copy of the loop index for the click listener, which reads the provider from the
                // sorted list.
                int finalK = k;
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MyApplication.mAppWidgetHost != null) {
                            if (MyApplication.mAppWidgetManager != null) {

                                AppWidgetProviderInfo info = widgetInfoSet.get(finalK);
                                // A fresh id is allocated per tap. When binding is allowed, the
                                // widget is saved and placed at once.
                                int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();

                                if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
                                    createWidget(appWidgetId);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                                    // Otherwise the system bind screen is started for this id and
                                    // provider, and its answer arrives in onActivityResult under
                                    // WIDGET_SELECTOR_REQUEST_CODE.
                                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                                    startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                                }
                            }
                        }

                    }
                });


            }
        }


    }


    // this function details all the installed widgets for the device
    void showDialog(List<AppWidgetProviderInfo> widgetInfoSet) {
        // Builds the same widget list in code inside a scroll view, with plain rows of icon and
        // label. The caller's provider list is sorted in place.
        Dialog dialog = new Dialog(context);
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        scrollView.addView(linearLayout);

        linearLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(scrollView);




        try {
            Collections.sort(widgetInfoSet, new Comparator<AppWidgetProviderInfo>() {
                @Override
                public int compare(AppWidgetProviderInfo entry1, AppWidgetProviderInfo entry2) {
                    return entry2.loadLabel(context.getPackageManager()).compareToIgnoreCase(entry1.loadLabel(context.getPackageManager()));
                }
            });
        }catch (Exception e){

        }

        Collections.reverse(widgetInfoSet);


        Typeface typeface = Constants.getTypeface(context);

        for (int i = 0; i < widgetInfoSet.size(); i++) {

            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);

            String label = widgetInfoSet.get(i).loadLabel(context.getPackageManager());
            Drawable icon = widgetInfoSet.get(i).loadIcon(context, android.util.DisplayMetrics.DENSITY_MEDIUM);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(w * 5 / 100, 0, 0, 0);

            textView.setText(label);
            textView.setTextColor(Color.parseColor("#222222"));
            textView.setTypeface(typeface);

            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            params.setMargins(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(icon);
            linearLayout2.addView(imageView);
            linearLayout2.addView(textView);
            linearLayout.addView(linearLayout2);

            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            int finalI = i;
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (MyApplication.mAppWidgetHost != null) {
                        if (MyApplication.mAppWidgetManager != null) {

                            AppWidgetProviderInfo info = widgetInfoSet.get(finalI);
                            int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();

                            if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
                                createWidget(appWidgetId);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                                // Remembered so onActivityResult can give the id back to the host
                                // when the bind is refused.
                                bindWidgetId = appWidgetId;
                                startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                            }
                        }
                    }

                }
            });

        }


        // The dialog is shown only while the hosting activity exists and is not finishing.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }

        // The width is set after show, to 90 % of w.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(w * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Request code that ties the bind screen's result to onActivityResult.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2019;
    /** The id allocated for the widget whose bind the system is asked for. */
    int bindWidgetId;

    /**
     * Records a bound widget id on this page as TAG_WIDGET + "//" + id at the end of the widget
     * list. It then saves the list and rebuilds the widget layer, which places the widget at the
     * default spot. An ad is loaded first while the fragment is attached.
     */
    void createWidget(int widgetId) {
        if (getActivity() != null) {
            Constants.loadAd(getActivity());
        }
        ArrayList<String> array = arrayHelper.getArray("TAG_WIDGETS_ARRAY_" + parameter);
        String item_to_add = Constants.TAG_WIDGET + "//" + widgetId;
        array.add(item_to_add);
        arrayHelper.saveArray("TAG_WIDGETS_ARRAY_" + parameter, array);
        loadWidgets();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The id comes back in the result extras, with -1 as the fallback when the
                    // extra is absent.
                    int widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    // create the widget
                    createWidget(widgetID);
                }
            } else {
                // A refused bind gives its id back to the host.
                if (MyApplication.mAppWidgetHost != null) {
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(bindWidgetId);
                }
                Toast.makeText(context, "not given", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cell size as percentages: boxWidth of w and boxHeigth of h. Example: w = 1080 and h = 2400
     * give 270 x 288 px cells. homeAppsTextSize is the label size in sp.
     */
    int boxWidth = 25;
    int boxHeigth = 12;
    int homeAppsTextSize = 13;

    @SuppressLint({"UseCompatLoadingForDrawables", "UnsafeOptInUsageError"})
    private void loadHomeApps() {

        flexboxLayout.removeAllViews();
        // The clocks of the last build tick no more.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        iconPackStr = Constants.getIconPackStr(context);
        typeface = Constants.getTypeface(context);

        // The same list object is refilled, the one that onDrag swaps in and saves.
        homeApps.clear();
        homeApps.addAll(Constants.getHomeAppsList(context, parameter));


        // counterHome tracks the index during the for-each, so set replaces the matching entry
        // without changing the list size. Example: an uninstalled app at index 3 becomes EMPTY_BOX
        // at index 3, and the cells after it keep their places.
        int counterHome = 0;
        for (String string : homeApps) {
            String[] split = string.split("//");
            String type = split[0];
            if (type.equalsIgnoreCase(Constants.TAG_APP)) {
                String p = split[1];
                String l = split[2];
                boolean exists = Constants.isPackageExisted(context, p);
                if (!exists) {
                    homeApps.set(counterHome, Constants.EMPTY_BOX);
                } else {
                    // Hidden entries are matched as package + "//" + activity name.
                    ArrayList<String> arrayList = Constants.getHiddenList(context);
                    if (arrayList.contains(p + "//" + l)) {
                        homeApps.set(counterHome, Constants.EMPTY_BOX);
                    }
                }
            }
            counterHome++;
        }

        // Saving the blanked list makes the removals permanent under this page key.
        arrayHelper.saveArray(parameter, homeApps);

        for (int i = 0; i < homeApps.size(); i++) {
            String entry = homeApps.get(i);
            String[] split = entry.split("//");
            // A one-part entry is drawn only when it equals EMPTY_BOX. Other one-part entries make
            // no view, but later ids still follow the list index.
            if (split.length == 1) {

                if (entry.equalsIgnoreCase(Constants.EMPTY_BOX)) {
                    // empty box
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    // Empty slot: a cell of the standard size holding a blank, icon-sized image,
                    // which onDrag uses for the hover shadow.
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);

                    ImageView imageView = new ImageView(context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params1.setMargins(0, h / 100, 0, 0);
                    imageView.setLayoutParams(params1);

                    relativeLayout.addView(imageView);
                    relativeLayout.setOnDragListener(this);
                    // The EMPTY_BOX tag and the index id let onDrag accept drops here.
                    relativeLayout.setTag(Constants.EMPTY_BOX);
                    relativeLayout.setId(i);

                }


            } else {
                String type = split[0];
                if (type.equalsIgnoreCase(Constants.TAG_APP)) {

                    // p is the package and l the activity name, taken from parts 1 and 2.
                    String p = split[1];
                    String l = split[2];

                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);

                    // The icon comes from the icon pack string read at the start of the build, and
                    // the shape mask is applied afterwards.
                    Drawable appIcon = Constants.getAppIcon(context, p, l, iconPackStr);

                    ShapeableImageView imageView = new ShapeableImageView(context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params1.setMargins(0, h / 100, 0, 0);
                    imageView.setLayoutParams(params1);

                    imageView.setImageDrawable(appIcon);
                    Constants.setAdaptiveShape(context, imageView);
                    relativeLayout.setId(i);
                    relativeLayout.addView(imageView);

                    String appName = Constants.getAppName(context, p);

                    // An app whose label equals "clock", ignoring case, gets a live analog face
                    // drawn over a clock background in place of its icon.
                    if (appName.equalsIgnoreCase("clock")) {

                        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.clock_back, null));

                        SimpleAnalogClock simpleAnalogClock = new SimpleAnalogClock(context);
                        relativeLayout.addView(simpleAnalogClock);
                        simpleAnalogClock.setHourTint(Color.BLACK);
                        simpleAnalogClock.setMinuteTint(Color.BLACK);
                        simpleAnalogClock.setSecondTint(Color.RED);
                        simpleAnalogClock.setFaceTint(Color.parseColor("#222222"));

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.setMargins(0, h / 100, 0, 0);
                        simpleAnalogClock.setLayoutParams(params);

                        simpleAnalogClock.setPadding(w / 100, w / 100, w / 100, w / 100);

                        // All clock cells of one build share the timer; each ticks once per
                        // second after a 1 s delay.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // The task runs on the timer thread, so it checks that the
                                // fragment is still added and posts the update to the UI thread,
                                // where views may be changed.
                                boolean attached = isAdded() && context != null;
                                if (getActivity() != null && attached && simpleAnalogClock != null) {
                                    getActivity().runOnUiThread(() -> {
                                        calendar = Calendar.getInstance();
                                        // Calendar.HOUR is on the 12-hour scale, 0 to 11, which
                                        // suits an analog face.
                                        simpleAnalogClock.setTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                                    });
                                }
                            }
                        }, 1000, 1000);

                    }


                    // Single-line label below the icon. Its top margin is the icon size plus 2 %
                    // of h, e.g. 150 + 48 = 198 px with a 150 px icon and h of 2400.
                    TextView textView = new TextView(context);
                    textView.setText(appName);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                    textView.setTypeface(typeface);
                    relativeLayout.addView(textView);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, MainActivity.iconSize(context) + h * 2 / 100, 0, 0);
                    textView.setLayoutParams(params2);
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setPadding(w / 100, 0, w / 100, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setShadowLayer(0.5f, 0.5f, 0.5f, Color.parseColor("#333333"));
                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constants.STILL_VIEW_APP_TAG);

                    // Index captured for this cell; it becomes locationGlobal on every touch.
                    int slot = i;
                    relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // The shared press state is rewritten on every event, so the
                            // long-press task always reads the cell touched last.
                            longPressApp = true;
                            pNameGlobal = p;
                            lNameGlobal = l;
                            userhandlecode = "0";
                            locationGlobal = slot;
                            viewGlobal = relativeLayout;
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                cancelLaunch = false;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(imageView, 1f, 0.95f, 1f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;
                                    // The long-press task runs after TIME_PRESSED unless a move, a
                                    // quick release or a cancel removes it.
                                    longPressHandler.postDelayed(longPressRunnable, TIME_PRESSED);
                                }
                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(imageView, 0.95f, 1f, 0.95f, 1f);
                                endtime = System.currentTimeMillis();

                                // A release within TIME_PRESSED (500 ms, the long-press delay)
                                // counts as a tap and cancels the pending long press, unless a
                                // move set cancelLaunch.
                                if (endtime - startTime < TIME_PRESSED) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    if (!cancelLaunch) {
                                        // A quick release with no move beyond the slop launches
                                        // the app from this view.
                                        LaunchApp.launchActivity(context, p, l, null, view);
                                    }
                                }
                                // Shows the cell again in case a long press hid it for a drag.
                                if (relativeLayout.getVisibility() != View.VISIBLE) {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float pointX = event.getRawX();
                                float pointY = event.getRawY();
                                // A move of more than 25 px from the down point on either axis
                                // cancels both the long press and the tap. Example: down at (100,
                                // 200), then a move to (130, 205): x moved 30, so both are
                                // cancelled.
                                int motionSlop = 25;
                                if (pointX > (initialX + motionSlop) || pointX < (initialX - motionSlop)) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                } else if (pointY > (initialY + motionSlop) || pointY < (initialY - motionSlop)) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                // A cancelled gesture drops the pending long press; cancelLaunch
                                // keeps its value.
                                longPressHandler.removeCallbacks(longPressRunnable);
                            }

                            return true;
                        }
                    });

                } else if (type.equalsIgnoreCase(Constants.TAG_FOLDER)) {

                    // f is the name of the folder's stored app list and n its display name.
                    String f = split[1];
                    String n = split[2];

                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(boxWidth * w / 100, boxHeigth * h / 100));
                    flexboxLayout.addView(relativeLayout);

                    Drawable appIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.folder_icon_win, null);

                    ImageView imageView = new ImageView(context);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params1.setMargins(0, h / 100, 0, 0);
                    imageView.setLayoutParams(params1);

                    imageView.setImageDrawable(appIcon);

                    relativeLayout.setId(i);
                    relativeLayout.addView(imageView);


                    TextView textView = new TextView(context);
                    textView.setText(n);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, homeAppsTextSize);
                    textView.setTypeface(typeface);
                    relativeLayout.addView(textView);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, MainActivity.iconSize(context) + h * 2 / 100, 0, 0);
                    textView.setLayoutParams(params2);
                    // Folder names may take two lines before the ellipsis, unlike app labels.
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setPadding(w / 100, 0, w / 100, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setShadowLayer(0.5f, 0.5f, 0.5f, Color.parseColor("#333333"));
                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constants.STILL_VIEW_FOLDER_TAG);

                    int slot = i;
                    relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // Pressing a folder first closes any open app popup.
                                if (MyPopUpWindow.popupWindowApp != null) {
                                    if (MyPopUpWindow.popupWindowApp.isShowing()) {
                                        MyPopUpWindow.hidePopUpView();
                                    }
                                }
                                // Marks the press as a folder press, so longPressRunnable takes
                                // the folder branch.
                                longPressApp = false;
                                cancelLaunch = false;
                                viewGlobal = relativeLayout;
                                locationGlobal = slot;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(imageView, 1f, 0.95f, 1f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;
                                    longPressHandler.postDelayed(longPressRunnable, TIME_PRESSED);
                                }
                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(imageView, 0.95f, 1f, 0.95f, 1f);
                                endtime = System.currentTimeMillis();

                                if (endtime - startTime < TIME_PRESSED) {

                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    if (!cancelLaunch) {
                                        // Records the folder's centre x, its upper-third y and its
                                        // index before the folder screen starts. The rename path
                                        // in onResume uses the index.
                                        tapLocX = viewGlobal.getX() + viewGlobal.getWidth() / 2;
                                        tapLocY = viewGlobal.getY() + viewGlobal.getHeight() / 3;
                                        folderOpenPosition = slot;
                                        // The folder screen receives the stored list name and the
                                        // display name as extras.
                                        Intent intent = new Intent(getActivity(), FolderActivity.class);
                                        intent.putExtra("folder_array_name", f);
                                        intent.putExtra("folder_name", n);
                                        startActivity(intent);
                                    }

                                }

                                if (relativeLayout.getVisibility() != View.VISIBLE) {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                                float pointX = event.getRawX();
                                float pointY = event.getRawY();
                                int motionSlop = 25;
                                if (pointX > (initialX + motionSlop) || pointX < (initialX - motionSlop)) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                } else if (pointY > (initialY + motionSlop) || pointY < (initialY - motionSlop)) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    cancelLaunch = true;
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                            }

                            return true;
                        }
                    });

                } else if (type.equalsIgnoreCase(Constants.TAG_CONTACT)) {
                }


            }

        }

    }

    /**
     * First drag location seen during a drag. 0 means unset, so both values are reset on drop and
     * on drag end.
     */
    float orignalPointX = 0, orignalPointY = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onDrag(View sourceView, DragEvent dragEvent) {


        View dragView = (View) dragEvent.getLocalState();

        switch (dragEvent.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                // Marks that the system accepted the drag.
                drag_started = true;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The popup stays while the finger wobbles near where dragging began and hides
                // once it leaves a box of 4 % of w. Example: w = 1080 gives 43 px, so a drag from
                // x = 300 to x = 350 hides it.
                if (orignalPointX == 0) {
                    orignalPointX = dragEvent.getX();
                }
                if (orignalPointY == 0) {
                    orignalPointY = dragEvent.getY();
                }

                int slopMargin = w * 4 / 100;

                if (dragEvent.getX() > orignalPointX + slopMargin || dragEvent.getX() < orignalPointX - slopMargin) {
                    MyPopUpWindow.hidePopUpView();

                } else if (dragEvent.getY() > orignalPointY + slopMargin || dragEvent.getY() < orignalPointY - slopMargin) {
                    MyPopUpWindow.hidePopUpView();

                }
                break;

            case DragEvent.ACTION_DROP:
                orignalPointX = 0;
                orignalPointY = 0;

                // Tags are compared by reference, so they must be set from the same Constants
                // fields they are tested against.
                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {

                    // Swapping exchanges the two slots. Example: dragging the app at index 2 onto
                    // the app at index 7 puts each in the other's slot. The list is then saved and
                    // the grid rebuilt, which also clears the hover animations.
                    Collections.swap(homeApps, sourceView.getId(), dragView.getId());

                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();

                }

                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    Collections.swap(homeApps, sourceView.getId(), dragView.getId());

                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();

                }
                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    Collections.swap(homeApps, sourceView.getId(), dragView.getId());

                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();

                }

                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    // App dropped on a folder: the folder icon closes again, the app's entry is
                    // appended to the folder's own list named in part 1 of the folder entry, and
                    // the app's home slot becomes EMPTY_BOX.
                    ViewGroup viewGroup = (ViewGroup) sourceView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_win);

                    String item = homeApps.get(sourceView.getId());
                    String[] split = item.split("//");
                    String fileName = split[1];

                    ArrayList<String> array = arrayHelper.getArray(fileName);
                    array.add(homeApps.get(dragView.getId()));

                    arrayHelper.saveArray(fileName, array);

                    homeApps.set(dragView.getId(), Constants.EMPTY_BOX);
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();

                }

                // Dropping an app or folder on an empty cell swaps it into place, leaving an empty
                // cell where it came from.
                if (sourceView.getTag() == Constants.EMPTY_BOX && (dragView.getTag() == Constants.DRAG_VIEW_APP_TAG || dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    Collections.swap(homeApps, sourceView.getId(), dragView.getId());

                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, homeApps);
                    loadHomeApps();

                }

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // Runs for each listening view when the drag ends, whether dropped or not.
                // Deferred with post, it shows the dragged cell again and resets its tag to
                // STILL_VIEW_APP_TAG; repeated runs set the same values.
                orignalPointX = 0;
                orignalPointY = 0;
                dragView.post(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setVisibility(View.VISIBLE);
                        dragView.setTag(Constants.STILL_VIEW_APP_TAG);
                    }
                });
                break;


            case DragEvent.ACTION_DRAG_ENTERED:
                // Hover feedback: empty cells get a shadow, app and folder cells slide into the
                // dragged cell's vacant slot, and a folder under a dragged app grows by 10 % and
                // shows its open icon.
                if (sourceView.getTag() == Constants.EMPTY_BOX && (dragView.getTag() == Constants.DRAG_VIEW_APP_TAG || dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    ViewGroup viewGroup = (ViewGroup) sourceView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    imageView.setBackgroundResource(R.drawable.empty_box_shadow);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    gotoDraggedViewLocation(dragView, dragView, sourceView);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    gotoDraggedViewLocation(dragView, dragView, sourceView);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    gotoDraggedViewLocation(dragView, dragView, sourceView);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    scaleAnimate(sourceView, 1f, 1.1f, 1f, 1.1f);
                    ViewGroup viewGroup = (ViewGroup) sourceView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_open);
                }

                break;
            case DragEvent.ACTION_DRAG_EXITED:

                // Undoes the matching ACTION_DRAG_ENTERED effect when the drag leaves the cell.
                if (sourceView.getTag() == Constants.EMPTY_BOX && (dragView.getTag() == Constants.DRAG_VIEW_APP_TAG || dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG)) {
                    ViewGroup viewGroup = (ViewGroup) sourceView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    imageView.setBackground(null);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    comeBackToStillView(dragView, dragView, sourceView);
                }
                if (sourceView.getTag() == Constants.STILL_VIEW_APP_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    comeBackToStillView(dragView, dragView, sourceView);
                }

                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_FOLDER_TAG) {
                    comeBackToStillView(dragView, dragView, sourceView);

                }

                if (sourceView.getTag() == Constants.STILL_VIEW_FOLDER_TAG && dragView.getTag() == Constants.DRAG_VIEW_APP_TAG) {
                    scaleAnimate(sourceView, 1.1f, 1f, 1.1f, 1f);
                    ViewGroup viewGroup = (ViewGroup) sourceView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    imageView.setImageResource(R.drawable.folder_icon_win);
                }

                break;
        }

        return true;
    }

    /**
     * Slides sourceView onto dragView's slot. Callers pass dragView as c, so relativeX and
     * relativeY are 0 and the offset is dragX - sourceX by dragY - sourceY. Example: a dragged
     * cell at (100, 500) and a target at (370, 500) give a move of -270 in x over 200 ms, held
     * afterwards.
     */
    void gotoDraggedViewLocation(View c, View dragView, View sourceView) {
        int[] dragViewLocation = new int[2];
        dragView.getLocationInWindow(dragViewLocation);
        int dragX = dragViewLocation[0];
        int dragY = dragViewLocation[1];

        int[] cardViewLocation = new int[2];
        c.getLocationInWindow(cardViewLocation);
        int cardX = cardViewLocation[0];
        int cardY = cardViewLocation[1];

        int[] sourceViewLocation = new int[2];
        sourceView.getLocationInWindow(sourceViewLocation);
        int sourceX = sourceViewLocation[0];
        int sourceY = sourceViewLocation[1];


        int relativeX = dragX - cardX;
        int relativeY = dragY - cardY;

        int relativeX2 = sourceX - cardX;
        int relativeY2 = sourceY - cardY;

        translateAnimation = new TranslateAnimation(0, relativeX - relativeX2, 0, relativeY - relativeY2);
        int duration = 200;
        translateAnimation.setDuration(duration);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        sourceView.startAnimation(translateAnimation);
    }

    /**
     * Reverse of gotoDraggedViewLocation: starts at the same offset and returns sourceView to its
     * place over 200 ms.
     */
    void comeBackToStillView(View c, View cardView, View sourceView) {
        int[] dragViewLocation = new int[2];
        cardView.getLocationInWindow(dragViewLocation);
        int dragX = dragViewLocation[0];
        int dragY = dragViewLocation[1];

        int[] cardViewLocation = new int[2];
        c.getLocationInWindow(cardViewLocation);
        int cardX = cardViewLocation[0];
        int cardY = cardViewLocation[1];

        int[] sourceViewLocation = new int[2];
        sourceView.getLocationInWindow(sourceViewLocation);
        int sourceX = sourceViewLocation[0];
        int sourceY = sourceViewLocation[1];


        int relativeX = dragX - cardX;
        int relativeY = dragY - cardY;

        int relativeX2 = sourceX - cardX;
        int relativeY2 = sourceY - cardY;

        translateAnimation = new TranslateAnimation(relativeX - relativeX2, 0, relativeY - relativeY2, 0);
        int duration = 200;
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        sourceView.startAnimation(translateAnimation);

    }

    /**
     * Scales about the view's centre over 300 ms and holds the end scale, so a pressed icon stays
     * at 95 % until the release animation restores it.
     */
    void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Drag shadow one and a half times the cell size, with the touch point at its centre.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {


        private Point mScaleFactor;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to one and a half times the width of the original View
            width = getView().getWidth() + getView().getWidth() / 2;

            // Sets the height of the shadow to one and a half times the height of the original View
            height = getView().getHeight() + getView().getHeight() / 2;

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);

        }

        @SuppressLint("CanvasSize")
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scales the Canvas to match the shadow size specified by mScaleFactor
            canvas.scale(mScaleFactor.x / (float) getView().getWidth(), mScaleFactor.y / (float) getView().getHeight());

            getView().draw(canvas);
        }
    }


    /**
     * Adds the most used apps of the last day to the home screen. With usage access, it gathers
     * foreground time per package, merges duplicates, sorts by time, keeps apps known to
     * PInfo.apps and adds them. Without access, it opens the settings screen and retries from
     * onResume.
     */
    public void loadMostUsedApps(Context context) {

        ArrayList<UsageList> objects = new ArrayList<>();

        boolean granted = Constants.isAccessGranted(context);

        if (granted) {

            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar dateStart = Calendar.getInstance();
            Calendar dateEnd = Calendar.getInstance();
            // The window runs from this moment yesterday to now. Example: at 15:00 on the 10th it
            // covers 15:00 on the 9th to 15:00 on the 10th. On the 1st, day 0 rolls back to the
            // last day of the previous month because Calendar is lenient by default.
            int day = dateEnd.get(Calendar.DAY_OF_MONTH);
            int month = dateEnd.get(Calendar.MONTH);
            int year = dateEnd.get(Calendar.YEAR);

            Log.e("TOME", day + "  " + month + "  " + year);

            dateStart.set(Calendar.DAY_OF_MONTH, day - 1);
            dateStart.set(Calendar.MONTH, month);
            dateStart.set(Calendar.YEAR, year);


            dateEnd.set(Calendar.DAY_OF_MONTH, day);
            dateEnd.set(Calendar.MONTH, month);
            dateEnd.set(Calendar.YEAR, year);


            // Daily buckets overlapping the window are returned, so one package can appear more
            // than once.
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, dateStart.getTimeInMillis(), dateEnd.getTimeInMillis());

            for (UsageStats usageStats : usageStatsList) {
                // The integer division happens before the float conversion. Example: 59,999 ms
                // gives 59 s. Any app under one second gives 0 and is skipped, as is this launcher
                // itself.
                float seconds = usageStats.getTotalTimeInForeground() / 1000;

                if (seconds != 0.0f) {
                    if (!usageStats.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                        UsageList usageList = new UsageList();
                        usageList.setPackName(usageStats.getPackageName());
                        usageList.setTotaltime(seconds);
                        objects.add(usageList);
                    }
                }

            }

            ArrayList<UsageList> list = new ArrayList<>();
            ArrayList<String> arrayList = new ArrayList<>();

            // Merges buckets by package, summing seconds. Example: 120 s and 30 s for one package
            // become one entry of 150 s.
            for (int i = 0; i < objects.size(); i++) {
                String pack = objects.get(i).getPackName();
                float totaltime = objects.get(i).getTotaltime();

                if (!arrayList.contains(pack)) {
                    arrayList.add(pack);
                    UsageList u = new UsageList();
                    u.setPackName(pack);
                    u.setTotaltime(totaltime);
                    list.add(u);

                } else {
                    for (int j = 0; j < list.size(); j++) {
                        String pp = list.get(j).getPackName();
                        if (pp.equalsIgnoreCase(pack)) {
                            float totaltime1 = list.get(j).getTotaltime() + totaltime;
                            UsageList u = new UsageList();
                            u.setPackName(pp);
                            u.setTotaltime(totaltime1);
                            list.set(j, u);
                        }
                    }

                }

            }


            // Most used first
            Collections.sort(list, new Comparator<UsageList>() {
                @Override
                public int compare(UsageList o1, UsageList o2) {
                    // Descending by whole seconds; fractions are dropped before comparing.
                    return (int) o2.getTotaltime() - (int) o1.getTotaltime();
                }
            });

            ArrayList<PInfo> topApps = new ArrayList<>();
            //Contains Packagenames
            for (int i = 0; i < list.size(); i++) {
                String packName = list.get(i).getPackName();
                // Only packages present in PInfo.apps are kept, in order of usage.
                for (int j = 0; j < PInfo.apps.size(); j++) {
                    if (packName.equalsIgnoreCase(PInfo.apps.get(j).getPname())) {
                        // The check runs before adding, so list sizes 0 to 15 admit another app
                        // and at most 16 are taken.
                        if (topApps.size() <= 15) {
                            topApps.add(PInfo.apps.get(j));
                        }
                    }
                }

            }

            for (int i = 0; i < topApps.size(); i++) {
                // Each app is added to the home screen through Constants, most used first.
                Constants.addAppToHome(context, topApps.get(i));
            }

        } else {
            // Opens the usage access screen and flags onResume to retry; an exception from
            // starting it is swallowed.
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                checkPopularApps = true;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Gestures on empty grid space: a tap clears overlays, a double tap locks the screen, and a
     * long press opens quick settings.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        final Context myContext;

        public GestureSwipeListenerApps(Context myContext) {
            this.myContext = myContext;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            MyPopUpWindow.hidePopUpView();
            HomeFragment.removeResizerView();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            lock();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                QuickSettingsLandscape(context);
            } else {
                QuickSettings(context);
            }

            super.onLongPress(e);

        }
    }

    /**
     * Locks the screen when the double-tap setting is on: through the accessibility service when
     * it is enabled, otherwise by prompting the user to enable it.
     */
    private void lock() {

        boolean doubleTapOn = Constants.isDoubleTapOn(context);

        if (!doubleTapOn) {
            return;
        }

        boolean enabled = Constants.isAccessibilityServiceEnabled(context, MyAccService.class);

        if (enabled) {
            sendMessageService(context, "lock");
        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
            }
        }

    }

    /**
     * Sends a local broadcast with action "do_stuff" and the command under "key".
     * LocalBroadcastManager delivers only within this process, so the receiver must live here.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the grid when a local broadcast arrives whose action is this page's key.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            loadHomeApps();

        }
    };


    /**
     * Set true once a rewarded ad starts showing full screen.
     */
    public static boolean VIDEO_AD_SHOWN = false;

    /**
     * The loaded rewarded ad; it is cleared once dismissed or failed.
     */
    private RewardedAd mRewardedAd;
    private String TAG = "AD_LOAD_LIVE";
    public static boolean showLiveWallAd = false;

    /**
     * Dialog offering a purchase or a rewarded video. Finishing the video adds a new page and
     * restarts the main screen.
     */
    private void watchAdToUnLock(Context context, BottomSheetDialog bottomSheetDialog) {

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
            public void onClick(View view) {

                // Invisible buttons ignore taps, so once watching starts neither button acts
                // again.
                if (get_prime.getVisibility() == View.INVISIBLE) {
                    return;
                }

                dialog.dismiss();
                Intent intent = new Intent(context, BillingActivity.class);
                startActivity(intent);

            }
        });

        watch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (watch_button.getVisibility() == View.INVISIBLE) {
                    return;
                }
                // Hides the offer and shows the progress bar while the ad loads.
                imageView6.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                watch_button.setVisibility(View.INVISIBLE);
                prime_content.setVisibility(View.INVISIBLE);
                or_text.setVisibility(View.INVISIBLE);
                removeAd.setVisibility(View.INVISIBLE);
                get_prime.setVisibility(View.INVISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.d(TAG, loadAdError.toString());
                                // On a load failure the reference is cleared.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                mRewardedAd = rewardedAd;
                                Log.d(TAG, "Ad was loaded.");

                                // Callbacks are attached before show, so dismissal, display
                                // failures and the start of display are all reported.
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
                                        // The new page is added on dismissal: a page with a random
                                        // 10-character key is created, the main screen restarts,
                                        // and the quick-settings sheet closes if it is still open.
                                        mRewardedAd = null;
                                        Constants.addNewHomePage(context, Constants.getRandomString(10));
                                        ApplyChanges.LOAD_MAIN_ACTIVITY(context);

                                        if (bottomSheetDialog != null) {
                                            if (bottomSheetDialog.isShowing()) {
                                                bottomSheetDialog.dismiss();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        mRewardedAd = null;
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
                                        // Display has started, so the flag is raised and the
                                        // spinner removed.
                                        VIDEO_AD_SHOWN = true;

                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                // Showing needs the hosting activity; when the fragment is
                                // detached, the loaded ad stays unshown.
                                if (mRewardedAd != null) {
                                    FragmentActivity activityContext = getActivity();
                                    if (activityContext == null) {
                                        return;
                                    }
                                    mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            // Earning the reward shows a toast and closes the
                                            // offer dialog; the page itself is added when the ad
                                            // is dismissed.
                                            Log.d(TAG, "The user earned the reward.");
                                            int rewardAmount = rewardItem.getAmount();
                                            String rewardType = rewardItem.getType();
                                            if (context != null) {
                                                Toast.makeText(context, context.getString(R.string.new_page_added), Toast.LENGTH_LONG).show();
                                            }

                                            if (dialog != null) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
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

        // The dialog appears at once; loading starts only when the watch button is tapped.
        dialog.show();

    }


}

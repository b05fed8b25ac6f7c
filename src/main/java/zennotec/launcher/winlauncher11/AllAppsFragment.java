/*
 * Shows the installed apps as a vertical list of named sections, each holding its own nested list
 * or grid of app rows. onCreateView copies the sections and apps from PInfo's static catalogue,
 * builds a SectionRecyclerAdapter over them, and sizes the two header icons from the width
 * measured in onAttach. Each section row creates a ChildRecyclerAdapter whose touch listener
 * shares static fields and handlers with the fragment: a press posts a delayed popup runnable, and
 * a quick release launches the app instead. The header icons flip the saved alphabetic and grid
 * settings, and the grid toggle swaps in a new adapter.
 */
package zennotec.launcher.winlauncher11;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.winlauncher11.settings.WallpaperChangeColorListener;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Views and press state live in static fields, so every instance shares them and the static
 * helpers below act on the most recently created view.
 */
public class AllAppsFragment extends Fragment {
    Context context;
    public ImageView filterIcon;
    public ImageView gridListIcon;
    public static IndexFastScrollRecyclerView allAppsRecyclerview;
    public static SectionRecyclerAdapter sectionRecyclerAdapter;
    public static ArrayList<PInfo> allAppsList;
    public static ArrayList<Section> sectionArrayList;
    /**
     * Sizes are derived from w, and onAttach swaps the metrics in landscape so that w holds the
     * upright width in both orientations.
     */
    int w, h;
    public static boolean isGridView = true;
    /**
     * onAttach sets this to 6 in landscape and 4 in portrait.
     */
    int GRID_SPAN_COUNT = 5;
    public static Typeface typeface;
    public static ConstraintLayout mainLay;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // onAttach runs before onCreate and onCreateView, so w and the span count are set by the
        // time the header icons are sized.
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;

        // Example: a 1080 x 2400 screen turned sideways reports 2400 x 1080, so w becomes 1080, as
        // when upright, and the span becomes 6.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = this.getResources().getDisplayMetrics().heightPixels;
            h = this.getResources().getDisplayMetrics().widthPixels;
            GRID_SPAN_COUNT = 6;
        } else {
            w = this.getResources().getDisplayMetrics().widthPixels;
            h = this.getResources().getDisplayMetrics().heightPixels;
            GRID_SPAN_COUNT = 4;
        }
    }


    /**
     * Press state shared between the row touch listeners and longPressRunnable; the popup shows
     * whatever the last touched row copied here.
     */
    public static Handler longPressHandler;
    public static long startTime, endtime;
    public static String pNameGlobal = "", lNameGlobal = "";
    public static int locationGlobal;
    public static View viewGlobal;
    public static float initialX, initialY;
    public static String userhandlercode;
    public static Runnable longPressRunnable;
    public static Runnable twoSecondRunnable;
    public static Handler twoSecondHandler;
    public static PInfo pInfoGLobal;
    public static boolean touchedNow;

    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Handler() binds to the current thread's looper. The same Runnable instances are reused
        // so that removeCallbacks in the touch listener cancels exactly what was posted.
        longPressHandler = new Handler();
        //Defining Runnable
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable fires 500 ms after a press, so the fragment may be detached by
                // then; without an activity no popup is shown.
                if (getActivity() != null) {
                    // Entries whose package name is "#settings" get no popup.
                    if (!pNameGlobal.equalsIgnoreCase("#settings")) {
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGlobal, initialX, initialY, pNameGlobal,
                                lNameGlobal, userhandlercode, false, false, false,
                                false, false, null);
                    }
                }
            }
        };
        twoSecondHandler = new Handler();
        //Defining Runnable
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_apps_fragment, container, false);

        // The adapter keeps a reference to sectionArrayList rather than a copy, so later changes
        // to this list show up after a notify.
        allAppsList = new ArrayList<>();
        sectionArrayList = new ArrayList<>();
        // The catalogue may have loaded before this view exists; start from what it holds.
        sectionArrayList.addAll(PInfo.sections);
        if (PInfo.apps != null) allAppsList.addAll(PInfo.apps);

        mainLay = view.findViewById(R.id.mainLay);

        allAppsRecyclerview = view.findViewById(R.id.recyclerView);

        typeface = Constants.getTypeface(context);

        // The starting mode comes from the saved grid setting. The outer list is always linear,
        // and each section row lays out its own apps.
        sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, Constants.isAllAppsGrid(context));
        allAppsRecyclerview.setAdapter(sectionRecyclerAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);

        allAppsRecyclerview.setLayoutManager(mLayoutManager);

        filterIcon = view.findViewById(R.id.filterIcon);
        gridListIcon = view.findViewById(R.id.gridListIcon);

        //tab
        if (MainActivity.isTab(context)) {
            RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
            filterParam.addRule(RelativeLayout.CENTER_VERTICAL);
            filterParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            filterParam.setMargins(w * 2 / 100, 0, 0, 0);
            filterIcon.setLayoutParams(filterParam);
        } else {
            RelativeLayout.LayoutParams filterParam = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            filterParam.addRule(RelativeLayout.CENTER_VERTICAL);
            filterParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            filterParam.setMargins(w * 2 / 100, w * 2 / 100, 0, w * 2 / 100);
            filterIcon.setLayoutParams(filterParam);
        }

        if (MainActivity.isTab(context)) {
            RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
            listParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            listParam.addRule(RelativeLayout.CENTER_VERTICAL);
            listParam.setMargins(0, 0, w * 2 / 100, 0);
            gridListIcon.setLayoutParams(listParam);
        } else {
            RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            listParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            listParam.addRule(RelativeLayout.CENTER_VERTICAL);
            listParam.setMargins(0, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            gridListIcon.setLayoutParams(listParam);
        }

        // Both icons get padding of 2% of w (21 px for w = 1080), which shrinks the drawn image
        // inside its fixed box.
        filterIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        gridListIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);

        // isGridView follows the grid setting.
        if (Constants.isAllAppsGrid(context)) {
            isGridView = true;
        } else {
            isGridView = false;
        }

        // The icon shows the current sort setting on entry, and the click handler below keeps it
        // in step.
        if (Constants.isAllAppsAlphabetic(context)) {
            filterIcon.setImageResource(R.drawable.sort_alphabet);
        } else {
            filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24);
        }

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the saved sort setting, then sets the icon and toast to match the new
                // state.
                if (Constants.isAllAppsAlphabetic(context)) {
                    Constants.setAllAppsAlphabetic(context, false);

                    Toast.makeText(context, getString(R.string.update_recent_apps), Toast.LENGTH_SHORT).show();
                    filterIcon.setImageResource(R.drawable.ic_baseline_data_usage_24);
                    sectionRecyclerAdapter.notifyDataSetChanged();
                } else {
                    Constants.setAllAppsAlphabetic(context, true);

                    Toast.makeText(context, getString(R.string.by_alphabetic_update), Toast.LENGTH_SHORT).show();
                    filterIcon.setImageResource(R.drawable.sort_alphabet);
                    sectionRecyclerAdapter.notifyDataSetChanged();
                }
                // MainActivity.loadPackages needs the activity, so it is called only while
                // attached.
                if (getActivity() != null) {
                    MainActivity.loadPackages(getActivity());
                }
            }
        });
        gridListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shrinks the icon to 0.7 over 100 ms. The toggle runs in the end action, after
                // which the icon settles at 0.8.
                gridListIcon.animate().scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        gridListIcon.animate().scaleX(0.8f).scaleY(0.8f);
                        // The setting is saved before setAdapter because binding reads
                        // Constants.isAllAppsGrid to choose each section's layout manager.
                        if (Constants.isAllAppsGrid(context)) {
                            Constants.setAllAppsGrid(context, false);

                            gridListIcon.setImageResource(R.drawable.all_apps_grid_icon);

                            //for change the data
                            allAppsRecyclerview.removeAllViews();
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, false);
                            allAppsRecyclerview.setAdapter(sectionRecyclerAdapter);

                        } else {
                            gridListIcon.setImageResource(R.drawable.all_apps_list_icon_white);

                            Constants.setAllAppsGrid(context, true);

                            //for change the data
                            allAppsRecyclerview.removeAllViews();
                            sectionRecyclerAdapter = new SectionRecyclerAdapter(context, sectionArrayList, true);
                            allAppsRecyclerview.setAdapter(sectionRecyclerAdapter);
                        }
                    }
                }).setDuration(100);
            }
        });

        // Applies the index bar styling to the view just created.
        changeRecylerViewColor(context);
        return view;
    }

    /**
     * Static so it can be called without this fragment. The null check covers calls made before
     * any view exists. It sets the index bar transparency value to 0, removes its margin and sets
     * a text size of 14.
     */
    public static void changeRecylerViewColor(Context context) {
        if (allAppsRecyclerview != null) {
            allAppsRecyclerview.setIndexBarTransparentValue(0);
            allAppsRecyclerview.setIndexbarMargin(0f);
            allAppsRecyclerview.setIndexTextSize(14);
        }
    }

    /**
     * Only refreshes the static typeface. App-name views read it when their holder is built, so
     * existing holders keep the old font until new ones are created.
     */
    public static void setTheme(Context context) {
        typeface = Constants.getTypeface(context);
    }

    /**
     * Outer adapter with one row per Section, each holding a nested RecyclerView for that
     * section's apps. It also feeds the fast-scroll index bar through SectionIndexer.
     */
    public class SectionRecyclerAdapter extends RecyclerView.Adapter<SectionRecyclerAdapter.ViewHolder>
            implements SectionIndexer {
        private Context context;
        private ArrayList<Section> sectionArrayList;
        /**
         * Passed on to every ChildRecyclerAdapter this adapter creates.
         */
        private boolean isGridMode;

        public SectionRecyclerAdapter(Context context, ArrayList<Section> itemsList, boolean isGridMode) {
            this.context = context;
            this.sectionArrayList = itemsList;
            this.isGridMode = isGridMode;
        }

        @NonNull
        @Override
        public SectionRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Section section = sectionArrayList.get(position);
            ArrayList<PInfo> sectionPInfo = section.getSectionPInfo();
            String sectionNameStr = section.getSectionName();
            holder.sectionName.setText(sectionNameStr);
            // Tapping a section title shows a snackbar with the total app count and this section's
            // count. With 120 apps and 8 in M, the text reads as the all-apps string, then - 120,
            // then the total-apps-in string, then m - 8, all lowercased.
            holder.sectionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int allAppsCount = allAppsList.size();
                    String sectionNameStr = section.getSectionName();
                    int sectionCount = sectionPInfo.size();

                    String sectionCountText = getString(R.string.total_apps_in) + " " + sectionNameStr;

                    String textStr = context.getString(R.string.all_apps_str) + " - " + allAppsCount + "  " + sectionCountText + " - " + sectionCount;

                    textStr = textStr.toLowerCase();

                    // Anchored to mainLay, the static root that the last created view set.
                    Snackbar snackbar = Snackbar.make(mainLay, textStr, Snackbar.LENGTH_LONG);
                    snackbar.show();

                    // The tint comes from WallpaperChangeColorListener, with #222222 passed as its
                    // last argument.
                    snackbar.setBackgroundTint(WallpaperChangeColorListener.getWallpaperPrimeColor(220, 0.6f, Color.parseColor("#222222")));
                    snackbar.setTextColor(Color.parseColor("#fbfbfb"));
                }
            });

            // A new child adapter is made on each bind, since a recycled row may have shown a
            // different section.
            ChildRecyclerAdapter childRecyclerAdapter = new ChildRecyclerAdapter(context, sectionPInfo, isGridMode);
            holder.childRecylerview.removeAllViews();
            RecyclerView.LayoutManager mLayoutManager;

            // The layout manager follows the saved setting rather than isGridMode, and grid mode
            // uses four columns. Each bind also sets the header toggle icon to match the setting.
            if (Constants.isAllAppsGrid(context)) {
                gridListIcon.setImageResource(R.drawable.all_apps_list_icon_white);
                mLayoutManager = new GridLayoutManager(context, 4);
                holder.childRecylerview.setLayoutManager(mLayoutManager);
            } else {
                gridListIcon.setImageResource(R.drawable.all_apps_grid_icon);
                mLayoutManager = new LinearLayoutManager(context);
                holder.childRecylerview.setLayoutManager(mLayoutManager);
            }
            holder.childRecylerview.setAdapter(childRecyclerAdapter);
        }

        @Override
        public int getItemCount() {
            return sectionArrayList.size();
        }

        @Override
        public Object[] getSections() {
            // Rebuilds mSectionPositions on every call, so getPositionForSection is valid only
            // after getSections has run. For example, names a, A, b give sections A and B at
            // positions 0 and 2.
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);

            if (sectionArrayList != null && sectionArrayList.size() > 0) {
                for (int i = 0, size = sectionArrayList.size(); i < size; i++) {
                    String section = sectionArrayList.get(i).getSectionName();

                    if (section.length() > 0) {
                        section = section.toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        // empty names get a placeholder section
                        sections.add("##");
                        // Named sections are deduplicated but placeholders are not, so two empty
                        // names give two ## entries.
                        mSectionPositions.add(i);
                    }
                }

                return sections.toArray(new String[0]);
            } else {
                return new String[0];
            }
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // sectionIndex indexes the list last built by getSections.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        private ArrayList<Integer> mSectionPositions;


        /**
         * Holds the title and the nested list. The typeface is applied once here, not on each
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sectionName;
            public RecyclerView childRecylerview;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                sectionName = itemView.findViewById(R.id.section_title_text);
                childRecylerview = itemView.findViewById(R.id.child_recyclerview);

                sectionName.setTypeface(Constants.getTypeface(context));
            }
        }
    }


    /**
     * Inner adapter listing one section's apps, or the filter results once a filter has published
     * them.
     */
    public class ChildRecyclerAdapter extends RecyclerView.Adapter<ChildRecyclerAdapter.MyViewHolder> implements Filterable {
        private Context context;
        private ArrayList<PInfo> homeAppsList;
        boolean isGridMode = true;

        public ChildRecyclerAdapter(Context context, ArrayList<PInfo> itemsList, boolean isGridMode) {
            this.context = context;
            this.homeAppsList = itemsList;
            this.isGridMode = isGridMode;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // The row layout is chosen from the mode fixed at construction, so switching modes
            // takes a new adapter.
            if (isGridMode) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single_list, parent, false);
            }
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            PInfo r = homeAppsList.get(position);

            String pName = r.getPname();
            String lName = r.getLaunchName();
            holder.app_icon.setImageDrawable(r.getIcon());
            holder.app_name.setText(r.getAppname());

            // Setting a listener replaces the one from an earlier bind of this holder, and this
            // listener captures r and position for the current bind.
            holder.single_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The pressed app and row are copied into statics on every event because
                    // longPressRunnable takes its popup arguments from these fields, not from this
                    // row.
                    pNameGlobal = r.getPname();
                    lNameGlobal = r.getLaunchName();
                    locationGlobal = position;
                    viewGlobal = holder.single_list;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                        touchedNow = true;

                        // A press shrinks the row to 95% about its centre and posts the popup to
                        // fire 500 ms later.
                        scaleAnimate(holder.single_list, 1.0f, 0.95f, 1.0f, 0.95f);
                        if (touchedNow) {
                            touchedNow = false;
                            longPressHandler.postDelayed(longPressRunnable, 500);
                        }
                        // Raw screen coordinates are kept so movement can be measured across the
                        // whole gesture.
                        initialY = event.getRawY();
                        initialX = event.getRawX();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;
                        endtime = System.currentTimeMillis();
                        // Example: down at 1000 ms and up at 1300 ms gives 300, which launches the
                        // app. Up at 1800 ms gives 800, which only restores the scale, because the
                        // popup already fired at 500.
                        long timeInterval = (endtime - startTime);
                        // A release inside 500 ms, before the popup fires, launches the app.
                        if (timeInterval < 500) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                            scaleAnimate(holder.single_list, 0.95f, 1.0f, 0.95f, 1.0f);
                            //onclick
                            LaunchApp.launchActivity(context, r.getPname(), r.getLaunchName(), null, view);

                        }
                        // This also holds for every release inside 500 ms, so the scale-back
                        // animation runs twice on a short tap.
                        if (timeInterval < 1200) {
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            scaleAnimate(holder.single_list, 0.95f, 1.0f, 0.95f, 1.0f);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        float finalY = event.getRawY();
                        float finalX = event.getRawX();
                        // Drift of more than 25 px on either axis cancels the pending popup. With
                        // initialX 300, finalX 326 cancels and 320 does not.
                        if (finalX > initialX + 25 || finalX < initialX - 25) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }
                        if (finalY > initialY + 25 || finalY < initialY - 25) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }

                        // Every move event also starts the scale-back animation again.
                        scaleAnimate(holder.single_list, 0.95f, 1.0f, 0.95f, 1.0f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // On cancel, for example when a scrolling parent takes the gesture, both
                        // pending runnables are removed and the row scales back.
                        longPressHandler.removeCallbacks(longPressRunnable);
                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        scaleAnimate(holder.single_list, 0.95f, 1.0f, 0.95f, 1.0f);
                    }

                    // Returning true consumes the gesture, so the row keeps receiving its move and
                    // up events.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return homeAppsList.size();
        }

        @Override
        public long getItemId(int pos) {
            return super.getItemId(pos);
        }

        @Override
        public Filter getFilter() {
            // Each call returns the same Filter instance.
            return filter;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name;
            public LinearLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);

                // Uses the static typeface as it stands when the holder is built.
                app_name.setTypeface(typeface);

                // The icon is square at MainActivity.iconSize, centred horizontally, with margins
                // of 1% of w (10 px for w = 1080).
                RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                iconParam.setMargins(w / 100, w / 100, w / 100, w / 100);
                iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                app_icon.setLayoutParams(iconParam);

                Constants.setAdaptiveShape(context, app_icon);
                app_name.setTextColor(Color.parseColor("#fbfbfb"));

                // Grid rows get bottom padding of 1% of h. List rows get 3% of w on the left (32
                // px for w = 1080) and 1% of w below.
                if (isGridMode) {
                    single_list.setPadding(0, 0, 0, h / 100);
                } else {
                    single_list.setPadding(w * 3 / 100, 0, 0, w / 100);
                }
            }
        }

        /**
         * Searches allAppsList, the whole catalogue, rather than this adapter's section, so after
         * publishing, this adapter lists matches from every section.
         */
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults result = new FilterResults();
                ArrayList<PInfo> filteredArrayList = new ArrayList<>();

                for (PInfo app : allAppsList) {
                    // Keywords of up to two characters match name prefixes and longer ones match
                    // any substring, ignoring case in both. "ma" matches Maps but not Gmail, while
                    // "mai" matches both. An empty keyword matches every app.
                    if (keyword.length() > 2) {
                        if (app.getAppname().toLowerCase().contains(keyword.toString().toLowerCase())) {
                            filteredArrayList.add(app);
                        }
                    } else {
                        if (app.getAppname().toLowerCase().startsWith(keyword.toString().toLowerCase())) {
                            filteredArrayList.add(app);
                        }
                    }
                }
                result.values = filteredArrayList;
                result.count = filteredArrayList.size();
                return result;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence keyword, FilterResults filterResults) {
                // Replaces the adapter's list reference with the results and leaves the section's
                // own list unchanged.
                homeAppsList = (ArrayList<PInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Puts the app into the first empty slot of the current home page and saves the page. With no
     * empty slot, nothing is saved and no message is shown.
     */
    public static void addAppToHome(Context context, String packageName, String launcName, String userHandle) {

        ArrayHelper arrayHelper = new ArrayHelper(context);

        ArrayList<String> arrayListApps = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);
        for (int i = 0; i < arrayListApps.size(); i++) {
            String slot = arrayListApps.get(i);

            // Slots are compared with EMPTY_BOX ignoring case. The stored entry joins the tag,
            // package, launch name and user handle with //.
            if (slot.equalsIgnoreCase(Constants.EMPTY_BOX)) {
                String saveStr = Constants.TAG_APP + "//" + packageName + "//" + launcName + "//" + userHandle;
                arrayListApps.set(i, saveStr);

                arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, arrayListApps);

                Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();

                // Returning after the first fill means only one slot is used.
                return;
            }
        }
    }

    /**
     * Scales about the view's centre over 300 ms. Fill-after keeps the end scale, so a row shrunk
     * on press stays at 95% until a later call scales it back.
     */
    public static void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation animate = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animate.setDuration(300);
        animate.setFillAfter(true);
        animate.setFillEnabled(true);
        view.startAnimation(animate);
    }
}

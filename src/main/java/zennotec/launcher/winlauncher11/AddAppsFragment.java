/*
 * Lets the user pick several apps from a copy of AllAppsFragment's list and place them either into
 * a folder or into the empty slots of a home page, chosen by the static WHICH_ADD key and
 * IS_FOLDER flag. The fragment and its nested adapter share static state: allAppsList,
 * selectedList, saveChanges and the adapter itself, so a tap in the adapter can update the
 * fragment's save button through updateSaveButton. Typing in the search field is debounced with a
 * Timer and then passed to the adapter's Filter, which swaps the list the adapter shows. Saving
 * writes through ArrayHelper, notifies through ApplyChanges and finishes the activity.
 */
package zennotec.launcher.winlauncher11;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AddAppsFragment extends Fragment {
    public static RelativeLayout mainLay;
    public static AllAppsAdapter allAppsAdapter;
    public static FastScrollRecyclerView allAppsRecyclerview;
    public static EditText search_text;
    /**
     * WHICH_ADD is the ArrayHelper key that is both read and saved. IS_FOLDER picks the path:
     * append to a folder, or fill empty slots on a page.
     */
    public static String WHICH_ADD="";
    public static boolean IS_FOLDER=false;
    int screenWidth, screenHeight;
    /**
     * Full copy of the app list. The filter always searches this list rather than the adapter's
     * current filtered list, so a query can both narrow and widen the results.
     */
    public static ArrayList<PInfo> allAppsList = new ArrayList<>();
    RelativeLayout search_box;
    ImageView close_button;
    /**
     * Holds tag strings built in onBindViewHolder, in the form TAG_APP//package//launch name//user
     * hash. Membership in this list decides each row's highlight and whether the save button is
     * shown.
     */
    public static ArrayList<String> selectedList = new ArrayList<>();
    private static Typeface typeface;
    static TextView saveChanges;
    Context context;
    TextView headText;
    /**
     * Holds the pending search task. onTextChanged cancels it on each edit.
     */
    private Timer timer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Measured here because onCreateView uses screenWidth for the search box corner radius.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_all_apps_fragment, container, false);
        headText = view.findViewById(R.id.headText);

        typeface = Constants.getTypeface(context);

        mainLay = view.findViewById(R.id.mainLay);
        allAppsRecyclerview = view.findViewById(R.id.all_apps_recylerview);
        search_text = view.findViewById(R.id.search_text);
        search_text.setBackground(null);
        search_box = view.findViewById(R.id.search_box);
        saveChanges= view.findViewById(R.id.save_button);
        // Hidden until at least one app is selected. updateSaveButton toggles it afterwards.
        saveChanges.setVisibility(View.GONE);
        saveChanges.setTypeface(typeface);
        headText.setTypeface(typeface);
        search_box.setVisibility(View.GONE);

        GradientDrawable search_box_drawable = new GradientDrawable();
        search_box_drawable.setColor(Color.parseColor("#fbfbfb"));
        close_button = view.findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashes the close button red and finishes after 100 ms, so the colour change is
                // visible before the screen closes.
                close_button.setBackgroundColor(Color.RED);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 100);
            }
        });


        // The radius is 3% of the screen width, using integer division: 1080 px gives 3240 / 100 =
        // 32 px.
        search_box_drawable.setCornerRadius(((screenWidth * 3) / 100));
        search_box.setBackground(search_box_drawable);

        // selectedList is static, so it is cleared here so that picks from an earlier visit do not
        // carry over. If AllAppsFragment has no list, the recycler gets no adapter.
        if (AllAppsFragment.allAppsList != null) {
            allAppsList.clear();
            selectedList.clear();
            allAppsList.addAll(AllAppsFragment.allAppsList);
            allAppsAdapter = new AllAppsAdapter(context, allAppsList);
            allAppsRecyclerview.setAdapter(allAppsAdapter);
        }


        // Shows four app cells per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        allAppsRecyclerview.setLayoutManager(mLayoutManager);

        search_text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // short delay so rapid typing only filters once
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread, so the view work is posted back
                        // to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the pager is on its first page, it moves to the second so the
                                // filtered results are visible.
                                if (AllAppsWrapper.view_pager != null) {
                                    if (AllAppsWrapper.view_pager.getCurrentItem() == 0) {
                                        AllAppsWrapper.view_pager.setCurrentItem(1);
                                    }
                                }
                                allAppsAdapter.getFilter().filter(s.toString());
                            }
                        });
                    }
                }, 50);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // onTextChanged fires before afterTextChanged for every edit, so the timer from the
            // previous keystroke is cancelled here. Only the last edit within 50 ms actually runs
            // the filter.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the folder path, every selected entry is appended to the end of the stored
                // folder list, with no check against entries already there. The folder is then
                // reloaded.
                if (IS_FOLDER){
                    ArrayHelper arrayHelper=new ArrayHelper(context);
                    ArrayList<String> arrayList=arrayHelper.getArray(WHICH_ADD);
                    arrayList.addAll(selectedList);
                    arrayHelper.saveArray(WHICH_ADD,arrayList);
                    ApplyChanges.LOAD_RELOAD_FOLDER(context);
                    getActivity().finish();
                }else {
                    // place each selected app into the next empty slot of the page
                    ArrayHelper arrayHelper=new ArrayHelper(context);
                    ArrayList<String> arrayList=arrayHelper.getArray(WHICH_ADD);
                    for (int i=0;i<selectedList.size();i++){
                        String text=selectedList.get(i);
                        // Each selected app takes the first EMPTY_BOX slot, and the list is saved
                        // after each placement. Selections beyond the free slots are not placed.
                        // Example: page [A, EMPTY, B, EMPTY] with selections [X, Y, Z] becomes [A,
                        // X, B, Y], and Z is not placed.
                        for (int j=0;j<arrayList.size();j++){
                            if (arrayList.get(j).equalsIgnoreCase(Constants.EMPTY_BOX)){
                                arrayList.set(j,text);
                                arrayHelper.saveArray(WHICH_ADD,arrayList);
                                break;
                            }
                        }
                    }
                    ApplyChanges.sendMessageHomePage(context,WHICH_ADD);
                    getActivity().finish();
                }
                // finish() does not stop this method, so the selection is still cleared
                // afterwards.
                selectedList.clear();
            }
        });
        return view;
    }


    /**
     * At first the adapter displays the fragment's allAppsList itself. After a filter runs,
     * homeAppsList points to the new filtered list instead.
     */
    public static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {
        private ArrayList<PInfo> homeAppsList;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView appName;
            public ImageView appIcon;
            public LinearLayout mainLay;

            public MyViewHolder(View view) {
                super(view);

                appName = view.findViewById(R.id.app_name);
                appIcon = view.findViewById(R.id.app_icon);
                mainLay = view.findViewById(R.id.single_list);
            }
        }


        public AllAppsAdapter(Context context, ArrayList<PInfo> homeAppsList) {
            this.context = context;
            this.homeAppsList = homeAppsList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single, parent, false);

            return new MyViewHolder(itemView);
        }

        /** A chosen row is tinted blue with a black border; the others are clear. */
        private void paintRow(MyViewHolder holder, boolean chosen) {
            if (chosen) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#991E88E5"));
                gradientDrawable.setStroke(2, Color.BLACK);
                holder.mainLay.setBackground(gradientDrawable);
            } else {
                holder.mainLay.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PInfo pInfo = homeAppsList.get(position);
            holder.appIcon.setImageDrawable(pInfo.getIcon());
            holder.appName.setText(pInfo.getAppname());
            holder.appName.setTypeface(typeface);
            holder.appName.setTextColor(Color.parseColor("#111111"));
            // Builds the same key format that addAppToHome stores. String equality on this key is
            // what decides selection.
            final String text=Constants.TAG_APP+"//"+pInfo.getPname()+"//"+pInfo.getLaunchName()+"//"+pInfo.getUser_hash_code();
            // Rows are recycled, so the highlight is repainted on every bind. Otherwise a row
            // could keep the colour of the previously bound app.
            paintRow(holder, selectedList.contains(text));
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row toggles its key in or out of selectedList, then repaints the
                    // row and updates the save button.
                    if (!selectedList.contains(text)){

                        selectedList.add(text);

                    }else {
                        selectedList.remove(text);
                    }
                    paintRow(holder, selectedList.contains(text));
                    updateSaveButton();


                }
            });
        }



        @Override
        public int getItemCount() {
            return homeAppsList.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * performFiltering runs on the Filter's worker thread. publishResults runs on the UI
         * thread, where the adapter is updated.
         */
        Filter filter = new Filter() {
            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<PInfo> filteredList = new ArrayList<>();

                // short queries match the start of the name, longer ones anywhere
                for (PInfo pInfo : allAppsList) {
                    // Example: "no" matches "Notes" but not "Keynotes", while "not" matches both.
                    // An empty query passes startsWith for every name, so the full list comes
                    // back.
                    if (constraint.length() > 2) {
                        if (pInfo.getAppname().toLowerCase().contains(constraint.toString().toLowerCase()))
                            filteredList.add(pInfo);
                    } else {
                        if (pInfo.getAppname().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                            filteredList.add(pInfo);
                    }
                }
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }


            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the adapter's list reference. allAppsList itself is left unchanged.
                homeAppsList = (ArrayList<PInfo>) results.values;


                notifyDataSetChanged();

            }
        };


        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, so ids change whenever the list is filtered.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a recycled holder is only reused for the
            // same position.
            return position;
        }

        @Override
        public String getSectionName(int position) {
            // The fast-scroll bubble shows the first letter of the app name, uppercased with the
            // root locale.
            return "" + homeAppsList.get(position).getAppname().toUpperCase(Locale.ROOT).charAt(0);
        }
    }

    /**
     * Writes the app into the first EMPTY_BOX slot of the current home page, saves the page and
     * shows a toast. If the page has no empty slot, nothing is saved and no toast appears.
     */
    public static void addAppToHome(Context context, PInfo pInfo) {
        ArrayHelper ah=new ArrayHelper(context);
        ArrayList<String> list=ah.getArray(MainActivity.CURRENT_HOME_PAGE);
        for (int i=0;i<list.size();i++){
            if (list.get(i).equalsIgnoreCase(Constants.EMPTY_BOX)){
                String text= Constants.TAG_APP+"//"+pInfo.getPname()+"//"+pInfo.getLaunchName()+"//"+pInfo.getUser_hash_code();
                list.set(i,text);
                ah.saveArray(MainActivity.CURRENT_HOME_PAGE,list);
                Toast.makeText(context, pInfo.getAppname()+" Added", Toast.LENGTH_SHORT).show();
                break;
            }
        }

    }

    public static void scaleAnimate(View view, float from_x, float to_x, float from_y, float to_y) {
        // Scales around the view's centre over 300 ms. Fill-after keeps the final scale once the
        // animation ends.
        ScaleAnimation animation = new ScaleAnimation(from_x, to_x, from_y, to_y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
    }

    /**
     * Static so the adapter's click handler can call it. It acts on the save button from the most
     * recent onCreateView.
     */
    static void updateSaveButton(){
        if (selectedList.size()>0){
            saveChanges.setVisibility(View.VISIBLE);
        }else {
            saveChanges.setVisibility(View.GONE);
        }

    }



}

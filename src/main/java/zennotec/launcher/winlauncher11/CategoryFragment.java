/*
 * Shows a four-column grid of pinned apps on the category page, backed by a string list saved
 * under MAIN_CAT_LIST. loadCategory matches that list against the loaded catalogue and builds a
 * fresh adapter. It runs on creation, on each LOAD_CATEGORY_PAGE local broadcast, and at the end
 * of every drag. A long press opens the app popup and starts a drag; dropping onto another icon
 * moves that entry in the static categoryApps and saves it. Grid positions and categoryApps
 * indexes stay equal, because both are filled in one pass.
 */
package zennotec.launcher.winlauncher11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    Context context;
    /**
     * categoryApps holds only the entries currently shown, in grid order, so an adapter position
     * indexes it directly; loadCategory replaces it on each load.
     */
    public static ArrayList<String> categoryApps = new ArrayList<>();
    public static String MAIN_CAT_LIST = "MAIN_CAT_LIST";
    /**
     * drag_started is public and static, so other code can tell whether a grid drag is in
     * progress.
     */
    public static boolean drag_started = false;
    RecyclerView recyclerView;
    TextView pinned_text;
    Typeface typeface;
    /**
     * w is the width in portrait and the height in landscape; icon margins are w / 100, so 1080 px
     * gives 10 px on each side.
     */
    int w;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_fragment, container, false);
        pinned_text = view.findViewById(R.id.pinned_text);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // The local state is the item view that was long-pressed, passed in by startDrag
                // in the adapter.
                View dragView = (View) event.getLocalState();
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        drag_started = true;
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // The popup stays up while the finger is over the dragged item's own cell
                        // and is hidden once the drag moves elsewhere.
                        if (recyclerView.findChildViewUnder(event.getX(), event.getY()) != dragView) {
                            MyPopUpWindow.hidePopUpView();
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        View target = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        // A drop on empty space or on the dragged item itself changes nothing.
                        // Example with [A,B,C,D]: dragging A (0) onto C (2) removes A to give
                        // [B,C,D], then inserts at 2 to give [B,C,A,D]. Dragging D (3) onto A (0)
                        // gives [D,A,B,C]. The target's adapter position still comes from the
                        // unchanged layout.
                        if (target != null && target != dragView) {
                            String entry = categoryApps.remove(recyclerView.getChildAdapterPosition(dragView));
                            categoryApps.add(recyclerView.getChildAdapterPosition(target), entry);
                            // Only the shown entries are saved, so saved entries with no catalogue
                            // match are dropped from storage by a successful drop.
                            new ArrayHelper(context).saveArray(MAIN_CAT_LIST, categoryApps);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // The reload rebuilds the grid in the saved order, which also brings back
                        // the item view that was hidden when the drag started.
                        drag_started = false;
                        loadCategory();
                        break;
                }
                return true;
            }
        });

        // The receiver is registered per view and removed in onDestroyView; the registration must
        // stay paired with that removal.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadCategory, new IntentFilter("LOAD_CATEGORY_PAGE"));
        loadCategory();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadCategory);
    }

    private BroadcastReceiver reloadCategory = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCategory();
        }
    };

    /**
     * The page is seeded once, from the first catalogue load, with every app that declares a
     * category. Entries are TAG_APP//package//activity//user and are shown only while the
     * catalogue holds them, so uninstalled and hidden apps drop out.
     */
    void loadCategory() {
        typeface = Constants.getTypeface(context);
        pinned_text.setTypeface(typeface);

        // PInfo.apps is null until the catalogue has loaded, and the grid is then left as it is.
        if (PInfo.apps == null) {
            return;
        }
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> savedList = arrayHelper.getArray(MAIN_CAT_LIST);
        SharedPreferences sharedPref = MainActivity.getSharedPreferences(context);
        // The flag is written before seeding, and an empty catalogue skips seeding, so seeding
        // happens at most once and only from a non-empty catalogue.
        if (!sharedPref.getBoolean("isCategorySeeded", false) && PInfo.apps.size() > 0) {
            sharedPref.edit().putBoolean("isCategorySeeded", true).apply();
            for (PInfo pInfo : PInfo.apps) {
                // Apps whose category is CATEGORY_UNDEFINED are not added to the page during
                // seeding.
                if (pInfo.getCategory() != ApplicationInfo.CATEGORY_UNDEFINED) {
                    savedList.add(Constants.TAG_APP + "//" + pInfo.getPname() + "//" + pInfo.getLaunchName() + "//" + pInfo.getUser_hash_code());
                }
            }
            arrayHelper.saveArray(MAIN_CAT_LIST, savedList);
        }

        categoryApps = new ArrayList<>();
        ArrayList<PInfo> pInfoList = new ArrayList<>();
        // Each entry is matched to the first catalogue app with the same package and activity; the
        // user part is not compared. Entries with no match are skipped in both lists, which keeps
        // the two lists aligned.
        for (String entry : savedList) {
            String[] split = entry.split("//");
            for (PInfo pInfo : PInfo.apps) {
                if (pInfo.getPname().equals(split[1]) && pInfo.getLaunchName().equals(split[2])) {
                    categoryApps.add(entry);
                    pInfoList.add(pInfo);
                    break;
                }
            }
        }
        // A new adapter is built on every load rather than the existing one being notified.
        recyclerView.setAdapter(new CategoryAdapter(pInfoList));
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        private ArrayList<PInfo> pInfoList;

        public CategoryAdapter(ArrayList<PInfo> pInfoList) {
            this.pInfoList = pInfoList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            PInfo pInfo = pInfoList.get(position);
            holder.app_icon.setImageDrawable(pInfo.getIcon());
            holder.app_name.setText(pInfo.getAppname());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The launch passes a null user, which starts the app for the current user
                    // even though the entry stores a user part.
                    LaunchApp.launchActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, view);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read at press time, so it indexes the categoryApps built by
                    // the latest load.
                    int id = holder.getAdapterPosition();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    drag_started = false;
                    // The fourth field of the entry, the stored user part, is passed to the popup.
                    MyPopUpWindow.showPopApp(getActivity(), view, id, location[0], location[1], pInfo.getPname(),
                            pInfo.getLaunchName(), categoryApps.get(id).split("//")[3], false, true, false,
                            false, false, null);
                    // The view itself is the drag's local state, which the grid's drag listener
                    // compares with the cell under the finger. Hiding the view leaves only the
                    // shadow visible during the drag.
                    view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                    view.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return pInfoList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);

                RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(MainActivity.iconSize(context), MainActivity.iconSize(context));
                // The margin is w / 100 on every side, the same spacing rule as the dock.
                iconParam.setMargins(w / 100, w / 100, w / 100, w / 100);
                iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                app_icon.setLayoutParams(iconParam);

                Constants.setAdaptiveShape(context, app_icon);
                // The typeface field is set at the start of loadCategory, before the adapter
                // exists, so new holders get the current font.
                app_name.setTypeface(typeface);
                app_name.setTextColor(Color.parseColor("#fbfbfb"));
            }
        }
    }
}

/*
 * Builds the dock as a row of app icons from a string list saved under DOCK_APPS_LIST.
 * loadDockApps clears the row, drops entries whose package is no longer installed, saves the
 * cleaned list and adds one icon per remaining entry. It runs when the view is created and on each
 * LOAD_DOCK_FRAG local broadcast; the receiver lives from onCreateView to onDestroyView. A tap
 * launches the app, and a long press opens the app popup with the icon's index in the saved list.
 */
package zennotec.launcher.winlauncher11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class DockFrag extends Fragment {
    public static String DOCK_APPS_LIST = "DOCK_APPS_LIST";
    Context context;
    LinearLayout dock_lay;
    /**
     * w is the width in portrait and the height in landscape; icon margins are w / 100 on each
     * side.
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
        View view = inflater.inflate(R.layout.dock_frag, container, false);
        dock_lay = view.findViewById(R.id.dock_lay);

        LocalBroadcastManager.getInstance(context).registerReceiver(reloadDock, new IntentFilter("LOAD_DOCK_FRAG"));
        loadDockApps();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadDock);
    }

    private BroadcastReceiver reloadDock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDockApps();
        }
    };

    /**
     * Entries are TAG_APP//package//activity//user. Entries of uninstalled packages are dropped
     * and the list saved back, so each icon's index matches its entry for the popup's Remove.
     */
    void loadDockApps() {
        // The row is cleared first so that a reload replaces the icons rather than appending to
        // them.
        dock_lay.removeAllViews();
        String iconPackStr = Constants.getIconPackStr(context);

        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> dockApps = new ArrayList<>();
        for (String entry : arrayHelper.getArray(DOCK_APPS_LIST)) {
            // The second field of an entry is the package; an entry whose package is not found is
            // left out.
            if (Constants.isPackageExisted(context, entry.split("//")[1])) {
                dockApps.add(entry);
            }
        }
        // The filtered list is saved even when nothing was dropped, so the saved order always
        // equals the icon order.
        arrayHelper.saveArray(DOCK_APPS_LIST, dockApps);

        for (int i = 0; i < dockApps.size(); i++) {
            String[] split = dockApps.get(i).split("//");
            String p = split[1];
            String l = split[2];
            String u = split[3];

            ShapeableImageView imageView = new ShapeableImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MainActivity.iconSizeDock(context), MainActivity.iconSizeDock(context));
            params.setMargins(w / 100, w / 100, w / 100, w / 100);
            imageView.setLayoutParams(params);
            // The icon is looked up with the current icon pack string, so a reload picks up a pack
            // change.
            imageView.setImageDrawable(Constants.getAppIcon(context, p, l, iconPackStr));
            Constants.setAdaptiveShapeDock(context, imageView);
            dock_lay.addView(imageView);

            // id is a per-icon copy of i, so each long-press listener keeps its own index into the
            // saved list.
            int id = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap launches with a null user, which starts the app for the current user
                    // whatever the stored user part is.
                    LaunchApp.launchActivity(context, p, l, null, view);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The stored user part u is passed to the popup together with the index.
                    MyPopUpWindow.showPopApp(getActivity(), view, id, location[0], location[1], p, l, u,
                            false, false, true, false, false, null);
                    return true;
                }
            });
        }
    }
}

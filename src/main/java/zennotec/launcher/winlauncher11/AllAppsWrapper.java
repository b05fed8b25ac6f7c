/*
 * Hosts a two-page pager, with the category page at position 0 and the all-apps list at 1, below a
 * search box, and opens on page 1. Each edit in the search box moves the pager to the list page
 * and rebuilds AllAppsFragment's shared section list from the typed text. The adapter is then told
 * to redraw. The inflated views are kept in static fields so static code such as
 * allWrapperSetTheme can reach them while a view exists.
 */
package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class AllAppsWrapper extends Fragment {
    Context context;
    /**
     * These static fields are replaced each time the view is created, so they always point at the
     * most recently inflated wrapper.
     */
    public static ViewPager view_pager;
    public static EditText search_box;
    public static ImageView backBlurr;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_apps_wrapper, container, false);

        backBlurr = view.findViewById(R.id.back_blurr);
        search_box = view.findViewById(R.id.search_box);
        view_pager = view.findViewById(R.id.view_pager);

        view_pager.setAdapter(new WrapperAdapter(getChildFragmentManager()));
        // The pager opens on the all-apps list rather than the category page.
        view_pager.setCurrentItem(1);

        search_box.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The filtered results appear only on page 1, so typing while the category page
                // shows switches to the list first.
                if (view_pager.getCurrentItem() == 0) {
                    view_pager.setCurrentItem(1);
                }
                // The keyword is lowercased, and filterApps lowercases each app name, so matching
                // ignores case.
                filterApps(s.toString().toLowerCase());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        allWrapperSetTheme(context);
        return view;
    }

    /**
     * Clears the shared section list and refills it in place, because the list adapter reads that
     * same list. An empty keyword restores the normal grouping from PInfo.sections; any other
     * keyword yields one untitled section of matches. With "ma" (two chars), "Maps" matches by
     * prefix but "Gmail" does not; with "mai" (three chars), "Gmail" matches by contains.
     */
    void filterApps(String keyword) {
        AllAppsFragment.sectionArrayList.clear();
        if (keyword.length() == 0) {
            AllAppsFragment.sectionArrayList.addAll(PInfo.sections);
        } else {
            ArrayList<PInfo> filteredList = new ArrayList<>();
            for (PInfo pInfo : AllAppsFragment.allAppsList) {
                String name = pInfo.getAppname().toLowerCase();
                // same rule as the drawer's own filters: short keywords match the start of the name
                if (keyword.length() > 2 ? name.contains(keyword) : name.startsWith(keyword)) {
                    filteredList.add(pInfo);
                }
            }
            AllAppsFragment.sectionArrayList.add(new Section("", filteredList));
        }
        // The adapter is notified only after the list is fully rebuilt, so it never redraws from a
        // half-filled list.
        AllAppsFragment.sectionRecyclerAdapter.notifyDataSetChanged();
    }

    public static void allWrapperSetTheme(Context context) {
        // search_box is null until the first onCreateView, so a theme call made earlier does
        // nothing.
        if (search_box != null) {
            search_box.setTypeface(Constants.getTypeface(context));
        }
    }

    public class WrapperAdapter extends FragmentPagerAdapter {

        public WrapperAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the category page and any other position the all-apps list;
            // getCount limits positions to 0 and 1.
            if (position == 0) {
                return new CategoryFragment();
            }
            return new AllAppsFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

/*
 * Holds one launchable app entry and, through static lists, the launcher's whole app catalogue.
 * getPackages starts a background task that lists launcher activities across user profiles, drops
 * hidden ones, appends a synthetic settings entry and stores the result in apps. Back on the main
 * thread the task seeds the home page and dock on the very first run, sorts the list and groups it
 * into sections. Sections are either one per first letter or a single newest-first group. It then
 * pushes both lists to AllAppsFragment and asks the category page to reload.
 */
package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PInfo {

    /**
     * Result of the latest load. It is null until the first task finishes doInBackground, and a
     * new load replaces it whole, so a load still ending keeps the list it made.
     */
    public static ArrayList<PInfo> apps;
    /**
     * Built from apps in onPostExecute and cleared and rebuilt on every load.
     */
    public static ArrayList<Section> sections = new ArrayList<>();
    public static boolean isAppReady = false;

    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private int category;
    private String launchName = "";
    private int versionCode = 0;
    private UserHandle _userHandle;
    private int user_hash_code;
    private Drawable icon;
    private Date installDate;
    /**
     * Package name of every enumerated activity, hidden ones included, in enumeration order. A
     * package with several launcher activities appears once per activity.
     */
    public static ArrayList<String> pNameList = new ArrayList<>();
    /**
     * Set on the instance that ran getPackages and used only to log the load time in whole
     * seconds.
     */
    long startTime, endTime;
    /**
     * Distinct ApplicationInfo categories seen in the last load on API 26 and above. It is filled
     * only on the instance that ran getInstalledApps.
     */
    HashSet<Integer> categoryVal = new HashSet<>();

    /**
     * Icon pack id read in onPreExecute. When it is empty, system badged icons are used instead of
     * Constants.getAppIcon.
     */
    String iconPackStr = "";



    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns at once. Results arrive later in apps and sections through LoadAppsTask, so they
     * are not ready right after this call.
     */
    public void getPackages(Context context){
        isAppReady = false;
        new LoadAppsTask(context).execute();

    }



    public UserHandle get_userHandle() {
        return _userHandle;
    }

    public void set_userHandle(UserHandle _userHandle) {
        this._userHandle = _userHandle;
    }

    public int getUser_hash_code() {
        return user_hash_code;
    }

    public void setUser_hash_code(int user_hash_code) {
        this.user_hash_code = user_hash_code;
    }

    /**
     * Builds a fresh list without touching apps and runs on the worker thread from doInBackground.
     * It reads iconPackStr, which onPreExecute sets first. Hidden entries are matched by package +
     * "//" + activity class, e.g. "com.example//com.example.Main".
     */
    public ArrayList<PInfo> getInstalledApps(Context context) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();


        List<String> hiddenList = Constants.getHiddenList(context);


        // On API 26 and above LauncherApps walks every user profile, so work-profile apps are
        // listed with their own UserHandle. The older path sees only the current user.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            LauncherApps mLauncherApps;
            mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<UserHandle> profiles = mLauncherApps.getProfiles();
            for (UserHandle profile : profiles) {
                // A null package asks for every launcher activity in that profile.
                List<LauncherActivityInfo> apps = mLauncherApps.getActivityList(null, profile);
                for (LauncherActivityInfo info : apps) {
                    PInfo newInfo = new PInfo();

                    newInfo.pname = info.getApplicationInfo().packageName;
                    newInfo.launchName = info.getComponentName().getClassName();
                    newInfo.installDate = new Date(info.getFirstInstallTime());
                    pNameList.add(newInfo.pname);



                    // With no icon pack, the badged icon keeps any profile badge. An icon pack
                    // lookup can yield null, hence the guard before clearing its filter.
                    if(iconPackStr.equalsIgnoreCase("")){
                        info.getBadgedIcon(0).clearColorFilter();
                        newInfo.icon = info.getBadgedIcon(0);
                    } else{
                        newInfo.icon = Constants.getAppIcon(context,newInfo.pname,newInfo.launchName,iconPackStr);
                        if(newInfo.icon!=null){
                            newInfo.icon.clearColorFilter();
                        }
                    }
                    newInfo.appname = info.getLabel().toString();
                    newInfo._userHandle = profile;
                    // Lets entries with the same package and activity in different profiles be
                    // told apart.
                    newInfo.user_hash_code = profile.hashCode();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        int app_category = info.getApplicationInfo().category;

                        newInfo.setCategory(app_category);
                        categoryVal.add(app_category);
                    }

                    // Hidden apps are still recorded in pNameList above and are only left out of
                    // the result.
                    if(!hiddenList.contains(newInfo.pname+"//"+newInfo.launchName))
                        res.add(newInfo);
                }

            }
        } else {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo ri = pkgAppsList.get(i);


                PInfo newInfo = new PInfo();

                newInfo.appname = ri.activityInfo.loadLabel(context.getPackageManager()).toString();

                newInfo.pname = ri.activityInfo.packageName;
                newInfo.launchName = ri.activityInfo.name;
                // Entries on this path always belong to the calling user, and user_hash_code stays
                // 0.
                newInfo._userHandle = android.os.Process.myUserHandle();
                pNameList.add(newInfo.pname);
                newInfo.icon = Constants.getAppIcon(context,newInfo.pname,newInfo.launchName,iconPackStr);
                try {
                    newInfo.installDate = new Date(context.getPackageManager().getPackageInfo(newInfo.pname, 0).firstInstallTime);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the package vanished between the query and this lookup, the epoch date
                    // makes it sort last in newest-first order.
                    newInfo.installDate = new Date(0);
                }


                if(!hiddenList.contains(newInfo.getPname()+"//"+newInfo.getLaunchName()))
                    res.add(newInfo);
            }

        }

        // Synthetic entry for the launcher's own settings screen. It is added after the
        // hidden-list filter, so it can never be hidden, and it has no UserHandle and an epoch
        // install date.
        PInfo settingsInfo = new PInfo();
        settingsInfo.appname = "#Settings";
        settingsInfo.pname = "#Settings";
        settingsInfo.launchName = "#Settings";
        settingsInfo.installDate = new Date(0);
        settingsInfo.icon = ResourcesCompat.getDrawable(context.getResources(),R.drawable.win_settings_color,null);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.e("app_category",0+"");
            settingsInfo.setCategory(0);
        }
        res.add(settingsInfo);



        return res;
    }



    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLaunchName() {
        return launchName;
    }

    public void setLaunchName(String launchName) {
        this.launchName = launchName;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }





    /**
     * Inner class, so it reads and writes the fields of the PInfo that called getPackages.
     * onPreExecute runs on the main thread, then doInBackground on a worker, then onPostExecute on
     * the main thread.
     */
    public class LoadAppsTask extends AsyncTask<String, Void, String> {

        Context context;


        private LoadAppsTask(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(String... voids) {
            // Loads run one after another on the worker, so only one fills pNameList at a time.
            pNameList.clear();
            apps = getInstalledApps(context);
            return null;
        }


        @Override
        protected void onPostExecute(String aVoid) {
            endTime = System.currentTimeMillis();
            System.out.println((endTime - startTime) / 1000);
            // Integer division truncates, so 1800 ms logs as 1 sec.
            long time_taken = (endTime - startTime) / 1000;
            // Runs before the sort below, so home and dock slots are filled in enumeration order,
            // not by name.
            firstTimeLaunch(context);
            Log.e("timetaken", time_taken + " sec");
            // Case-insensitive name order. The letter sections keep this order inside each group.
            Collections.sort(apps, new Comparator<PInfo>() {
                @Override
                public int compare(PInfo lhs, PInfo rhs) {
                    return (lhs.getAppname().compareToIgnoreCase(rhs.getAppname()));
                }
            });

            SharedPreferences sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            sections.clear();
            if(Constants.isAllAppsAlphabetic(context)){
                // A set keeps each initial once, and uppercasing makes "chrome" and "Camera" share
                // "C".
                HashSet<String> sections_list = new HashSet<>();
                for(int i = 0;i<apps.size();i++) {
                    PInfo pInfo = apps.get(i);
                    // Empty labels are skipped, so such apps fall into no section.
                    if(pInfo.getAppname().length()>0)
                        sections_list.add(pInfo.getAppname().substring(0, 1).toUpperCase());
                }
                Log.d("sections_list",sections_list+"");
                ArrayList<String> stringList = new ArrayList<>(sections_list);
                // Natural String order puts symbol initials such as the "#" of the settings entry
                // before letters.
                Collections.sort(stringList);

                // For each initial it rescans all apps, costing sections × apps comparisons. For
                // example, "Camera", "chrome" and "Clock" all land in section "C", still in name
                // order.
                for(int i=0;i<stringList.size();i++){
                    String section_name = stringList.get(i);
                    ArrayList<PInfo> sectionPinfo = new ArrayList<PInfo>();
                    for(int k = 0;k<apps.size();k++){
                        PInfo pInfo = apps.get(k);
                        if(pInfo.getAppname().length()>0){
                            if(pInfo.getAppname().substring(0, 1).equalsIgnoreCase(section_name)){
                                sectionPinfo.add(pInfo);
                            }
                        }
                    }
                    Section section = new Section(section_name,sectionPinfo);
                    sections.add(section);
                }
            }
            else {
                sections.clear();
                // Newest install first. This also reorders the shared apps list, so allAppsList
                // below receives date order too.
                Collections.sort(apps, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo lhs, PInfo rhs) {
                        return (rhs.getInstallDate().compareTo(lhs.getInstallDate()));
                    }
                });
                ArrayList<PInfo> sectionPinfo = new ArrayList<PInfo>();
                for(int i=0;i<apps.size();i++){
                    sectionPinfo.add(apps.get(i));
                }
                // One unnamed section holds every app.
                Section section = new Section("",sectionPinfo);

                sections.add(section);
            }


            // The fragment's lists are refreshed only when its recycler view exists.
            if(AllAppsFragment.allAppsRecyclerview!=null){
                AllAppsFragment.sectionArrayList.clear();
                AllAppsFragment.sectionArrayList.addAll(sections);
                AllAppsFragment.sectionRecyclerAdapter.notifyDataSetChanged();
            }
            if(AllAppsFragment.allAppsList!=null){
                AllAppsFragment.allAppsList.clear();
                AllAppsFragment.allAppsList.addAll(apps);
            }

            ApplyChanges.LOAD_CATEGORY_PAGE(context);

        }


        @Override
        protected void onPreExecute() {
            // Read on the main thread before the worker needs it in getInstalledApps.
            iconPackStr = Constants.getIconPackStr(context);
            startTime = System.currentTimeMillis();
            // apps is null before the first load, and categoryVal is cleared only once an earlier
            // load exists. apps itself is left to an earlier load whose end is still pending.
            if(apps!=null){
                categoryVal.clear();
            }



        }

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    /**
     * Seeds home page 1 and the dock once per install, guarded by isFirstTimeLaunch. The flag is
     * set false before any work, so a run that stops midway is not repeated.
     */
    private void firstTimeLaunch(Context context) {

        SharedPreferences sharedPref = MainActivity.getSharedPreferences(context);
        boolean isFirstLaunch = sharedPref.getBoolean("isFirstTimeLaunch",true);


        if(isFirstLaunch){

            PInfo pInfo = null;
            sharedPref.edit().putBoolean("isFirstTimeLaunch",false).apply();

            ArrayHelper arrayHelper = new ArrayHelper(context);
            ArrayList<String> homeAppsPage1 = Constants.getHomeAppsList(context, "HOME_APPS_PAGE_1");
            ArrayList<String> dockApps = arrayHelper.getArray("DOCK_APPS_LIST");

            for(int i=0;i<apps.size();i++){
                pInfo = apps.get(i);
                String packageName = pInfo.getPname();
                String appName = pInfo.getAppname();


                // A fixed set of package-name substrings, plus any app labelled "clock", goes to
                // home page 1.
                if(packageName.contains("com.facebook.katana")||packageName.contains("com.google.android.googlequicksearchbox")||packageName.contains("com.instagram.android")||packageName.contains("com.snapchat.android")||packageName.contains("com.google.android.apps.nbu.paisa.user")||packageName.contains("com.phonepe.app")||packageName.contains("com.android.chrome")||packageName.contains("com.whatsapp")||packageName.contains("com.google.android.apps.youtube.music")||packageName.contains("com.spotify.music")||packageName.contains("com.google.android.youtube")||packageName.contains("com.android.vending")||appName.equalsIgnoreCase("clock")){

                    // Takes the first EMPTY_BOX slot. When no empty slot is left, the app is
                    // skipped.
                    for(int j = 0;j<homeAppsPage1.size();j++){
                        if(homeAppsPage1.get(j).equalsIgnoreCase(Constants.EMPTY_BOX)){
                            // Slot format is TAG_APP//package//activity//user hash code.
                            homeAppsPage1.set(j,Constants.TAG_APP+"//"+pInfo.getPname()+"//"+pInfo.getLaunchName()+"//"+pInfo.getUser_hash_code());
                            arrayHelper.saveArray("HOME_APPS_PAGE_1",homeAppsPage1);
                            break;
                        }
                    }
                }

                // The dock matches exact labels, ignoring case. A "clock" app is placed both here
                // and on the home page, and every match is appended even if already present.
                if(pInfo.getAppname().equalsIgnoreCase("phone")||pInfo.getAppname().equalsIgnoreCase("messages")||pInfo.getAppname().equalsIgnoreCase("chrome")||pInfo.getAppname().equalsIgnoreCase("clock")){
                    dockApps.add(Constants.TAG_APP+"//"+pInfo.getPname()+"//"+pInfo.getLaunchName()+"//"+pInfo.getUser_hash_code());
                }



            }
            // Both arrays are saved before the home page and dock are told to reload.
            arrayHelper.saveArray("DOCK_APPS_LIST",dockApps);
            arrayHelper.saveArray("HOME_APPS_PAGE_1",homeAppsPage1);

            ApplyChanges.sendMessageHomePage(context,"HOME_APPS_PAGE_1");
            ApplyChanges.LOAD_DOCK_FRAG(context);


        }

    }


}

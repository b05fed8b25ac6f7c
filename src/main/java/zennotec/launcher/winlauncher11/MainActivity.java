/*
 * Runs a home screen: a ViewPager of home pages with a dots indicator, a dock, a clock and date
 * refreshed every second, a slide-up app drawer, and three slide-in panels (news, calendar,
 * control center) that share one touch-blocking overlay. onCreate wires everything in a set order:
 * receivers, drawer and dock fragments, pager adapter, click listeners, theme, a per-second timer,
 * a delayed walkthrough, a purchase check and an optional ad. Panel and drawer visibility live in
 * boolean flags that the icon listeners, the overlay, hidePopUpControlCenters and onBackPressed
 * all read and flip. Several fields are static, so other classes can reach the pager, the drawer
 * container, the screen size and the current page without an activity reference. Local broadcasts
 * from elsewhere in the app reload the news panel, reapply the theme or recreate the activity.
 */
package zennotec.launcher.winlauncher11;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.winlauncher11.mywidgets.CalendarWidget;
import zennotec.launcher.winlauncher11.mywidgets.ControlCenterFragment;
import zennotec.launcher.winlauncher11.mywidgets.FeederBigMinimal;
import zennotec.launcher.winlauncher11.search.GlobalSearch;
import zennotec.launcher.winlauncher11.settings.WallpaperChangeColorListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class MainActivity extends AppCompatActivity {


    /**
     * Set to the activity itself in onCreate. The null checks in the helpers and timer callbacks
     * test this field.
     */
    Context context;
    /**
     * doTime replaces it on every timer tick, and the clock text is read from it right after.
     */
    public static Calendar calendar;
    /**
     * Screen size in pixels, stored with portrait meaning and used for off-screen positions and
     * icon sizes.
     */
    public static int h,w;

    TextView timeText,dateText;
    public static ViewPager viewPager;

    public static DotsIndicator dots_indicator;

    ArrayList<String> homePagesList = new ArrayList<>();
    ArrayList<Fragment> fragmentsList;
    /**
     * Name of the page now selected in the pager. The page-change listener keeps it in step with
     * the stored page list.
     */
    public static String CURRENT_HOME_PAGE = "";

    ImageView settingsIcon,allAppsIcon,search_icon;
    ImageView news_icon;
    public static FrameLayout all_apps_container ;
    /**
     * True while the drawer sits at translationY 0. toggleAllAppsIcon flips it and onBackPressed
     * clears it.
     */
    public  static boolean allAppsShowing ;
    Timer timer;

    RelativeLayout calendar_frag;
    BillingClient billingClient;
    /**
     * Each field only holds the last transaction started for its container. A new one is begun on
     * every call.
     */
    FragmentTransaction fragmentTransactionCal,fragmentTransactionControl,fragmentTransactionNews,fragmentTransactionDock,fragmentTransactionAllApps;
    RelativeLayout dock_container;
    RelativeLayout control_frag;
    ImageView arrow_icon;
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns the static instance if one is set. Otherwise it asks Firebase for the instance on
     * each call without storing it in the field.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if(firebaseAnalytics!=null){
            return firebaseAnalytics;
        }
        else {
            return FirebaseAnalytics.getInstance(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Locks the orientation to whichever one Constants reports for this device, so the size
        // math below works in one fixed orientation.
        if(Constants.isPortrait(this)){
            // in portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // In landscape the two metrics are swapped into w and h, so both keep their portrait
        // meaning. For example, a 2400x1080 landscape display gives w=1080 and h=2400.
        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            w = this.getResources().getDisplayMetrics().heightPixels;
            h = this.getResources().getDisplayMetrics().widthPixels;
        } else{

            w = this.getResources().getDisplayMetrics().widthPixels;
            h =  this.getResources().getDisplayMetrics().heightPixels;

        }

        // Local broadcasts: one recreates this activity, one reloads the news panel and one
        // reapplies the accent theme. All three are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter("LOAD_MAIN_ACTIVITY"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadNews, new IntentFilter("LOAD_NEWS_FRAG"));
        LocalBroadcastManager.getInstance(context).registerReceiver(setTheme, new IntentFilter("LOAD_MAIN_ACTIVITY_THEME"));
        setContentView(R.layout.activity_main);

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. Without this scheme the filter would match
        // none of the three actions.
        filter.addDataScheme("package");

        appListener = new AppListener();

        // System-wide receiver for installs and removals. It is unregistered in onDestroy.
        registerReceiver(appListener, filter);

        // The drawer and dock fragments are committed before any view is looked up. Commits run
        // later, so fragment views such as AllAppsWrapper.search_box can still be null when
        // setAccentTheme runs below, which is why it checks for null.
        redoAllAppsFragment(new AllAppsWrapper(),"all_apps_frag");

        redoDockApps(new DockFrag(),"dock_apps_frag");

        // This list must exist before MyAdapter is built a few lines down, because the adapter
        // constructor fills it.
        fragmentsList = new ArrayList<>();

        dock_container = findViewById(R.id.dock_container);
        calendarLay =  findViewById(R.id.calendarLay);
        calendar_frag =  findViewById(R.id.calendar_frag);
        control_frag =  findViewById(R.id.control_frag);
        news_frag = findViewById(R.id.news_frag);

        block_lay = findViewById(R.id.block_lay);

        viewPager = findViewById(R.id.view_pager);
        dock_apps = findViewById(R.id.dock_apps);
        end_box = findViewById(R.id.end_box);

        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // The limit equals the number of pages, so every home page fragment stays alive instead of
        // being destroyed when it is scrolled away.
        viewPager.setOffscreenPageLimit(Constants.getHomePagesList(context).size());

        dots_indicator = findViewById(R.id.dots_indicator);
        timeText = findViewById(R.id.timeText);
        dateText = findViewById(R.id.dateText);
        dots_indicator.setViewPager(viewPager);


        allAppsIcon = findViewById(R.id.all_apps_icon);
        search_icon = findViewById(R.id.search_icon);

        settingsIcon = findViewById(R.id.settings_icon);
        all_apps_container = findViewById(R.id.all_apps_container);
        news_icon =  findViewById(R.id.news_icon);

        arrow_icon = findViewById(R.id.arrow_icon);

        // The drawer starts one screen height down, below the bottom edge. toggleAllAppsIcon
        // animates it between h and 0.
        all_apps_container.setY(h);

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsPage.class);
                startActivity(intent);
            }
        });

        allAppsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAllAppsIcon();
            }
        });

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GlobalSearch.class);
                startActivity(intent);
            }
        });

       // Assumes the stored page list has at least one entry. An empty list would throw here.
       CURRENT_HOME_PAGE =  Constants.getHomePagesList(context).get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes the same stored list the adapter was built from, so the name
                // matches the page on screen as long as that list has not changed since.
                CURRENT_HOME_PAGE = Constants.getHomePagesList(context).get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The news panel starts one screen width to the right. Opening slides it to translation 0,
        // and closing slides it back to w.
        news_frag.setX(w);

        news_icon.setImageResource(R.drawable.globe_icon);


        news_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Made visible before either branch so the slide-in can be seen. The hide branch
                // sets it to GONE again once the slide-out ends.
                news_frag.setVisibility(View.VISIBLE);

                // Press feedback: the icon shrinks to 90% over 100 ms, then the end action
                // restores full scale.
                news_icon.animate().scaleX(0.9f).setDuration(100);
                news_icon.animate().scaleY(0.9f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        news_icon.animate().scaleX(1f).setDuration(100);
                        news_icon.animate().scaleY(1f).setDuration(100);
                    }
                }).setDuration(100);

               if(isNewsShowing){

                   isNewsShowing = false;

                   // The content is swapped for an empty Fragment only after the 300 ms slide-out
                   // ends, so the panel does not go blank while it is still on screen.
                   news_frag.animate().withEndAction(new Runnable() {
                       @Override
                       public void run() {

                           redoNews(new Fragment(),"news_frag");
                           block_lay.setVisibility(View.GONE);
                           news_frag.setVisibility(View.GONE);
                       }
                   }).translationX(w).setDuration(300);
               }
               else {
                isNewsShowing = true;
                news_frag.animate().translationX(0).setDuration(300);
                block_lay.setVisibility(View.VISIBLE);
                // A new feed fragment is created on every opening rather than kept between
                // openings.
                redoNews(new FeederBigMinimal(),"news_frag");


               }

            }
        });

        // Parked off the right edge like the news panel.
        calendar_frag.setX(w);

      calendarLay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              calendar_frag.setVisibility(View.VISIBLE);
              calendarLay.animate().scaleX(0.9f).setDuration(100);
              calendarLay.animate().scaleY(0.9f).withEndAction(new Runnable() {
                  @Override
                  public void run() {
                      calendarLay.animate().scaleX(1f).setDuration(100);
                      calendarLay.animate().scaleY(1f).setDuration(100);
                  }
              }).setDuration(100);

              // Unlike the news panel, the overlay is hidden at once here, and the panel content
              // is cleared only after the slide finishes.
              if(isCalShowing){

                   isCalShowing = false;
                  block_lay.setVisibility(View.GONE);
                  calendar_frag.animate().withEndAction(new Runnable() {
                      @Override
                      public void run() {

                          calendar_frag.setVisibility(View.GONE);
                          redoCalendar(new Fragment(),"cal_frag");
                      }
                  }).translationX(w).setDuration(300);
              }
              else {
                  isCalShowing = true;
                  calendar_frag.animate().translationX(0).setDuration(300);
                  block_lay.setVisibility(View.VISIBLE);

                  redoCalendar(new CalendarWidget(),"cal_frag");
              }


          }
      });

      // Parked off the right edge like the other two panels.
      control_frag.setX(w);

      arrow_icon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              control_frag.setVisibility(View.VISIBLE);

              // Here the pulse scales the panel itself, not the arrow icon that was tapped.
              control_frag.animate().scaleX(0.9f).setDuration(100);
              control_frag.animate().scaleY(0.9f).withEndAction(new Runnable() {
                  @Override
                  public void run() {
                      control_frag.animate().scaleX(1f).setDuration(100);
                      control_frag.animate().scaleY(1f).setDuration(100);
                  }
              }).setDuration(100);

              if(isControlShowing){

                  isControlShowing = false;
                  block_lay.setVisibility(View.GONE);
                  control_frag.animate().withEndAction(new Runnable() {
                      @Override
                      public void run() {

                          redoControl(new Fragment(),"control_frag");
                          control_frag.setVisibility(View.GONE);
                      }
                  }).translationX(w).setDuration(300);
              }
              else {
                  isControlShowing = true;
                  control_frag.animate().translationX(0).setDuration(300);
                  block_lay.setVisibility(View.VISIBLE);

                  redoControl(new ControlCenterFragment(),"control_frag");
              }
          }
      });


       // Overlay shown beneath an open panel, where touching it hides the panel. Returning true
       // consumes every touch event, so nothing under the overlay gets touches while it is
       // visible.
       block_lay.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {

               if (event.getAction() == MotionEvent.ACTION_DOWN){
                   block_lay.setVisibility(View.GONE);
                 hidePopUpControlCenters();
               }


               return true;
           }
       });


        // Runs after all views are found, because it styles the dock, clock and date views.
        setAccentTheme();
        loadPackages(context);



        // Ringer-mode changes move the control center's sound indicator; see ringerReceiver.
        final IntentFilter filter1 = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(ringerReceiver, filter1);

        timer = new Timer();
        // The task first fires after one second and then every second, on the Timer's own thread.
        // The work is posted to the UI thread because TextViews may only be changed there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if(context == null){
                            return;
                        }
                        if(timeText == null){
                            return;
                        }
                        // doTime must run first, because the hour, minute and second below are
                        // read from the static calendar it sets.
                        doTime();

                        int hour =  calendar.get(Calendar.HOUR_OF_DAY);
                        int min =  calendar.get(Calendar.MINUTE);
                        int sec = calendar.get(Calendar.SECOND);
                        StringBuilder time = new StringBuilder("");

                        // Each part is zero-padded to two digits, so 9:05:07 becomes "09:05:07".
                        if(hour<10){
                            time.append("0");
                            time.append(hour);
                        }
                        else {
                            time.append(hour);
                        }

                        if(min<10){
                            time.append(":0");
                            time.append(min);
                        }
                        else {
                            time.append(":");
                            time.append(min);
                        }
                        if(sec<10){
                            time.append(":0");
                            time.append(sec);
                        }
                        else {
                            time.append(":");
                            time.append(sec);
                        }
                        timeText.setText(time);


                        // The date is rebuilt on every tick too, so it rolls over at midnight
                        // without a separate trigger.
                        doDate();
                    }
                });
            }
        }, 1000 ,  1000 );

      // The walkthrough waits five seconds after creation so the home screen is laid out before
      // the guide points at its icons.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

            appIntro();
          }
      },5000);

      checkInapp();
      all_apps_container.bringToFront();

        // The flag is cleared inside the delayed runnable just before the ad loads, so each raised
        // flag produces one ad request.
        if(Constants.showAdOrientationChanged(context)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.setShowAdOrientationChanged(context,false);
                    Constants.loadAd(MainActivity.this);

                }
            },2000);
        }


        // The wallpaper color listener is only set up on API 27 and above, where wallpaper color
        // callbacks exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {


            WallpaperChangeColorListener.wallpaperChangeColorListener(MainActivity.this);




        }

    }

    /**
     * Shows a three-step walkthrough over the drawer, search and settings icons, starting each
     * step from the dismissal of the one before. After the last step, the settings screen opens
     * one second later. The done flag is written only after the third dismissal, so leaving
     * part-way replays the whole walkthrough on the next launch.
     */
    void appIntro(){
        if (context == null) {
            return;
        }

        String APP_INTRO_DONE = "app_intro_done";
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        boolean is_done_app_intro = sharedPreferences.getBoolean(APP_INTRO_DONE,false);

         if(is_done_app_intro== false)
         {

             new GuideView.Builder(context)

                     .setTitle(getString(R.string.all_apps_str))

                     .setTargetView(allAppsIcon)

                     .setContentTextSize(12)

                     .setTitleTextSize(14)

                     .setGuideListener(new GuideListener() {
                         @Override
                         public void onDismiss(View view) {

                             new GuideView.Builder(context)

                                     .setTitle(getString(R.string.search_str))

                                     .setTargetView(search_icon)

                                     .setContentTextSize(12)

                                     .setTitleTextSize(14)

                                     .setGuideListener(new GuideListener() {
                                         @Override
                                         public void onDismiss(View view) {

                                          new GuideView.Builder(context)

                                                     .setTitle(getString(R.string.setting_str))

                                                     .setTargetView(settingsIcon)

                                                     .setContentTextSize(12)

                                                     .setTitleTextSize(14)

                                                     .setGuideListener(new GuideListener() {
                                                         @Override
                                                         public void onDismiss(View view) {

                                                           new Handler().postDelayed(new Runnable() {
                                                               @Override
                                                               public void run() {

                                                                   Intent intent = new Intent(context, SettingsPage.class);
                                                                   startActivity(intent);
                                                               }

                                                           },1000);

                                                             // apply writes asynchronously. This runs right after
                                                             // the settings launch is scheduled, not after it
                                                             // happens.
                                                             sharedPreferences.edit().putBoolean(APP_INTRO_DONE,true).apply();
                                                         }
                                                     })

                                                     .setDismissType(DismissType.anywhere)
                                                     .build()

                                                     .show();


                                         }
                                     })

                                     .setDismissType(DismissType.anywhere)
                                     .build()

                                     .show();



                         }
                     })

                     .setDismissType(DismissType.anywhere)
                     .build()

                     .show();
         }

    }
    /**
     * Builds the date as day/month/year with a two-digit day and month. It uses its own Calendar
     * instance rather than the static one, so it does not depend on doTime having run.
     */
    public  void doDate(){
        if (context == null) {
            return;
        }
        if (dateText == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so one is added: 5 March shows as "05/03/<year>".
        int month = calendar.get(Calendar.MONTH) + 1;
        dateText.setGravity(Gravity.CENTER);

        StringBuilder date = new StringBuilder("");

        if(day<10){
            date.append("0");
            date.append(day);
        }
        else {
            date.append("");
            date.append(day);
        }

        if(month<10){
            date.append("/0");
            date.append(month);
        }
        else {
            date.append("/");
            date.append(month);
        }

        date.append("/");
        date.append(year);
        dateText.setText(date);
    }



    /**
     * Reads a boolean resource, so the answer comes from whichever resource qualifiers match the
     * current device configuration.
     */
    public static boolean isTab(Context context){
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Home icon size as a percentage of w, using integer division. With w=1080 and a size setting
     * of 18, it returns 1080*18/100 = 194 px. It depends on w, so it only gives a real size after
     * onCreate has set w.
     */
    public static int iconSize(Context context){
        int size = Constants.getHomeAppSize(context);
       return (w*size)/100;
    }

    /**
     * Dock icons use the size setting minus four points. With w=1080 and a setting of 18, it
     * returns 1080*14/100 = 151 px. A setting of 4 or less gives zero or a negative size.
     */
    public static int iconSizeDock(Context context){
        int size = Constants.getHomeAppSize(context);
        size = size - 4;
        return (w*size)/100;
    }
    /**
     * Pager adapter that creates one HomeFragment per stored page name in its constructor. Nothing
     * rebuilds the list afterwards, so page-list changes take effect when the activity is
     * recreated through reload_page.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // homePagesList is cleared before filling so its names line up index by index with
            // fragmentsList. fragmentsList is not cleared here and relies on being freshly created
            // in onCreate.
            homePagesList.clear();
            ArrayList<String> listHome = Constants.getHomePagesList(context);
            homePagesList.addAll(listHome);
            for(int i =0;i<homePagesList.size();i++){
                String pageName = homePagesList.get(i);
                Fragment fragment1 = HomeFragment.newInstance(pageName);
                fragmentsList.add(fragment1);
            }
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        /**
         Returning POSITION_NONE makes notifyDataSetChanged recreate every page.
        */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Takes a fresh snapshot of the current time into the static calendar field.
     */
    void doTime(){
        calendar = Calendar.getInstance();
    }

    /**
     * Replaces whatever fragment sits in the calendar container. commitAllowingStateLoss lets the
     * swap run from animation end actions even after state has been saved, at the cost that such a
     * change may be lost if the activity is later restored.
     */
    void redoCalendar(Fragment fragment , String tag){

        if(context==null){
            return;
        }
        fragmentTransactionCal = getSupportFragmentManager().beginTransaction();
        fragmentTransactionCal.replace(R.id.calendar_frag,fragment,tag);
        fragmentTransactionCal.commitAllowingStateLoss();
    }

    /**
     * Same replace-and-commit pattern for the control center container. An empty Fragment clears
     * it, and ControlCenterFragment fills it.
     */
    void redoControl(Fragment fragment , String tag){

        if(context==null){
            return;
        }
        fragmentTransactionControl = getSupportFragmentManager().beginTransaction();
        fragmentTransactionControl.replace(R.id.control_frag,fragment,tag);
        fragmentTransactionControl.commitAllowingStateLoss();
    }


    /**
     * Same pattern for the news container. An empty Fragment clears it, and FeederBigMinimal fills
     * it.
     */
    void redoNews(Fragment fragment , String tag){

        if(context==null){
            return;
        }
        fragmentTransactionNews = getSupportFragmentManager().beginTransaction();
        fragmentTransactionNews.replace(R.id.news_frag,fragment,tag);
        fragmentTransactionNews.commitAllowingStateLoss();
    }
    /**
     * Toggles the app drawer. If the image or storage read permission is missing and the blur
     * setting is off, it first shows a dialog offering to request the permission. The drawer
     * toggles either way. On APIs below 33, opening also sets the drawer backdrop: the blurred
     * wallpaper when the permission is granted and blur is on, otherwise a flat accent color.
     */
    void toggleAllAppsIcon(){

        // From API 33 images are read with READ_MEDIA_IMAGES. Lower APIs use
        // READ_EXTERNAL_STORAGE, handled in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED  &&Constants.isBlurrEffectOn(context) == false) {

                Dialog permission_dialog = new Dialog(context);
                permission_dialog.setContentView(R.layout.permission_dialog);

                ImageView close_button = permission_dialog.findViewById(R.id.close_button);
                close_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The close button flashes red, and the dialog is dismissed 100 ms later
                        // so the flash is visible.
                        close_button.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permission_dialog.dismiss();
                            }
                        },100);
                    }
                });

                TextView desc_text = permission_dialog.findViewById(R.id.desc_text);
                desc_text.setTypeface(Constants.getTypeface(context));

                TextView okay_btn = permission_dialog.findViewById(R.id.okay_btn);
                okay_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is not granted. Request permission from the user
                        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
                        // Request code 101 is matched in onRequestPermissionsResult, which turns
                        // the blur setting on or off according to the outcome.
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 101);

                        permission_dialog.dismiss();
                    }
                });
                TextView cancel_button = permission_dialog.findViewById(R.id.cancel_button);
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        permission_dialog.dismiss();
                    }
                });

                // The dialog cannot be cancelled, so back presses and taps outside it do nothing.
                // One of its three buttons must be used.
                permission_dialog.setCancelable(false);
                permission_dialog.show();
            }
        }
        else {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Constants.isBlurrEffectOn(context) == false ) {

                Dialog permission_dialog = new Dialog(context);
                permission_dialog.setContentView(R.layout.permission_dialog);

                ImageView close_button = permission_dialog.findViewById(R.id.close_button);
                close_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        close_button.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permission_dialog.dismiss();
                            }
                        },100);
                    }
                });

                TextView desc_text = permission_dialog.findViewById(R.id.desc_text);
                desc_text.setTypeface(Constants.getTypeface(context));

                TextView okay_btn = permission_dialog.findViewById(R.id.okay_btn);
                okay_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is not granted. Request permission from the user
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 101);

                        permission_dialog.dismiss();
                    }
                });
                TextView cancel_button = permission_dialog.findViewById(R.id.cancel_button);
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        permission_dialog.dismiss();
                    }
                });

                permission_dialog.setCancelable(false);
                permission_dialog.show();
            }
        }


        // Same 90%-and-back pulse on the drawer icon.
        allAppsIcon.animate().scaleX(0.9f).setDuration(100);
        allAppsIcon.animate().setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                allAppsIcon.animate().scaleX(1f).setDuration(100);
                allAppsIcon.animate().scaleY(1f).setDuration(100);
            }
        }).scaleY(0.9f);

        // Opening slides the container up to translationY 0 over 200 ms. Closing slides it back
        // down by h.
        if(!allAppsShowing){
            allAppsShowing = true;
            all_apps_container.animate().translationY(0).setDuration(200);

            // The backdrop is only updated below API 33. From 33 on, the drawer opens with
            // whatever backdrop it already has.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                // Without read access the wallpaper cannot be fetched. A solid accent color at
                // full alpha is shown instead, and any earlier image is cleared.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if(AllAppsWrapper.backBlurr!=null) {
                        AllAppsWrapper.backBlurr.setBackgroundColor(Constants.getAccentColor(context, 1));
                        AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        AllAppsWrapper.backBlurr.setImageDrawable(null);
                    }
                }
                else {

                    if (Constants.isBlurrEffectOn(context) == true) {

                        if(AllAppsWrapper.backBlurr!=null) {
                            // Blurred wallpaper behind the app drawer
                            WallpaperManager wpm = WallpaperManager.getInstance(context);
                            // Reading the wallpaper relies on the read permission checked just
                            // above.
                            Drawable wallpaperDrawable = wpm.getFastDrawable();
                            AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // Convert Drawable to Bitmap
                            Bitmap bitmap = drawableToBitmap(wallpaperDrawable);

                            // Blurs the wallpaper bitmap with radius 5, overlays the color from
                            // Constants.backgroundBlurEffectColor, and writes the result into the
                            // drawer's backdrop ImageView.
                            Blurry.with(context)
                                    .radius(5)
                                    .sampling(50)     //kind of a blur intensity, more the number, more the blur faster
                                    .color(Color.parseColor(Constants.backgroundBlurEffectColor))
                                    .from(bitmap)
                                    .into(AllAppsWrapper.backBlurr);

                            // Brought to the front so the drawer's pager draws above the blurred
                            // image.
                            AllAppsWrapper.view_pager.bringToFront();
                        }
                    }
                    else {

                        if(AllAppsWrapper.backBlurr!=null) {
                            AllAppsWrapper.backBlurr.setBackgroundColor(Constants.getAccentColor(context, 1));
                            AllAppsWrapper.backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            AllAppsWrapper.backBlurr.setImageDrawable(null);
                        }
                    }
                }
            }

        }
        else {
            allAppsShowing = false;
            all_apps_container.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                }
            }).translationY(h).setDuration(200);
        }
    }

    /**
     * Connects to Google Play Billing and, once setup succeeds, queries in-app products already
     * owned to set the purchased flag in Constants. A disconnect or a failed setup leaves the
     * stored flag as it was. The purchase-update listener is empty, so only products already owned
     * are reflected here.
     */
    void checkInapp(){

          BillingClient finalBillingClient =  BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                    }
                })
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
           if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

               finalBillingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder()
                       .setProductType(BillingClient.ProductType.INAPP)
                       .build(),(billingResult1, purchaseList) -> {
                           if(billingResult1.getResponseCode()==BillingClient.BillingResponseCode.OK){
                               Log.d("testOffer",purchaseList.size()+" size");
                               // An empty purchase list clears the flag.
                               if(purchaseList.size()==0){
                                   Constants.setItemPurchased(context,false);
                               }
                               for(int i=0;i<purchaseList.size();i++){
                                   Purchase purchase = purchaseList.get(i);
                                   List<String> products = purchase.getProducts();
                                   for(int s=0;s<products.size();s++){

                                       String product_id = products.get(s);
                                       Log.e("products_",product_id);
                                       // Every product of every purchase writes the flag: true
                                       // only for the upgrade id in PURCHASED state, false
                                       // otherwise. With several products, the flag ends with the
                                       // value written for the last one examined.
                                       if(product_id.equalsIgnoreCase("win11.prime.upgrade")
                                               && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                           Constants.setItemPurchased(context,true);
                                       }
                                       else {
                                           Constants.setItemPurchased(context,false);
                                       }
                                   }

                               }
                           }
                       });
           }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SHOW_PRIME_OWN is reset before the dialog shows, so the ownership dialog appears once
        // each time the flag is raised while the item is owned.
        if(Constants.SHOW_PRIME_OWN&&Constants.isItemPurchased(context)){
            Constants.SHOW_PRIME_OWN=false;
            Dialog primeOwn =new Dialog(context);
            primeOwn.setContentView(R.layout.prime_own);
            primeOwn.show();
        }
        Constants.showRateMeDialog(MainActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


    }

    /**
     * Applies the accent color: the dock background at alpha 0.3, the chosen typeface on the clock
     * and date, and the search box stroke at alpha 0.7 if the drawer's search box exists yet. It
     * also runs when a LOAD_MAIN_ACTIVITY_THEME broadcast arrives.
     */
    void setAccentTheme(){
        dock_container.setBackgroundColor(Constants.getAccentColor(context,0.3f));

        timeText.setTypeface(Constants.getTypeface(context));
        dateText.setTypeface(Constants.getTypeface(context));

        if(AllAppsWrapper.search_box!=null) {
            AllAppsWrapper.search_box.setBackground(null);

            // The cast assumes the layer drawable contains a GradientDrawable with id
            // stroke_color. Any other drawable type there would throw.
            LayerDrawable layerDrawable = (LayerDrawable)  AllAppsWrapper.search_box.getResources().getDrawable(R.drawable.layer_back_search,null);
            GradientDrawable strokeColor = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.stroke_color);
            strokeColor.setColor(Constants.getAccentColor(context,0.7f));
            AllAppsWrapper.search_box.setBackgroundResource(R.drawable.layer_back_search);
        }
    }

    /**
     * Converts any Drawable to a Bitmap for Blurry. A BitmapDrawable's own bitmap is returned
     * directly. Other drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic size.
     * Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn onto a 1x1
     * bitmap, which still carries their color.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    AppListener appListener;

    /**
     * Same replace-and-commit pattern for the drawer container. It is called once from onCreate
     * with AllAppsWrapper.
     */
    void redoAllAppsFragment(Fragment fragment, String tag) {
        if (context == null) {
            return;
        }
        fragmentTransactionAllApps = getSupportFragmentManager().beginTransaction();
        fragmentTransactionAllApps.replace(R.id.all_apps_container, fragment, tag);
        fragmentTransactionAllApps.commitAllowingStateLoss();

    }

    /**
     * On LOAD_NEWS_FRAG the feed is reloaded into the news container, whether or not the panel is
     * open.
     */
    private BroadcastReceiver reloadNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

              redoNews(new FeederBigMinimal(),"news_frag");
        }
    };

    /**
     * Reapplies accent colors and typefaces when the theme broadcast arrives.
     */
    private BroadcastReceiver setTheme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setAccentTheme();

        }
    };
    /**
     * On LOAD_MAIN_ACTIVITY the activity is recreated: it finishes, then starts again with the
     * same intent, with both transitions set to none so the restart looks instant. This rebuilds
     * the adapter, page list and views from the current settings.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the per-second clock thread, so no more ticks post to the UI
        // thread after destruction.
        if (timer != null) {
            timer.cancel();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch absorbs it, and any unregister calls after the one that threw are
        // skipped.
        try {
            unregisterReceiver(appListener);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadNews);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(setTheme);

            if(ringerReceiver!=null){
                unregisterReceiver(ringerReceiver);
            }
        } catch (IllegalArgumentException e) {



        }
    }


    /**
     * Same replace-and-commit pattern for the dock container. It is called once from onCreate with
     * DockFrag.
     */
    void redoDockApps(Fragment fragment ,String tag){
        if(context ==null){
            return;
        }
        fragmentTransactionDock = getSupportFragmentManager().beginTransaction();
        fragmentTransactionDock.replace(R.id.dock_apps,fragment,tag);
        fragmentTransactionDock.commitAllowingStateLoss();
    }

    /**
     * Static and null-safe. It builds package information through PInfo with the given context.
     */
    public static void loadPackages(final Context context){
        if(context==null){
            return;
        }
        PInfo pInfo = new PInfo();
        pInfo.getPackages(context);
    }

    /**
     * Dock container, static so it can be reached without an activity reference.
     */
    public static FrameLayout dock_apps;
    LinearLayout end_box;
    MyAdapter myAdapter;
    RelativeLayout news_frag,block_lay;

    /**
     * Cached on the first call using whatever context is passed. Later calls return the same
     * instance no matter which context they pass.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getSharedPreferences(Context context) {
        if(sharedPreferences!=null){
            return sharedPreferences;
        }else {
           // Assigns the cache and returns it in one expression, using the preference file
           // "Mypref" in private mode.
           return sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        }
    }

     /**
      * Hides at most one panel per call, checking control, calendar and news in that order. The
      * panel slides back to w over 300 ms and is emptied when the slide ends. It does not change
      * block_lay, so callers hide the overlay themselves.
      */
     void hidePopUpControlCenters(){

        if(isControlShowing){
            isControlShowing = false;
            control_frag.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                    redoControl(new Fragment(),"control_frag");
                    control_frag.setVisibility(View.GONE);
                }
            }).translationX(w).setDuration(300);

        }
        else if(isCalShowing){
            isCalShowing = false;


            calendar_frag.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                    calendar_frag.setVisibility(View.GONE);
                    redoCalendar(new Fragment(),"cal_frag");
                }
            }).translationX(w).setDuration(300);

        }
        else if(isNewsShowing){
            isNewsShowing = false;
            news_frag.animate().withEndAction(new Runnable() {
                @Override
                public void run() {

                    redoNews(new Fragment(),"news_frag");
                    news_frag.setVisibility(View.GONE);
                }
            }).translationX(w).setDuration(300);
        }
    }

    /**
     * Back never leaves the activity. It removes the resizer and popup, hides one panel and the
     * overlay, closes the drawer if it is open, and moves the pager one page left unless it is
     * already on the first page.
     */
    @Override
    public void onBackPressed() {
        HomeFragment.removeResizerView();
        MyPopUpWindow.hidePopUpView();
        hidePopUpControlCenters();

        block_lay.setVisibility(View.GONE);
        if(allAppsShowing){

            allAppsShowing = false;
            all_apps_container.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                }
            }).translationY(h).setDuration(200);
        }

        // For example, back on page 2 goes to page 1. On page 0 only the closing steps above
        // happen.
        if(viewPager.getCurrentItem()!=0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    LinearLayout calendarLay;

    // Moves the sound indicator of the control center to match the ringer mode
    BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A default of -1 matches none of the cases, so an intent without the extra changes
            // nothing.
            int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    if(ControlCenterFragment.box_sound_indicator!=null){

                        // Silent pushes the indicator to the bottom of its track. With a 300 px
                        // track and a 100 px indicator, the offset is 200.
                        int offset = ControlCenterFragment.box_sound_rel.getHeight() - ControlCenterFragment.box_sound_indicator.getHeight();
                        ControlCenterFragment.box_sound_indicator.animate().translationY(offset).setDuration(300);
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if(ControlCenterFragment.box_sound_indicator!=null) {

                        // Vibrate centers it. With the same sizes, the offset is 300/2 - 100/2 =
                        // 100.
                        int offset = (ControlCenterFragment.box_sound_rel.getHeight()/2 - ControlCenterFragment.box_sound_indicator.getHeight()/2);
                        ControlCenterFragment.box_sound_indicator.animate().translationY(offset).setDuration(300);
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if(ControlCenterFragment.box_sound_indicator!=null) {

                        // Normal returns the indicator to the top of its track.
                        ControlCenterFragment.box_sound_indicator.animate().translationY(0).setDuration(300);
                    }

                    break;
            }
        }
    };


    /**
     * Panel flags read and flipped by the three icon listeners and hidePopUpControlCenters. Each
     * one is set only when its panel starts sliding in.
     */
    boolean isCalShowing = false, isControlShowing = false;

    boolean isNewsShowing = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission dialogs use code 101, and a grant turns blur on. Any other outcome,
        // including an empty result from an interrupted request, turns blur off and shows the
        // explanatory toast.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            Constants.setBlurrEffectOn(context,true);

            Toast.makeText(context,getString(R.string.permission_given),Toast.LENGTH_SHORT).show();
        } else {
            // Permission denied

            Constants.setBlurrEffectOn(context,false);

            Toast.makeText(context,getString(R.string.read_permission_blurr_effect),Toast.LENGTH_SHORT).show();
        }
    }
}

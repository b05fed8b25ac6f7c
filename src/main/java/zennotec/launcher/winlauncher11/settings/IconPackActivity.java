/*
 * Lets the user choose an icon pack, a home icon size and an adaptive icon shape, and shows a live
 * preview row of four sample app icons built from the current choices. The size is written to
 * preferences as soon as the slider moves, and shape taps are saved through
 * Constants.adaptiveShapeSave. The chosen pack is held in SELECT_ICON_PACK until the end. Every
 * change calls previewLoad to redraw the row and sets SOMETHING_CHANGED. When the activity stops,
 * applyChangeNow stores the pack, clears MyIconManager's pack state and tells the main screen, the
 * dock and every home page to reload. Paid shapes and every pack other than the default are gated
 * by Constants.isItemPurchased.
 */
package zennotec.launcher.winlauncher11.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.winlauncher11.ApplyChanges;
import zennotec.launcher.winlauncher11.ArrayHelper;
import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.IconPackList;
import zennotec.launcher.winlauncher11.MainActivity;
import zennotec.launcher.winlauncher11.MyIconManager;
import zennotec.launcher.winlauncher11.R;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

public class IconPackActivity extends AppCompatActivity {

    Context context;
    TextView iconSizeText;
    /**
     * Screen width and height in pixels, read once in onCreate. Nearly every size on this screen
     * is a percentage of w; for example, a shape tile is w * 15 / 100, which is 162 px on a 1080
     * px wide screen.
     */
    int w, h;
    /**
     * Icon size as a percent of screen width, kept in 13..16 by the slider. previewLoad makes each
     * sample SELECT_SIZE * w / 100 pixels square, so a value of 15 on a 1080 px wide screen gives
     * 162 px.
     */
    private int SELECT_SIZE = 15;
    /**
     * Package name of the chosen pack, or "default_app" for the system icons. Every comparison
     * ignores case. It reaches preferences only through applyChangeNow, the custom shape save or
     * the default branch of the pack dialog.
     */
    private String SELECT_ICON_PACK;
    LinearLayout preview_box, previewLayout, adaptiveBox;
    LinearLayout mainlay;
    TextView select_text, previewText, iconPackText, titleText, create_icon_shape;
    Typeface typeface;
    RelativeLayout icon_pack_box;
    ImageView back_arrow, close_button;
    SeekBar seekBar;
    SwitchCompat adaptiveIconSwitch;
    /**
     * Set by any user change. applyChangeNow does its reload work only when this is true, so
     * leaving the screen untouched sends no reloads.
     */
    boolean SOMETHING_CHANGED = false;
    RelativeLayout adaptive_container;

    private int cornerFamily = 0; //zero is rounded, 1 is cut
    /**
     * Corner sizes for the custom shape dialog, each set from a slider in 0..90 and passed to the
     * Material shape builder as pixels. They are activity fields, so they keep their values if the
     * dialog is opened again.
     */
    private int topLeft = 0;
    private int topRight = 0;
    private int bottomLeft = 0;
    private int bottomRight = 0;
    /**
     * Reused by every previewLoad call, which clears it first so repeated redraws never pile up
     * icons.
     */
    ArrayList<Drawable> iconsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = IconPackActivity.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.icon_pack_act);
        typeface = Constants.getTypeface(context);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        mainlay = findViewById(R.id.mainlay);
        preview_box = findViewById(R.id.preview_box);
        iconSizeText = findViewById(R.id.textView14);
        previewText = findViewById(R.id.textView13);
        previewLayout = findViewById(R.id.preview_layout);
        iconPackText = findViewById(R.id.textView155);
        select_text = findViewById(R.id.select_text);
        create_icon_shape = findViewById(R.id.create_icon_shape);
        icon_pack_box = findViewById(R.id.icon_pack_box);
        iconPackText.setTypeface(typeface);
        create_icon_shape.setTypeface(typeface);
        select_text.setTypeface(typeface);
        adaptiveIconSwitch = findViewById(R.id.textView15);
        adaptive_container = findViewById(R.id.adaptive_container);
        adaptiveBox = findViewById(R.id.adaptive_icon_box);
        close_button = findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The red flash stays for 100 ms before finish so the tap can be seen. Finishing
                // leads to onStop, which applies any pending change.
                close_button.setBackgroundColor(Color.parseColor("#ff0000"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IconPackActivity.this.finish();
                    }
                }, 100);

            }
        });


        previewText.setTypeface(typeface);

        iconSizeText.setTypeface(typeface);
        adaptiveIconSwitch.setTypeface(typeface);
        seekBar = findViewById(R.id.seek_bar);
        back_arrow = findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing stops the activity, and onStop is where pending changes are applied,
                // so this button does not discard them.
                IconPackActivity.this.finish();
            }
        });
        titleText = findViewById(R.id.textView12);
        titleText.setTypeface(typeface);
        // The preview row is 30% of the screen width tall, for example 324 px on a 1080 px wide
        // screen.
        LinearLayout.LayoutParams previewRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w * 30 / 100);
        previewLayout.setLayoutParams(previewRowParams);

        // The saved pack and size must be read before the first previewLoad, because it uses both
        // fields to choose and size the sample icons.
        SELECT_ICON_PACK = Constants.getIconPackStr(context);
        SELECT_SIZE = Constants.getHomeAppSize(context);
        selectIconPackSetText(SELECT_ICON_PACK);
        previewLoad();

        // The intended range is 13..16. setMin exists only from API 26, so older devices get 0..16
        // and depend on the clamp in the listener below.
        seekBar.setMax(16);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(13);
        }
        seekBar.getThumb().setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP);
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP);
        // Progress is restored before the listener is attached, so showing the saved size does not
        // count as a change or rewrite preferences.
        seekBar.setProgress(SELECT_SIZE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Clamp for devices without setMin. Dragging to 5 stores 13 and calls
                // setProgress(13), which runs this listener again with 13 and takes the else
                // branch.
                if (i <13){
                    i =13;
                    SELECT_SIZE = i;
                    seekBar.setProgress(i);
                } else {
                    SELECT_SIZE = i;
                }

                SOMETHING_CHANGED = true;
                previewLoad();

                // The size is saved immediately as a string under HOME_APPS_SIZE, while the pack
                // waits for onStop. Each slider tick also redraws the preview.
                MainActivity.getSharedPreferences(context).edit().putString("HOME_APPS_SIZE", "" + SELECT_SIZE).apply();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Thirteen preset shape tiles. v2 to v5 are free; the rest show a lock until purchased,
        // and their click handlers check the purchase again.
        RelativeLayout v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13;
        // getAdaptiveShape arguments: corner family, top left, top right, bottom left, bottom right, locked without purchase
        int tl = 60, tr = 60, bl = 60, br = 0;
        boolean isPro = true;
        v1 = getAdaptiveShape(0, tl, tr, bl, br, isPro);


        tl = 80;
        tr = 80;
        bl = 80;
        br = 80;
        isPro = false;
        v2 = getAdaptiveShape(0, tl, tr, bl, br, isPro);

        tl = 70;
        tr = 70;
        bl = 70;
        br = 70;
        isPro = false;
        v3 = getAdaptiveShape(0, tl, tr, bl, br, isPro);


        tl = 60;
        tr = 60;
        bl = 60;
        br = 60;
        isPro = false;
        v4 = getAdaptiveShape(0, tl, tr, bl, br, isPro);


        tl = 40;
        tr = 40;
        bl = 40;
        br = 40;
        isPro = false;
        v5 = getAdaptiveShape(0, tl, tr, bl, br, isPro);

        tl = 10;
        tr = 10;
        bl = 10;
        br = 10;
        isPro = true;
        v6 = getAdaptiveShape(0, tl, tr, bl, br, isPro);


        tl = 20;
        tr = 20;
        bl = 20;
        br = 20;
        isPro = true;
        v7 = getAdaptiveShape(0, tl, tr, bl, br, isPro);


        tl = 10;
        tr = 10;
        bl = 10;
        br = 10;
        isPro = true;
        v8 = getAdaptiveShape(1, tl, tr, bl, br, isPro);


        tl = 20;
        tr = 20;
        bl = 20;
        br = 20;
        isPro = true;
        v9 = getAdaptiveShape(1, tl, tr, bl, br, isPro);

        tl = 40;
        tr = 40;
        bl = 40;
        br = 40;
        isPro = true;
        v10 = getAdaptiveShape(1, tl, tr, bl, br, isPro);

        tl = 41;
        tr = 41;
        bl = 69;
        br = 69;
        isPro = true;
        v11 = getAdaptiveShape(1, tl, tr, bl, br, isPro);

        tl = 90;
        tr = 90;
        bl = 32;
        br = 32;
        isPro = true;
        v12 = getAdaptiveShape(0, tl, tr, bl, br, isPro);

        tl = 90;
        tr = 17;
        bl = 90;
        br = 90;
        isPro = true;
        v13 = getAdaptiveShape(0, tl, tr, bl, br, isPro);

        // Display order comes from these addView calls, not from the variable numbers. The four
        // free rounded shapes come first, then the paid rounded ones, then the cut shapes from
        // larger to smaller corners.
        adaptiveBox.addView(v2);
        adaptiveBox.addView(v3);
        adaptiveBox.addView(v4);
        adaptiveBox.addView(v5);
        adaptiveBox.addView(v7);
        adaptiveBox.addView(v6);
        adaptiveBox.addView(v1);
        adaptiveBox.addView(v13);
        adaptiveBox.addView(v12);
        adaptiveBox.addView(v11);
        adaptiveBox.addView(v10);
        adaptiveBox.addView(v9);
        adaptiveBox.addView(v8);

        // Each handler saves the same five numbers its tile was drawn with, joined by "//" in this
        // order: family, top left, top right, bottom left, bottom right. previewLoad then applies
        // the saved shape through Constants.setAdaptiveShape.
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a purchase the handler shows the purchase dialog and returns, so nothing
                // is saved, redrawn or marked as changed.
                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                SOMETHING_CHANGED = true;
                Constants.adaptiveShapeSave(context, "0//60//60//60//0");
                previewLoad();
            }
        });
        v13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "0//90//17//90//90");
                SOMETHING_CHANGED = true;
                previewLoad();
            }
        });
        v12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "0//90//90//32//32");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "1//41//41//69//69");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "1//40//40//40//40");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "1//20//20//20//20");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "1//10//10//10//10");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        // Free tiles have no purchase check and save straight away.
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.adaptiveShapeSave(context, "0//80//80//80//80");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Constants.adaptiveShapeSave(context, "0//70//70//70//70");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.adaptiveShapeSave(context, "0//60//60//60//60");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.adaptiveShapeSave(context, "0//40//40//40//40");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "0//20//20//20//20");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                Constants.adaptiveShapeSave(context, "0//10//10//10//10");
                previewLoad();
                SOMETHING_CHANGED = true;
            }
        });



        // Light grey rounded box. The radius is 3% of width with integer division, for example 32
        // px at 1080 px.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(w * 3 / 100);
        gd.setColor(Color.parseColor("#dcdcdc"));
        icon_pack_box.setBackground(gd);
        icon_pack_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIconPacks();
            }
        });

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setCornerRadius(w * 3 / 100);
        gd1.setColor(Color.parseColor("#dcdcdc"));
        create_icon_shape.setBackground(gd1);
        create_icon_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both axes shrink to 95%, and the end action scales back and opens the shape
                // dialog, so the dialog appears only after the press animation finishes.
                create_icon_shape.animate().scaleX(0.95f).setDuration(150);

                create_icon_shape.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        create_icon_shape.animate().scaleX(1f).setDuration(150);
                        create_icon_shape.animate().scaleY(1f).setDuration(150);
                        createShapeIcon();
                    }
                }).scaleY(0.95f).setDuration(150);

            }
        });

        // Adaptive icons need API 26, so the switch block is hidden on older devices. previewLoad
        // applies the same rule each time it runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            adaptive_container.setVisibility(View.GONE);
        }

        updateAdaptiveSwitch();

    }

    /**
     * Opens a dialog for a custom shape. A radio pair picks rounded or cut corners, four sliders
     * set the corners in 0..90, and every slider move reshapes the sample image through
     * shapeChange. Saving is purchase-gated and applies everything at once instead of waiting for
     * onStop.
     */
    private void createShapeIcon() {

        Dialog angleDialog = new Dialog(context);
        angleDialog.setContentView(R.layout.create_icon_shape);
        // The dialog is 90% of width by 80% of height. The sample image is 20% of width square
        // with 5% margins on each side.
        angleDialog.getWindow().setLayout(w * 90 / 100, h * 80 / 100);
        ShapeableImageView shapeableImageView = angleDialog.findViewById(R.id.shapeIcon);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w * 20 / 100, w * 20 / 100);
        lp.setMargins(w * 5 / 100, w * 5 / 100, w * 5 / 100, w * 5 / 100);
        shapeableImageView.setLayoutParams(lp);
        shapeableImageView.setImageResource(R.drawable.shape_icon_testr);

        RadioGroup rg = angleDialog.findViewById(R.id.radio_group);
        RadioButton r1 = angleDialog.findViewById(R.id.radio_1);
        RadioButton r2 = angleDialog.findViewById(R.id.radio_2);
        SeekBar seek1 = angleDialog.findViewById(R.id.seek1);
        SeekBar seek2 = angleDialog.findViewById(R.id.seek2);
        SeekBar seek3 = angleDialog.findViewById(R.id.seek3);
        SeekBar seek4 = angleDialog.findViewById(R.id.seek4);
        seek1.setMax(90);
        seek2.setMax(90);
        seek3.setMax(90);
        seek4.setMax(90);
        // r1 is checked before the group listener exists, so the fields are reset here to the
        // rounded family and the sliders' zero that the dialog shows.
        cornerFamily = topLeft = topRight = bottomLeft = bottomRight = 0;
        r1.setChecked(true);
        TextView saveChanges = angleDialog.findViewById(R.id.save_change);
        saveChanges.setTypeface(typeface);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Constants.isItemPurchased(context)) {
                    Constants.showPrimeDialog(IconPackActivity.this);
                    return;
                }

                // Uses the same five-part format as the preset tiles. For example, cut corners
                // with sliders at 10, 20, 30 and 40 give "1//10//20//30//40".
                String str = "" + cornerFamily + "//" + topLeft + "//" + topRight + "//" + bottomLeft + "//" + bottomRight;
                Log.e("shape_new", str);
                Constants.adaptiveShapeSave(context, str);

                Bundle params = new Bundle();
                params.putString("iconPack", "iconPackClick");
                MainActivity.getFirebaseAnalytics(context).logEvent("iconPackClick", params);

                // Runs the same store-and-reload steps as applyChangeNow, but directly, and then
                // reopens MainActivity.
                Constants.setIconPackStr(context, SELECT_ICON_PACK);
                MyIconManager.clearIconPackStuff();

                MainActivity.loadPackages(context);
            ApplyChanges.LOAD_DOCK_FRAG(context);
                ArrayList<String> homeFragsListApps = Constants.getHomePagesList(context);
                for (int g = 0; g < homeFragsListApps.size(); g++) {
                    String homeFragIdApps = homeFragsListApps.get(g);
                    ApplyChanges.sendMessageHomePage(context,homeFragIdApps);
                }

                // finish only schedules the close, so dismissing the dialog and starting
                // MainActivity still run afterwards.
                IconPackActivity.this.finish();
                angleDialog.dismiss();
                startActivity(new Intent(context, MainActivity.class));
            }
        });

        // The radio only changes cornerFamily. The sample shows the new family at the next slider
        // move, because shapeChange is not called here.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio_1:
                        cornerFamily = 0;
                        break;
                    case R.id.radio_2:
                        cornerFamily = 1;
                        break;
                }
            }
        });

        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Each slider writes its own corner field, then the sample is rebuilt from all
                // four corners and the current family.
                topLeft = i;
                shapeChange(shapeableImageView);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                topRight = i;
                shapeChange(shapeableImageView);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                bottomLeft = i;
                shapeChange(shapeableImageView);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                bottomRight = i;
                shapeChange(shapeableImageView);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        angleDialog.show();

    }

    /**
     * Starts from the image's existing appearance model and replaces only the four corners, so
     * other appearance settings are kept.
     */
    private void shapeChange(ShapeableImageView ic) {
        ic.setShapeAppearanceModel(
                ic.getShapeAppearanceModel()
                        .toBuilder()
                        .setTopLeftCorner(cornerFamily, topLeft)
                        .setTopRightCorner(cornerFamily, topRight)
                        .setBottomLeftCorner(cornerFamily, bottomLeft)
                        .setBottomRightCorner(cornerFamily, bottomRight)
                        .build());
    }

    /**
     * Shows the chosen pack's name: the localized system default text for "default_app" in any
     * letter case, the installed package's label, or "(unknown)" when PackageManager cannot find
     * the package.
     */
    private void selectIconPackSetText(String packKey) {
        PackageManager packageManagerP = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManagerP.getApplicationInfo(packKey, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        final String applicationName = (applicationInfo != null ? packageManagerP.getApplicationLabel(applicationInfo) : "(unknown)").toString();
        if (packKey.equalsIgnoreCase("default_app")) {
            select_text.setText(getString(R.string.sys_defaul));
        } else {
            select_text.setText(applicationName);
        }

    }

    /**
     * Shows the saved adaptive setting before attaching the listener, so restoring the state does
     * not count as a change.
     */
    void updateAdaptiveSwitch() {

        if (Constants.isAdaptiveIcon(context)) {
            adaptiveIconSwitch.setChecked(true);
        } else {
            adaptiveIconSwitch.setChecked(false);
        }
        adaptiveIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Turning adaptive icons on or off also stores "default_app" as the pack in
                // preferences, then redraws the preview.
                Constants.setAdaptiveIcon(context, b);
                Constants.setIconPackStr(context, "default_app");

                previewLoad();
                SOMETHING_CHANGED = true;

            }
        });

    }


    /**
     * Builds one preset tile: a square of 15% width with 2% margins, shaped by the given family
     * and corner sizes and filled with a translucent dark color. It adds a centered lock icon at
     * 6% width only when showAd is true and nothing is purchased. A RelativeLayout is used so the
     * lock can sit on top of the shape.
     */
    public RelativeLayout getAdaptiveShape(int cornerFam, int tl, int tr, int bl, int br, boolean showAd) {
        boolean sA = false;
        RelativeLayout relativeLayout = new RelativeLayout(context);

        ShapeableImageView  image = new ShapeableImageView(context);

        image.setShapeAppearanceModel(
                image.getShapeAppearanceModel()
                        .toBuilder()
                        .setTopLeftCorner(cornerFam, tl)
                        .setTopRightCorner(cornerFam, tr)
                        .setBottomLeftCorner(cornerFam, bl)
                        .setBottomRightCorner(cornerFam, br)
                        .build());

        // sA is true only for a gated tile while the purchase is missing; after purchase no tile
        // gets the lock.
        if (Constants.isItemPurchased(context)){
            sA = false;
        }else{
            sA = showAd;
        }

             RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w * 15 / 100, w * 15 / 100);
        lp.setMargins(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        image.setLayoutParams(lp);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#80222222"));
        image.setImageDrawable(gd);
        relativeLayout.addView(image);

        ImageView im =  new ImageView(context);
        RelativeLayout.LayoutParams prLp = new RelativeLayout.LayoutParams(w * 6 / 100, w * 6 / 100);
        prLp.addRule(RelativeLayout.CENTER_IN_PARENT);
       im.setLayoutParams(prLp);
       im.setImageResource(R.drawable.ic_baseline_lock_24_home);
        if (sA){
            relativeLayout.addView(im);
        }
        return relativeLayout;
    }

    /**
     * Redraws the preview row from SELECT_ICON_PACK and SELECT_SIZE. It gathers four sample icons,
     * replaces the row's views with one shaped image per icon, and updates the adaptive switch's
     * visibility. Every change handler calls it, so it must give the same result when repeated.
     */
    private void previewLoad() {

        iconsList.clear();

        // With no pack or the default chosen, the icons come from Constants.getAppIcon. Otherwise
        // MyIconManager is asked for the pack's icon for each fixed package and activity.
        if (SELECT_ICON_PACK.equalsIgnoreCase("") || SELECT_ICON_PACK.equalsIgnoreCase("default_app")) {

            Drawable you = Constants.getAppIcon(context,"com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", SELECT_ICON_PACK);
            Drawable chrome = Constants.getAppIcon(context,"com.android.chrome", "com.google.android.apps.chrome.Main", SELECT_ICON_PACK);
            Drawable goog = Constants.getAppIcon(context,"com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity", SELECT_ICON_PACK);
            Drawable gm = Constants.getAppIcon(context,"com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", SELECT_ICON_PACK);

            iconsList.add(you);
            iconsList.add(chrome);
            iconsList.add(goog);
            iconsList.add(gm);

        } else {

            Drawable you = MyIconManager.getDrawableIconForPackage2(context,SELECT_ICON_PACK, "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", null);
            Drawable chrome = MyIconManager.getDrawableIconForPackage2(context,SELECT_ICON_PACK, "com.android.chrome", "com.google.android.apps.chrome.Main", null);
            Drawable goog = MyIconManager.getDrawableIconForPackage2(context,SELECT_ICON_PACK, "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity", null);
            Drawable gm = MyIconManager.getDrawableIconForPackage2(context,SELECT_ICON_PACK, "com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", null);
            iconsList.add(you);
            iconsList.add(chrome);
            iconsList.add(goog);
            iconsList.add(gm);
        }

        // Old images are removed first so each call shows exactly four.
        previewLayout.removeAllViews();

            for (int g = 0; g < iconsList.size(); g++) {

            ShapeableImageView img = new ShapeableImageView(context);

                // Each square's side is SELECT_SIZE percent of width, with 3% margins; a size of
                // 13 at 1080 px gives 140 px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SELECT_SIZE * w / 100, SELECT_SIZE * w / 100);
            lp.setMargins(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            img.setLayoutParams(lp);
            img.setImageDrawable(iconsList.get(g));
            previewLayout.addView(img);
            // The saved adaptive shape is applied to each sample after it is added, so a newly
            // tapped tile shows at once.
            Constants.setAdaptiveShape(context,img);
        }

        // The adaptive switch is shown only for the default icons and only from API 26; any other
        // pack hides it.
        if (SELECT_ICON_PACK.equalsIgnoreCase("default_app")){
            adaptive_container.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                adaptive_container.setVisibility(View.GONE);
            }
        } else {
            adaptive_container.setVisibility(View.GONE);
        }


    }

    /**
     * Sends an "all_apps_load" broadcast through LocalBroadcastManager, which reaches only
     * receivers registered with it in this process.
     */
    private void sendMessageAllApps(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("all_apps_load");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Same as sendMessageAllApps, but with the "reload_cat" action.
     */
    private void sendMessageCat(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("reload_cat");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the package name of every activity that answers the given intent action. Duplicates
     * are not removed, so a package with several matching activities appears once for each. Null
     * package names are skipped, and an empty query gives an empty list.
     */
    private ArrayList<String> getInstalledIconPacks(String type) {
        ArrayList<String> mIconPacks = new ArrayList<String>();

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(type);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        String pkg;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                pkg = infos.get(i).activityInfo.packageName;
                if (pkg != null) {
                    mIconPacks.add(pkg);
                }
            }
        }

        return mIconPacks;
    }


    /**
     * Shows a dialog listing the system default first, then installed packs found by the launcher
     * theme action, then a store search entry. Each row is built in code. Its click, delayed by
     * 100 ms, opens the store, resets to the default, or selects a pack when purchased.
     */
    void loadIconPacks(){
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.icon_pack_dialog);
        dialog.show();

        LinearLayout linearLayout = dialog.findViewById(R.id.flow_lay);
        ArrayList<IconPackList> iconPackLists = new ArrayList<>();

        iconPackLists.clear();
        ArrayList<String> installPacksList = new ArrayList<>();
        // The default entry is always at index 0, and the click handler relies on that through j
        // == 0.
        installPacksList.add("Default_APP");
        installPacksList.addAll(getInstalledIconPacks("org.adw.launcher.THEMES"));
        installPacksList.add("get_more");

        for (int g = 0; g < installPacksList.size(); g++) {

            String packKey = installPacksList.get(g);

            IconPackList iconPackList = new IconPackList();

            Drawable d = null;

            if (packKey.equalsIgnoreCase("Default_APP")) {
                d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.android_icon, null);
                iconPackList.setAppImage(d);
                iconPackList.setPackName(getString(R.string.sys_defaul));
                iconPackList.setPackPakage(packKey);
            } else if (packKey.equalsIgnoreCase("get_more")) {
                d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.more_creation, null);
                iconPackList.setAppImage(d);
                iconPackList.setPackName(getString(R.string.download_more_play_store));
                iconPackList.setPackPakage(packKey);
            } else {
                try {
                    // If the icon or label lookup fails, the row keeps a null image or no name,
                    // but it is still listed and can be chosen.
                    d = context.getPackageManager().getApplicationIcon(packKey);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                iconPackList.setAppImage(d);
                final PackageManager pmm = context.getApplicationContext().getPackageManager();
                try {
                    ApplicationInfo ai = pmm.getApplicationInfo(packKey, PackageManager.GET_META_DATA);
                    String name = pmm.getApplicationLabel(ai).toString();
                    iconPackList.setPackName(name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                iconPackList.setPackPakage(packKey);
            }
            iconPackLists.add(iconPackList);
        }

        for (int g = 0; g < iconPackLists.size(); g++) {
            final int j = g;
            Drawable appImage = iconPackLists.get(g).getAppImage();

            String packPkg = iconPackLists.get(g).getPackPakage();
            String packName = iconPackLists.get(g).getPackName();

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each row is 90% of width. The icon is a 10% square, and the text is 10% of width
            // tall, one line, cut off with an ellipsis at the end.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90 * w / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);
            container.setPadding(5 * w / 100, h / 100, h / 100, h / 100);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(appImage);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(10 * w / 100, 10 * w / 100);
            imageView.setLayoutParams(lp2);
            container.addView(imageView);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10 * w / 100);
            textView.setLayoutParams(lp3);
            textView.setText(packName);
            textView.setTextColor(Color.parseColor("#fbfbfb"));
            container.addView(textView);

            textView.setTypeface(typeface);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(4 * w / 100, 00, 00, 1 * w / 100);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setMaxLines(1);
            linearLayout.addView(container);

            // The store entry gets a faint background. The default entry's text gets the adaptive
            // icons note appended.
            if (packPkg.equalsIgnoreCase("get_more")) {
                container.setBackgroundColor(Color.parseColor("#10efefef"));
            }
            if (packPkg.equalsIgnoreCase("default_app")) {
                textView.setText(textView.getText().toString()+" - "+getString(R.string.adaptive_icons));
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The click work runs 100 ms later through a new Handler on this thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (context == null){
                                return;
                            }

                            if (packPkg.equalsIgnoreCase("get_more")) {
                                try {
                                    // Opens a market: search. If no activity handles it,
                                    // ActivityNotFoundException is caught and the web search URL
                                    // is opened instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=icon pack free")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=icon pack free")));
                                }
                            } else {

                                // The default needs no purchase. It saves an empty custom icon
                                // list under CUSTOM_ICONS_LIST, stores "default_app", closes the
                                // dialog and redraws.
                                if (j==0){
                                    MyIconManager.clearIconPackStuff();
                                    ArrayHelper arrayHelper = new ArrayHelper(context);
                                    arrayHelper.getArray(Constants.CUSTOM_ICONS_LIST);
                                    ArrayList<String> emptyIconsList = new ArrayList<>();
                                    arrayHelper.saveArray(Constants.CUSTOM_ICONS_LIST,emptyIconsList);

                                    Constants.setIconPackStr(context, "default_app");
                                    SOMETHING_CHANGED = true;
                                    dialog.dismiss();
                                    SELECT_ICON_PACK = "default_app";
                                    previewLoad();

                                    selectIconPackSetText(SELECT_ICON_PACK);

                                } else {
                                    // Any other pack needs a purchase. Without one, the purchase
                                    // dialog appears and this dialog stays open with nothing
                                    // changed.
                                    if (Constants.isItemPurchased(context)) {
                                        Constants.setIconPackStr(context, packPkg);
                                        MyIconManager.clearIconPackStuff();
                                        container.setBackgroundColor(Color.parseColor("#00000000"));

                                        SOMETHING_CHANGED = true;
                                        SELECT_ICON_PACK = packPkg;
                                        previewLoad();
                                        selectIconPackSetText(SELECT_ICON_PACK);
                                        dialog.dismiss();
                                    } else {
                                        Constants.showPrimeDialog(IconPackActivity.this);
                                    }
                                }

                            }

                        }
                    }, 100);

                }
            });

            // Highlights the current pack. The match ignores case, so the "Default_APP" entry
            // matches a stored "default_app".
            if (packPkg.equalsIgnoreCase(SELECT_ICON_PACK)) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor("#d6ac38"));
                container.setBackground(gd);
            }


        }

    }

    /**
     * Changes are applied whenever the screen stops, whether through back, close or leaving the
     * app.
     */
    @Override
    protected void onStop() {
        applyChangeNow();
        super.onStop();
    }

    /**
     * Does nothing unless something changed. Otherwise it logs an analytics event, stores the
     * chosen pack and clears MyIconManager's pack state. It then asks MainActivity, the dock and
     * each home page id from Constants.getHomePagesList to reload, and finishes the activity.
     */
    void applyChangeNow(){

        if (SOMETHING_CHANGED) {

            Bundle params = new Bundle();
            params.putString("iconPack", "iconPackClick");
            MainActivity.getFirebaseAnalytics(context).logEvent("iconPackClick", params);

            Constants.setIconPackStr(context, SELECT_ICON_PACK);
        MyIconManager.clearIconPackStuff();
            MainActivity.loadPackages(context);
    ApplyChanges.LOAD_DOCK_FRAG(context);
            ArrayList<String> homeFragsListApps = Constants.getHomePagesList(context);
            for (int g = 0; g < homeFragsListApps.size(); g++) {
                String homeFragIdApps = homeFragsListApps.get(g);
                ApplyChanges.sendMessageHomePage(context,homeFragIdApps);
            }

            IconPackActivity.this.finish();
        }
    }


}

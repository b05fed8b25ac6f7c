/*
 * Shows a one-time animated intro before MainActivity. A stored FIRST_TIME_LAUNCHER value of
 * "splash_done" sends the user straight on. Otherwise the animation starts after one second and
 * text fades in a second later. Either the animation's end or a tap on the layout records
 * "splash_done" and opens MainActivity.
 */
package zennotec.launcher.winlauncher11;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

public class SplashActivity extends AppCompatActivity {



    RelativeLayout main_lay;
    TextView textView4;
    SharedPreferences sharedPreferences;
    LottieAnimationView ram_clean_lottie;
    int screenWidth;
    int screenHeight;
    /** Runs the delayed steps of the animation; a tap drops those still waiting. */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        // Starts MainActivity when the splash was already completed on an earlier launch.
        if(sharedPreferences.getString(Constants.FIRST_TIME_LAUNCHER,"").equalsIgnoreCase("splash_done")){
            finish();
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            return;
        }
        setContentView(R.layout.splash_activity);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Both system bars match the light splash background, and low-profile mode dims their
        // icons.
        getWindow().setStatusBarColor(Color.parseColor("#fbfbfb"));
        getWindow().setNavigationBarColor(Color.parseColor("#fbfbfb"));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        main_lay = findViewById(R.id.main_lay);
        textView4 = findViewById(R.id.textView4);

        ram_clean_lottie = findViewById(R.id.ram_clean_lottie);


        // The first one-second delay lets the layout appear before the animation becomes visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ram_clean_lottie!=null){

                    ram_clean_lottie.setVisibility(View.VISIBLE);
                    ram_clean_lottie.playAnimation();
                    // Half speed, so the animation takes twice its normal length.
                    ram_clean_lottie.setSpeed(0.5f);

                    // A nested one-second delay shows the text about two seconds after onCreate,
                    // fading from 0.1 to full opacity over 400 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(textView4!=null){
                                textView4.setVisibility(View.VISIBLE);
                                textView4.setAlpha(0.1f);
                                textView4.animate().alpha(1).setDuration(400);

                            }

                        }
                    },1000);

                    // The flag is saved only when the animation finishes, so leaving earlier shows
                    // the splash again on the next start.
                    ram_clean_lottie.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(ram_clean_lottie!=null){

                               sharedPreferences.edit().putString(Constants.FIRST_TIME_LAUNCHER,"splash_done").apply();

                                finish();
                                startActivity(new Intent(SplashActivity.this,MainActivity.class));
                            }

                        }
                    });

                }

            }
        },1000);




        // A tap anywhere skips the rest of the animation, drops its steps still waiting and has the
        // same effect as its end.
        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                sharedPreferences.edit().putString(Constants.FIRST_TIME_LAUNCHER,"splash_done").apply();

                finish();
                startActivity(new Intent(SplashActivity.this,MainActivity.class));
            }
        });



    }


}

/*
 * Live wallpaper that plays a looping, muted video from the "live_path" shared preference. Each
 * engine builds a MediaPlayer once its surface exists. It pauses and resumes the player as
 * visibility changes, and rebuilds it when the "wallpaper_refresh" broadcast arrives. The player
 * is released when the surface or the engine is destroyed.
 */
package zennotec.launcher.winlauncher11.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import zennotec.launcher.winlauncher11.MainActivity;

public class LiveWallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        MediaPlayer mediaPlayer;
        SurfaceHolder surfaceHolder;

        /**
         * Rebuilds the player so that a newly saved live_path takes effect without a new engine.
         */
        private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startPlayer();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            IntentFilter filter = new IntentFilter("wallpaper_refresh");
            // From Android 13, runtime receivers must declare whether they are exported. Not
            // exported limits this one to broadcasts from this app and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(refreshReceiver, filter);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
            startPlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The player is null before the surface exists, after it is destroyed or after a
            // failed load, and then visibility changes are ignored.
            if (mediaPlayer != null) {
                if (visible) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
            surfaceHolder = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(refreshReceiver);
            releasePlayer();
        }

        void startPlayer() {
            // The old player is released first, so an engine never holds two. A refresh that
            // arrives before a surface exists only releases and returns.
            releasePlayer();
            if (surfaceHolder == null) {
                return;
            }
            String path = MainActivity.getSharedPreferences(LiveWallService.this).getString("live_path", "");
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // prepare is synchronous and blocks the calling thread until the video is ready.
                mediaPlayer.prepare();
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                // An invisible wallpaper leaves the player prepared but idle until
                // onVisibilityChanged starts it.
                if (isVisible()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any setup failure drops the half-built player, leaving no video until the next
                // refresh or a new surface.
                releasePlayer();
            }
        }

        void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}

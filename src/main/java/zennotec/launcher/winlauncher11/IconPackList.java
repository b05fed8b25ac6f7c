/*
 * Holds one icon pack row: an appImage drawable plus packName and packPakage strings. Each is set
 * and read through matching getters and setters, with no checks or copying.
 */
package zennotec.launcher.winlauncher11;

import android.graphics.drawable.Drawable;

public class IconPackList {
    private Drawable appImage;
    private String packName;
    private String packPakage;

    public Drawable getAppImage() {
        return appImage;
    }

    public void setAppImage(Drawable appImage) {
        this.appImage = appImage;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackPakage() {
        return packPakage;
    }

    public void setPackPakage(String packPakage) {
        this.packPakage = packPakage;
    }
}

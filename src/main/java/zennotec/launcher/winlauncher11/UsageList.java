/*
 * Mutable pair of a package name and a float total time, which stay null and 0 until their setters
 * are called.
 */
package zennotec.launcher.winlauncher11;

public class UsageList {
    private String packName;
    private float totaltime;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public float getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(float totaltime) {
        this.totaltime = totaltime;
    }
}

/*
 * Holds the five text values of one wallpaper entry (path, category, thumbnail, price and size),
 * set once by the constructor and read back through getters.
 */
package zennotec.launcher.winlauncher11.settings;

public class WallListSingle {
    private String wall_path;
    private String wall_category;
    private String wall_thum;
    private String wall_price;
    private String wall_size;

    /**
     * Stores each argument as given; none is checked for null or format.
     */
    public WallListSingle(String wall_path, String wall_category, String wall_thum, String wall_price, String wall_size) {
        this.wall_path = wall_path;
        this.wall_category = wall_category;
        this.wall_thum = wall_thum;
        this.wall_price = wall_price;
        this.wall_size = wall_size;
    }

    public String getWall_path() {
        return wall_path;
    }

    public String getWall_category() {
        return wall_category;
    }

    public String getWall_thum() {
        return wall_thum;
    }

    public String getWall_size() {
        return wall_size;
    }
}

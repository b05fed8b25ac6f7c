/*
 * Holds one contact's values, filled from a row of the system contacts provider and read back when
 * a recent-contact tile is built and opened; it only stores what its setters were given.
 */
package zennotec.launcher.winlauncher11.search;

public class ContactsSingle {
    private String CONTACT_NAME;
    private long CONTACT_ID;
    private int STARRED,TIMES_CONTACTED;
    /**
     * Used with CONTACT_ID to build the lookup URI that opens the contact.
     */
    private String LOOK_UP_KEY;

    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    /**
     * Thumbnail URI string from the provider; when it is null the tile falls back to the bundled
     * contact drawable.
     */
    private String CONTACT_IMAGE;

    public String getCONTACT_IMAGE() {
        return CONTACT_IMAGE;
    }

    public void setCONTACT_IMAGE(String CONTACT_IMAGE) {
        this.CONTACT_IMAGE = CONTACT_IMAGE;
    }

    public long getCONTACT_ID() {
        return CONTACT_ID;
    }

    public void setCONTACT_ID(long CONTACT_ID) {
        this.CONTACT_ID = CONTACT_ID;
    }

    public int getSTARRED() {
        return STARRED;
    }

    public void setSTARRED(int STARRED) {
        this.STARRED = STARRED;
    }

    public int getTIMES_CONTACTED() {
        return TIMES_CONTACTED;
    }

    public void setTIMES_CONTACTED(int TIMES_CONTACTED) {
        this.TIMES_CONTACTED = TIMES_CONTACTED;
    }

    public String getLOOK_UP_KEY() {
        return LOOK_UP_KEY;
    }

    public void setLOOK_UP_KEY(String LOOK_UP_KEY) {
        this.LOOK_UP_KEY = LOOK_UP_KEY;
    }
}

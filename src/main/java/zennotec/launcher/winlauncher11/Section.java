/*
 * Pairs a section title, a first letter or empty for the single newest-first group, with the list
 * of app entries shown under it.
 */
package zennotec.launcher.winlauncher11;

import java.util.ArrayList;

public class Section {
    private String sectionName;
    /**
     * Kept by reference as passed in, so changes to the caller's list show here.
     */
    private ArrayList<PInfo> sectionPInfo;

    public Section(String sectionName, ArrayList<PInfo> sectionPInfo) {
        this.sectionName = sectionName;
        this.sectionPInfo = sectionPInfo;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public ArrayList<PInfo> getSectionPInfo() {
        return sectionPInfo;
    }

    public void setSectionPInfo(ArrayList<PInfo> sectionPInfo) {
        this.sectionPInfo = sectionPInfo;
    }

    /**
     * Prints every entry through its own toString, so logging a section dumps the whole list.
     */
    @Override
    public String toString() {
        return "Section{" +
                "sectionName='" + sectionName + '\'' +
                ", sectionPInfo=" + sectionPInfo +
                '}';
    }
}

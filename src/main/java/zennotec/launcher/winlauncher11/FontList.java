/*
 * Holds one font entry for a list: a display string, font_name, the loaded typeface and a
 * checkPrime flag. Each field is set through its own setter, with no checks or copying.
 */
package zennotec.launcher.winlauncher11;

import android.graphics.Typeface;

public class FontList {
    private String string;
    private boolean checkPrime;
    private String font_name;
    private Typeface typeface;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setCheckPrime(boolean checkPrime) {
        this.checkPrime = checkPrime;
    }

    public String getFont_name() {
        return font_name;
    }

    public void setFont_name(String font_name) {
        this.font_name = font_name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}

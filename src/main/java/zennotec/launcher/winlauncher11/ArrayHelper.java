package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Stores one ordered list of strings per key, each as a JSON array text in its own preferences
 * file. getArray always builds a new list, so callers may change it freely until they save it.
 */
public class ArrayHelper {

    private SharedPreferences sharedPreferences;

    public ArrayHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("array_helper", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString(key, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveArray(String key, ArrayList<String> list) {
        sharedPreferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}

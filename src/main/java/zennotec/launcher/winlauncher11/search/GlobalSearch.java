/*
 * Activity that searches installed apps and contacts as the user types. Each text change calls
 * search. An empty query shows the recent-search fragment. Any other query filters PInfo.apps by
 * substring, queries the contacts provider and refreshes both adapters. Pressing the keyboard's
 * search key saves the query to history when suggestions are enabled and hides the keyboard.
 * Tapping an app launches it and closes this screen. Tapping a contact records it as recent and
 * opens it.
 */
package zennotec.launcher.winlauncher11.search;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.LaunchApp;
import zennotec.launcher.winlauncher11.PInfo;
import zennotec.launcher.winlauncher11.R;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class GlobalSearch extends AppCompatActivity {

    Context context;
    Typeface typeface;
    EditText search_edit;
    View recent_search_container, search_container;
    LinearLayout apps_search_container, contact_search_container;
    /**
     * Both result lists are cleared and refilled in place on every search, and the adapters read
     * them by position.
     */
    ArrayList<PInfo> appsList = new ArrayList<>();
    ArrayList<ContactsSingle> contactsList = new ArrayList<>();
    AppsAdapter appsAdapter;
    ContactsAdapter contactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.search_activity);
        // Asks for the soft keyboard to be shown as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        typeface = Constants.getTypeface(context);

        search_edit = findViewById(R.id.search_edit);
        search_edit.setTypeface(typeface);
        recent_search_container = findViewById(R.id.recent_search_container);
        search_container = findViewById(R.id.search_container);
        apps_search_container = findViewById(R.id.apps_search_container);
        contact_search_container = findViewById(R.id.contact_search_container);
        ((TextView) findViewById(R.id.apps_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.contacts_text)).setTypeface(typeface);

        RecyclerView apps_recyler_view = findViewById(R.id.apps_recyler_view);
        // App results are laid out four to a row.
        apps_recyler_view.setLayoutManager(new GridLayoutManager(context, 4));
        appsAdapter = new AppsAdapter();
        apps_recyler_view.setAdapter(appsAdapter);

        RecyclerView contacts_recyler_view = findViewById(R.id.contacts_recyler_view);
        contacts_recyler_view.setLayoutManager(new LinearLayoutManager(context));
        contactsAdapter = new ContactsAdapter();
        contacts_recyler_view.setAdapter(contactsAdapter);

        // The fragment fills the container that search shows whenever the query is empty.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.recent_search_container, new RecentSearchFragment())
                .commit();

        // afterTextChanged fires on every edit, so the app filter and the contacts query rerun on
        // each keystroke, on the UI thread.
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a whitespace-only query count as empty, which brings the recent
                // list back.
                search(s.toString().trim());
            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false leaves other editor actions
                // to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString().trim();
                    // Empty queries are never stored, and nothing is stored when search
                    // suggestions are turned off.
                    if (text.length() > 0 && Constants.isSearchSugEnabled(context)) {
                        Constants.addToStringSearchedList(context, text);
                    }
                    Constants.hideKeyboard(GlobalSearch.this);
                    return true;
                }
                return false;
            }
        });
    }

    void search(String text) {
        // Returns before touching either list, so the last results stay in memory, hidden, until
        // the next non-empty query.
        if (text.isEmpty()) {
            recent_search_container.setVisibility(View.VISIBLE);
            search_container.setVisibility(View.GONE);
            return;
        }
        recent_search_container.setVisibility(View.GONE);
        search_container.setVisibility(View.VISIBLE);

        appsList.clear();
        // PInfo.apps can be null when the app list has not been loaded, and then no app results
        // appear.
        if (Constants.isAppSearchEnabled(context) && PInfo.apps != null) {
            for (PInfo pInfo : PInfo.apps) {
                // Case-insensitive substring match. For example, "cam" matches "Camera" and
                // "WebCam".
                if (pInfo.getAppname().toLowerCase().contains(text.toLowerCase())) {
                    appsList.add(pInfo);
                }
            }
        }
        appsAdapter.notifyDataSetChanged();
        // Each result section is hidden whenever its list is empty.
        apps_search_container.setVisibility(appsList.isEmpty() ? View.GONE : View.VISIBLE);

        contactsList.clear();
        // Contacts are searched only when the setting is on and READ_CONTACTS is granted.
        // Otherwise the list stays empty and its section is hidden.
        if (Constants.isContactSearchEnabled(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY};
            String selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            // The query is bound as an argument rather than built into the SQL. A "%" or "_" typed
            // by the user still acts as a LIKE wildcard. For example, "an" becomes "%an%" and
            // matches "Jane" and "Daniel".
            String[] selectionArgs = {"%" + text + "%"};
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactsSingle contactsSingle = new ContactsSingle();
                    // Column indexes follow the projection order: 0 is the id, 1 the display name,
                    // 2 the photo thumbnail URI and 3 the lookup key.
                    contactsSingle.setCONTACT_ID(cursor.getLong(0));
                    contactsSingle.setCONTACT_NAME(cursor.getString(1));
                    contactsSingle.setCONTACT_IMAGE(cursor.getString(2));
                    contactsSingle.setLOOK_UP_KEY(cursor.getString(3));
                    contactsList.add(contactsSingle);
                }
                cursor.close();
            }
        }
        contactsAdapter.notifyDataSetChanged();
        contact_search_container.setVisibility(contactsList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_search_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            PInfo pInfo = appsList.get(position);
            holder.app_icon.setImageDrawable(pInfo.getIcon());
            holder.app_name.setText(pInfo.getAppname());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen is finished right after the launch request, so going back
                    // does not return to it.
                    LaunchApp.launchActivity(context, pInfo.getPname(), pInfo.getLaunchName(), pInfo.get_userHandle(), v);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return appsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ShapeableImageView app_icon;
            TextView app_name;

            MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                app_name.setTypeface(typeface);
                // The adaptive icon shape is applied once when the holder is created.
                Constants.setAdaptiveShape(context, app_icon);
            }
        }
    }

    class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            ContactsSingle contactsSingle = contactsList.get(position);
            holder.app_name.setText(contactsSingle.getCONTACT_NAME());
            // When the thumbnail URI is null or fails to load, contact_icon is shown instead.
            Glide.with(context).load(contactsSingle.getCONTACT_IMAGE()).circleCrop().error(R.drawable.contact_icon).into(holder.app_icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact is recorded as recent before the viewer is started, so it is
                    // kept even if no activity can open it.
                    Constants.addToRecentContactList(context, String.valueOf(contactsSingle.getCONTACT_ID()));
                    // getLookupUri pairs the row id with the lookup key, which lets the contacts
                    // provider find the contact by its lookup key as well as by id.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            ContactsContract.Contacts.getLookupUri(contactsSingle.getCONTACT_ID(), contactsSingle.getLOOK_UP_KEY()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return contactsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView app_icon;
            TextView app_name;

            MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                app_name.setTypeface(typeface);
            }
        }
    }
}

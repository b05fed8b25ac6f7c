/*
 * Fragment that lists RSS headlines from the user's chosen news source. onCreateView reads the
 * saved "name---url" pair, shows the name and starts an asynchronous OkHttp fetch. The callback
 * parses the XML on OkHttp's thread into FeedItems. showFeed then swaps them into the adapter's
 * list on the UI thread. Tapping the source name opens a dialog of NEWS_SOURCES. Picking one saves
 * it and sends the local broadcast "LOAD_NEWS_FRAG"; the fragment does not reload by itself.
 */
package zennotec.launcher.winlauncher11.mywidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeederBigMinimal extends Fragment {

    /**
     * Each entry is a display name and a feed URL joined by "---". Splitting on that separator
     * gives [name, url], so a name must not contain it.
     */
    static final String[] NEWS_SOURCES = {
            "Yahoo News---https://news.yahoo.com/rss/",
            "BBC News---https://feeds.bbci.co.uk/news/rss.xml",
            "The Guardian---https://www.theguardian.com/world/rss",
            "NPR---https://feeds.npr.org/1001/rss.xml",
            "Al Jazeera---https://www.aljazeera.com/xml/rss/all.xml"
    };

    /**
     * Static, so every instance of the fragment shares one client.
     */
    static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, where it is first
     * used.
     */
    Context context;
    Typeface typeface;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    FeedAdapter feedAdapter;
    /**
     * Backing list read by FeedAdapter by position. It is replaced only inside showFeed's
     * UI-thread runnable.
     */
    ArrayList<FeedItem> feedItems = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_big_activity, container, false);

        typeface = Constants.getTypeface(context);
        // The stored value must contain the separator, because both halves are indexed below.
        String[] source = Constants.getNewsSource(context).split("---");

        TextView headText = view.findViewById(R.id.headText);
        headText.setTypeface(typeface);
        TextView sourceText = view.findViewById(R.id.source_text);
        sourceText.setTypeface(typeface);
        sourceText.setText(source[0]);
        sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourceDialog();
            }
        });

        progressBar = view.findViewById(R.id.progressBar2);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        feedAdapter = new FeedAdapter();
        recyclerView.setAdapter(feedAdapter);

        // The progress bar stays up until showFeed hides it, whether the fetch succeeds or fails.
        loadFeed(source[0], source[1]);
        return view;
    }

    void loadFeed(String sourceName, String url) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once. Both callbacks run off the UI thread and end in showFeed, with
        // null standing for failure.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                showFeed(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ArrayList<FeedItem> items = null;
                // Parsing runs on the callback thread. A read or parse error leaves items null,
                // which showFeed reports as an error.
                try (InputStream inputStream = response.body().byteStream()) {
                    items = parseFeed(inputStream, sourceName);
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                response.close();
                showFeed(items);
            }
        });
    }

    void showFeed(ArrayList<FeedItem> items) {
        // Null once the fragment is detached, for example when the user leaves before the response
        // arrives. The result is then dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // A null or empty result only shows a toast and keeps the previously shown items.
                if (items == null || items.isEmpty()) {
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    feedItems.clear();
                    feedItems.addAll(items);
                    feedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    static ArrayList<FeedItem> parseFeed(InputStream inputStream, String sourceName) throws XmlPullParserException, IOException {
        ArrayList<FeedItem> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the charset from the document itself.
        parser.setInput(inputStream, null);
        FeedItem item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Fields are captured only between an item's start and end tags, so channel-level
                // title or link elements are ignored while item is null.
                if (tag.equals("item")) {
                    item = new FeedItem();
                    item.source = sourceName;
                } else if (item != null) {
                    switch (tag) {
                        case "title":
                            // nextText moves the parser to the element's end tag, so the following
                            // next() continues after it. For example, <item><title> Hi
                            // </title><link>u</link></item> yields title "Hi", link "u", an empty
                            // date and source equal to sourceName.
                            item.title = parser.nextText().trim();
                            break;
                        case "link":
                            item.link = parser.nextText().trim();
                            break;
                        case "pubDate":
                            item.date = parser.nextText().trim();
                            break;
                        case "source":
                            // A source element inside an item replaces the default source name set
                            // when the item opened.
                            item.source = parser.nextText().trim();
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                // Resetting item means any tags after this item, and before the next one, are not
                // attached to it.
                items.add(item);
                item = null;
            }
            event = parser.next();
        }
        return items;
    }

    void showSourceDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        TextView headText = dialog.findViewById(R.id.headText);
        headText.setTypeface(typeface);
        LinearLayout container = dialog.findViewById(R.id.news_dialog_container);
        // Converts 12dp to pixels for the current screen. At density 2.0 this gives 24.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        for (String newsSource : NEWS_SOURCES) {
            String[] source = newsSource.split("---");
            TextView row = new TextView(context);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            row.setPadding(padding, padding, padding, padding);
            row.setText(source[0]);
            row.setTextColor(Color.parseColor("#fbfbfb"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTypeface(typeface);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own split pair from this iteration.
                    Constants.setNewsSource(context, source[0], source[1]);
                    dialog.dismiss();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("LOAD_NEWS_FRAG"));
                }
            });
            container.addView(row);
        }
        dialog.show();
    }

    static class FeedItem {
        /**
         * Defaults to empty strings so that a tag missing from the feed never leaves a null for
         * binding or for the link check.
         */
        String title = "", date = "", source = "", link = "";
    }

    /**
     * Inner class, so it reads the fragment's feedItems and typeface directly.
     */
    class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_adapter_single_big, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            FeedItem feedItem = feedItems.get(position);
            holder.title_article.setText(feedItem.title);
            holder.pub_date.setText(feedItem.date);
            holder.source_text.setText(feedItem.source);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without a link do nothing on tap.
                    if (!feedItem.link.isEmpty()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedItem.link)));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title_article, pub_date, source_text;

            MyViewHolder(View view) {
                super(view);
                title_article = view.findViewById(R.id.title_article);
                pub_date = view.findViewById(R.id.pub_date);
                source_text = view.findViewById(R.id.source_text);
                // The typeface is set once per holder, not on every bind.
                title_article.setTypeface(typeface);
                pub_date.setTypeface(typeface);
                source_text.setTypeface(typeface);
            }
        }
    }
}

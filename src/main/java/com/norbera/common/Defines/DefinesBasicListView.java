/*
 * Builds a ListView whose items come from a handler: the item count, the text and icon for each
 * index, and a click callback. The handler is set through the constructor or SetHandler before
 * BuildView runs. Without a handler, BuildView returns null.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.Adapter.MoreAdapter;
import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaElement;

import java.util.ArrayList;

public class DefinesBasicListView extends DefinesView {

    public interface DefinesBasicListViewHandler {
        int NumDefinesListViewItems();

        String DefinesListViewText(int num);

        String DefinesListViewIcon(int num);

        void DefinesListViewOnItemClick(View view, int item);
    }

    private DefinesBasicListViewHandler handler;

    public DefinesBasicListView() {
        super();
    }

    public DefinesBasicListView(NorbeRaElement elem) {
        super(elem);
    }

    public DefinesBasicListView(NorbeRaElement elem, DefinesBasicListViewHandler handler) {
        super(elem);
        this.handler = handler;
    }

    public void SetHandler(DefinesBasicListViewHandler handler) {
        this.handler = handler;
    }

    public View BuildView(Context context) {
        ListView itemView;
        int i, num;

        if (handler == null)
            itemView = null;
        else {
            ArrayList<String> itemNames = new ArrayList<>();
            ArrayList<String> itemUrls = new ArrayList<>();
            String url;

            num = handler.NumDefinesListViewItems();

            // Each index adds exactly one entry to both lists, so names and icon strings stay
            // aligned by position for MoreAdapter. A null icon string throws at startsWith.
            for (i = 0; i < num; ++i) {
                itemNames.add(handler.DefinesListViewText(i));
                url = handler.DefinesListViewIcon(i);
                if (url.startsWith("http")) {
                    itemUrls.add(url);
                } else {
                    if (url.length() > 0) {
                        itemUrls.add(url);
                    } else {
                        itemUrls.add("");
                    }
                }
            }

            itemView = new ListView(context);
            itemView.setClickable(true);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Every list built here gets the same fixed view id, 100.
            itemView.setId(100);
            itemView.setAdapter(new MoreAdapter(itemNames, itemUrls));
            itemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Logs only when EP_DEBUG is set, then passes the adapter position straight to the
                // handler.
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    if (App.data().defines().EP_DEBUG) {
                        Log.i("NorbeRaActivity", "onItemClick()");
                    }
                    handler.DefinesListViewOnItemClick(v, pos);
                }
            });
        }
        return itemView;
    }

}

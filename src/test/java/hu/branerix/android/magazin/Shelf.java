package hu.branerix.android.magazin;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.magazin.tablamagazin.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** What the shelf screen shows, read off its views. */
class Shelf {

    /** Starts the app and runs it until the shelf and the drawer are loaded. */
    static Device start() {
        Device device = Device.launch();
        device.runUntil(() -> loaded(device));
        return device;
    }

    static boolean loaded(Device device) {
        if (!(device.top() instanceof MainActivity)) {
            return false;
        }
        GridView shelf = (GridView) device.top().findViewById(R.id.magazin_shelf);
        ListView drawer = (ListView) device.top().findViewById(android.R.id.list);
        return shelf != null && ((CursorAdapter) shelf.getAdapter()).getCursor() != null
                && drawer != null && drawer.getCount() > 0;
    }

    static List<String> issues(Device device) {
        GridView shelf = (GridView) device.top().findViewById(R.id.magazin_shelf);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shelf.getCount(); i++) {
            Cursor row = (Cursor) shelf.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names;
    }

    static List<String> categories(Device device) {
        ListView drawer = (ListView) device.top().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            names.add(((Category) drawer.getItemAtPosition(i)).getName());
        }
        return names;
    }
}

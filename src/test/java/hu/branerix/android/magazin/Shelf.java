package hu.branerix.android.magazin;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.support.v4.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.tablamagazin.MainActivity;

import java.lang.reflect.Field;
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

    /** Runs the device until the shelf shows these issues (it reloads in the background). */
    static void expectIssues(Device device, String... names) {
        device.runUntil(() -> loaded(device) && issues(device).equals(java.util.Arrays.asList(names)));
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

    /** The app's options menu, as the action bar shows it. */
    static Menu menu() {
        try {
            Field menu = ControllerManager.class.getDeclaredField("mMenu");
            menu.setAccessible(true);
            return (Menu) menu.get(ControllerManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A tap on a menu item, then the device runs until the shelf is loaded again or the app is gone. */
    static void tapMenu(Device device, int id) {
        ((MenuItemImpl) menu().findItem(id)).invoke();
        device.run(300).runUntil(() -> device.top() == null || loaded(device));
    }

    /** Logs in as the user who bought issues 2 and 3, and runs until they are available. */
    static void loginAsBuyer(Device device) {
        UserJobsTest.login(device, "anna", "titok");
        device.runUntil(() -> Issue.loadById("2").isAvailable());
    }

    /** A tap on the drawer row of the named category. */
    static void tapCategory(Device device, String name) {
        ListView drawer = (ListView) device.top().findViewById(android.R.id.list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((Category) drawer.getItemAtPosition(i)).getName().equals(name)) {
                View row = drawer.getAdapter().getView(i, null, drawer);
                drawer.performItemClick(row, i, i);
            }
        }
        device.run(300);
    }

    static DialogFragment dialog(Device device, String tag) {
        return (DialogFragment) ((ActionBarActivity) device.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The content of a shown dialog fragment's window. */
    static View dialogView(Device device, String tag) {
        DialogFragment dialog = dialog(device, tag);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    /** Types into a field of a dialog and taps one of its buttons. */
    static void fillAndTap(Device device, String tag, int button, Object... fieldsAndTexts) {
        View dialog = dialogView(device, tag);
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
        dialog.findViewById(button).performClick();
        device.run(300);
    }

    /** A tap on the shelf item of the named issue. */
    static void tapIssue(Device device, String name) {
        GridView shelf = (GridView) device.top().findViewById(R.id.magazin_shelf);
        shelf.getChildAt(issues(device).indexOf(name)).performClick();
        device.run(300);
    }

    /** Opens the details of the named issue and taps its download button. */
    static void download(Device device, String name) {
        tapIssue(device, name);
        dialogView(device, "IssueDialog").findViewById(R.id.issue_button_download).performClick();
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

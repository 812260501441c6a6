package hu.branerix.android.magazin;

import android.view.Menu;
import android.view.MenuItem;

import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.host.Device;
import hu.branerix.android.host.HostInstrumentation;
import hu.branerix.android.host.Screen;
import hu.branerix.android.model.db.DatabaseUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command: the stub server, then the app as Android starts it, until the shelf
 * shows; prints what is on screen and saves the window as a PNG. Its data is kept in the folder
 * that the "device.data" setting names, so the next run starts from it.
 */
@Config(qualifiers = "w800dp-h1000dp-port-mdpi")
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Device device = Shelf.start().run(1500);

        System.out.println("Activity: " + device.top().getClass().getName());
        System.out.println("Menu: " + visibleMenuItems());
        System.out.println("Shelf: " + Shelf.issues(device));
        System.out.println("Drawer: " + Shelf.categories(device));
        if (Shelf.dialog(device, "HelpDialog") != null) {
            System.out.println("Dialog: " + Shelf.dialog(device, "HelpDialog").getClass().getSimpleName());
        }
        File png = new File(System.getProperty("device.screen", "target/screen.png"));
        Screen.save(device.top().getWindow().getDecorView(), png);
        System.out.println("Screen: " + png.getPath());
        System.out.println("Server requests: " + server.requests);

        device.top().finish();
        device.run(200);
        DatabaseUtil.closeDatabase();
        HostInstrumentation.save(RuntimeEnvironment.getApplication());
    }

    private static List<String> visibleMenuItems() throws ReflectiveOperationException {
        Field selectedField = ControllerManager.class.getDeclaredField("mSelectedMenuId");
        selectedField.setAccessible(true);
        Menu menu = Shelf.menu();
        int selected = selectedField.getInt(ControllerManager.getInstance());
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle() + (item.getItemId() == selected ? " (selected)" : ""));
            }
        }
        return titles;
    }
}

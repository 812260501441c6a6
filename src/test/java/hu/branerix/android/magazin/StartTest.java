package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import hu.branerix.android.host.AppTestRunner;
import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.tablamagazin.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class StartTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartSyncsAndShowsTheShelf() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Device device = Device.launch();
        device.runUntil(() -> device.top() instanceof MainActivity && ((GridView) device.top().findViewById(R.id.magazin_shelf)).getCount() == 4);
        ListView drawer = (ListView) device.top().findViewById(android.R.id.list);
        device.run(500);
        for (int i = 0; i < drawer.getCount(); i++) System.out.println("DRAWER " + drawer.getItemAtPosition(i));
    }
}

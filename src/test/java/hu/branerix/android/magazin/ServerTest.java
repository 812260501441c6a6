package hu.branerix.android.magazin;

import hu.branerix.android.host.AppTestRunner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Tests of the app against the stub server, which starts each test on its own data. */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }
}

package hu.branerix.android.config;

import static org.junit.Assert.assertEquals;

import hu.branerix.android.host.AppTestRunner;
import hu.branerix.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ConfigLoaderOfflineTest {

    @Test
    public void withoutServerNoConfigIsKeptAcrossStarts() {
        Host.idleUntil(() -> ConfigLoader.getCondition() != ConfigLoader.Condition.UNKNOWN);
        assertEquals(ConfigLoader.Condition.NO_CONFIG, ConfigLoader.getCondition());

        ConfigLoaderServerTest.restart();
        assertEquals(ConfigLoader.Condition.NO_CONFIG, ConfigLoader.getCondition());
    }
}

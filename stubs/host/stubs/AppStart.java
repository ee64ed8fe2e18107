package stubs;

import com.brirafen.monstax.Helper.BlueToothHelper;
import com.brirafen.monstax.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -B test -Dtest=AppStart [-Dseconds=N]): starts the backend and the show
 * broker on this machine, points the app at them, sets up the phone as its owner would, places the
 * light stick in range, launches MainActivity, lets it run, then prints the foreground screen and
 * saves it as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.startOnCopy(new File("stubs/backend-data"));
        ShowBroker broker = ShowBroker.start(0);
        try {
            Phone.useServers(backend.url(), broker.url());
            Phone phone = new Phone().ownerSetup();
            phone.launch(MainActivity.class);
            new LightStick("00:11:22:33:44:55", BlueToothHelper.getInstance().searchNames.get(0)).advertise(-50);
            phone.run(1000L * Integer.getInteger("seconds", 10));
            System.out.println("=== Foreground screen\n" + phone.describe());
            phone.screenshot("target/app-start.png");
        } finally {
            broker.stop();
            backend.stop();
        }
    }
}

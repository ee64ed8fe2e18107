/*
 * Drives the app's activities itself, on a stack of ActivityControllers. launch pauses the current
 * top and sets up the new screen. run advances the main looper in 50 ms steps and calls pump after
 * each step: pump closes finishing screens, delivers their results through onActivityResult to the
 * screen below, and launches the activities that the top screen started inside the app's package.
 * The constructor clears the app's static singletons, so each Phone starts without state left over
 * from an earlier test.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Base.Constants;
import com.brirafen.monstax.Common.Receiver.PhoneStateReceiver;
import com.brirafen.monstax.Device.DeviceManager;
import com.brirafen.monstax.Helper.BlueToothHelper;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.StartApplication;
import com.brirafen.monstax.Common.Service.BLEService;
import com.brirafen.monstax.Main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app, on Robolectric: what its owner grants (Bluetooth and
 * location on, permissions), the app's service binding, and the activity stack that starts the
 * screens the app asks for and hands their results back.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();

    /** A new phone runs the app in a new process: the app's process-wide singletons start empty. */
    public Phone() {
        ReflectionHelpers.setStaticField(GeneralHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadHelper.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(DeviceManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BlueToothHelper.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(StartApplication.class, "mIsCheckFirmwareVersionOnce", false);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "listener", null);
        BaseActivity.actList.clear();
    }

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    /** Bluetooth and location on, every permission the app asks for granted, its service bindable. */
    public Phone ownerSetup() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        return this;
    }

    /** Points the app at the backend and the show broker of this machine. */
    public static void useServers(String backendUrl, String brokerUrl) {
        Constants.FRONT_SERVER = backendUrl;
        Constants.FRONT_SERVER_BASEAPI_URL = backendUrl + Constants.API;
        Constants.POSTER_CURRENT_URL = backendUrl + "/poster";
        Constants.IOT_BROKER_URL = brokerUrl;
        new MainActivity().SetServerUrl(backendUrl);
    }

    public <T extends Activity> T launch(Class<T> activity) {
        return launch(new Intent(app, activity), -1);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent, int requestCode) {
        // Only pause is called on the previous top here; Android would also stop an activity once
        // an opaque one covers it.
        if (!stack.isEmpty()) stack.peek().controller.pause();
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        try {
            screen.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        stack.push(screen);
        screen.controller.setup();
        screen.controller.windowFocusChanged(true);
        return (T) screen.controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the given time pass, in small steps, starting and closing screens as the app asks. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds; fails after about the given real time. */
    public void runUntil(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            run(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void pump() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen.controller.get().isFinishing()) {
                    close(screen);
                    changed = true;
                }
            }
            if (stack.isEmpty()) return;
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            // Started activities outside the app's package are never launched here, whereas
            // Android would start the other app's activity or throw ActivityNotFoundException.
            if (next != null && next.intent.getComponent() != null && app.getPackageName().equals(next.intent.getComponent().getPackageName())) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
        }
    }

    private void close(Screen screen) {
        boolean wasTop = stack.peek() == screen;
        Activity activity = screen.controller.get();
        screen.controller.pause().stop().destroy();
        stack.remove(screen);
        if (stack.isEmpty()) return;
        Screen parent = stack.peek();
        if (screen.requestCode >= 0) {
            ReflectionHelpers.callInstanceMethod(Activity.class, parent.controller.get(), "onActivityResult",
                    ClassParameter.from(int.class, screen.requestCode), ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()));
        }
        if (wasTop) parent.controller.resume();
    }

    /** The dialog in front, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The foreground screen's name and the texts it shows, the dialog in front included. */
    public String describe() {
        StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        texts(top().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** Saves the foreground screen as a PNG file (needs @GraphicsMode(NATIVE)). */
    public void screenshot(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

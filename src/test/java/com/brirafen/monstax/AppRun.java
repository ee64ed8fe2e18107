/*
 * Sets up one test run of the app and drives its screens. The constructor starts a BackendServer
 * on a copy of stubs/backend-data, points Phone at it and the broker URL, sets up the owner and
 * pre-fills GeneralHelper settings. start() sets main and stick, which clickMenu, menuRow,
 * chooseLitColour and connect() all use, so it must run first. stop() shuts the backend.
 */
package com.brirafen.monstax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.brirafen.monstax.Common.CustomViews.Left_ListView_Item;
import com.brirafen.monstax.Connect.ConnectActivity;
import com.brirafen.monstax.Helper.BlueToothHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Main.MainActivity;

import java.io.File;

import stubs.BackendServer;
import stubs.LightStick;
import stubs.Phone;

/** The app as its jobs start it: backend stand-in up, the saved concert confirmed, the stick in range. */
public class AppRun {
    /**
     * Initialised before the constructor body runs, so backend.url() is ready there.
     */
    public final BackendServer backend = BackendServer.startOnCopy(new File("stubs/backend-data"));
    public final Phone phone;
    public MainActivity main;
    public LightStick stick;

    public AppRun(String brokerUrl) {
        // Must be set before the Phone is built.
        Phone.useServers(backend.url(), brokerUrl);
        phone = new Phone().ownerSetup();
        GeneralHelper settings = GeneralHelper.getInstance(phone.app);
        settings.setSelectConcertStadiumName("Test Concert");
        settings.setSelectConcertStadiumServerAddr(backend.url());
        settings.setAgreeLocalPermissionGuide(1);
        settings.setLocalPermissionGuideVersion("1.0");
    }

    public AppRun() {
        this("tcp://localhost:1");
    }

    /** Starts MainActivity and confirms the saved concert; its settings are downloaded. */
    public MainActivity start() {
        main = phone.launch(MainActivity.class);
        phone.runUntil(() -> Phone.dialog() != null, 10000);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The download view going GONE is taken as the end of the settings download. Both waits
        // are bounded at 10000.
        phone.runUntil(() -> main.findViewById(R.id.downloadView).getVisibility() == View.GONE, 10000);
        // Created only after MainActivity has started. get(0) throws if searchNames is still
        // empty.
        stick = new LightStick("00:11:22:33:44:55", BlueToothHelper.getInstance().searchNames.get(0));
        return main;
    }

    public void clickDialog(int which) {
        ((AlertDialog) Phone.dialog()).getButton(which).performClick();
        // Lets work posted by the click run before the caller inspects the screen.
        phone.run(100);
    }

    public String dialogMessage() {
        return shadowOf((AlertDialog) Phone.dialog()).getMessage().toString();
    }

    public void clickMenu(int row) {
        ListView menu = main.findViewById(R.id.left_listview);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
        phone.run(100);
    }

    public String menuRow(int row) {
        ListView menu = main.findViewById(R.id.left_listview);
        return ((Left_ListView_Item) menu.getAdapter().getItem(row)).getTitle();
    }

    /** The connect screen's colour step: picks the colour the stick lights. */
    public void chooseLitColour(ConnectActivity connect) {
        // Pairs of a stick colour code and the colour its view shows; stick.colour 10 selects
        // 0xff00ff00. A code not in the table leaves shown at 0.
        int[] colours = {1, 0xffff0000, 3, 0xffffff00, 10, 0xff00ff00, 20, 0xff0000ff};
        int shown = 0;
        for (int i = 0; i < colours.length; i += 2) if (colours[i] == stick.colour) shown = colours[i + 1];
        int[] ids = {R.id.color_view1, R.id.color_view2, R.id.color_view3, R.id.color_view4};
        for (int id : ids) {
            View view = connect.findViewById(id);
            // Backgrounds are taken to be ColorDrawable, and each view whose colour equals shown
            // is clicked.
            if (((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor() == shown) view.performClick();
        }
    }

    /** Connects from the left menu as the user does, through the colour check; ends back on MainActivity. */
    public ConnectActivity connect() {
        stick.advertise(-50);
        clickMenu(0);
        ConnectActivity connect = (ConnectActivity) phone.top();
        connect.doStart(null);
        // Phone time runs past the scan before waiting for the colour step.
        phone.run(10500);
        phone.runUntil(() -> connect.findViewById(R.id.color_choise_view).getVisibility() == View.VISIBLE, 10000);
        chooseLitColour(connect);
        connect.doNext(null);
        phone.run(4500);
        // The done button must be showing after the colour check, or the run fails here.
        assertTrue(connect.findViewById(R.id.connect_done_button).getVisibility() == View.VISIBLE);
        connect.doDone(null);
        phone.run(100);
        return connect;
    }

    public void stop() {
        backend.stop();
    }
}

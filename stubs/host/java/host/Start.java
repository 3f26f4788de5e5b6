// The start: runs the app under Robolectric as a phone would, with the server and logger stand-ins up.
// It reads a person's commands, one a line, from target/phone.in (or -Dphone.do="cmd; cmd; ...") and
// writes the screen to target/screen.png after each one.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;

/**
 * Runs the app under the Robolectric test runner. It starts DataServer, builds a Phone placed at
 * one fix, adds three loggers and launches the app's launcher activity. It then reads commands one
 * per line; after each command it runs the main looper for 300 ms and writes the screen. Commands
 * come from the phone.do property, where ';' separates them, or else from target/phone.in, which
 * is emptied at the start. At the file's end the looper runs for 200 ms and reading resumes, so
 * lines appended later are still read until "quit". A command that throws a RuntimeException is
 * printed, and the loop goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen, tall enough for the detail's graph
public class Start {
    private Phone phone;

    @Test
    public void start() throws Exception {
        DataServer.start();
        phone = new Phone();
        phone.locate(37.4008, 127.1080);
        Logger.wallClock = true;
        Logger.add("SKTS-DL_1");
        Logger active = Logger.add("SKTS-DL_2");
        active.temperature = 23.6; // past the pre-alarm limit
        active.activeFor(30);
        Logger.add("SKTS-DL_3").delayFor(600);
        phone.launch(launcher());
        String script = System.getProperty("phone.do");
        File in = new File("target/phone.in");
        if (script == null) new FileOutputStream(in).close();
        BufferedReader r = new BufferedReader(script != null ? new StringReader(script.replace(';', '\n')) : new FileReader(in));
        System.out.println("phone: ready; commands go to " + in.getAbsolutePath());
        shot();
        while (true) {
            String line = r.readLine();
            if (line == null) {
                if (script != null) break;
                phone.run(200);
                continue;
            }
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("phone> " + line);
            if (line.equals("quit")) break;
            try {
                command(line.split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("phone: " + e);
            }
            phone.run(300);
            shot();
        }
    }

    private void command(String[] c) throws java.io.IOException {
        switch (c[0]) {
            case "click": phone.view(c[1]).performClick(); break;
            case "text": ((TextView) phone.view(c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "pick": {
                AdapterView<?> v = (AdapterView<?>) phone.view(c[1]);
                int pos = Integer.parseInt(c[2]);
                if (v instanceof AbsListView) v.performItemClick(v.getAdapter().getView(pos, null, v), pos, v.getItemIdAtPosition(pos));
                else v.setSelection(pos);
                break;
            }
            case "menu": shadowOf(phone.top()).clickMenuItem(id(c[1])); break;
            case "home": shadowOf(phone.top()).clickMenuItem(android.R.id.home); break;
            case "back": phone.top().onBackPressed(); break;
            case "dialog": {
                Dialog d = phone.dialog();
                int which = c[1].equals("positive") ? -1 : c[1].equals("negative") ? -2 : -3;
                View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
                b.performClick();
                break;
            }
            case "scan": if (!phone.scan(c.length > 2 ? c[1] + " " + c[2] : c[1])) System.out.println("phone: no scanner on screen"); break;
            case "gps": phone.gps(c[1].equals("on")); break;
            case "net": phone.network(c[1].equals("on")); break;
            case "server": if (c[1].equals("on")) DataServer.start(); else DataServer.stop(); break;
            case "launch": phone.launch(launcher()); break;
            case "wait": phone.run((long) (Double.parseDouble(c[1]) * 1000)); break;
            case "dump": dump(); break;
            case "logger": logger(c[1], c.length > 2 ? c[2] : "inactive"); break;
            case "bluetooth": shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(c[1].equals("on")); break;
            case "shot": break;
            default: System.out.println("phone: commands: click ID, text ID TEXT, pick ID POS, menu ID, home, back, "
                    + "dialog positive|negative|neutral, gps on|off, net on|off, server on|off, launch, scan TEXT, wait SECONDS, dump, shot, "
                    + "logger NAME inactive|active|delay, bluetooth on|off, quit");
        }
    }

    /** The launcher's intent for the app, as its icon starts it. */
    private static Intent launcher() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Adds the logger NAME, or finds it, and sets its status: active from now, or delayed by 10 minutes. */
    private void logger(String name, String status) {
        Logger l = Logger.find(name);
        if (l == null) l = Logger.add(name);
        if (status.equals("active")) l.activeFor(0);
        else if (status.equals("delay")) l.delayFor(600);
        else l.stop();
        System.out.println("phone: logger " + l.name() + " " + l.mac + " " + status);
    }

    private int id(String name) {
        Activity a = phone.top();
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Prints the screen's texts with their ids, the dialog's first. */
    private void dump() {
        if (phone.top() == null) return;
        Dialog d = phone.dialog();
        if (d != null) dump(d.getWindow().getDecorView(), "dialog ");
        dump(phone.top().getWindow().getDecorView(), phone.top().getClass().getSimpleName() + " ");
    }

    private void dump(View v, String where) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            System.out.println("phone: " + where + name + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), where);
    }

    /** Writes the screen, with the dialog on top of it, to target/screen.png. */
    private void shot() throws Exception {
        if (phone.top() == null) {
            System.out.println("phone: the app is closed (launch opens it)");
            return;
        }
        View root = phone.top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = phone.dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

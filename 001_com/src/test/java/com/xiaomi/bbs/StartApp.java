package com.xiaomi.bbs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (`mvn -B -ntp test -Dtest=StartApp`): the start test's run, printing
 * each screen it shows (view tree and texts) and drawing it into target/start/NN-Activity.png.
 * Its name keeps it out of the plain `mvn test` run, which runs StartAppTest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StartAppTest {

    private int screens;

    @Override
    protected void shown(String screen, View root) {
        String name = String.format("%02d-%s", ++screens, screen);
        System.out.println("=== screen " + name);
        print(root, "");
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("=== drawn to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException generatedId) {
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

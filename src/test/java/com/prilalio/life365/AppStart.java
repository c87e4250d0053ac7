package com.prilalio.life365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilalio.life365.ui.GuideActivity;
import com.prilalio.life365.ui.LoginActivity;
import com.prilalio.life365.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: runs the app as Android does, the manifest's Application
 * and then the launcher activity, against the server replacement, and lets it go on by itself. It
 * prints each screen it reaches and saves a screenshot of the last one to target/start-screen.png.
 * The guide shows on the first open only, so after it the app is opened again; at the login screen
 * it logs in with -Dlogin=phone:password when that is given.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        if (screen instanceof GuideActivity) {
            System.out.println("-- the guide shows on the first open; opening the app again");
            screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        }
        String login = System.getProperty("login");
        if (screen instanceof LoginActivity && login != null) {
            System.out.println("-- logging in as " + login);
            type(screen, R.id.actv_tel_num, login.split(":")[0]);
            type(screen, R.id.et_pwd, login.split(":")[1]);
            click(screen, R.id.tv_btn_login);
            screen = follow(screen);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- screenshot of " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }

    /** Runs the app until it starts no further screen, printing each one; returns the last. */
    private Activity follow(Activity screen) {
        print(screen);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return screen;
            }
            try {
                screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print(screen);
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("[" + screen.getClass().getSimpleName() + "]" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod)) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package com.rensafen.zhonghengbao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.zhonghengbao.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.Server;

/**
 * The start, not a test: runs the replacement server on its default port and the app in Robolectric as a
 * phone would (the real BaseApplication and the launcher activity), waits for the home screen's data,
 * then prints the visible texts and saves a screenshot to target/app-start.png. It asserts nothing.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The server uses the app's configured port, not a free port as the tests do.
        Server server = Server.start(Integer.parseInt(Constants.SERVER_PORT));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView state = (TextView) main.findViewById(R.id.tv_state1);
            long end = System.currentTimeMillis() + 15000;
            // Polls for up to 15 s until tv_state1 gets text, the sign that the home data arrived.
            // On timeout the run goes on and captures whatever is shown.
            while (state.getText().length() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = main.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("== visible texts ==\n" + texts);
            // The root must already be laid out. NATIVE graphics mode makes draw produce real
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/app-start.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: target/app-start.png");
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

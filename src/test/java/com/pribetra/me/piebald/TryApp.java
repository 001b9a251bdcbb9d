/*
 * Drives the real launcher activity on Robolectric's main looper. It steps the looper while real
 * time passes, so network answers from background threads can post their results. Settings go into
 * the default preferences before the activity is built, because the client reads the base address
 * and the token from there on each call.
 */
package com.pribetra.me.piebald;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pribetra.me.piebald.api.ApiClient;
import com.pribetra.me.piebald.util.AccountManager;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app in Robolectric against the photo service at -Dservice, submits -Dquery
 * with the spinner at -Dtype (Photos, Collections or Users), prints the count line and each row, and
 * saves the screen as -Dpng. With -Dtoken the app is signed in, and -Dlike=N taps row N's like.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryApp {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // When -Dtoken is absent a null is put, which removes any stored token and leaves the app
        // signed out.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ApiClient.BASE_URL, System.getProperty("service", "http://localhost:8080/"))
                .putString(AccountManager.ACCESS_TOKEN, System.getProperty("token")).commit();
        // The launch intent names the launcher activity, so the run starts where the app itself
        // starts.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
        idle(100);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The match ignores case. With no match the spinner keeps its current entry.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(System.getProperty("type", "Photos"))) {
                spinner.setSelection(i);
            }
        }
        idle(100);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_view).getActionView()).setQuery(System.getProperty("query"), true);
        TextView count = activity.findViewById(R.id.resultNumber);
        // Waits up to 100 rounds of about 100 ms, roughly ten seconds, for the count line to get
        // any text, and stops as soon as it has some.
        for (int i = 0; i < 100 && count.getText().length() == 0; i++) {
            idle(100);
        }
        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.results)).getRecyclerView();
        if (System.getProperty("like") != null) {
            // N is a layout position, so that row must already be laid out for a view holder to be
            // found.
            View row = list.findViewHolderForLayoutPosition(Integer.parseInt(System.getProperty("like"))).itemView;
            row.findViewById(R.id.like).performClick();
            // Gives the like request about a second to answer before the row's texts are read.
            idle(1000);
            System.out.println("like tapped:" + texts(row));
        }
        System.out.println(count.getText());
        // Each row is bound into a fresh holder, so rows off screen are printed too. With no
        // adapter nothing is printed.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println(i + ": " + texts(holder.itemView));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing starts the images' fade-in, and the second drawing shows them faded in.
        for (int i = 0; i < 2; i++) {
            idle(1000);
            screen.draw(new Canvas(bitmap));
        }
        // Defaults to target/screen.png. PNG is lossless, so the quality value of 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Collects texts depth first. A checked ShineButton gives " liked", a TextView gives its text
     * after a space, and a group gives its children's texts in order. The ShineButton test comes
     * first so a like button is reported by its state.
     */
    private static String texts(View view) {
        if (view instanceof ShineButton) {
            return ((ShineButton) view).isChecked() ? " liked" : "";
        }
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /**
     * Advances the main looper 20 ms at a time, sleeping 20 ms between steps, until the real time
     * has passed. For example, idle(100) makes about five steps.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

package com.example.cursorspectrum.HaveSpectrum;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import host.PhoneHost;

/** Test helper for the score screens: the phone, the app's folders, test media, the pages. */
public final class ScoreScreens {

    /** The phone's parts and the main screen, which makes the app's folders. */
    public static MainActivity startApp() {
        // The phone's parts must be installed before MainActivity is built, since its setup makes
        // the folders. folder() and score() rely on this having run.
        PhoneHost.install(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the 有谱 tile and opens the screen it starts. */
    public static HaveSpectrumBaseActivity openScores(MainActivity main) {
        main.findViewById(R.id.ll_have_spectrum).performClick();
        // Under Robolectric the tap only records the intent, so the next screen is built from it
        // here.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HaveSpectrumBaseActivity.class, next).setup().get();
    }

    /** Shows tab i and returns the root view of the page of the given class. */
    public static View page(HaveSpectrumBaseActivity activity, int tab, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.vp_have_spectrum)).setCurrentItem(tab);
        // The looper is drained so the pager attaches the page for the new tab before the search
        // for it.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The row view showing the adapter item whose text field holds the given title. */
    public static View row(ListView list, int textId, String title) {
        // Only laid-out child rows are searched, so an item scrolled out of view is not found and
        // this throws.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A pull to refresh: what SwipeRefreshLayout calls when the user's pull ends past its mark. */
    public static void pull(View swipe) throws Exception {
        // The private field name of the library's listener is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(getMainLooper()).idle();
    }

    public static File folder(String name) {
        // All the app's folders sit under CursorSpectrum on external storage.
        return new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/" + name);
    }

    /** A small one-colour PNG score image in the qupu folder. */
    public static File score(String name) throws Exception {
        // The qupu folder must already exist, made by startApp(); otherwise opening the stream
        // throws.
        File file = new File(folder("qupu"), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

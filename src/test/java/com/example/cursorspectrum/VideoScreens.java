package com.example.cursorspectrum;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Test helper for the video screens: encrypted test videos, list rows, what a row's button draws. */
public final class VideoScreens {

    /** A video as the app stores it: a WAV of 100 bytes a second, XORed with 0x58, in video/category. */
    public static File video(String category, String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/video/" + category + "/" + name);
        byte[] bytes = Files.readAllBytes(TestHost.wav(file, seconds).toPath());
        for (int i = 0; i < bytes.length; i++) {
            // XOR with the same key undoes itself, so a reader that XORs with 0x58 gets the WAV
            // back. A 10 s file has a 1000-byte data chunk, which reads as 1000 / 100 = 10 s.
            bytes[i] ^= 0x58;
        }
        // Overwrites the plain file in place, so only the encrypted bytes remain at that path.
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Lays the list out and gives the row whose text view textId shows title, or null. */
    public static View row(RecyclerView list, int textId, String title) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getText is a CharSequence, hence contentEquals. Only rows laid out within the
            // 2000-pixel height are searched.
            if (title.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** The rows the list shows after layout. */
    public static int rows(RecyclerView list) {
        // Runs pending main-thread work first, so adapter updates reach the list before layout.
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Counts only the rows that were laid out, not every adapter item.
        return list.getChildCount();
    }

    /** The text a view draws (the download button draws its own). */
    public static String drawnText(View view) {
        StringBuilder text = new StringBuilder();
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        // Only the String overload of drawText is recorded; text drawn through the other overloads
        // is missed.
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s);
            }
        });
        return text.toString();
    }

    /** A pull on the list, as SwipeRefreshLayout reports it to its listener. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) does not notify the listener, so the private field is read by
        // reflection. Renaming the field in the library breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}

package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Android's media provider (authority "media"): MediaStore.Audio.Media queries list
 * the audio files under external storage (title the file name without its extension, artist and
 * album "<unknown>", duration read from the WAV header, _data the path), sorted by the given
 * column; delete takes the rows it matched out of what later queries answer.
 */
public class MediaProviderStandIn extends ContentProvider {

    private static final String[] AUDIO = {".wav", ".mp3", ".m4a", ".aac", ".flac", ".ogg"};
    private final Set<String> deleted = new HashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection and its arguments are ignored, unlike MediaStore, which filters rows by
        // them.
        deleted.removeIf(path -> !new File(path).exists());
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        // Values compare as text and a DESC suffix is ignored, unlike MediaStore: a 10000 ms
        // duration sorts before 9000.
        files.sort(Comparator.comparing(f -> sortOrder == null ? f.getPath() : String.valueOf(value(f, sortOrder.split(" ")[0], 0))));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // _id is the row's place in this answer, unlike MediaStore's lasting ids.
                row[c] = value(files.get(i), projection[c], i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (isAudio(f.getName()) && !deleted.contains(f.getPath())) {
                out.add(f);
            }
        }
    }

    private static boolean isAudio(String name) {
        for (String ext : AUDIO) {
            if (name.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static Object value(File f, String column, int id) {
        String name = f.getName();
        switch (column) {
            case "title":
                return name.substring(0, name.lastIndexOf('.'));
            case "_display_name":
                return name;
            case "_data":
                return f.getPath();
            case "_id":
                return id;
            case "duration":
                return durationMs(f);
            default:
                return "<unknown>";
        }
    }

    /** A WAV's duration: its data bytes over the byte rate of its header. */
    private static long durationMs(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            return byteRate > 0 ? (f.length() - 44) * 1000 / byteRate : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Supports the app's own form: "_data like ?" with a path prefix ending in '%'. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String prefix = selectionArgs[0].replace("%", "");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        int count = 0;
        for (File f : files) {
            if (f.getPath().startsWith(prefix)) {
                deleted.add(f.getPath());
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Robolectric tests of the local video tab, reached as a user would, from MainActivity's video
 * tile into DynamicSpectrumActivity. setUp creates three video files, two in the folk category and
 * one in children, so the tab shows 3 videos across 2 categories. The tests check the counts,
 * category filtering, search across categories, the player intent, deleting a category folder or a
 * single file, and the empty states once every file is removed. Rows are looked up by their title
 * text through the VideoScreens helpers.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import static com.example.cursorspectrum.VideoScreens.row;
import static com.example.cursorspectrum.VideoScreens.rows;
import static com.example.cursorspectrum.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DynamicSpectrum.DynamicSpectrumActivity;
import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class LocalDynamicSpectrumFragmentTest {

    /**
     * The files made in setUp. river's path is later matched against the player intent, and all
     * three are deleted for the empty-state test.
     */
    private File jasmine, river, star;
    private DynamicSpectrumActivity activity;
    private RecyclerView categories, videos;

    @Before
    public void setUp() throws Exception {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        // Each call names a category folder and a file name. The two folk files give that category
        // a count of 2.
        jasmine = video("folk", "茉莉花.mp4", 2);
        river = video("folk", "小河淌水.mp4", 2);
        star = video("children", "小星星.mp4", 2);
    }

    /** The app's start, then the video tile; the local tab is the one it opens on. */
    private void open() {
        // Launching through MainActivity and passing its next started intent to the activity
        // reproduces the real entry, along with any extras that intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_function_dynamic_spectrum).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(DynamicSpectrumActivity.class, next).setup().get();
        categories = activity.findViewById(R.id.rv_local_dynamic_spectrum_list);
        videos = activity.findViewById(R.id.rv_local_dynamic_spectrum_detail);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View shown(String title) {
        return row(videos, R.id.tv_video_detail_title, title);
    }

    private View category(String title) {
        return row(categories, R.id.tv_video_classify_title, title);
    }

    @Test
    public void categoriesWithCountsThenVideosOfTheTappedOneThenPlayer() {
        open();
        // The total counts every file: 2 in folk plus 1 in children gives 3.
        assertEquals("共 3 首", text(R.id.tv_local_video_number));
        assertEquals("数量：2", ((TextView) category("folk").findViewById(R.id.tv_video_classify_num)).getText().toString());
        assertEquals("数量：1", ((TextView) category("children").findViewById(R.id.tv_video_classify_num)).getText().toString());

        // Tapping a category replaces the detail list with that category's videos, 1 for children
        // and 2 for folk.
        category("children").performClick();
        assertEquals(1, rows(videos));
        category("folk").performClick();
        assertEquals(2, rows(videos));
        // Each detail row also shows its category name.
        assertEquals("folk", ((TextView) shown("小河淌水.mp4").findViewById(R.id.tv_video_detail_type)).getText().toString());

        shown("小河淌水.mp4").performClick();
        // The row click starts VideoPlayerActivity with an IntentData extra named intentData,
        // carrying the file's title and full path.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        IntentData data = play.getParcelableExtra("intentData");
        assertEquals("小河淌水.mp4", data.getTitle());
        assertEquals(river.getPath(), data.getPath());
    }

    @Test
    public void searchFindsNamesInEveryCategoryAndIgnoresBlankInput() {
        open();
        EditText input = activity.findViewById(R.id.video_name_input);
        // "小" matches 小河淌水 in folk and 小星星 in children, so the search covers every category, not
        // only the selected one.
        input.setText("小");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(2, rows(videos));
        assertNotNull(shown("小河淌水.mp4"));
        assertNotNull(shown("小星星.mp4"));

        // Whitespace-only input leaves the previous 2 results in place.
        input.setText("   ");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(2, rows(videos));

        input.setText("梁祝");
        // The keyboard's Done action runs the same search as the button. No name matches, so the
        // list empties and its no-data view shows.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, rows(videos));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video_detail_data).getVisibility());
    }

    @Test
    public void longPressThenDeleteRemovesTheCategoryFolderOrTheVideoFile() {
        open();
        rows(categories);
        // The second category is picked by position and its title read back, so the test holds
        // whichever of folk or children is listed second.
        View second = categories.getChildAt(1);
        String gone = ((TextView) second.findViewById(R.id.tv_video_classify_title)).getText().toString();
        second.performClick();
        second.performLongClick();
        category(gone).findViewById(R.id.iv_net_delete_video_list).performClick();
        // Each video sits at <video folder>/<category>/<name>, so two getParentFile calls reach
        // the video folder.
        File videoFolder = star.getParentFile().getParentFile();
        // Deleting a category removes its whole folder and leaves 1 category in the list.
        assertFalse(new File(videoFolder, gone).exists());
        assertEquals(1, rows(categories));

        // the first category shows now; a video of it goes after a cancelled try
        int left = rows(videos);
        String title = ((TextView) videos.getChildAt(0).findViewById(R.id.tv_video_detail_title)).getText().toString();
        shown(title).performLongClick();
        // Cancel hides rl_video_deal without deleting, so the row is still found by its title
        // below.
        shown(title).findViewById(R.id.iv_cancel_video).performClick();
        assertEquals(View.GONE, shown(title).findViewById(R.id.rl_video_deal).getVisibility());
        shown(title).performLongClick();
        shown(title).findViewById(R.id.iv_delete_video).performClick();
        // The row is gone and the header total drops by one; with 2 folk videos left it falls to 1
        // and reads "共 1 首".
        assertNull(shown(title));
        assertEquals(left - 1, rows(videos));
        assertEquals("共 " + (left - 1) + " 首", text(R.id.tv_local_video_number));
        // The file is checked in the surviving category's folder: folk when children was deleted,
        // otherwise children.
        assertFalse(new File(videoFolder, (gone.equals("folk") ? "children/" : "folk/") + title).exists());
    }

    @Test
    public void emptyVideoFolderShowsEmptyStates() {
        // Each file is deleted and then its folder. folk's folder delete fails after jasmine
        // because river is still inside, then succeeds after river. children's folder goes after
        // star.
        for (File f : new File[]{jasmine, river, star}) {
            f.delete();
            f.getParentFile().delete();
        }
        open();
        // With no categories, the total reads 0 and both the category pane and the detail pane
        // show their no-data views.
        assertEquals("共 0 首", text(R.id.tv_local_video_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video_list_data).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video_detail_data).getVisibility());
    }
}

/*
 * Covers the local page, tab 1 of the score screen, whose rows come from PNG files that the score
 * helper writes into the app's qupu folder after startApp has made the folders. The tests check
 * that the screen opens on this tab with one row per file, and that a tap starts the player with
 * the file's name and path. They also check that search keeps names containing the text while
 * blank input leaves the list as it was, and that delete removes both the file on disk and its
 * row.
 */
package com.example.cursorspectrum.HaveSpectrum;

import static android.os.Looper.getMainLooper;
import static com.example.cursorspectrum.HaveSpectrum.ScoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.HaveSpectrum.fragment.LocalHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrumPlayer.HaveSpectrumPlayActivity;
import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The score images of the qupu folder, the tab the 有谱 screen opens on. */
@RunWith(RobolectricTestRunner.class)
public class LocalHaveSpectrumFragmentTest {

    private ListView list(View page) {
        return page.findViewById(R.id.lv_local_qupu_list);
    }

    /**
     * Same trailing-space join as the other list tests, over each QuPu's name.
     */
    private String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((QuPu) list.getAdapter().getItem(i)).getQupuName()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void opensOnLocalTabWithTheScoresAndTapOpensThePlayer() throws Exception {
        MainActivity main = startApp();
        // The files exist before the screen opens, so the page's first load lists both.
        File jasmine = score("茉莉花.png");
        score("送别.png");
        HaveSpectrumBaseActivity scores = openScores(main);
        // The screen shows the local tab first, even though the collected tab sits at index 0.
        assertEquals(1, ((ViewPager) scores.findViewById(R.id.vp_have_spectrum)).getCurrentItem());
        assertEquals("本地", ((TabLayout) scores.findViewById(R.id.tl_have_spectrum)).getTabAt(1).getText());
        ListView list = list(page(scores, 1, LocalHaveSpectrumFragment.class));
        assertEquals(2, list.getAdapter().getCount());

        row(list, R.id.tv_qupu_name, "茉莉花.png").performClick();

        Intent intent = shadowOf(scores).getNextStartedActivity();
        // Only the started Intent is inspected here; no player is built.
        assertEquals(HaveSpectrumPlayActivity.class.getName(), intent.getComponent().getClassName());
        IntentData data = intent.getParcelableExtra("intentData");
        // The title passed on is the whole file name, .png extension included.
        assertEquals("茉莉花.png", data.getTitle());
        assertEquals(jasmine.getPath(), data.getPath());
    }

    @Test
    public void searchKeepsMatchingNamesAndIgnoresBlankInput() throws Exception {
        MainActivity main = startApp();
        score("小河淌水.png");
        score("小星星.png");
        score("送别.png");
        View page = page(openScores(main), 1, LocalHaveSpectrumFragment.class);
        EditText input = page.findViewById(R.id.qupu_name_input);

        input.setText("小");
        page.findViewById(R.id.tv_search).performClick();
        assertEquals(2, list(page).getAdapter().getCount());
        assertFalse(names(list(page)).contains("送别"));

        // Whitespace-only input is ignored: the list keeps the two matches of the previous search
        // instead of resetting or emptying.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, list(page).getAdapter().getCount());

        input.setText("星");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only 小星星.png contains 星, so a single character inside a name is enough to match.
        assertEquals("小星星.png ", names(list(page)));

        input.setText("沂蒙");
        page.findViewById(R.id.tv_search).performClick();
        // Idling the main looper runs any queued work before the no-data view is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list(page).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        MainActivity main = startApp();
        File gone = score("送别.png");
        File kept = score("小星星.png");
        ListView list = list(page(openScores(main), 1, LocalHaveSpectrumFragment.class));

        row(list, R.id.tv_qupu_name, "送别.png").findViewById(R.id.iv_delete_music).performClick();

        // Delete acts on the file itself and leaves the other score file in place.
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals("小星星.png ", names(list));
    }
}

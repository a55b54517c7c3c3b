/*
 * Drives the collected-scores page, tab 0 of the score screen, through the ScoreScreens helpers.
 * Each test starts the app, writes rows straight into the CollectHaveSpectrum table through the
 * application's UtilDao, and then opens the screen so the page's load shows them. The tests check
 * the list's order, the tap that starts the player with the row's picture and music paths, title
 * search by both the keyboard action and the search button, and the delete icon, which empties
 * both list and table. The last test also calls UtilDao.update directly and reads the row back.
 */
package com.example.cursorspectrum.HaveSpectrum;

import static android.os.Looper.getMainLooper;
import static com.example.cursorspectrum.HaveSpectrum.ScoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cursorspectrum.DataBean.CollectHaveSpectrumBean;
import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.GlobalVariable.MyApplication;
import com.example.cursorspectrum.HaveSpectrum.fragment.CollectHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrumPlayer.HaveSpectrumPlayActivity;
import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.SQLiteUtils.UtilDao;
import com.example.cursorspectrum.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rows of the CollectHaveSpectrum table, on the 收藏 tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectHaveSpectrumFragmentTest {

    /**
     * The dao the app itself holds, so rows added here are the same rows the fragment reads.
     */
    private UtilDao dao() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDao();
    }

    private ListView list(View page) {
        return page.findViewById(R.id.lv_collect_qupu_list);
    }

    /**
     * Joins each item's title with a trailing space, so two rows give "a b " and an empty list
     * gives "". Assertions compare against exactly this form.
     */
    private String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((CollectHaveSpectrumBean) list.getAdapter().getItem(i)).getTitle()).append(' ');
        }
        return titles.toString();
    }

    @Test
    public void listsCollectedRowsAndTapPlaysTheScoreWithItsMusic() throws Exception {
        MainActivity main = startApp();
        File picture = score("送别.png");
        File music = TestHost.wav(new File(folder("music"), "送别伴奏.wav"), 2);
        // Rows are added before the screen opens so the page's first load lists them; the second
        // row has a null music path.
        dao().addData("CollectHaveSpectrum", "送别.png", music.getPath(), picture.getPath());
        dao().addData("CollectHaveSpectrum", "小星星.png", null, picture.getPath());
        HaveSpectrumBaseActivity scores = openScores(main);
        ListView list = list(page(scores, 0, CollectHaveSpectrumFragment.class));
        // Rows appear in the order they were inserted.
        assertEquals("送别.png 小星星.png ", titles(list));

        row(list, R.id.tv_qupu_name, "送别.png").performClick();

        // The tap only records an Intent on the activity's shadow, and the test builds the player
        // from that Intent itself.
        Intent intent = shadowOf(scores).getNextStartedActivity();
        IntentData data = intent.getParcelableExtra("intentData");
        assertEquals(picture.getPath(), data.getPath());
        // IntentData carries the music path in its num field, which is why getNum is compared with
        // the wav's path.
        assertEquals(music.getPath(), data.getNum());
        HaveSpectrumPlayActivity player = Robolectric.buildActivity(HaveSpectrumPlayActivity.class, intent).setup().get();
        assertEquals("送别.png", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        TextView total = player.findViewById(R.id.tv_totaltime);
        // The wav was written two seconds long, so the total time reads 00:02 once the player has
        // loaded the accompaniment. waitUntil polls for this instead of reading the text once.
        TestHost.waitUntil(() -> total.getText().toString().equals("00:02"));
    }

    @Test
    public void searchMatchesTitlesAndShowsNoDataWhenNothingMatches() throws Exception {
        MainActivity main = startApp();
        dao().addData("CollectHaveSpectrum", "小河淌水.png", null, "a.png");
        dao().addData("CollectHaveSpectrum", "小星星.png", null, "b.png");
        dao().addData("CollectHaveSpectrum", "送别.png", null, "c.png");
        View page = page(openScores(main), 0, CollectHaveSpectrumFragment.class);
        EditText input = page.findViewById(R.id.qupu_name_input);

        input.setText("小");
        // The keyboard search keeps the two titles containing 小 and drops 送别.png.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("小河淌水.png 小星星.png ", titles(list(page)));

        input.setText("天仙");
        page.findViewById(R.id.tv_search).performClick();
        // Idling the main looper lets any work the search button queued there run before the empty
        // list and the no-data view are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list(page).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void deleteRemovesTheRowFromTableAndListAndUpdateRewritesARow() throws Exception {
        MainActivity main = startApp();
        dao().addData("CollectHaveSpectrum", "送别.png", null, "a.png");
        dao().addData("CollectHaveSpectrum", "小星星.png", null, "b.png");
        ListView list = list(page(openScores(main), 0, CollectHaveSpectrumFragment.class));

        // The delete icon sits inside the row view, so it is found from the row the helper
        // returns.
        row(list, R.id.tv_qupu_name, "送别.png").findViewById(R.id.iv_delete_music).performClick();

        assertEquals("小星星.png ", titles(list));
        // Both the adapter and the table lose the row; inquireData returns the table's rows as
        // beans.
        assertEquals(1, dao().inquireData().size());
        assertEquals("小星星.png", dao().inquireData().get(0).getTitle());

        // The array holds the new title, music path and picture path, followed by the title of the
        // row to rewrite, as the read-back shows.
        dao().update(new String[]{"送别.png", "m.wav", "c.png", "小星星.png"});
        CollectHaveSpectrumBean updated = dao().inquireData().get(0);
        assertEquals("送别.png m.wav c.png", updated.getTitle() + " " + updated.getMusicPath() + " " + updated.getPicturePath());
    }
}

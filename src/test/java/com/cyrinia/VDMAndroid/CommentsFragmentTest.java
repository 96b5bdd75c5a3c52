/*
 * Opens the VDM screen from the latest list and checks its header, comment list, photos, empty
 * view and state across recreation. openVdm waits until no VDM screen is shown, taps a row, waits
 * for vdm_view and returns its parent as the screen root, which comments() searches for the list.
 * Every check first waits for an adapter or an empty text to appear. StubApi.down() and up()
 * switch the answers between failing and succeeding within a single test.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.fragment.CommentsFragment;
import com.cyrinia.VDMAndroid.object.Comment;
import com.cyrinia.VDMAndroid.object.Vdm;
import com.cyrinia.VDMAndroid.widget.VdmView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubApi.up();
    }

    /**
     * Taps the row of the latest list, then waits for the VDM screen.
     */
    static View openVdm(MainActivity activity, int row) throws Exception {
        // Waiting for the previous VDM screen to go away keeps the later wait from passing on a
        // stale vdm_view, as after onBackPressed.
        StubApi.waitFor(() -> activity.findViewById(R.id.vdm_view) == null);
        Screen.row(activity, row).performClick();
        StubApi.waitFor(() -> activity.findViewById(R.id.vdm_view) != null);
        // The parent of vdm_view serves as the screen root that holds both the list and the empty
        // view.
        return (View) activity.findViewById(R.id.vdm_view).getParent();
    }

    private static ListView comments(View screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    @Test
    public void tappingAVdmShowsItWithItsComments() throws Exception {
        MainActivity activity = Screen.launch().get();
        View screen = openVdm(activity, 1);
        StubApi.waitFor(() -> comments(screen).getAdapter() != null);
        // The title becomes the number of the VDM opened from row 1, and the author line combines
        // its author and category.
        assertEquals("#1", activity.getTitle().toString());
        assertEquals("By Tom in work", Screen.text(screen, R.id.author));
        ListAdapter adapter = comments(screen).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Kim", ((Comment) adapter.getItem(0)).author);
        // The first two rows use different view types, 0 then 1.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));

        ImageView photo = (ImageView) comments(screen).getChildAt(0).findViewById(R.id.image);
        // The photo arrives after the row is shown, so the test waits for a BitmapDrawable; 22 is
        // the expected width of the served photo.
        StubApi.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(22, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        ImageView none = (ImageView) comments(screen).getChildAt(1).findViewById(R.id.image);
        // The second row keeps the default_author resource instead of a downloaded bitmap.
        assertEquals(R.drawable.default_author, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noCommentsAndAFailedLoadShowTheEmptyViewWithRetry() throws Exception {
        MainActivity activity = Screen.launch().get();
        // Row 3 opens a VDM with no comments, which shows the empty text instead of a list.
        View screen = openVdm(activity, 3);
        StubApi.waitFor(() -> "No comment yet".equals(Screen.emptyText(screen)));

        // Going back before StubApi.down() makes the next open load while the answers fail.
        activity.onBackPressed();
        StubApi.down();
        View failed = openVdm(activity, 1);
        StubApi.waitFor(() -> "The comments could not be loaded".equals(Screen.emptyText(failed)));
        StubApi.up();
        // The retry button is visible after a failure. Clicking it after StubApi.up() reloads the
        // comments into the same screen.
        View retry = Screen.emptyButton(failed);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        StubApi.waitFor(() -> comments(failed).getAdapter() != null);
        assertEquals(3, comments(failed).getAdapter().getCount());
    }

    @Test
    public void recreatingKeepsTheComments() throws Exception {
        ActivityController<MainActivity> controller = Screen.launch();
        View screen = openVdm(controller.get(), 1);
        StubApi.waitFor(() -> comments(screen).getAdapter() != null);
        // With StubApi down, recreation can only show the three comments if they were kept across
        // it rather than loaded again.
        StubApi.down();
        controller.recreate();
        StubApi.waitFor(() -> controller.get().findViewById(R.id.vdm_view) != null);
        View restored = (View) controller.get().findViewById(R.id.vdm_view).getParent();
        StubApi.waitFor(() -> comments(restored).getAdapter() != null);
        assertEquals(3, comments(restored).getAdapter().getCount());
        assertTrue(Screen.text(restored, R.id.vdm).startsWith("Today, I presented"));
    }

    @Test
    public void aFragmentOpenedByActionShowsTheVdmItIsGivenAndKeepsItAcrossRecreation() throws Exception {
        ActivityController<MainActivity> controller = Screen.launch();
        ListAdapter latest = Screen.list(controller.get()).getAdapter();
        // showFragment with the "show" action opens a CommentsFragment into R.id.root, and
        // fragment.show then gives it the VDM to display.
        controller.get().showFragment(CommentsFragment.TAG, "show");
        StubApi.waitFor(() -> controller.get().findViewById(R.id.vdm_view) != null);
        CommentsFragment fragment = (CommentsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.root);
        View screen = fragment.getView();
        fragment.show((Vdm) latest.getItem(1));
        StubApi.waitFor(() -> comments(screen).getAdapter() != null);

        StubApi.down();
        // This second show runs while the answers fail, so the screen ends in the error state for
        // VDM #3.
        fragment.show((Vdm) latest.getItem(3));
        StubApi.waitFor(() -> "The comments could not be loaded".equals(Screen.emptyText(screen)));
        StubApi.up();
        controller.recreate();
        StubApi.waitFor(() -> controller.get().findViewById(R.id.vdm_view) != null);
        View restored = (View) controller.get().findViewById(R.id.vdm_view).getParent();
        // After recreation, with the answers working again, the fragment shows the VDM it was
        // given last and its no-comment text, and the list has no adapter.
        StubApi.waitFor(() -> "No comment yet".equals(Screen.emptyText(restored)));
        assertEquals("#3", controller.get().getTitle().toString());
        assertTrue(Screen.text(restored, R.id.vdm).startsWith("Today, I found out"));
        assertEquals(null, comments(restored).getAdapter());
    }

    @Test
    public void aVdmViewBuiltInCodeShowsItsVdm() throws Exception {
        MainActivity activity = Screen.launch().get();
        // Even when built with the one-argument constructor outside any layout, the view fills its
        // author line from setVdm.
        VdmView view = new VdmView(activity);
        view.setVdm((Vdm) Screen.list(activity).getAdapter().getItem(1));
        assertEquals("By Tom in work", Screen.text(view, R.id.author));
    }
}

/*
 * Drives the VDM lists against the stub server through Robolectric. It covers paging on scroll
 * (with its separators), the retry footer after a failed page, and the menu entries for
 * categories, tops and flops. It also covers the list spinner, the Home action, the empty view and
 * the page separators' popup menu. Several tests stop and restart the server mid-test to force a
 * failed request and then a good one. One test recreates the activity to check which state
 * survives without a request.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.object.Vdm;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VdmsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Tests call StubApi.down() mid-run, so this also brings a stopped server back, freshly
        // seeded.
        StubApi.up();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last position stands in for scrolling to the end, which makes the list ask
        // for its next page.
        list.setSelection(list.getAdapter().getCount() - 1);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAfterItsSeparator() throws Exception {
        MainActivity activity = Screen.launch().get();
        ListView list = Screen.list(activity);
        scrollToEnd(list);
        // The first page fills 16 positions. 20 means the next page arrived as a separator at
        // position 16 plus three VDMs at 17 to 19.
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
        ListAdapter adapter = list.getAdapter();
        assertEquals(0, adapter.getItemViewType(16));
        assertEquals(16, ((Vdm) adapter.getItem(17)).id);
        assertEquals(18, ((Vdm) adapter.getItem(19)).id);
    }

    @Test
    public void aFailedNextPageShowsAnAlertAndARetryFooter() throws Exception {
        MainActivity activity = Screen.launch().get();
        ListView list = Screen.list(activity);
        // The server stops after the first page has loaded, so only the next-page request fails.
        StubApi.down();
        scrollToEnd(list);
        // 17 is the 16 positions already shown plus one footer at position 16, whose view type 2
        // marks it as the retry footer.
        StubApi.waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals("An error occurred", Screen.text(activity, R.id.crouton));
        assertEquals(2, list.getAdapter().getItemViewType(16));
        StubApi.up();
        // The server is back before the click. getView with no recycled view builds a fresh footer
        // just to reach its retry button.
        list.getAdapter().getView(16, null, list).findViewById(R.id.button).performClick();
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
    }

    @Test
    public void theMenuOpensCategoriesTopsAndFlops() throws Exception {
        MainActivity activity = Screen.launch().get();
        // Menu indexes 0, 1 and 2 open categories, tops and flops, as the awaited titles show.
        Screen.tapMenu(activity, 0);
        StubApi.waitFor(() -> "Love".equals(activity.getTitle().toString()));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        assertEquals("Money", spinner.getAdapter().getItem(1).toString());
        // A pushed category list shows Up in the action bar.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Screen.settle(activity);
        // Spinner positions follow the category list: 1 is Money, 2 is Kids.
        spinner.setSelection(2);
        StubApi.waitFor(() -> "Kids".equals(activity.getTitle().toString()));
        assertEquals("kids", ((Vdm) Screen.list(activity).getAdapter().getItem(1)).category);

        // Back pops to the latest list before the next menu entry is tapped.
        activity.onBackPressed();
        Screen.tapMenu(activity, 1);
        StubApi.waitFor(() -> "Top of the day".equals(activity.getTitle().toString()));
        // The stub server ranks top lists by agree votes and flop lists by deserved votes, highest
        // first. So items at position 1 differ between the two lists.
        assertEquals(4, ((Vdm) Screen.list(activity).getAdapter().getItem(1)).id);
        activity.onBackPressed();
        Screen.tapMenu(activity, 2);
        StubApi.waitFor(() -> "Flop of the day".equals(activity.getTitle().toString()));
        assertEquals(3, ((Vdm) Screen.list(activity).getAdapter().getItem(1)).id);
    }

    @Test
    public void anotherListFromTheSpinnerPagesAfresh() throws Exception {
        // Checks that a list left after two pages starts over at its first page when the spinner
        // brings it back, and can still page.
        MainActivity activity = Screen.launch().get();
        Screen.tapMenu(activity, 1);
        StubApi.waitFor(() -> "Top of the day".equals(activity.getTitle().toString()));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        ListView list = Screen.list(activity);
        Screen.settle(activity);
        spinner.setSelection(2);
        StubApi.waitFor(() -> "Top of the month".equals(activity.getTitle().toString()));
        scrollToEnd(list);
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
        Screen.settle(activity);
        spinner.setSelection(1);
        StubApi.waitFor(() -> "Top of the week".equals(activity.getTitle().toString()));
        Screen.settle(activity);
        spinner.setSelection(2);
        StubApi.waitFor(() -> "Top of the month".equals(activity.getTitle().toString()));
        // 16, not 20, shows the month list was reloaded from its first page rather than kept with
        // two pages.
        assertEquals(16, list.getAdapter().getCount());
        scrollToEnd(list);
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
    }

    @Test
    public void homeReturnsToTheLatestList() throws Exception {
        MainActivity activity = Screen.launch().get();
        Screen.tapMenu(activity, 1);
        StubApi.waitFor(() -> "Top of the day".equals(activity.getTitle().toString()));
        Screen.tapMenu(activity, android.R.id.home);
        StubApi.waitFor(() -> "Latest VDMs".equals(activity.getTitle().toString()));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(16, Screen.list(activity).getAdapter().getCount());
    }

    @Test
    public void anEmptyListAndAFailedLoadShowTheEmptyViewWithRetry() throws Exception {
        // Spinner position 6 picks a category with no VDMs in the seed data. The empty view then
        // shows its own message and a retry button. With the server down, retry shows the load
        // failure. With the server back, retry shows the empty message again.
        MainActivity activity = Screen.launch().get();
        Screen.tapMenu(activity, 0);
        StubApi.waitFor(() -> "Love".equals(activity.getTitle().toString()));
        Screen.settle(activity);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(6);
        View screen = activity.getWindow().getDecorView();
        StubApi.waitFor(() -> "No VDM here".equals(Screen.emptyText(screen)));
        assertEquals(View.VISIBLE, Screen.emptyButton(screen).getVisibility());

        StubApi.down();
        Screen.emptyButton(screen).performClick();
        StubApi.waitFor(() -> "The VDMs could not be loaded".equals(Screen.emptyText(screen)));
        StubApi.up();
        Screen.emptyButton(screen).performClick();
        StubApi.waitFor(() -> "No VDM here".equals(Screen.emptyText(screen)));
    }

    @Test
    public void aPageSeparatorsMenuScrollsToItsPages() throws Exception {
        MainActivity activity = Screen.launch().get();
        ListView list = Screen.list(activity);
        scrollToEnd(list);
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
        list.setSelection(0);
        StubApi.waitFor(() -> list.getFirstVisiblePosition() == 0);

        // Robolectric runs no smooth scroll: the list's position scroller holds its target.
        Menu menu = Screen.popup(list.getChildAt(0), R.id.next_page).getMenu();
        assertFalse(menu.findItem(R.id.first_page).isVisible());
        assertFalse(menu.findItem(R.id.previous_page).isVisible());
        // From the first page, next page aims at position 16, the second page's separator; first
        // and previous page are hidden there.
        assertEquals(16, scrollTarget(list));

        list.setSelection(16);
        StubApi.waitFor(() -> list.getFirstVisiblePosition() == 16);
        // On the second page, previous page aims back at 0 and first page becomes visible.
        menu = Screen.popup(list.getChildAt(0), R.id.previous_page).getMenu();
        assertTrue(menu.findItem(R.id.first_page).isVisible());
        assertEquals(0, scrollTarget(list));
    }

    private static int scrollTarget(ListView list) throws Exception {
        // Reads AbsListView's private scroller and its target position by reflection. If no scroll
        // was ever started, the scroller is null and getClass throws.
        Field field = AbsListView.class.getDeclaredField("mPositionScroller");
        field.setAccessible(true);
        Object scroller = field.get(list);
        field = scroller.getClass().getDeclaredField("mTargetPos");
        field.setAccessible(true);
        return field.getInt(scroller);
    }

    @Test
    public void recreatingKeepsTheListItsPagesAndAction() throws Exception {
        ActivityController<MainActivity> controller = Screen.launch();
        Screen.tapMenu(controller.get(), 1);
        StubApi.waitFor(() -> "Top of the day".equals(controller.get().getTitle().toString()));
        Screen.settle(controller.get());
        ((Spinner) controller.get().findViewById(R.id.spinner)).setSelection(1);
        StubApi.waitFor(() -> "Top of the week".equals(controller.get().getTitle().toString()));
        StubApi.down();
        controller.recreate();
        MainActivity activity = controller.get();
        StubApi.waitFor(() -> Screen.list(activity).getAdapter() != null);
        assertEquals("Top of the week", activity.getTitle().toString());
        // 14 is the week list as it stood before recreation.
        assertEquals(14, Screen.list(activity).getAdapter().getCount());
        assertEquals(null, Screen.text(activity, R.id.crouton));

        StubApi.up();
        activity.onBackPressed();
        StubApi.waitFor(() -> "Latest VDMs".equals(activity.getTitle().toString()));
        ListView list = Screen.list(activity);
        assertEquals(16, list.getAdapter().getCount());
        scrollToEnd(list);
        StubApi.waitFor(() -> list.getAdapter().getCount() == 20);
    }
}

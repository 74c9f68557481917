/*
 * Tests ContentManager's SQLite cache of exhibitors and buyers. Each test opens the manager before
 * it runs and closes it after, inserts models built by the helpers, and reads back cursors that
 * the models' parse methods turn into objects. The tests expect an exhibitor with an existing id
 * to replace its row, a buyer with an existing full name to replace the earlier one, and search to
 * take trimmed, case-insensitive text plus optional category filters. The last test runs
 * BuyersActivity against the Firebase attendee node and holds AsyncTask work in a list, so it
 * decides when the background saves run.
 */
package com.mellavo.manilafame.database;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;

import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.data.model.Exhibitor;
import com.mellavo.manilafame.data.model.Filter;
import com.mellavo.manilafame.expert.BuyersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** ContentManager's exhibitor and buyer cache on the SQLite file SQLiteManager creates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test object for each test, so every test gets its own manager, bracketed
     * by open and close.
     */
    private final ContentManager contentManager = new ContentManager();

    @Before
    public void open() {
        assertTrue(contentManager.openSQliteManager(context));
    }

    @After
    public void close() {
        contentManager.closeSQLiteManager();
    }

    @Test
    public void exhibitorsSaveThenSelectAndSearchWithCategoryFilters() {
        Exhibitor bamboo = exhibitor("ex1", 5, "A-12", "Home Decor", "Bamboo Works", "Rattan");
        bamboo.feedbackUrl = "https://feedback.example/ex1";
        contentManager.insertExhibitor(context, bamboo);
        contentManager.insertExhibitor(context, exhibitor("ex2", 2, "B-3", "Fashion", "Weave Co", "Abaca"));
        bamboo.name = "Bamboo Works Inc";
        // Inserting ex1 again under a new name is expected to replace its row. Two rows remain,
        // and the later name and the feedback URL are read back.
        contentManager.insertExhibitor(context, bamboo);

        Cursor all = contentManager.selectAllExhibitor();
        assertEquals(2, all.getCount());
        Exhibitor first = Exhibitor.parse(all, 0);
        assertEquals("ex1", first.id);
        assertEquals("Bamboo Works Inc", first.name);
        assertEquals("https://feedback.example/ex1", first.feedbackUrl);
        assertEquals("", first.contactNumber);

        HashMap<String, Filter> filters = new HashMap<>();
        filters.put("home", filter("Categories", "Home"));
        filters.put("abaca", filter("Materials", "Abaca"));
        // The expected ids show the Materials filter neither removing ex1, which is Rattan, nor
        // adding ex2, which is Abaca, while Categories filters restrict rows. Adding Fashion lets
        // ex2 through, so Categories values combine as OR. Text matches the name, the booth after
        // trimming, or the material, and blank text with no filters lists both.
        assertEquals(Arrays.asList("ex1"), ids(contentManager.selectExhibitors(filters)));
        assertEquals(Arrays.asList(), ids(contentManager.selectExhibitors("weave", filters)));
        filters.put("fashion", filter("Categories", "Fashion"));
        assertEquals(Arrays.asList("ex2"), ids(contentManager.selectExhibitors("weave", filters)));
        assertEquals(Arrays.asList("ex2"), ids(contentManager.selectExhibitors(" b-3 ", null)));
        assertEquals(Arrays.asList("ex2"), ids(contentManager.selectExhibitors("abaca", new HashMap<String, Filter>())));
        assertEquals(Arrays.asList("ex1", "ex2"), ids(contentManager.selectExhibitors("  ", null)));
    }

    @Test
    public void buyersSaveByFullNameThenSelectAndSearch() {
        contentManager.insertBuyer(context, buyer("b1", "Mariana", "Cruz", "Acme"));
        contentManager.insertBuyer(context, buyer("b2", "Ana", "Cruz", "Globex"));
        // b2 and b3 share a full name, so b3 replaces b2: two rows remain, b3 is found and b2 is
        // not.
        contentManager.insertBuyer(context, buyer("b3", "Ana", "Cruz", "Globex Trading"));

        Cursor all = contentManager.selectAllBuyers();
        assertEquals(2, all.getCount());
        assertEquals(1, contentManager.selectBuyer("b3").getCount());
        assertEquals(0, contentManager.selectBuyer("b2").getCount());

        // Only the surviving Globex Trading row matches globex, while cruz matches both full
        // names.
        Cursor found = contentManager.searchBuyers(" globex ");
        assertEquals(1, found.getCount());
        Buyer ana = Buyer.parse(found, 0);
        assertEquals("Ana Cruz", ana.fullName);
        assertEquals("Globex Trading", ana.companyName);
        assertEquals(2, contentManager.searchBuyers("cruz").getCount());
    }

    /** The buyers list saves the server's buyers whole while its search changes, and after it is left. */
    @Test
    @Config(application = MainApp.class)
    public void theBuyersListSavesEveryBuyerWhileItsSearchChanges() {
        FirebaseDatabase.reloadFromFile();
        DatabaseReference attendees = FirebaseDatabase.getInstance().getReference("users/attendee");
        Map<String, Object> buyers = new HashMap<>();
        buyers.put("u1", attendee("Ana Cruz"));
        buyers.put("u2", attendee("Ben Reyes"));
        // Replaces the whole attendee node with two buyers. overrideExecutor puts every AsyncTask
        // into held, so saves run only when runHeld is called.
        attendees.setValue(buyers);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<BuyersActivity> controller = Robolectric.buildActivity(BuyersActivity.class).setup();
        idleMainLooper();
        TextView box = controller.get().findViewById(R.id.buyerSearchBox);
        // The search text changes twice before the held save runs. Once it runs, both buyers are
        // expected in the cache regardless of the search.
        box.setText("a");
        box.setText("");
        runHeld(held);
        assertEquals(2, ((MainApp) context).openContentManager().selectAllBuyers().getCount());

        // A search deferred by a save is dropped once the box is cleared.
        attendees.child("u2/company").setValue("Globex");
        idleMainLooper();
        box.setText("ana");
        // Waiting 1250 ms while the company-change save is still held lets the search's delay
        // elapse, so the search is pending behind the save when the box is cleared.
        idleMainLooper(1250, TimeUnit.MILLISECONDS);
        box.setText("");
        runHeld(held);
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Leaves a save and a search pending across pause, stop and destroy. Running them
        // afterwards must not throw, which is all this part checks.
        attendees.child("u2/company").setValue("Initech");
        idleMainLooper();
        box.setText("b");
        controller.pause().stop().destroy();
        runHeld(held);
        idleMainLooper(1250, TimeUnit.MILLISECONDS);
    }

    private static void runHeld(List<Runnable> held) {
        while (!held.isEmpty()) held.remove(0).run();
        idleMainLooper();
    }

    private static Map<String, Object> attendee(String fullName) {
        Map<String, Object> attendee = new HashMap<>();
        attendee.put("fullName", fullName);
        attendee.put("role", "buyer");
        return attendee;
    }

    private static Exhibitor exhibitor(String id, long billing, String booth, String category, String name, String material) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.id = id;
        exhibitor.billing = billing;
        exhibitor.boothNumber = booth;
        exhibitor.categoryLabel = category;
        exhibitor.name = name;
        exhibitor.material = material;
        return exhibitor;
    }

    private static Filter filter(String type, String title) {
        Filter filter = new Filter();
        filter.filterType = type;
        filter.filterTitle = title;
        return filter;
    }

    private static Buyer buyer(String id, String firstName, String lastName, String company) {
        Buyer buyer = new Buyer();
        buyer.id = id;
        buyer.billing = "0";
        buyer.firstName = firstName;
        buyer.lastName = lastName;
        // Full name is built from the parts, because the cache is expected to treat buyers with
        // equal full names as one row.
        buyer.fullName = firstName + " " + lastName;
        buyer.companyName = company;
        return buyer;
    }

    private static List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            // Each row is parsed with Exhibitor.parse, so this suits only exhibitor cursors, and
            // the ids come out in cursor order.
            ids.add(Exhibitor.parse(cursor, i).id);
        }
        return ids;
    }
}

/*
 * Checks that BreweryDataSource.updateBreweriesData merges a sync batch into the stored rows by
 * pid. setUp resets FilterData, opens the data source on the Robolectric application and seeds two
 * breweries. The test then applies a second batch and reads rows back by pin. Each test gets a
 * freshly opened data source, which tearDown closes.
 */
package cpcz.pivovary.cz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BreweryDataSourceTest {
    private BreweryDataSource dataSource;

    /**
     * Builds a brewery whose name and address come from the pin, so pin "mr" gives "Pivovar mr"
     * and "Adresa mr". Longitude is always 15.0 and beers always "beer", so rows differ only in
     * the given fields.
     */
    static Brewery brewery(int pid, String pin, String type, float rating, int visits, long updated, double lat) {
        Brewery brewery = new Brewery();
        brewery.setPid(pid);
        brewery.setPin(pin);
        brewery.setName("Pivovar " + pin);
        brewery.setType(type);
        brewery.setAddress("Adresa " + pin);
        brewery.setRating(rating);
        brewery.setVisits(visits);
        brewery.setUpdatedMilisec(updated);
        brewery.setLatitude(lat);
        brewery.setLongitude(15.0);
        brewery.setBeers("beer");
        return brewery;
    }

    @Before
    public void setUp() {
        // FilterData is a shared singleton, so it is reset first to keep a filter left by another
        // test from shaping what the data source returns.
        FilterData.reset();
        dataSource = new BreweryDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // Seeds pids 2 ("mr") and 3 ("lp") so the test has existing rows to update and delete.
        dataSource.updateBreweriesData(Arrays.asList(
                brewery(2, "mr", "MR", 3f, 5, 500, 50.2),
                brewery(3, "lp", "LP", 1f, 7, 300, 50.3)), Constants.DEF_SYNC_NEXT);
    }

    @After
    public void tearDown() {
        dataSource.close();
    }

    @Test
    public void syncUpdatesByPidAndDeletes() {
        // Same pid 2 under a new pin: the assertions expect "mr" to vanish and the row to be found
        // under "mr-new", so rows are matched by pid, not by pin.
        Brewery renamed = brewery(2, "mr-new", "MR", 3f, 5, 700, 50.2);
        Brewery deleted = brewery(3, "lp", "LP", 1f, 7, 300, 50.3);
        // A row flagged deleted in the batch removes pid 3, so its pin "lp" no longer resolves,
        // while pid 7 is simply added.
        deleted.setDeleted(true);
        dataSource.updateBreweriesData(Arrays.asList(renamed, deleted, brewery(7, "new", "MS", 0f, 0, 800, 49.0)),
                Constants.DEF_SYNC_NEXT);
        assertNull(dataSource.getBreweryByPin("mr"));
        assertEquals(2, dataSource.getBreweryByPin("mr-new").getPid());
        assertNull(dataSource.getBreweryByPin("lp"));
        assertEquals("MS", dataSource.getBreweryByPin("new").getType());
    }
}

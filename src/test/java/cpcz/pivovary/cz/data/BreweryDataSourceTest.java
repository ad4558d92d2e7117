package cpcz.pivovary.cz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BreweryDataSourceTest {
    private BreweryDataSource dataSource;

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

    private List<String> pins() {
        List<String> pins = new ArrayList<>();
        for (Brewery brewery : dataSource.getBreweries(false, true)) {
            pins.add(brewery.getPin());
        }
        return pins;
    }

    @Before
    public void setUp() {
        FilterData.reset();
        dataSource = new BreweryDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        Brewery visited = brewery(6, "z", "Z", 2f, 1, 600, 50.6);
        visited.setVisited(true);
        dataSource.updateBreweriesData(Arrays.asList(
                brewery(1, "pp", "PS", 4f, 9, 100, 50.1),
                brewery(2, "mr", "MR", 3f, 5, 500, 50.2),
                brewery(3, "lp", "LP", 1f, 7, 300, 50.3),
                brewery(4, "sp", "SP", 5f, 3, 400, 50.4),
                brewery(5, "n", "N", 0f, 2, 200, 50.5),
                visited), Constants.DEF_SYNC_NEXT);
    }

    @After
    public void tearDown() {
        dataSource.close();
    }

    @Test
    public void filtersMatchTheFirstLetterOfTheType() {
        FilterData filter = FilterData.getInstance();
        filter.setSort(FilterData.SortType.Rating);
        filter.setFilter(FilterData.FilterType.All);
        assertEquals(6, pins().size());
        filter.setFilter(FilterData.FilterType.Opened);
        assertEquals(Arrays.asList("sp", "pp", "mr"), pins());
        filter.setFilter(FilterData.FilterType.Flying);
        assertEquals(Arrays.asList("lp"), pins());
        filter.setFilter(FilterData.FilterType.Prepared);
        assertEquals(Arrays.asList("n"), pins());
        filter.setFilter(FilterData.FilterType.Closed);
        assertEquals(Arrays.asList("z"), pins());
        filter.setFilter(FilterData.FilterType.Visited);
        assertEquals(Arrays.asList("z"), pins());
    }

    @Test
    public void sortsByRatingVisitsUpdatedAndDistance() {
        FilterData filter = FilterData.getInstance();
        filter.setFilter(FilterData.FilterType.All);
        filter.setSort(FilterData.SortType.Rating);
        assertEquals(Arrays.asList("sp", "pp", "mr", "z", "lp", "n"), pins());
        filter.setSort(FilterData.SortType.Visited);
        assertEquals(Arrays.asList("pp", "lp", "mr", "sp", "n", "z"), pins());
        filter.setSort(FilterData.SortType.Updated);
        assertEquals(Arrays.asList("z", "mr", "sp", "lp", "n", "pp"), pins());

        Location here = new Location("test");
        here.setLatitude(50.42);
        here.setLongitude(15.0);
        dataSource.updateDistance(here);
        filter.setSort(FilterData.SortType.Geo);
        assertEquals(Arrays.asList("sp", "n", "lp", "z", "mr", "pp"), pins());
    }

    @Test
    public void syncUpdatesByPidOrByPinAndDeletes() {
        Brewery renamed = brewery(2, "mr-new", "MR", 3f, 5, 700, 50.2);
        Brewery deleted = brewery(3, "lp", "LP", 1f, 7, 300, 50.3);
        deleted.setDeleted(true);
        dataSource.updateBreweriesData(Arrays.asList(renamed, deleted, brewery(7, "new", "MS", 0f, 0, 800, 49.0)),
                Constants.DEF_SYNC_NEXT);
        assertNull(dataSource.getBreweryByPin("mr"));
        assertEquals(2, dataSource.getBreweryByPin("mr-new").getPid());
        assertNull(dataSource.getBreweryByPin("lp"));
        assertEquals("MS", dataSource.getBreweryByPin("new").getType());

        // after an upgrade rows are matched by pin
        Brewery byPin = brewery(0, "sp", "SE", 2f, 1, 900, 50.4);
        Brewery deletedByPin = brewery(0, "n", "N", 0f, 0, 900, 50.5);
        deletedByPin.setDeleted(true);
        dataSource.updateBreweriesData(Arrays.asList(byPin, deletedByPin), Constants.DEF_SYNC_UPDATE);
        assertEquals("SE", dataSource.getBreweryByPin("sp").getType());
        assertNull(dataSource.getBreweryByPin("n"));
        FilterData.getInstance().setFilter(FilterData.FilterType.All);
        assertEquals(5, dataSource.getBreweries(true, false).size());
    }

    @Test
    public void ratingAndVisitedAreStoredByPin() {
        dataSource.updateRating("pp", 2.5f, 11, 3);
        Brewery brewery = dataSource.getBreweryByPin("pp");
        assertEquals(2.5f, brewery.getRating(), 0.001);
        assertEquals(11, brewery.getRatings());
        assertTrue(brewery.isRated());

        assertEquals("z|", dataSource.getBreweryVisited());
        dataSource.updateVisited("pp", true);
        dataSource.updateVisited("z", false);
        assertEquals("pp|", dataSource.getBreweryVisited());
        assertFalse(dataSource.getBreweryByPin("z").isVisited());
    }
}

/*
 * Drives the AwsUtils module's routing calls (distance, directions, nearby places and place
 * detail) between two fixed points in New Delhi. It checks the computed answers and what each call
 * resolves with when an input is missing or unusable. None of the fallbacks reject. Depending on
 * the call, they resolve with an empty map or with the JSON strings "{}" or "[]", so callers must
 * accept either a map or a string.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.velvomex.lambda.AwsUtilsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LambdaJobsTest {
    /** Connaught Place to India Gate, New Delhi: 2416 m on the great circle. */
    private static final double[] FROM = {28.6315, 77.2167};
    private static final double[] TO = {28.6129, 77.2295};
    private AwsUtilsModule module;

    @Before
    public void setUp() {
        // A fresh Host per test means the module is taken from the current app context each time.
        module = new Host().module("AwsUtils");
    }

    @Test
    public void distanceIsTheGreatCircleAndTheTimeFollowsTheMode() {
        Host.Answer driving = new Host.Answer();
        module.getDistance(FROM[0], FROM[1], TO[0], TO[1], "driving", false, driving.promise);
        Map<String, Object> byCar = driving.awaitMap();
        // The distance is the 2416 m great-circle value named above. Driving gives 217 s, about
        // 11.1 m/s (2416 / 217). Walking below gives 1740 s, about 1.39 m/s (2416 / 1740).
        assertEquals(2416.0, byCar.get("estimated_distance"));
        assertEquals(217.0, byCar.get("estimated_time"));

        Host.Answer walking = new Host.Answer();
        module.getDistance(FROM[0], FROM[1], TO[0], TO[1], "walking", true, walking.promise);
        assertEquals(1740.0, walking.awaitMap().get("estimated_time"));
    }

    @Test
    public void distanceFallsBackWhenACoordinateIsMissingOrTheFunctionFails() {
        Host.Answer missing = new Host.Answer();
        module.getDistance(null, FROM[1], TO[0], TO[1], "driving", false, missing.promise);
        // A null latitude resolves with an empty map instead of rejecting.
        assertEquals(Collections.emptyMap(), missing.awaitMap());

        Host.Answer unknownMode = new Host.Answer();
        module.getDistance(FROM[0], FROM[1], TO[0], TO[1], "teleport", false, unknownMode.promise);
        // An unrecognised mode resolves too, but with the string "{}", not a map.
        assertEquals("{}", unknownMode.await());
    }

    @Test
    public void directionsRunThroughTheWaypointsWithEitherApi() {
        Map<String, Object> waypoint = new HashMap<>();
        waypoint.put("latitude", 28.6251);
        waypoint.put("longitude", 77.2190);
        Host.Answer withWaypoint = new Host.Answer();
        module.getDirections(FROM[0], FROM[1], TO[0], TO[1], "driving", false,
                Arguments.makeNativeArray(Collections.singletonList(waypoint)), withWaypoint.promise);
        Map<String, Object> route = withWaypoint.awaitMap();
        // Path points are [longitude, latitude] pairs in the order start, waypoint, end. The
        // detour through the waypoint raises the distance from 2416 to 2446 m and the duration to
        // 220 s, still about 11.1 m/s.
        assertEquals("[[77.2167,28.6315],[77.219,28.6251],[77.2295,28.6129]]", route.get("path"));
        assertEquals(2446.0, route.get("distance"));
        assertEquals(220.0, route.get("duration"));

        Host.Answer os = new Host.Answer();
        module.getDirections(FROM[0], FROM[1], TO[0], TO[1], "driving", true,
                Arguments.makeNativeArray(Collections.emptyList()), os.promise);
        Map<String, Object> direct = os.awaitMap();
        // With the sixth argument true and no waypoints, the path is just the two endpoints and
        // the distance equals the great-circle value.
        assertEquals("[[77.2167,28.6315],[77.2295,28.6129]]", direct.get("path"));
        assertEquals(2416.0, direct.get("distance"));

        Host.Answer missing = new Host.Answer();
        module.getDirections(FROM[0], null, TO[0], TO[1], "driving", true,
                Arguments.makeNativeArray(Collections.emptyList()), missing.promise);
        // A missing longitude resolves with the string "[]".
        assertEquals("[]", missing.await());
    }

    @Test
    public void placesAreThoseOfTheTypeWithinTheRadiusNearestFirst() {
        Host.Answer near = new Host.Answer();
        module.getPlaces(28.6300, 77.2180, "2000", "gas_station", near.promise);
        Map<String, Object> found = near.awaitMap();
        assertEquals("local", found.get("provider"));
        List<String> names = Arrays.asList("Connaught Place Fuel Station", "Janpath Fuel Point");
        String places = (String) found.get("places");
        // Splitting on the quoted key "name" gives one more piece than there are places. For
        // example, two places give three pieces, hence the minus one.
        assertEquals(2, places.split("\"name\"").length - 1);
        // Comparing positions in the JSON string checks that the nearer station is listed first.
        assertEquals(true, places.indexOf(names.get(0)) < places.indexOf(names.get(1)));

        Host.Answer badRadius = new Host.Answer();
        module.getPlaces(28.6300, 77.2180, "far", "gas_station", badRadius.promise);
        // A radius that is not a number resolves with "[]" instead of rejecting.
        assertEquals("[]", badRadius.await());
    }

    @Test
    public void placeDetailGeocodesKnownAddressesOnly() {
        Host.Answer known = new Host.Answer();
        // Surrounding spaces and lower case still match, so the address lookup tolerates both.
        module.getPlaceDetail(" india gate, new delhi ", "en", "DL", "IN", known.promise);
        Map<String, Object> position = known.awaitMap();
        assertEquals(28.6129, position.get("latitude"));
        assertEquals(77.2295, position.get("longitude"));

        Host.Answer unknown = new Host.Answer();
        module.getPlaceDetail("Nowhere Street 99", "en", "DL", "IN", unknown.promise);
        // An address outside the known set resolves with the string "{}".
        assertEquals("{}", unknown.await());
    }
}

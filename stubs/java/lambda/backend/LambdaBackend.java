// Local replacement of the app's six AWS Lambda functions (a server that can't be had here), called by
// the LambdaInvokerFactory stand-in with the request as JSON. Answers {"data": {...}} computed from the
// request: great-circle distances in metres, durations in seconds at a fixed speed per travel mode, a
// path of [lng, lat] pairs through origin, waypoints and destination, places of the asked type within
// the radius from lambda/places.json, and coordinates of known addresses from lambda/geocode.json.
// Bad input or an unknown address is an error (IllegalArgumentException), never a made-up answer.
package lambda.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LambdaBackend {
  private static final double EARTH_RADIUS_METRES = 6371008.8;
  /** Travel speeds in metres per second. */
  private static final Map<String, Double> SPEEDS = Map.of(
      "driving", 40 / 3.6, "transit", 25 / 3.6, "bicycling", 15 / 3.6, "walking", 5 / 3.6);

  public static String invoke(String function, String payload) {
    JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
    JsonObject data;
    switch (function) {
      case "DirectionApi":
      case "OsDirectionApi":
        data = direction(request);
        break;
      case "DistanceApi":
      case "OsDistanceApi":
        data = distance(request);
        break;
      case "PlaceApi":
        data = places(request);
        break;
      case "GeocodeApi":
        data = geocode(request);
        break;
      default:
        throw new IllegalArgumentException("Function not found: " + function);
    }
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return answer.toString();
  }

  private static JsonObject direction(JsonObject request) {
    List<double[]> points = new ArrayList<>();
    points.add(point(request, "originLat", "originLng"));
    JsonArray waypoints = request.has("waypoints") ? request.getAsJsonArray("waypoints") : new JsonArray();
    for (JsonElement waypoint : waypoints) {
      if (!waypoint.isJsonObject()) throw new IllegalArgumentException("A waypoint must have latitude and longitude");
      points.add(point(waypoint.getAsJsonObject(), "latitude", "longitude"));
    }
    points.add(point(request, "destinationLat", "destinationLng"));
    double metres = 0;
    JsonArray path = new JsonArray();
    for (int i = 0; i < points.size(); i++) {
      if (i > 0) metres += greatCircle(points.get(i - 1), points.get(i));
      JsonArray pair = new JsonArray();
      pair.add(points.get(i)[1]);
      pair.add(points.get(i)[0]);
      path.add(pair);
    }
    JsonObject data = route(metres, request);
    data.add("path", path);
    return data;
  }

  private static JsonObject distance(JsonObject request) {
    return route(greatCircle(point(request, "originLat", "originLng"),
        point(request, "destinationLat", "destinationLng")), request);
  }

  private static JsonObject route(double metres, JsonObject request) {
    String mode = text(request, "mode");
    Double speed = mode == null ? null : SPEEDS.get(mode.toLowerCase(Locale.ROOT));
    if (speed == null) throw new IllegalArgumentException("Unknown travel mode: " + mode);
    JsonObject data = new JsonObject();
    data.addProperty("distance", Math.round(metres));
    data.addProperty("duration", Math.round(metres / speed));
    return data;
  }

  private static JsonObject places(JsonObject request) {
    double[] centre = point(request, "lat", "lng");
    double radius = number(request, "radius");
    if (radius <= 0) throw new IllegalArgumentException("The radius must be positive");
    String type = text(request, "type");
    JsonObject file = read("lambda/places.json");
    List<JsonObject> found = new ArrayList<>();
    for (JsonElement element : file.getAsJsonArray("places")) {
      JsonObject place = element.getAsJsonObject().deepCopy();
      double metres = greatCircle(centre, point(place, "latitude", "longitude"));
      if (metres <= radius && place.get("type").getAsString().equalsIgnoreCase(type)) {
        place.addProperty("distance", Math.round(metres));
        found.add(place);
      }
    }
    found.sort(Comparator.comparingDouble(place -> place.get("distance").getAsDouble()));
    JsonArray places = new JsonArray();
    found.forEach(places::add);
    JsonObject data = new JsonObject();
    data.add("places", places);
    data.add("provider", file.get("provider"));
    return data;
  }

  private static JsonObject geocode(JsonObject request) {
    String address = text(request, "address");
    for (JsonElement element : read("lambda/geocode.json").getAsJsonArray("addresses")) {
      JsonObject known = element.getAsJsonObject();
      if (address != null && known.get("address").getAsString().equalsIgnoreCase(address.trim())) {
        JsonObject data = new JsonObject();
        data.add("latitude", known.get("latitude"));
        data.add("longitude", known.get("longitude"));
        return data;
      }
    }
    throw new IllegalArgumentException("No result for address: " + address);
  }

  private static double[] point(JsonObject object, String latitudeKey, String longitudeKey) {
    double latitude = number(object, latitudeKey);
    double longitude = number(object, longitudeKey);
    if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
      throw new IllegalArgumentException("Not a position: " + latitude + "," + longitude);
    }
    return new double[]{latitude, longitude};
  }

  private static double number(JsonObject object, String key) {
    try {
      return Double.parseDouble(text(object, key));
    } catch (NullPointerException | NumberFormatException e) {
      throw new IllegalArgumentException("Not a number: " + key + "=" + text(object, key));
    }
  }

  private static String text(JsonObject object, String key) {
    JsonElement value = object.get(key);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  /** Haversine distance in metres between two [latitude, longitude] points. */
  private static double greatCircle(double[] from, double[] to) {
    double dLat = Math.toRadians(to[0] - from[0]);
    double dLng = Math.toRadians(to[1] - from[1]);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
  }

  private static JsonObject read(String resource) {
    try (InputStreamReader reader = new InputStreamReader(
        LambdaBackend.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(reader).getAsJsonObject();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}

/*
 * Answers Places autocomplete and details requests from a tab-separated place list, matching
 * descriptions by case-insensitive substring and ids exactly.
 */
package servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the Google Places web API: autocomplete and details over a small place list
 * (stubs/places.tsv: place_id, description, latitude, longitude, tab-separated; # begins a comment).
 */
public class PlacesApiServer extends JsonHttpServer {

    private final List<String> places;

    public PlacesApiServer(Path placeList) throws IOException {
        super();
        places = Files.readAllLines(placeList, StandardCharsets.UTF_8);
        places.removeIf(line -> line.startsWith("#"));
    }

    /**
     * The address that the app's places.url setting takes.
     */
    public String getBaseUrl() {
        return url("/maps/api/place");
    }

    /**
     * The key parameter is never read, so keyless requests succeed, unlike Google's service, which
     * answers REQUEST_DENIED.
     */
    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        if (path.endsWith("/autocomplete/json")) {
            String input = query.get("input").toLowerCase(Locale.ROOT);
            JSONArray predictions = new JSONArray();
            for (String line : places) {
                String[] place = line.split("\t");
                if (place[1].toLowerCase(Locale.ROOT).contains(input)) {
                    predictions.put(new JSONObject().put("description", place[1]).put("place_id", place[0]));
                }
            }
            return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS")
                    .put("predictions", predictions).toString();
        } else if (path.endsWith("/details/json")) {
            for (String line : places) {
                String[] place = line.split("\t");
                if (place[0].equals(query.get("placeid"))) {
                    JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[2]))
                            .put("lng", Double.parseDouble(place[3]));
                    JSONObject result = new JSONObject().put("place_id", place[0]).put("formatted_address", place[1])
                            .put("geometry", new JSONObject().put("location", location));
                    return new JSONObject().put("status", "OK").put("result", result).toString();
                }
            }
            return new JSONObject().put("status", "NOT_FOUND").toString();
        }
        return null;
    }
}

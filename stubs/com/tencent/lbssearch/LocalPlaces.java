// Part of the stand-in for the Tencent search/location SDKs (not served): the small place list
// (places.json beside this class, on the class path) that the place search and the location
// stand-in's city lookup work on, with straight-line distances.
package com.tencent.lbssearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalPlaces {
    public static final class Place {
        public final String id;
        public final String title;
        public final String address;
        public final String city;
        public final double lat;
        public final double lng;

        Place(JsonObject o) {
            id = o.get("id").getAsString();
            title = o.get("title").getAsString();
            address = o.get("address").getAsString();
            city = o.get("city").getAsString();
            lat = o.get("lat").getAsDouble();
            lng = o.get("lng").getAsDouble();
        }
    }

    private static List<Place> places;

    private LocalPlaces() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            InputStream in = LocalPlaces.class.getResourceAsStream("places.json");
            if (in == null) {
                throw new IllegalStateException("place list not on the class path: com/tencent/lbssearch/places.json");
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonArray array = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("places");
                for (JsonElement e : array) {
                    list.add(new Place(e.getAsJsonObject()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("place list unreadable", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Same city, ignoring a trailing "市" on either side; a blank city matches every place. */
    public static boolean inCity(Place place, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        return stripCity(place.city).equals(stripCity(city.trim()));
    }

    private static String stripCity(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** City of the nearest listed place within 50 km, or "" when none is that close. */
    public static String cityAt(double lat, double lng) {
        Place nearest = null;
        double best = 50000;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest == null ? "" : nearest.city;
    }
}

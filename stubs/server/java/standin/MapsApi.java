/*
 * Part of the stand-in server: stands in for the city's map services that the garbage-vehicle,
 * pest-control and toilet screens call. The garbage-vehicle tracking service
 * (admin/location_service on www.city-services.example: register_user and the vehicles near the
 * registered location; on www.municipal-vehicles.example: every vehicle on its round; on
 * www.fleet-service.example: a vehicle's route), the pest-control service at the address that
 * the setting pestcontrol.host names (~pestctrl/location_service: register_user and the workers
 * near the registered location), and the toilet survey (services.example/toilet_survey_okt: the
 * toilet list and its photos). Vehicles and workers go round the routes of their seed data, one
 * point further at each poll. Seed data: data/garbage-vehicles.json, data/pest-workers.json,
 * data/toilets.json with the photos in data/toilet-photos/.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.map;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The map services' handlers. What the app registers is kept in the server's tables
 * "maps.vehicles.registrations" and "maps.workers.registrations" (by mobile number: latitude,
 * longitude, deviceid, pushtoken); where each vehicle and worker is now, in "maps.vehicles" (by
 * vehicle number) and "maps.workers" (by name).
 */
public class MapsApi {

    /** How near (km) a vehicle's or worker's route must pass a registered location to be answered for it. */
    static final double NEAR_KM = 1.5;
    /** Minutes between two points of a route, for the times and speeds of a vehicle's route. */
    static final int MINUTES_PER_POINT = 2;

    /**
     * Adds the handlers to the server, reading the vehicles, workers and toilets of the data files.
     */
    public static void register(StandInServer server) throws Exception {
        final Round vehicles = new Round(server.table("maps.vehicles"), "garbage-vehicles.json", "vehicle_number");
        final Round workers = new Round(server.table("maps.workers"), "pest-workers.json", "name");
        final Map<String, Map<String, String>> homes = server.table("maps.vehicles.registrations");
        final Map<String, Map<String, String>> pestHomes = server.table("maps.workers.registrations");

        String garbage = "www.city-services.example/admin/location_service/";
        server.route(garbage + "register_user", registration(homes));
        server.route(garbage + "get_all_vehicles", near(homes, vehicles, "vehicles"));
        // The current-location screen sends no position: the whole fleet is answered.
        server.route("www.municipal-vehicles.example/admin/location_service/get_all_vehicles", request -> {
            if (request.field("mobile_number").isEmpty()) {
                return status(400, "missing mobile_number", null);
            }
            vehicles.move();
            Map<String, String> home = homes.get(request.field("mobile_number"));
            return status(200, "ok", map("citizen", home == null ? null : citizen(home), "vehicles", vehicles.all()));
        });
        server.route("www.fleet-service.example/admin/location_service/get_vehicle_route",
                request -> Reply.json(map("status", map("code", "200", "message", "ok"),
                        "data", vehicles.track(request.field("vehicle_number")))));

        String pest = System.getProperty("pestcontrol.host", "127.0.0.1") + "/~pestctrl/location_service/";
        server.route(pest + "register_user", registration(pestHomes));
        server.route(pest + "get_pestcontrol_employees", near(pestHomes, workers, "employees"));

        // The toilet survey: every toilet, its photos named by URL.
        final String survey = "services.example/toilet_survey_okt/";
        final List<Map<String, Object>> toilets = CivicApi.readJson("toilets.json");
        server.route(survey + "webservices/getToiletList", request -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> toilet : toilets) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(toilet);
                List<String> images = new ArrayList<String>();
                for (Object image : (List<?>) toilet.get("images")) {
                    images.add("http://" + survey + "uploads/" + image);
                }
                item.put("images", images);
                list.add(item);
            }
            return Reply.json(map("status", map("sucess", "200"), "data", list));
        });
        server.route(survey + "uploads", request -> {
            File photo = new File(new File(StandInServer.DATA, "toilet-photos"), new File(request.path).getName());
            return photo.isFile() ? Reply.bytes("image/png", Files.readAllBytes(photo.toPath())) : Reply.notFound(request.path);
        });
    }

    /**
     * register_user: keeps the location (latitude, longitude) sent with a mobile number, with the
     * device id and push token, replacing an earlier one.
     */
    static Handler registration(final Map<String, Map<String, String>> homes) {
        return request -> {
            String missing = CivicApi.missing(request, "mobile_number", "latitude", "longitude");
            if (missing != null) {
                return status(400, "missing " + missing, null);
            }
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(request.field("latitude"));
                longitude = Double.parseDouble(request.field("longitude"));
            } catch (NumberFormatException ex) {
                return status(400, "latitude and longitude must be numbers", null);
            }
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return status(400, "no such place", null);
            }
            Map<String, String> home = new LinkedHashMap<String, String>();
            home.put("mobile_number", request.field("mobile_number"));
            home.put("latitude", String.valueOf(latitude));
            home.put("longitude", String.valueOf(longitude));
            home.put("deviceid", request.field("deviceid"));
            home.put("pushtoken", request.field("pushtoken"));
            homes.put(home.get("mobile_number"), home);
            return Reply.json(map("status", map("code", "200", "message", "location registered"), "data", home));
        };
    }

    /**
     * The members of the round whose route passes near the location registered for the mobile
     * number, under the given name, with that location as "citizen"; 404 for an unregistered number.
     */
    static Handler near(final Map<String, Map<String, String>> homes, final Round round, final String name) {
        return request -> {
            Map<String, String> home = homes.get(request.field("mobile_number"));
            if (home == null) {
                return status(404, "no location registered for this mobile number", null);
            }
            round.move();
            return status(200, "ok", map("citizen", citizen(home), name, round.near(
                    Double.parseDouble(home.get("latitude")), Double.parseDouble(home.get("longitude")))));
        };
    }

    static Map<String, Object> citizen(Map<String, String> home) {
        return map("latitude", home.get("latitude"), "longitude", home.get("longitude"));
    }

    /** The answer {"status":{"code":code,"message":message},"data":data}. */
    static Reply status(int code, String message, Object data) {
        return Reply.json(map("status", map("code", code, "message", message), "data", data));
    }

    /** Distance in km between two points on the earth. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /**
     * Vehicles or workers going round their routes: each is a record of the seed file (its fields
     * but "route" and "step") kept in a table by its id field, with its latitude and longitude at
     * point "step" of its route.
     */
    static class Round {
        final Map<String, Map<String, String>> members;
        final Map<String, List<double[]>> routes = new LinkedHashMap<String, List<double[]>>();
        final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

        Round(Map<String, Map<String, String>> table, String file, String idField) throws Exception {
            members = table;
            List<Map<String, Object>> seed = CivicApi.readJson(file);
            for (Map<String, Object> member : seed) {
                Map<String, String> record = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> field : member.entrySet()) {
                    if (!field.getKey().equals("route") && !field.getKey().equals("step")) {
                        record.put(field.getKey(), String.valueOf(field.getValue()));
                    }
                }
                List<double[]> route = new ArrayList<double[]>();
                for (Object point : (List<?>) member.get("route")) {
                    route.add(new double[] {((Number) ((List<?>) point).get(0)).doubleValue(), ((Number) ((List<?>) point).get(1)).doubleValue()});
                }
                String id = record.get(idField);
                routes.put(id, route);
                members.put(id, record);
                place(id, ((Number) member.get("step")).intValue());
            }
        }

        /** Puts the member at that point of its route. */
        void place(String id, int step) {
            double[] point = routes.get(id).get(step);
            steps.put(id, step);
            members.get(id).put("latitude", String.valueOf(point[0]));
            members.get(id).put("longitude", String.valueOf(point[1]));
        }

        /** Takes every member one point further round its route (from the last back to the first). */
        synchronized void move() {
            for (String id : routes.keySet()) {
                place(id, (steps.get(id) + 1) % routes.get(id).size());
            }
        }

        /** Every member as it is now. */
        synchronized List<Map<String, String>> all() {
            List<Map<String, String>> all = new ArrayList<Map<String, String>>();
            for (String id : routes.keySet()) {
                all.add(new LinkedHashMap<String, String>(members.get(id)));
            }
            return all;
        }

        /** The members whose route passes within NEAR_KM of the point. */
        synchronized List<Map<String, String>> near(double latitude, double longitude) {
            List<Map<String, String>> near = new ArrayList<Map<String, String>>();
            for (String id : routes.keySet()) {
                for (double[] point : routes.get(id)) {
                    if (km(latitude, longitude, point[0], point[1]) <= NEAR_KM) {
                        near.add(new LinkedHashMap<String, String>(members.get(id)));
                        break;
                    }
                }
            }
            return near;
        }

        /**
         * The route the member has gone so far on this round, first point to where it is now, each
         * with the time it was there and its speed (km/h) from the point before; null for an
         * unknown id.
         */
        synchronized List<Map<String, String>> track(String id) {
            if (!routes.containsKey(id)) {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            int step = steps.get(id);
            List<Map<String, String>> track = new ArrayList<Map<String, String>>();
            double[] before = null;
            for (double[] point : routes.get(id).subList(0, step + 1)) {
                double speed = before == null ? 0 : km(before[0], before[1], point[0], point[1]) * 60 / MINUTES_PER_POINT;
                Map<String, String> record = new LinkedHashMap<String, String>();
                record.put("latitude", String.valueOf(point[0]));
                record.put("longitude", String.valueOf(point[1]));
                record.put("record_date", format.format(new Date(now - (step - track.size()) * MINUTES_PER_POINT * 60000L)));
                record.put("speed", String.format(Locale.ROOT, "%.1f", speed));
                track.add(record);
                before = point;
            }
            return track;
        }
    }
}

/*
 * Part of the stand-in for the city's web services: the general API at
 * api.civicportal.example/webservices (form posts picked by "method") that
 * com.norledor.nmc.dal.DataDownloadServiceHelper and DataUploadServiceHelper call, the
 * back-office database download at municipal-services.example/webservices/get_new_db, the home
 * banners (city-services.example/webservices, method get_slider_schemes, and their images) and
 * the FAQ departments and questions (help.civicportal.example/index/...).
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.gson.Gson;

import static standin.StandInServer.map;

import standin.StandInServer.Methods;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Registers the users, versions and back-office database handlers. Users are kept in the table
 * "users" by device_id, with the field names that get_user answers with.
 */
public class CivicApi {

    /** Path of the general API on its host. */
    public static final String WEBSERVICES = "api.civicportal.example/webservices";
    /** Path of the FAQ service on its host. */
    static final String HELP = "help.civicportal.example/index/";

    /** The running server's settings (data/api.properties); tests change them with {@link #set}. */
    static Properties settings;

    /**
     * For tests: changes one setting of data/api.properties (app_version, force_update,
     * database_version) on the running server until it is stopped.
     */
    public static void set(String name, String value) {
        settings.setProperty(name, value);
    }

    /**
     * Adds the handlers to the server, reading the settings from data/api.properties and building
     * the back-office database from data/backoffice.sql.
     */
    public static void register(final StandInServer server) throws Exception {
        settings = new Properties();
        try (InputStream in = new FileInputStream(new File(StandInServer.DATA, "api.properties"))) {
            settings.load(in);
        }
        final byte[] backOfficeDb = BackOfficeDb.build(new File(StandInServer.DATA, "backoffice.sql"));
        final String builtAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final Map<String, Map<String, String>> users = server.table("users");

        Methods methods = server.methods(WEBSERVICES, "method");
        server.route("municipal-services.example/webservices/get_new_db",
                request -> Reply.bytes("application/octet-stream", backOfficeDb));

        // The home banners of data/slider.json, with their images from data/images.
        final Object banners = readJson("slider.json");
        server.methods("city-services.example/webservices", "method").on("get_slider_schemes",
                request -> Reply.json(map("status", map("code", "200", "message", "ok"), "data", banners)));
        server.route("city-services.example/images", request -> {
            File image = new File(new File(StandInServer.DATA, "images"), new File(request.path).getName());
            return image.isFile() ? Reply.bytes("image/png", Files.readAllBytes(image.toPath())) : Reply.notFound(request.path);
        });

        // The FAQ departments of data/faq.json, and the questions ("quotation") of each.
        final List<Map<String, Object>> departments = readJson("faq.json");
        server.route(HELP + "getdepartment", request -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> department : departments) {
                list.add(map("id", department.get("id"), "department", department.get("department"),
                        "marathi_name", department.get("marathi_name")));
            }
            return Reply.json(list);
        });
        server.route(HELP + "faq/id", request -> {
            String id = request.path.substring(request.path.lastIndexOf('/') + 1);
            for (Map<String, Object> department : departments) {
                if (id.equals(department.get("id"))) {
                    return Reply.json(department.get("faqs"));
                }
            }
            return Reply.json(new ArrayList<Object>());
        });

        methods.on("get_database_version", request -> Reply.json(map("version", settings.getProperty("database_version"))));
        methods.on("get_last_update", request -> Reply.text(builtAt));
        methods.on("check_update", request -> Reply.json(map(
                "status", map("code", 200, "message", "ok"),
                "data", map("version", settings.getProperty("app_version"),
                        "force_update", Integer.parseInt(settings.getProperty("force_update"))))));

        // An unknown device gets an empty answer, which the app reads as "no user".
        methods.on("get_user", request -> {
            Map<String, String> user = users.get(request.field("device_id"));
            return user == null ? Reply.text("") : Reply.json(user);
        });

        methods.on("register_user", request -> {
            String missing = missing(request, "name", "email", "mobile", "device_id");
            if (missing != null) {
                return failure("missing " + missing);
            }
            String deviceId = request.field("device_id");
            Map<String, String> old = users.get(deviceId);
            Map<String, String> user = new LinkedHashMap<String, String>();
            user.put("id", old != null ? old.get("id") : String.valueOf(users.size() + 1));
            user.put("name", request.field("name"));
            user.put("email", request.field("email"));
            user.put("mobile_number", request.field("mobile"));
            user.put("device_id", deviceId);
            user.put("push_token", request.field("device_token"));
            user.put("blood_group", request.field("blood_group"));
            user.put("ready_to_donate", "1".equals(request.field("ready_to_donate")) ? "1" : "0");
            users.put(deviceId, user);
            return success();
        });

        methods.on("update_push_token", request -> {
            Map<String, String> user = users.get(request.field("device_id"));
            if (user == null) {
                return failure(request.field("device_id").isEmpty() ? "missing device_id" : "unknown device_id");
            }
            user.put("push_token", request.field("device_token"));
            return success();
        });
    }

    /** The JSON data file of that name in data/, read as lists, maps, strings and numbers. */
    @SuppressWarnings("unchecked")
    static <T> T readJson(String name) throws Exception {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(StandInServer.DATA, name)), StandardCharsets.UTF_8)) {
            return (T) new Gson().fromJson(in, Object.class);
        }
    }

    /** The first of the named fields that is blank, or null when all were sent. */
    public static String missing(Request request, String... names) {
        for (String name : names) {
            if (request.field(name).trim().isEmpty()) {
                return name;
            }
        }
        return null;
    }

    /** The answer {"status":"success"}. */
    public static Reply success() {
        return Reply.json(map("status", "success"));
    }

    /** The answer {"status":"failure","message":message}. */
    public static Reply failure(String message) {
        return Reply.json(map("status", "failure", "message", message));
    }
}

/*
 * Part of the stand-in for the city's web services: the city-information calls. The works server
 * (works.civicportal.example/admin/frontservices/...: divisions, departments, wards, project
 * statuses, the sites, a site's details and its photo/video history, and the media under
 * /uploads), the building-plan search (plans.civicportal.example/search/...: the shivar list, the
 * search by path filters, and the plan documents under /documents), and, on the general API, the
 * blood donors (get_blood_donors, update_blood_donate_flag) and the news messages (get_messages).
 * Seed data: data/works.json, data/building-plans.json, data/plan-documents/, data/images/,
 * data/blood-donors.csv, data/news.json.
 */
package standin;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.map;

import standin.StandInServer.Methods;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Registers the city-information handlers. Donors are the seed donors and the registered users
 * (CivicApi's table "users") who are ready to donate; update_blood_donate_flag changes a user's
 * ready_to_donate.
 */
public class CityInfoApi {

    /** The works server's services; the app calls some of them with a double slash before the name. */
    static final String WORKS = "works.civicportal.example/admin/frontservices";
    /** The building-plan search service. */
    static final String PLANS = "plans.civicportal.example/search";
    /** Donors answered per page of get_blood_donors. */
    public static final int DONORS_PER_PAGE = 10;

    /** The building-plan search's path filters and the plan fields they match (text fields: contains, ignoring case). */
    static final Map<String, String> PLAN_FILTERS = new LinkedHashMap<String, String>();

    static {
        PLAN_FILTERS.put("archname", "architect_name");
        PLAN_FILTERS.put("gpanmae", "gpa_holder_name");
        PLAN_FILTERS.put("owner", "owners_name");
        PLAN_FILTERS.put("permissionno", "permission_no");
        PLAN_FILTERS.put("surveyno", "survey_no");
        PLAN_FILTERS.put("shivar", "shivar_id");
        PLAN_FILTERS.put("compermissionno", "comple_no");
        PLAN_FILTERS.put("permissiondate", "permission_date");
        PLAN_FILTERS.put("compermissiondate", "comple_date");
    }

    /** Adds the handlers to the server, reading the seed data files. */
    public static void register(final StandInServer server) throws Exception {
        final Map<String, List<Map<String, Object>>> works = CivicApi.readJson("works.json");
        server.route(WORKS, request -> works(works, request));
        server.route("works.civicportal.example/uploads", request -> file("images", request.path));

        final Map<String, List<Map<String, Object>>> plans = CivicApi.readJson("building-plans.json");
        server.route(PLANS + "/getshivarjson", request -> Reply.json(map("data", plans.get("shivars"))));
        server.route(PLANS + "/getsearchjson", request -> searchPlans(plans, request));
        server.route("plans.civicportal.example/documents", request -> file("plan-documents", request.path));

        final List<Map<String, String>> seedDonors = readCsv("blood-donors.csv");
        final Map<String, Map<String, String>> users = server.table("users");
        final List<Object> news = CivicApi.readJson("news.json");
        Methods methods = server.methods(CivicApi.WEBSERVICES, "method");

        methods.on("get_blood_donors", request -> {
            String group = request.field("blood_group");
            List<Map<String, Object>> donors = new ArrayList<Map<String, Object>>();
            for (Map<String, String> donor : seedDonors) {
                if (group.equalsIgnoreCase(donor.get("blood_group"))) {
                    donors.add(map("name", donor.get("name"), "mobile_number", donor.get("mobile_number"), "blood_group", donor.get("blood_group")));
                }
            }
            for (Map<String, String> user : users.values()) {
                if (group.equalsIgnoreCase(user.get("blood_group")) && "1".equals(user.get("ready_to_donate"))) {
                    donors.add(map("name", user.get("name"), "mobile_number", user.get("mobile_number"), "blood_group", user.get("blood_group")));
                }
            }
            int page = request.field("page").matches("[1-9][0-9]*") ? Integer.parseInt(request.field("page")) : 1;
            int from = Math.min(donors.size(), (page - 1) * DONORS_PER_PAGE);
            List<Map<String, Object>> onPage = donors.subList(from, Math.min(donors.size(), from + DONORS_PER_PAGE));
            return Reply.json(map("status", "SUCCESS", "page", String.valueOf(page), "data", onPage));
        });

        methods.on("update_blood_donate_flag", request -> {
            Map<String, String> user = users.get(request.field("device_id"));
            if (user == null) {
                return CivicApi.failure(request.field("device_id").isEmpty() ? "missing device_id" : "unknown device_id");
            }
            user.put("ready_to_donate", "1".equals(request.field("ready_to_donate")) ? "1" : "0");
            return CivicApi.success();
        });

        methods.on("get_messages", request -> Reply.json(map("status", "SUCCESS", "data", news)));
    }

    /** The works server's answer to the service named by the path's last part. */
    static Reply works(Map<String, List<Map<String, Object>>> works, Request request) {
        String service = request.path.substring(request.path.lastIndexOf('/') + 1);
        switch (service) {
            case "get_divisions":
                return worksReply(works.get("divisions"));
            case "get_department":
                return worksReply(works.get("departments"));
            case "get_wards":
                return worksReply(works.get("wards"));
            case "get_project_status":
                return worksReply(works.get("project_statuses"));
            case "get_sites_new": {
                // "0" (or nothing) means no filter; ward is the ward number.
                List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> site : works.get("sites")) {
                    if (matches(request, "division", site.get("division_id")) && matches(request, "department", site.get("department_id"))
                            && matches(request, "ward", site.get("ward_no"))) {
                        sites.add(map("id", site.get("id"), "site_id", site.get("site_id"), "site_name", site.get("site_name")));
                    }
                }
                return worksReply(sites);
            }
            case "get_site_details": {
                Map<String, Object> site = find(works.get("sites"), "site_id", request.field("site_id"));
                if (site == null) {
                    return Reply.json(map("status", map("code", "404", "message", "no site " + request.field("site_id"))));
                }
                Map<String, Object> ward = find(works.get("wards"), "ward_no", site.get("ward_no"));
                return worksReply(map("site_id", site.get("site_id"), "site_name", site.get("site_name"),
                        "description", site.get("description"),
                        "division_name", find(works.get("divisions"), "id", site.get("division_id")).get("division_name"),
                        "department_name", find(works.get("departments"), "id", site.get("department_id")).get("department_name"),
                        "ward", ward.get("ward_no") + " - " + ward.get("ward_name"),
                        "longitude", site.get("longitude"), "latitude", site.get("latitude"),
                        "agency_name", site.get("agency_name"), "estimated_amount", site.get("estimated_amount"),
                        "tendered_cost", site.get("tendered_cost"), "defect_liability_period", site.get("defect_liability_period")));
            }
            case "get_site_history": {
                Map<String, Object> site = find(works.get("sites"), "site_id", request.field("site_id"));
                List<Map<String, Object>> media = new ArrayList<Map<String, Object>>();
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> history = site == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) site.get("history");
                for (Map<String, Object> item : history) {
                    if (request.field("project_status").equals(item.get("project_status"))) {
                        boolean video = "video".equals(item.get("media_type"));
                        media.add(map("media_type", item.get("media_type"), "video_title", video ? item.get("url") : "",
                                "image_title", video ? "" : item.get("url"), "longitude", item.get("longitude"), "latitude", item.get("latitude")));
                    }
                }
                return worksReply(media);
            }
            default:
                return Reply.notFound(request.path);
        }
    }

    /** The works server's envelope around the data. */
    static Reply worksReply(Object data) {
        return Reply.json(map("status", map("code", "200", "message", "ok"), "data", data));
    }

    /** Whether the field was not sent, is "0", or equals the value. */
    static boolean matches(Request request, String field, Object value) {
        String wanted = request.field(field);
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(value);
    }

    /** The first record whose field equals the value, or null. */
    static Map<String, Object> find(List<Map<String, Object>> records, String field, Object value) {
        for (Map<String, Object> record : records) {
            if (record.get(field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The plans matching every "/name/value" filter of the path after getsearchjson: text fields
     * contain the value ignoring case, the shivar is its id, and the dates are Unix seconds of a
     * day (read in this machine's time zone, as the app sends its local midnight).
     */
    static Reply searchPlans(Map<String, List<Map<String, Object>>> plans, Request request) {
        String[] parts = request.path.substring(request.path.indexOf("getsearchjson") + "getsearchjson".length()).split("/");
        Map<String, String> filters = new LinkedHashMap<String, String>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            if (!PLAN_FILTERS.containsKey(parts[i])) {
                return Reply.notFound("filter " + parts[i]);
            }
            String value = parts[i + 1];
            if (parts[i].endsWith("date")) {
                if (!value.matches("-?[0-9]+")) {
                    return Reply.notFound("date " + value);
                }
                value = new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(value) * 1000));
            }
            filters.put(PLAN_FILTERS.get(parts[i]), value);
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> plan : plans.get("plans")) {
            boolean all = true;
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                String field = String.valueOf(plan.get(filter.getKey()));
                all &= filter.getKey().endsWith("_id") || filter.getKey().endsWith("_date")
                        ? field.equals(filter.getValue()) : field.toLowerCase().contains(filter.getValue().toLowerCase());
            }
            if (all) {
                found.add(map("id", Integer.parseInt((String) plan.get("id")), "architect_name", plan.get("architect_name"),
                        "gpa_holder_name", plan.get("gpa_holder_name"), "owners_name", plan.get("owners_name"),
                        "permission_no", plan.get("permission_no"), "permission_date", plan.get("permission_date"),
                        "survey_no", plan.get("survey_no"),
                        "shivar_name", find(plans.get("shivars"), "key", plan.get("shivar_id")).get("value"),
                        "comple_no", plan.get("comple_no"), "comple_date", plan.get("comple_date"),
                        "bp_plan", document(plan.get("bp_plan")), "bp_certificate", document(plan.get("bp_certificate"))));
            }
        }
        return Reply.json(map("data", found));
    }

    /** The URL of a plan document file, or "" when the plan has none. */
    static String document(Object fileName) {
        return "".equals(fileName) ? "" : "http://plans.civicportal.example/documents/" + fileName;
    }

    /** The file of data/folder named by the path's last part, typed by its extension. */
    static Reply file(String folder, String path) throws Exception {
        File file = new File(new File(StandInServer.DATA, folder), new File(path).getName());
        return file.isFile() ? Reply.bytes(URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()))
                : Reply.notFound(path);
    }

    /** The rows of a CSV data file (first line: the field names; no quoted commas). */
    static List<Map<String, String>> readCsv(String name) throws Exception {
        List<String> lines = Files.readAllLines(new File(StandInServer.DATA, name).toPath());
        String[] names = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }
}

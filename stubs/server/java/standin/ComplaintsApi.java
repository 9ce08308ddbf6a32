/*
 * Part of the stand-in for the city's web services: stands in for the complaint system. Its API
 * /public/android/index.php (requests picked by "option") answers under each host the app names
 * for it (services.example, grievance.municipal.example, complaints.example,
 * complaints.civicportal.example): the departments and typical complaints, a citizen's complaints,
 * this month's complaints page by page, one complaint with its replies, reopening, feedback on a
 * closed complaint and support; the complaint photos are served from
 * complaints.civicportal.example/public/uploads/. On the general API
 * (api.civicportal.example/webservices, "method") it takes the photos (upload_image), registers
 * complaints (register_complaint) and keeps the feedback on the app (save_feedback). Seed data:
 * data/complaints.json, with the photos in data/complaint-photos/.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.StandInServer.map;

import standin.StandInServer.Methods;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The complaint system's handlers. Complaints are kept in the server's table "complaints" by id
 * (which is also the complaint number that the app is given and shows), with the field names of
 * data/complaints.json; their replies in "complaints.replies" (by complaint id and number), the
 * feedback on the app in "app_feedback" (by arrival number). Dates are seconds since the epoch.
 */
public class ComplaintsApi {

    /** The hosts under which the app calls the complaint API. */
    static final String[] HOSTS = {"services.example", "grievance.municipal.example", "complaints.example",
            "complaints.civicportal.example"};
    /** Where the photos are served. */
    static final String PHOTOS = "complaints.civicportal.example/public/uploads/";
    /** Complaints in one page of this month's list. */
    static final int PAGE_SIZE = 10;
    /** How far back (seconds) "this month" reaches. */
    static final long MONTH = 30L * 24 * 3600;

    /**
     * Adds the handlers to the server, with the departments and complaints of data/complaints.json.
     */
    @SuppressWarnings("unchecked")
    public static void register(final StandInServer server) throws Exception {
        Map<String, Object> seed = CivicApi.readJson("complaints.json");
        final List<Map<String, Object>> departments = (List<Map<String, Object>>) seed.get("departments");
        final Map<String, Map<String, String>> complaints = server.table("complaints");
        final Map<String, Map<String, String>> replies = server.table("complaints.replies");
        final Map<String, Map<String, String>> feedback = server.table("app_feedback");
        final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
        long now = now();
        for (Map<String, Object> entry : (List<Map<String, Object>>) seed.get("complaints")) {
            Map<String, String> complaint = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> field : entry.entrySet()) {
                if (field.getValue() instanceof String) {
                    complaint.put(field.getKey(), (String) field.getValue());
                }
            }
            complaint.remove("days_ago");
            complaint.put("complaint_date", String.valueOf(now - daysAgo(entry)));
            complaints.put(complaint.get("id"), complaint);
            if (entry.containsKey("replies")) {
                for (Map<String, Object> reply : (List<Map<String, Object>>) entry.get("replies")) {
                    addReply(replies, complaint, (String) reply.get("reply_by"), (String) reply.get("reply_text"), now - daysAgo(reply));
                }
            }
        }

        Methods options = new Methods("option");
        for (String host : HOSTS) {
            server.route(host + "/public/android/index.php", options);
        }

        options.on("get_department", request -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> department : departments) {
                list.add(map("key", Integer.valueOf((String) department.get("id")), "value", department.get("name")));
            }
            return Reply.json(list);
        });

        // With deptid: the typical complaints of that department; without: all of them, with how
        // many complaints were registered under each.
        options.on("get_typicalcomplaints", request -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> department : departments) {
                if (request.field("deptid").isEmpty() || request.field("deptid").equals(department.get("id"))) {
                    for (Map<String, String> typical : (List<Map<String, String>>) department.get("typical")) {
                        int count = 0;
                        for (Map<String, String> complaint : complaints.values()) {
                            count += typical.get("id").equals(complaint.get("typical_complaint_id")) ? 1 : 0;
                        }
                        list.add(map("key", typical.get("id"), "value", typical.get("title"), "cnt", String.valueOf(count)));
                    }
                }
            }
            return Reply.json(list);
        });

        options.on("get_complaints_by_mobile", request -> {
            List<Map<String, String>> own = new ArrayList<Map<String, String>>();
            for (Map<String, String> complaint : complaints.values()) {
                if (complaint.get("mobile").equals(request.field("mobile_number"))) {
                    own.add(complaint);
                }
            }
            return Reply.json(listed(own));
        });

        // Every citizen's complaints of the last month, newest first, one page (from 1) at a time.
        options.on("get_total_compmonth", request -> {
            List<Map<String, String>> month = new ArrayList<Map<String, String>>();
            for (Map<String, String> complaint : complaints.values()) {
                if (Long.parseLong(complaint.get("complaint_date")) >= now() - MONTH) {
                    month.add(complaint);
                }
            }
            List<Object> list = listed(month);
            int page = request.field("page").matches("\\d{1,6}") ? Integer.parseInt(request.field("page")) : 0;
            int from = Math.min(list.size(), Math.max(0, (page - 1) * PAGE_SIZE));
            return Reply.json(list.subList(from, Math.max(from, Math.min(list.size(), page * PAGE_SIZE))));
        });

        // An unknown complaint gets an empty answer, which the app reads as "no details".
        options.on("get_complaint", request -> {
            Map<String, String> complaint = find(complaints, request.field("cid"));
            if (complaint == null) {
                return Reply.text("");
            }
            List<Object> thread = new ArrayList<Object>();
            for (Map<String, String> reply : repliesOf(replies, complaint)) {
                thread.add(map("reply_by", reply.get("reply_by"), "reply_text", reply.get("reply_text"), "reply_date", reply.get("reply_date")));
            }
            String url = photoUrl(complaint);
            return Reply.json(map("complaint_id", complaint.get("id"), "complaint_title", complaint.get("complaint_title"),
                    "description", complaint.get("description"), "status", complaint.get("status"),
                    "complaint_from", complaint.get("name"), "landmark", field(complaint, "landmark"),
                    "address", field(complaint, "address"), "zip", field(complaint, "zip"),
                    "feedbackratingflag", complaint.get("feedbackratingflag"), "longitude", field(complaint, "longitude"),
                    "latitude", field(complaint, "latitude"),
                    "image_url", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)), "reply", thread));
        });

        // Only the citizen's own closed complaint without feedback can be reopened; the reason
        // joins its replies. "1" = reopened, "403" = refused.
        options.on("reopen", request -> {
            Map<String, String> complaint = closedOwn(complaints, request.field("id"), request.field("mobile_number"));
            if (complaint == null || CivicApi.missing(request, "reply") != null) {
                return Reply.text("403");
            }
            synchronized (complaint) {
                complaint.put("status", "reopen");
                addReply(replies, complaint, request.field("user_name"), request.field("reply"), now());
            }
            return Reply.text("1");
        });

        // Feedback on the citizen's own closed complaint, once: the rating is kept and the remark
        // joins its replies. "1" = kept, "0" = refused.
        options.on("send_feedback", request -> {
            Map<String, String> complaint = closedOwn(complaints, request.field("compid"), request.field("mobile"));
            if (complaint == null || CivicApi.missing(request, "remark", "rating") != null
                    || !request.field("rating").matches("[1-5](\\.0+)?")) {
                return Reply.text("0");
            }
            synchronized (complaint) {
                complaint.put("feedbackratingflag", "1");
                complaint.put("rating", request.field("rating"));
                complaint.put("remark", request.field("remark"));
                addReply(replies, complaint, complaint.get("name"), request.field("remark"), now());
            }
            return Reply.text("1");
        });

        // One support per citizen and complaint; the answer is the complaint's support count.
        options.on("support_comp", request -> {
            Map<String, String> complaint = find(complaints, request.field("compid"));
            if (complaint == null) {
                return Reply.text("0");
            }
            synchronized (complaint) {
                String supporters = field(complaint, "supporters");
                String mobile = request.field("mobileno");
                if (!mobile.isEmpty() && !(";" + supporters).contains(";" + mobile + ";")) {
                    complaint.put("supporters", supporters + mobile + ";");
                    complaint.put("support", String.valueOf(Integer.parseInt(complaint.get("support")) + 1));
                }
                return Reply.text(complaint.get("support"));
            }
        });

        server.route(PHOTOS.substring(0, PHOTOS.length() - 1), request -> {
            String name = new File(request.path).getName();
            byte[] photo = photos.get(name);
            File seeded = new File(new File(StandInServer.DATA, "complaint-photos"), name);
            if (photo == null && seeded.isFile()) {
                photo = Files.readAllBytes(seeded.toPath());
            }
            return photo == null ? Reply.notFound(request.path)
                    : Reply.bytes(name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", photo);
        });

        Methods methods = server.methods(CivicApi.WEBSERVICES, "method");
        methods.on("upload_image", request -> {
            String name = new File(request.field("file_name")).getName();
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(request.field("image"));
            } catch (IllegalArgumentException ex) {
                return CivicApi.failure("image is not Base64");
            }
            if (name.isEmpty() || photo.length == 0) {
                return CivicApi.failure(name.isEmpty() ? "missing file_name" : "missing image");
            }
            photos.put(name, photo);
            return Reply.json(map("status", "success", "file_name", name));
        });

        methods.on("register_complaint", request -> {
            String missing = CivicApi.missing(request, "name", "mobile", "complaint_title", "complaint_details", "landmark", "location");
            if (missing != null) {
                return CivicApi.failure("missing " + missing);
            }
            Map<String, String> complaint = record(request, "name", "email", "mobile", "division_id", "ward", "ward_id",
                    "ward_details_id", "landmark", "department_id", "typical_complaint_id", "complaint_title", "latitude",
                    "longitude", "image", "device_id");
            complaint.put("description", request.field("complaint_details"));
            complaint.put("address", request.field("location"));
            complaint.put("zip", request.field("pincode"));
            // The time the citizen made the complaint (milliseconds), which may be before it reached us.
            String madeAt = request.field("time_stamp");
            complaint.put("complaint_date", String.valueOf(madeAt.matches("\\d{1,15}") ? Long.parseLong(madeAt) / 1000 : now()));
            complaint.put("status", "open");
            complaint.put("feedbackratingflag", "0");
            complaint.put("support", "0");
            synchronized (complaints) {
                int last = 0;
                for (String id : complaints.keySet()) {
                    last = Math.max(last, Integer.parseInt(id));
                }
                complaint.put("id", String.valueOf(last + 1));
                complaints.put(complaint.get("id"), complaint);
            }
            return Reply.json(map("status", "success", "complaint_no", complaint.get("id")));
        });

        methods.on("save_feedback", request -> {
            String missing = CivicApi.missing(request, "name", "mobile", "feedback");
            if (missing != null) {
                return CivicApi.failure("missing " + missing);
            }
            synchronized (feedback) {
                feedback.put(String.valueOf(feedback.size() + 1), record(request, "name", "mobile", "feedback"));
            }
            return CivicApi.success();
        });
    }

    /** Seconds since the epoch. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The entry's "days_ago" in seconds. */
    static long daysAgo(Map<String, Object> entry) {
        return Long.parseLong((String) entry.get("days_ago")) * 24 * 3600;
    }

    /** The field's value, or "" when the record has none. */
    static String field(Map<String, String> record, String name) {
        String value = record.get(name);
        return value == null ? "" : value;
    }

    /** The named fields of the request, in a new record. */
    static Map<String, String> record(Request request, String... names) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (String name : names) {
            record.put(name, request.field(name));
        }
        return record;
    }

    /** The complaint of that id, or null. */
    static Map<String, String> find(Map<String, Map<String, String>> complaints, String id) {
        for (Map<String, String> complaint : complaints.values()) {
            if (complaint.get("id").equals(id)) {
                return complaint;
            }
        }
        return null;
    }

    /** The complaint of that id if it is the citizen's, closed and without feedback; otherwise null. */
    static Map<String, String> closedOwn(Map<String, Map<String, String>> complaints, String id, String mobile) {
        Map<String, String> complaint = find(complaints, id);
        return complaint != null && complaint.get("mobile").equals(mobile) && complaint.get("status").equals("close")
                && complaint.get("feedbackratingflag").equals("0") ? complaint : null;
    }

    /** Where the complaint's photo is served, or "" when it has none. */
    static String photoUrl(Map<String, String> complaint) {
        return field(complaint, "image").isEmpty() ? "" : "http://" + PHOTOS + complaint.get("image");
    }

    /** The complaints as the app's lists read them, newest first. */
    static List<Object> listed(List<Map<String, String>> complaints) {
        complaints.sort(Comparator.comparing((Map<String, String> complaint) -> Long.parseLong(complaint.get("complaint_date")))
                .thenComparing(complaint -> Integer.parseInt(complaint.get("id"))).reversed());
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> complaint : complaints) {
            list.add(map("id", complaint.get("id"), "complaint_no", complaint.get("id"),
                    "complaint_title", complaint.get("complaint_title"), "complaint_date", complaint.get("complaint_date"),
                    "status", complaint.get("status"), "feedbackratingflag", complaint.get("feedbackratingflag"),
                    "longitude", field(complaint, "longitude"), "latitude", field(complaint, "latitude"),
                    "img_url", photoUrl(complaint), "support", field(complaint, "support")));
        }
        return list;
    }

    /** Adds a reply to the complaint's thread. */
    static void addReply(Map<String, Map<String, String>> replies, Map<String, String> complaint, String by, String text, long date) {
        synchronized (replies) {
            Map<String, String> reply = new LinkedHashMap<String, String>();
            reply.put("complaint_id", complaint.get("id"));
            reply.put("reply_by", by);
            reply.put("reply_text", text);
            reply.put("reply_date", String.valueOf(date));
            replies.put(complaint.get("id") + "/" + (repliesOf(replies, complaint).size() + 1), reply);
        }
    }

    /** The complaint's replies, oldest first. */
    static List<Map<String, String>> repliesOf(Map<String, Map<String, String>> replies, Map<String, String> complaint) {
        List<Map<String, String>> thread = new ArrayList<Map<String, String>>();
        for (int n = 1; replies.containsKey(complaint.get("id") + "/" + n); n++) {
            thread.add(replies.get(complaint.get("id") + "/" + n));
        }
        return thread;
    }
}

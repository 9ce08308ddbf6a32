/*
 * Part of the stand-in for the city's web services: the complaint system's user registration
 * (method register_complaint_user on api.civicportal.example/webservices), which
 * com.norledor.nmc.dal.DataUploadServiceHelper.RegisterUser sends when the user edits the profile
 * in the settings screen.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the shell's handlers. The complaint system's users are kept in the table
 * "complaint_users" by device_id, with the fields the app sent.
 */
public class ShellApi {

    /**
     * Adds the handlers to the server.
     */
    public static void register(final StandInServer server) {
        final Map<String, Map<String, String>> complaintUsers = server.table("complaint_users");
        server.methods(CivicApi.WEBSERVICES, "method").on("register_complaint_user", request -> {
            String missing = CivicApi.missing(request, "name", "email", "mobile", "device_id");
            if (missing != null) {
                return CivicApi.failure("missing " + missing);
            }
            Map<String, String> user = new LinkedHashMap<String, String>(request.fields);
            user.remove("method");
            user.remove("request_app");
            complaintUsers.put(request.field("device_id"), user);
            return CivicApi.success();
        });
    }
}

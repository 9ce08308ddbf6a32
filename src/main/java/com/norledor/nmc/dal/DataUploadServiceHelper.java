/*
 * Two transports sit under the public calls. PostForm url-encodes a method name, request_app and
 * the fields, posts them to ENDPOINT, and IsSuccess reads the JSON status. PostSoap builds a SOAP
 * envelope from a Transaction, posts it to a URL the caller gives, and returns the raw text. Both
 * go through Execute, which turns any non-2xx answer into null, and both catch exceptions, so null
 * means there was no usable answer. Null field values are sent as empty strings.
 */
package com.norledor.nmc.dal;

import android.util.Base64;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.RegisterComplaint;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends what the app registers (users, push tokens, complaints with their photos, feedback, the
 * blood donation flag, paid-tax receipts) to the web services. Every member is blocking and is
 * called from worker threads; failures are logged and reported through the return value.
 */
public class DataUploadServiceHelper {

    /**
     * Every form post goes to this one URL, and the method field picks the operation.
     */
    static final String ENDPOINT = "https://api.civicportal.example/webservices";

    /**
     * Registers {@link Variables#AppUserData} with the user service.
     *
     * @return true when the server answered success
     */
    public static boolean RegisterUserForData()
    {
        return IsSuccess(PostForm("register_user", GetUserFields()));
    }

    /**
     * Registers {@link Variables#AppUserData} with the complaint system.
     *
     * @return true when the server answered success
     */
    public static boolean RegisterUser()
    {
        // Sends the same fields as RegisterUserForData. Only the method name differs.
        return IsSuccess(PostForm("register_complaint_user", GetUserFields()));
    }

    /**
     * Sends the push token of {@link Variables#AppUserData} for its device and mobile number.
     *
     * @return true when the server answered success
     */
    public static boolean UpdatePushToken()
    {
        // AppUserData is dereferenced outside any try block, so if it is unset a
        // NullPointerException reaches the caller.
        AppPreference user = Variables.AppUserData;
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        AddField(fields, "device_id", user.DeviceId);
        AddField(fields, "device_token", user.DeviceToken);
        AddField(fields, "mobile", user.ContactNumber);
        return IsSuccess(PostForm("update_push_token", fields));
    }

    /**
     * Uploads a complaint photo; the server keeps it under the file's name, which the complaint
     * refers to later.
     *
     * @param filePath full path of the image file
     * @return true when the server answered success
     */
    public static boolean UploadImage(String filePath)
    {
        try
        {
            File file = new File(filePath);
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of file. Each pass copies only count bytes, because the last
            // read usually fills only part of the buffer.
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            in.close();

            List<NameValuePair> fields = new ArrayList<NameValuePair>();
            // The whole file is held in memory and then Base64-encoded, which grows it by a third:
            // a 3 MB photo goes out as about 4 MB of text. NO_WRAP keeps that text on one line,
            // without the line break every 76 characters that the default flag adds.
            AddField(fields, "image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            // Only the last path segment is sent, so the folder the photo came from is not sent.
            AddField(fields, "file_name", file.getName());
            return IsSuccess(PostForm("upload_image", fields));
        }
        catch (Exception ex)
        {
            AppLogging.Log(ex);
        }
        return false;
    }

    /**
     * Registers a complaint.
     *
     * @return the complaint number the server gave it, or "0" when it was not registered
     */
    public static String RegisterComplaintDetails(RegisterComplaint complaint)
    {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        AddField(fields, "name", complaint.Name);
        AddField(fields, "email", complaint.Email);
        AddField(fields, "mobile", complaint.ContactNumber);
        AddField(fields, "division_id", complaint.DivisionId);
        AddField(fields, "ward", complaint.Ward);
        AddField(fields, "ward_id", complaint.WardId);
        AddField(fields, "ward_details_id", complaint.WardDetailsId);
        AddField(fields, "landmark", complaint.Landmark);
        AddField(fields, "location", complaint.Location);
        AddField(fields, "pincode", complaint.Pincode);
        // String.valueOf gives Java's double text, such as "19.9975". Very small or very large
        // values use exponent form, such as "1.0E-5".
        AddField(fields, "latitude", String.valueOf(complaint.Latitude));
        AddField(fields, "longitude", String.valueOf(complaint.Longitude));
        AddField(fields, "department_id", complaint.DepartmentId);
        AddField(fields, "complaint_title", complaint.ComplaintTitle);
        AddField(fields, "complaint_details", complaint.ComplaintDetails);
        AddField(fields, "typical_complaint_id", complaint.TypicalComplaintId);
        AddField(fields, "image", complaint.Image);
        AddField(fields, "time_stamp", complaint.TimeStamp);
        // Taken from Variables.DeviceId, not from the complaint, so a complaint sent later carries
        // the device id current at sending time.
        AddField(fields, "device_id", Variables.DeviceId);

        String response = PostForm("register_complaint", fields);
        // optString returns "" when complaint_no is missing, and a number that fails the blank
        // check falls through, so a success answer without a usable number still ends in "0".
        if (IsSuccess(response))
        {
            try
            {
                String complaintNo = new JSONObject(response).optString("complaint_no");
                if (!ValidationHelper.isNullOrBlank(complaintNo))
                {
                    return complaintNo;
                }
            }
            catch (Exception ex)
            {
                AppLogging.Log(ex);
            }
        }
        // Failures return "0", never null.
        return "0";
    }

    /**
     * Sends a citizen's feedback.
     *
     * @return true when the server answered success
     */
    public static boolean SaveFeedback(String name, String contactNumber, String feedback)
    {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        AddField(fields, "name", name);
        AddField(fields, "mobile", contactNumber);
        AddField(fields, "feedback", feedback);
        return IsSuccess(PostForm("save_feedback", fields));
    }

    /**
     * Sends whether the user of {@link Variables#AppUserData} is ready to donate blood.
     *
     * @return true when the server answered success
     */
    public static boolean RegisterBloodDonateFlag()
    {
        // As in UpdatePushToken, AppUserData is dereferenced outside any try block and must be
        // set.
        AppPreference user = Variables.AppUserData;
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        AddField(fields, "mobile", user.ContactNumber);
        AddField(fields, "device_id", user.DeviceId);
        AddField(fields, "ready_to_donate", String.valueOf(user.ReadyToDonate));
        return IsSuccess(PostForm("update_blood_donate_flag", fields));
    }

    /**
     * Posts the paid receipt of a transaction to the tax service at url.
     *
     * @return the SOAP response text, or null on failure
     */
    public static String GetSoapResponse(String url, Transaction transaction)
    {
        // Same envelope as GetTempSoapResponse. Only the operation element and the SOAPAction name
        // differ.
        return PostSoap(url, "SavePaidReceipt", transaction);
    }

    /**
     * Posts a transaction that is about to be paid, so the tax service can accept or reject it.
     *
     * @return the SOAP response text, or null on failure
     */
    public static String GetTempSoapResponse(String url, Transaction transaction)
    {
        return PostSoap(url, "SaveTempReceipt", transaction);
    }

    static List<NameValuePair> GetUserFields()
    {
        // Not null-checked. When AppUserData is unset this throws NullPointerException to the
        // caller, because it runs before PostForm's try block.
        AppPreference user = Variables.AppUserData;
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        AddField(fields, "name", user.Name);
        AddField(fields, "email", user.Email);
        AddField(fields, "mobile", user.ContactNumber);
        AddField(fields, "device_id", user.DeviceId);
        AddField(fields, "device_token", user.DeviceToken);
        AddField(fields, "blood_group", user.BloodGroup);
        AddField(fields, "ready_to_donate", String.valueOf(user.ReadyToDonate));
        return fields;
    }

    static void AddField(List<NameValuePair> fields, String name, String value)
    {
        // Null becomes "", so every field always appears in the request, as name= with no value.
        fields.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    /**
     * Posts the fields with method and request_app to the web services; null on failure.
     */
    static String PostForm(String method, List<NameValuePair> fields)
    {
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // method and request_app go ahead of the caller's fields, and a caller field with the
            // same name is sent as a second value.
            nameValuePairs.add(new BasicNameValuePair("method", method));
            AddField(nameValuePairs, "request_app", Variables.AppName);
            nameValuePairs.addAll(fields);

            HttpPost httpPost = new HttpPost(ENDPOINT);
            // Encoded as UTF-8, so non-ASCII text such as Marathi arrives as percent-encoded UTF-8
            // bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            return Execute(httpPost);
        }
        catch (Exception ex)
        {
            AppLogging.Log(ex);
        }
        return null;
    }

    static boolean IsSuccess(String response)
    {
        // A null or empty answer ends as false, either here or through the catch below.
        if (ValidationHelper.isNullOrBlank(response))
        {
            return false;
        }
        try
        {
            // Only a JSON object whose status is "success", in any case, counts. optString gives
            // "" when status is absent, and a body that isn't a JSON object throws into the catch.
            return new JSONObject(response).optString("status").equalsIgnoreCase("success");
        }
        catch (Exception ex)
        {
            AppLogging.Log(ex);
        }
        return false;
    }

    static String PostSoap(String url, String operation, Transaction transaction)
    {
        try
        {
            // Every text value is escaped before it goes into its element. Amount is inserted
            // unescaped, in Java's default text form for its type.
            String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + operation + ">"
                    + "<IndexNo>" + EscapeXml(transaction.IndexNo) + "</IndexNo>"
                    + "<Amount>" + transaction.Amount + "</Amount>"
                    + "<PaidBy>" + EscapeXml(transaction.PaidBy) + "</PaidBy>"
                    + "<TransactionId>" + EscapeXml(transaction.TransactionId) + "</TransactionId>"
                    + "<TransactionDate>" + EscapeXml(transaction.TransactionDate) + "</TransactionDate>"
                    + "<TaxType>" + EscapeXml(transaction.TaxType) + "</TaxType>"
                    + "</" + operation + ">"
                    + "</soap:Body></soap:Envelope>";

            HttpPost httpPost = new HttpPost(url);
            // The action name is wrapped in double quotes, the quoted form that SOAP 1.1 uses for
            // the SOAPAction header.
            httpPost.setHeader("SOAPAction", "\"" + operation + "\"");
            StringEntity entity = new StringEntity(envelope, HTTP.UTF_8);
            // Replaces the text/plain type the StringEntity was given with the text/xml type SOAP
            // 1.1 uses, keeping the utf-8 charset.
            entity.setContentType("text/xml; charset=utf-8");
            httpPost.setEntity(entity);
            return Execute(httpPost);
        }
        catch (Exception ex)
        {
            AppLogging.Log(ex);
        }
        return null;
    }

    /**
     * The response body of a 2xx answer, otherwise null.
     */
    static String Execute(HttpPost httpPost) throws Exception
    {
        // A new client is made for every call, so connections are not reused between calls.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpPost);
        // The body is read before the status check, so the entity is always consumed. UTF-8
        // applies only when the answer names no charset.
        String strResponse = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        // Any status outside 200..299, such as 404 or 500, is logged with the URL and gives null.
        // The error body is dropped.
        if (statusCode < 200 || statusCode >= 300)
        {
            AppLogging.Log(httpPost.getURI() + " answered " + statusCode);
            return null;
        }
        return strResponse;
    }

    static String EscapeXml(String value)
    {
        if (value == null)
        {
            return "";
        }
        // & is replaced first. Done later, it would turn the &lt; made for < into &amp;lt;. So
        // "A&B <x>" becomes "A&amp;B &lt;x&gt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

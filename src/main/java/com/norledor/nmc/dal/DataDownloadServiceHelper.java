/*
 * Fetches data for the app from several remote HTTP services and turns the JSON replies into
 * entity objects, using Apache HttpClient, org.json and once Gson. Each public Get or Load method
 * builds a form-encoded POST or a query-string GET, reads the body, checks that it is not blank
 * and often checks a status field, then hands it to a package-private parse method further down.
 * Every method catches all exceptions and logs them through AppLogging. It then returns null, an
 * empty or partial list, or a default value instead of throwing, so callers must check what comes
 * back. Many requests read Variables.AppUserData.ContactNumber, Variables.AppName or
 * Variables.Version, so those must be set first. Calls block the calling thread, and
 * LoadDeviceData is the only path that writes local data, through CorporationHelper and FAQHelper.
 */
package com.norledor.nmc.dal;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AppPreference;
import com.norledor.nmc.entities.AppVersionData;
import com.norledor.nmc.entities.BirthCertificate;
import com.norledor.nmc.entities.BuildingPlan;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.entities.ComplaintResponse;
import com.norledor.nmc.entities.DeathCertificate;
import com.norledor.nmc.entities.Department;
import com.norledor.nmc.entities.FAQ;
import com.norledor.nmc.entities.KnowOurWorkDepartment;
import com.norledor.nmc.entities.KnowOurWorkDivision;
import com.norledor.nmc.entities.NMCMessage;
import com.norledor.nmc.entities.Person;
import com.norledor.nmc.entities.ProjectStatus;
import com.norledor.nmc.entities.PropertyTax;
import com.norledor.nmc.entities.Reply;
import com.norledor.nmc.entities.Response;
import com.norledor.nmc.entities.Shivar;
import com.norledor.nmc.entities.Site;
import com.norledor.nmc.entities.SiteDetails;
import com.norledor.nmc.entities.SiteHistory;
import com.norledor.nmc.entities.TypicalComplaint;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.entities.WaterTax;
import com.norledor.nmc.helpers.ValidationHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, only static methods, so calls share no state; each request builds its own
 * DefaultHttpClient and no connection is reused between calls.
 */
public class DataDownloadServiceHelper {

	/**
	 * Sends method=check_update with the user's mobile number to the webservices endpoint. It
	 * returns an AppVersionData only when the reply is a JSON object whose status.code equals
	 * "200" (case is ignored). A blank reply, the literal "invalid", any other code or any
	 * exception all give null.
	 */
	public static AppVersionData GetAppUpdateStatus()
	{
		AppVersionData appVersionData = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://api.civicportal.example/webservices";
			
			HttpPost httpPost = new HttpPost(endpoint);
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "check_update"));
			// Variables.AppUserData must already be loaded; if it is null the resulting
			// NullPointerException is caught below and the method returns null.
			nameValuePairs.add(new BasicNameValuePair("mobile_number", Variables.AppUserData.ContactNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			 String strResponse = EntityUtils.toString(httpResponse.getEntity());
				
			// The plain-text reply "invalid" is screened out here, because passing it to the
			// JSONObject constructor would throw and only log an error.
			if (!(ValidationHelper.isNullOrBlank(strResponse) || strResponse.equals("invalid")))
	        {          	
	        	JSONObject jsonObjectMain = new JSONObject(strResponse);
	         	
	        	JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
	            
	            String statusCode = jsonObjectStatus.getString("code");
	            
	            Gson gson = new Gson();
	            
	            if (statusCode.equalsIgnoreCase("200"))
	            {
	            	// The TypeToken of a non-generic class is just AppVersionData's own type. Gson
	            	// maps the whole root object, status included, onto AppVersionData, and keys
	            	// with no matching field are ignored.
	            	Type collectionType = new TypeToken<AppVersionData>(){}.getType();
	                appVersionData = gson.fromJson(strResponse, collectionType);
	            }	            
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	     
      
		return appVersionData;
	}
	
	/**
	 * Looks up one birth certificate by registration number and date. Both values are joined
	 * straight into the URL path, so they must already be in the form the service expects. The
	 * result is null when the first line of the reply is blank, when parsing fails or when the
	 * request throws.
	 */
	public static BirthCertificate GetBirthCertificateDetails(String regNo, String regDt) 
	{
		BirthCertificate birthCertificate = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://records.civicportal.example/public/index/birthcertificate/certificateno/" + regNo + "/certificatedate/" + regDt;
			
			HttpGet httpGet = new HttpGet(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			// Only the first line of the body is read, so the service must send the whole JSON
			// object on one line; any text after the first line break is never parsed.
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				birthCertificate = parseBirthCertificate(eachLine);
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return birthCertificate;
	}
	
	/**
	 * Searches building plans by appending searchQuery directly to the path. The caller must
	 * therefore supply any separator, parameters and URL encoding. The request is a POST with no
	 * body.
	 */
	public static List<BuildingPlan> GetBuildingPlans(String searchQuery) 
	{
		List<BuildingPlan> buildingPlans = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://plans.civicportal.example/search/getsearchjson" + searchQuery;
			
			HttpPost httpPost = new HttpPost(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			// A blank first line leaves buildingPlans null, which callers can tell apart from an
			// empty list for a reply with an empty "data" array.
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				JSONObject jsonObjectMain = new JSONObject(eachLine);		
				// getJSONArray throws if "data" is missing or is not an array; the catch then
				// returns null rather than an empty list.
				JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
				
				buildingPlans = parseBuildingPlans(jsonArrayData);
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return buildingPlans;
	}
	
	/**
	 * Fetches one complaint by id through a GET. When hasReply is true it also sends the user's
	 * mobile number. A null hasReply throws on unboxing, and the caught exception makes the method
	 * return null.
	 */
	public static ComplaintResponse GetComplaintDetail(String complaintId, Boolean hasReply) 
	{
		ComplaintResponse complaintResponse = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			
			StringBuilder url = new StringBuilder("https://complaints.civicportal.example/public/android/index.php");
			url.append("?option=get_complaint");
			url.append("&cid=");
			url.append(complaintId);
			// The mobile number is added only in the reply case, so Variables.AppUserData is read
			// only when hasReply is true.
			if (hasReply)
			{
				url.append("&mobile_number=");
				url.append(Variables.AppUserData.ContactNumber);
			}
			
			HttpGet httpGet = new HttpGet(url.toString());
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				// parseComplaintDetail returns null itself on any missing field or bad Base64
				// image value, so null here can mean either a blank reply or an unparseable one.
				complaintResponse = parseComplaintDetail(eachLine);		
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return complaintResponse;
	}
	
	/**
	 * The death-certificate twin of GetBirthCertificateDetails: the same path layout with
	 * registration number and date, the same first-line read, and null on a blank reply or any
	 * failure.
	 */
	public static DeathCertificate GetDeathCertificateDetails(String regNo, String regDt) 
	{
		DeathCertificate deathCertificate = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://records.civicportal.example/public/index/deathcertificate/certificateno/" + regNo + "/certificatedate/" + regDt;
			
			HttpGet httpGet = new HttpGet(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				deathCertificate = parseDeathCertificate(eachLine);
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return deathCertificate;
	}	
	
	/**
	 * Parses a JSON array string into Complaint objects. Unlike the parse helpers lower down, any
	 * failure discards the whole list and returns null, so callers get either every complaint or
	 * none.
	 */
	public static List<Complaint> GetDetails(String jsonStr)
	{
		List<Complaint> complaintsList = null;
		try 
		{
			JSONArray jsonArrayComplaints = new JSONArray(jsonStr);
			complaintsList = new ArrayList<Complaint>();
			
			// Each element must contain id, complaint_no, complaint_title, complaint_date, status
			// and feedbackratingflag. One element without any of these throws and drops the whole
			// result.
			for(int i=0;i<jsonArrayComplaints.length();i++)
			{						
				JSONObject jo = jsonArrayComplaints.getJSONObject(i);
				Complaint objComplaint = new Complaint();
				objComplaint.ComplaintId = jo.getString("id");
				objComplaint.ComplaintNumber = jo.getString("complaint_no");
				objComplaint.ComplaintTitle = jo.getString("complaint_title");
				objComplaint.ComplaintDate = jo.getString("complaint_date"); 
				objComplaint.Status = jo.getString("status");
				// Coordinates are optional: a missing or blank value becomes 0.0. For example
				// {"longitude":"73.79"} gives 73.79, while {"longitude":""} or no key gives 0.0. A
				// non-numeric value such as "n/a" throws and drops the whole list.
				objComplaint.Longitude = jo.has("longitude") && !(ValidationHelper.isNullOrBlank(jo.getString("longitude"))) ? Double.parseDouble(jo.getString("longitude")) : 0.0;
				objComplaint.Latitude = jo.has("latitude") && !(ValidationHelper.isNullOrBlank(jo.getString("latitude"))) ? Double.parseDouble(jo.getString("latitude")) : 0.0;	
				// A missing image URL becomes the empty string, not null, so callers can test its
				// length without a null check.
				objComplaint.ImageURL = jo.has("img_url") ? jo.getString("img_url") : "";
				
				// Support defaults to the string "0" when absent or blank, matching the "0" that
				// getComplaintSupport returns on failure.
				objComplaint.Support = jo.has("support") && !(ValidationHelper.isNullOrBlank(jo.getString("support"))) ? jo.getString("support") : "0";
				objComplaint.FeedbackFlag = jo.getString("feedbackratingflag");
				complaintsList.add(objComplaint);
			}
			
		} 
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
			// The list was created before the loop, so a failure part way would otherwise return
			// the complaints parsed so far; resetting it makes the outcome all or nothing.
			complaintsList = null;
		}	
				
		return complaintsList;
	}	
	
	/**
	 * Posts method=get_last_update with the user's mobile number and reads the reply body as a
	 * string.
	 */
	public static java.util.Date GetLastUpdate()
	{
		java.util.Date lastUpdate = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://api.civicportal.example/webservices";
			
			HttpPost httpPost = new HttpPost(endpoint);
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "get_last_update"));
			nameValuePairs.add(new BasicNameValuePair("mobile_number", Variables.AppUserData.ContactNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			 String strLastUpdateTime = EntityUtils.toString(httpResponse.getEntity());
				
			if (!(ValidationHelper.isNullOrBlank(strLastUpdateTime)))
	        {          	
				
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	     
        	
		return lastUpdate;
	}
	
	/**
	 * Asks the webservices endpoint for the database version number. The method returns 1 whenever
	 * the reply is blank, the "version" key is missing, the value is not an integer or the request
	 * fails.
	 */
	public static int GetLatestDBVersion()
	{
		int version = 1;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://api.civicportal.example/webservices";
			
			HttpPost httpPost = new HttpPost(endpoint);
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "get_database_version"));
			nameValuePairs.add(new BasicNameValuePair("mobile_number", Variables.AppUserData.ContactNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			 String strResponse = EntityUtils.toString(httpResponse.getEntity());
				
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {          	
	        	JSONObject jsonObjectMain = new JSONObject(strResponse);
	         	
	         	// The version is read as a string and then parsed. For example {"version":"3"}
	         	// gives 3. A value like "3.1" throws NumberFormatException before the assignment
	         	// runs, so version keeps its default of 1.
	         	String strVersion = jsonObjectMain.getString("version");
	            version = Integer.parseInt(strVersion);
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	     
		  
		return version;
	}
	
	/**
	 * Asks the webservices endpoint for one page of blood donors of the given group. It returns a
	 * Response holding the people and the page number, or null unless the reply's top-level
	 * "status" string equals SUCCESS (case is ignored).
	 */
	public static Response GetListOfPeopleToDonateBlood(String bloodGroup, String page)
	{
		Response resp = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://api.civicportal.example/webservices"); 
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "get_blood_donors"));
			nameValuePairs.add(new BasicNameValuePair("blood_group", bloodGroup));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("mobile_number", Variables.AppUserData.ContactNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			 String strResponse = EntityUtils.toString(httpResponse.getEntity());
				
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {          	
	        	JSONObject jsonObjectMain = new JSONObject(strResponse);
	         	
	        	 // Here "status" is a plain string, unlike the works services, which send an
	        	 // object with a "code" field; the two checks are not interchangeable.
	        	 String strStatus = jsonObjectMain.getString("status");
	            
	            if(strStatus.equalsIgnoreCase("SUCCESS"))
	            {
	            	// The Response is created before its fields are filled. If reading "page"
	            	// fails, the caught exception still returns this Response with its person list
	            	// but without CurrentPage set from the reply.
	            	resp = new Response();	
	            	JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
		            // parsePersons never returns null; a bad entry just cuts the list short at
		            // that point.
		            resp.lstPerson = parsePersons(jsonArrayData);
		            resp.CurrentPage = Integer.parseInt(jsonObjectMain.getString("page"));
	            }
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	         	
		
		return resp;
	}
	
	/**
	 * Fetches the broadcast message list for the user. The result is a possibly partial list when
	 * "status" equals SUCCESS (case is ignored), and null for a blank reply, any other status or a
	 * failure.
	 */
	public static List<NMCMessage> GetNMCMessages()
	{
		List<NMCMessage> lstMessge = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://api.civicportal.example/webservices";
			
			HttpPost httpPost = new HttpPost(endpoint);
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "get_messages"));
			nameValuePairs.add(new BasicNameValuePair("mobile_number", Variables.AppUserData.ContactNumber));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			 String strResponse = EntityUtils.toString(httpResponse.getEntity());
				
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {          	
	        	JSONObject jsonObjectMain = new JSONObject(strResponse);
	         	
	        	 String strStatus = jsonObjectMain.getString("status");
	            
	            if(strStatus.equalsIgnoreCase("SUCCESS"))
	            {
	            	JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
	            	lstMessge = parseMessages(jsonArrayData);
	            }
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	         	
		
        return lstMessge;
	}
	
	/**
	 * Fetches property-tax details for one index number. The index number and Variables.Version
	 * are joined into the path. The result is null on a blank first line, a failure, or any
	 * missing or non-numeric amount field.
	 */
	public static PropertyTax GetPropertyTaxDetails(String IndexNo) 
	{
		PropertyTax propertyTax = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "https://homedues.revenue.example/vpc/index/index_no/" + IndexNo + "/version_no/" + Variables.Version;
			
			HttpGet httpGet = new HttpGet(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				propertyTax = parsePropertyTax(eachLine);
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return propertyTax;
	}

	/**
	 * Returns the "value" strings of the typical complaints for one complaint department. The
	 * result is never null: it is empty on a blank reply or a failed request, and holds the
	 * entries read so far if a later element fails.
	 */
	static List<String> getTypicalComplaintNames(int deptId)
	{
		List<String> strTypicalComplaints = new ArrayList<String>();
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://complaints.civicportal.example/public/android/index.php?option=get_typicalcomplaints";
			// deptId is sent as a decimal string in the query, for example 7 becomes "&deptid=7",
			// even though the request is a POST with no body.
			endpoint += "&deptid=" + String.valueOf(deptId);
			
			HttpPost httpPost = new HttpPost(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String jsonStr = EntityUtils.toString(httpEntity);			

			if(! (ValidationHelper.isNullOrBlank(jsonStr)))
			{			
				JSONArray jsonArrayComplaints = new JSONArray(jsonStr);
				
				for (int i=0;i<jsonArrayComplaints.length();i++)
				{
					JSONObject jo = jsonArrayComplaints.getJSONObject(i);
					// Each element must have a "value" key; the "key" and "cnt" fields read by
					// LoadTypicalComplaint are ignored here.
					strTypicalComplaints.add(jo.getString("value"));
				}				
			}			
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}

		return strTypicalComplaints;
	}	
	
	/**
	 * Fetches the details of one works site by posting site_id and the app name. It returns null
	 * unless the reply's status.code equals "200".
	 */
	public static SiteDetails GetSiteDetails(String siteId) 
	{
		SiteDetails siteDetails = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("/get_site_details");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("site_id", siteId));
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			// The form is encoded as UTF-8 here and in the other site requests, while the
			// webservices posts use the constructor's default charset.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				JSONObject jsonObjectMain = new JSONObject(eachLine);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONObject jsonObjectData = jsonObjectMain.getJSONObject("data");
					
					// The object is created before its fields are filled. If a later getString
					// throws because a key is missing, the catch returns this partly filled
					// SiteDetails rather than null.
					siteDetails = new SiteDetails();
					siteDetails.SiteID = jsonObjectData.getString("site_id");
					siteDetails.SiteName = jsonObjectData.getString("site_name");
					siteDetails.Description = jsonObjectData.getString("description");
					siteDetails.DivisionName = jsonObjectData.getString("division_name");
					siteDetails.DepartmentName = jsonObjectData.getString("department_name");
					siteDetails.Ward = jsonObjectData.getString("ward");
					
					String longitude = jsonObjectData.getString("longitude");
					// A blank longitude or latitude becomes 0.0. A value like "20.0112" becomes
					// 20.0112, and a non-numeric value throws and leaves the remaining fields
					// unset.
					siteDetails.Longitude = !ValidationHelper.isNullOrBlank(longitude) ? Double.parseDouble(jsonObjectData.getString("longitude")) : 0.0;
					
					String latitude = jsonObjectData.getString("latitude");					
					siteDetails.Latitude = !ValidationHelper.isNullOrBlank(latitude) ? Double.parseDouble(jsonObjectData.getString("latitude")) : 0.0;
					
					siteDetails.AgencyName = jsonObjectData.getString("agency_name");
					siteDetails.EstimatedAmount = jsonObjectData.getString("estimated_amount");
					siteDetails.TenderedCost = jsonObjectData.getString("tendered_cost");
					siteDetails.DefectLiabilityPeriod = jsonObjectData.getString("defect_liability_period");
				}
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return siteDetails;
	}	
	
	/**
	 * Posts site_id, project_status and the app name, and returns the history entries from "data".
	 * The result is null unless status.code equals "200".
	 */
	public static List<SiteHistory> GetSiteHistory(String siteId, String projectStatusId) 
	{
		List<SiteHistory> siteHistoryList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("/get_site_history");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("site_id", siteId));
			nameValuePairs.add(new BasicNameValuePair("project_status", projectStatusId));
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				JSONObject jsonObjectMain = new JSONObject(eachLine);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
					// parseSiteHistory returns whatever entries it read before any failure, so a
					// non-null list may be shorter than the reply's array.
					siteHistoryList = parseSiteHistory(jsonArrayData);
				}
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return siteHistoryList;	
	}
	
	/**
	 * Lists works sites filtered by division, department and ward ids, sent as form fields
	 * alongside the app name. The result is null unless status.code equals "200".
	 */
	public static List<Site> GetSites(String divisionId, String departmentId, String wardId) 
	{
		List<Site> siteList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("/get_sites_new");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("division", divisionId));
			nameValuePairs.add(new BasicNameValuePair("department", departmentId));
			nameValuePairs.add(new BasicNameValuePair("ward", wardId));
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				JSONObject jsonObjectMain = new JSONObject(eachLine);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArraySites =  jsonObjectMain.getJSONArray("data");
					siteList = parseSites(jsonArraySites);
				}
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return siteList;
	}	
	
	/**
	 * Looks up the stored user profile by device id. It does not read Variables.AppUserData, so it
	 * can run before the user's data is loaded.
	 */
	public static AppPreference GetUserData(String deviceId)
	{
		AppPreference userPreference = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://api.civicportal.example/webservices"); 
			
			HttpPost httpPost = new HttpPost(endpoint.toString());		
						
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "get_user"));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);	
			String strResponse = EntityUtils.toString(httpResponse.getEntity());
				
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {          	
				// No status field is checked; parseUserPreference reads the profile fields
				// straight from the root object.
				userPreference = parseUserPreference(strResponse);	        
	        } 	
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	         	
		
		return userPreference;
	}
	
	/**
	 * The water-tax counterpart of GetPropertyTaxDetails: it uses the same path layout with index
	 * number and app version, a first-line read, and null on any blank reply or failure.
	 */
	public static WaterTax GetWaterTaxDetails(String IndexNo) 
	{
		WaterTax waterTax = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "https://meterdues.revenue.example/vpc/index/index_no/" + IndexNo + "/version_no/" + Variables.Version;
			
			HttpGet httpGet = new HttpGet(endpoint);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			
			if(! (ValidationHelper.isNullOrBlank(eachLine)))
			{
				waterTax = parseWaterTax(eachLine);
			}
			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return waterTax;
	}
	
	/**
	 * Loads the building-plan Shivar list from the "data" array of the reply. The result is null
	 * on a blank reply or a failure before parsing, and a possibly partial list otherwise.
	 */
	public static List<Shivar> LoadBuildingPlanShivars() 
	{
		List<Shivar> shivarList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://plans.civicportal.example/search/getshivarjson");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONObject jsonObjectMain = new JSONObject(strResponse);			
				JSONArray jsonArrayShivars = jsonObjectMain.getJSONArray("data");
				shivarList = parseShivars(jsonArrayShivars);
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	   
		
		return shivarList;
	}
	
	/**
	 * Builds the complaint department list. For each department it makes one more request to fetch
	 * that department's typical complaint names, so N departments cost N+1 round trips. The list
	 * is never null.
	 */
	public static List<ComplaintDepartment> LoadComplaintDepartments()
	{
        List<ComplaintDepartment> listDept = new ArrayList<ComplaintDepartment>();	
        
        try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://complaints.civicportal.example/public/android/index.php");
			endpoint.append("?option=get_department");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONArray jsonArrayDeparments =  new JSONArray(strResponse);
				for (int i=0;i<jsonArrayDeparments.length();i++)
				{
					JSONObject jo = jsonArrayDeparments.getJSONObject(i);
					ComplaintDepartment dept = new ComplaintDepartment();
					// The department id must be set before the nested fetch on the next lines,
					// which uses it as the deptid parameter.
					dept.DepartmentId = jo.getInt("key");
					dept.DepartmentName = jo.getString("value");					
					// A failed or blank nested fetch gives an empty name list but does not stop
					// this department being added.
					dept.lstTypicalComplaints = getTypicalComplaintNames(dept.DepartmentId);					
					// If a later element fails, the catch keeps the departments already added,
					// each with its typical complaints.
					listDept.add(dept);
				}			
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
        
		return listDept;	
	}
	
	/**
	 * Fetches the current user's complaints by mobile number, which is joined raw into the query
	 * string. It parses the first line of the reply with GetDetails and returns null on a blank
	 * reply or any failure.
	 */
	public static List<Complaint> LoadComplaints()
	{	
		List<Complaint> lstComplaints= null;
		
		 try
		 {
			    DefaultHttpClient httpClient = new DefaultHttpClient(); 				
				String mobileNo = Variables.AppUserData.ContactNumber;
				HttpGet httpGet = new HttpGet("https://complaints.civicportal.example/public/android/index.php?option=get_complaints_by_mobile&mobile_number=" + mobileNo);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
				String eachLine = in.readLine();
				
				if(!(ValidationHelper.isNullOrBlank(eachLine)))
				{
					lstComplaints = GetDetails(eachLine);			
				}

		} catch (Exception ex) {
			
		}		
		
		return lstComplaints;	
	}
	
	/**
	 * Fetches one page of complaints through the get_total_compmonth option. The page string goes
	 * into the query unchanged. Parsing is shared with GetDetails, so one bad element yields null
	 * for the whole page.
	 */
	public static List<Complaint> LoadComplaintsWithPagination(String page)
	{
		List<Complaint> lstComplaints = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://complaints.civicportal.example/public/android/index.php?option=get_total_compmonth&page=" + page;
			
			HttpGet httpGet = new HttpGet(endpoint);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"));
			String eachLine = in.readLine();
			if(!(ValidationHelper.isNullOrBlank(eachLine)))
			{
				lstComplaints= GetDetails(eachLine);
			}
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	 				
		
		return lstComplaints;
	}
	
	/**
	 * Refreshes the locally stored corporation data. Clearing runs first. If the download then
	 * fails, downloadFaqDepartments logs and returns, and nothing is saved again.
	 */
	public static void LoadDeviceData()
	{
		clearCorporationDetails();
		
		downloadFaqDepartments();
	}
	
	/**
	 * Lists the works departments from "data" when status.code equals "200". The result is null
	 * otherwise and a possibly partial list on a bad element.
	 */
	public static List<KnowOurWorkDepartment> LoadKnowOurWorkDepartments() 
	{
		List<KnowOurWorkDepartment> departmentList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("get_department");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONObject jsonObjectMain = new JSONObject(strResponse);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
					departmentList = parseDepartments(jsonArrayData);
				}
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
		
		return departmentList;
	}
	
	/**
	 * Lists the works divisions in the same way as LoadKnowOurWorkDepartments. Only the
	 * request_app field is posted, and null is returned unless status.code equals "200".
	 */
	public static List<KnowOurWorkDivision> LoadKnowOurWorkDivisions()
	{
		List<KnowOurWorkDivision> divisionList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("get_divisions");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONObject jsonObjectMain = new JSONObject(strResponse);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
					divisionList = parseDivisions(jsonArrayData);
				}
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
		
		return divisionList;
	}	
		
	/**
	 * Lists the project statuses used to filter site history. The result is null unless
	 * status.code equals "200".
	 */
	public static List<ProjectStatus> LoadProjectStatus()
	{
		List<ProjectStatus> projectStatusList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("get_project_status");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONObject jsonObjectMain = new JSONObject(strResponse);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
					projectStatusList = parseProjectStatuses(jsonArrayData);
				}
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
		
		return projectStatusList;
	}
	
	/**
	 * Fetches all typical complaints with their key, value and cnt strings, without a department
	 * filter. The list is never null; it is empty on failure and partial if a later element lacks
	 * one of the three keys.
	 */
	public static List<TypicalComplaint> LoadTypicalComplaint()
	{
		List<TypicalComplaint> lstTypicalComplaint = new ArrayList<TypicalComplaint>();        
        
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://complaints.civicportal.example/public/android/index.php");
			endpoint.append("?option=get_typicalcomplaints");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {
				JSONArray jsonArrayTypicalComplaints =  new JSONArray(strResponse);
				for (int i=0;i<jsonArrayTypicalComplaints.length();i++)
				{
					JSONObject jo = jsonArrayTypicalComplaints.getJSONObject(i);
					
					TypicalComplaint typicalComplaint = new TypicalComplaint();
					typicalComplaint.key = jo.getString("key");
					typicalComplaint.value = jo.getString("value");
					typicalComplaint.cnt = jo.getString("cnt");
					lstTypicalComplaint.add(typicalComplaint);
				}
			}
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
		
		return lstTypicalComplaint;
	}
	
	/**
	 * Lists the wards with their division ids from "data" when status.code equals "200". The
	 * result is null otherwise.
	 */
	public static List<Ward> LoadWards() 
	{
		List<Ward> wardList = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			StringBuilder endpoint = new StringBuilder();
			endpoint.append("http://works.civicportal.example/admin/frontservices/");
			endpoint.append("get_wards");
			
			HttpPost httpPost = new HttpPost(endpoint.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("request_app", Variables.AppName));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strResponse = EntityUtils.toString(httpEntity);			
			if (!(ValidationHelper.isNullOrBlank(strResponse)))
	        {            
				JSONObject jsonObjectMain = new JSONObject(strResponse);
				JSONObject jsonObjectStatus = jsonObjectMain.getJSONObject("status");
				String statusCode = jsonObjectStatus.getString("code");
				
				if (statusCode.equalsIgnoreCase("200"))
				{
					JSONArray jsonArrayData =  jsonObjectMain.getJSONArray("data");
					wardList = parseWards(jsonArrayData);
				}
	        }       
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  
		
		return wardList;
	}
	
	/**
	 * Maps each donor object to a Person using name, mobile_number and blood_group. A missing key
	 * stops the loop, and the people read so far are still returned.
	 */
	static List<Person> parsePersons(JSONArray jsonArrayData)
	{
		List<Person> lstPersons = new ArrayList<Person>();
		
		try
		{
			for (int j = 0; j < jsonArrayData.length(); j++)
			{
				JSONObject jsonObjectData = jsonArrayData.getJSONObject(j);
				
				Person person = new Person();					
				person.Name = jsonObjectData.getString("name");
				person.ContactNumber = jsonObjectData.getString("mobile_number");
				person.BloodGroup = jsonObjectData.getString("blood_group");
				lstPersons.add(person);
			}
		}	
		catch (Exception e)
		{
			AppLogging.Log(e);
		}
			
		return lstPersons;
	}
	
	/**
	 * Deletes all stored corporation details. It must run before downloadFaqDepartments in
	 * LoadDeviceData.
	 */
	static void clearCorporationDetails()
	{
		CorporationHelper.DeleteAllCorporationDetails();	
	}
		
	/**
	 * Parses a JSON array of FAQs for one department and saves each one as soon as it is built. A
	 * failure at element i therefore leaves elements 0 to i-1 stored.
	 */
	static void saveFaqs(String strFaqInfo, int departmentId)
	{
		try
		{
			JSONArray jsonArrayFaq = new JSONArray(strFaqInfo);
			for (int i=0;i<jsonArrayFaq.length();i++)
			{
				JSONObject jsonObjectFaq = jsonArrayFaq.getJSONObject(i);
				FAQ faq = new FAQ();
				faq.DepartmentId = departmentId;
				// The question text is read from the "quotation" key, not "question"; a reply
				// without that key stops the loop at that element.
				faq.Question = jsonObjectFaq.getString("quotation");
				faq.Answer = jsonObjectFaq.getString("answer");
				FAQHelper.SaveFAQ(faq);
			}
		}
		catch(Exception ex)
		{
			AppLogging.Log(ex);
		}		
	}
	
	/**
	 * Downloads the FAQ department list, decoding the body as UTF-8, and hands it to
	 * saveFaqDepartments. saveFaqDepartments then makes one FAQ request per department.
	 */
	static void downloadFaqDepartments()
	{
		try
		{	
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://help.civicportal.example/index/getdepartment";		
			HttpPost httpPost = new HttpPost(endpoint);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String strDepartmentInfo = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			
			if (!(ValidationHelper.isNullOrBlank(strDepartmentInfo)))
			{
				saveFaqDepartments(strDepartmentInfo);				
			}
		}
		catch (Exception e)
		{
			AppLogging.Log(e);
		}
	}
	
	/**
	 * Downloads the FAQs for one department and saves them. It sends a form content-type header
	 * even though no body is set.
	 */
	static void downloadFaqs(int departmentId)
	{
		try
		{
			HttpClient httpClient = new DefaultHttpClient();		
			String endpoint = "http://help.civicportal.example/index/faq/id/" + String.valueOf(departmentId);
			
			HttpPost httpPost = new HttpPost(endpoint);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			
			String strFaqInfo = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			
			byte[] bytes = strFaqInfo.getBytes();
			strFaqInfo = new String(bytes, "UTF-8");

			// The blank check comes after decoding, so an empty reply saves nothing and no FAQs
			// are added for this department.
			if (!(ValidationHelper.isNullOrBlank(strFaqInfo)))
			{
				saveFaqs(strFaqInfo, departmentId);
			}
		}
		catch (Exception e)
		{
			AppLogging.Log(e);
		}
	}

	/**
	 * Saves each FAQ department and then fetches its FAQs before moving on. This makes the calls
	 * sequential, one request per department. Each department is stored before its FAQs are saved
	 * with its id.
	 */
	static void saveFaqDepartments(String strDepartments)
	{
		try
		{
			JSONArray jsonArrayDepartments = new JSONArray(strDepartments);
			for (int i=0;i<jsonArrayDepartments.length();i++)
			{
				JSONObject jsonObjectDepartment = jsonArrayDepartments.getJSONObject(i);
				Department d = new Department();
				// The id arrives as a string and is parsed. For example "12" gives 12. A
				// non-numeric id throws and stops the loop, and departments handled before it stay
				// saved along with their FAQs.
				d.DepartmentId = Integer.parseInt(jsonObjectDepartment.getString("id"));
				d.DepartmentName = jsonObjectDepartment.getString("department");
				d.DepartmentNameMarathi = jsonObjectDepartment.getString("marathi_name");
				
				CorporationHelper.SaveDepartment(d);
				downloadFaqs(d.DepartmentId);
			}
		}
		catch (Exception e)
		{
			AppLogging.Log(e);
		}
	}		
	
	/**
	 * Builds an AppPreference from the root fields of the user reply. The object is created before
	 * the fields are read, so a missing later field returns a partly filled preference rather than
	 * null.
	 */
	static AppPreference parseUserPreference(String strUserData)
	{
		AppPreference userPreference = null;
		try
		{
			JSONObject jsonObjectUserData = new JSONObject(strUserData);	
			
			userPreference = new AppPreference();
			userPreference.UserId = jsonObjectUserData.getString("id");
			userPreference.Name = jsonObjectUserData.getString("name");
			userPreference.Email = jsonObjectUserData.getString("email");
			userPreference.ContactNumber = jsonObjectUserData.getString("mobile_number");
			userPreference.DeviceId = jsonObjectUserData.getString("device_id");
			userPreference.DeviceToken = jsonObjectUserData.getString("push_token");
			userPreference.BloodGroup = jsonObjectUserData.getString("blood_group");
			// ready_to_donate must be an integer string. For example "1" gives 1 and "0" gives 0,
			// while a blank value throws and leaves ReadyToDonate unset.
			userPreference.ReadyToDonate = Integer.parseInt(jsonObjectUserData.getString("ready_to_donate"));
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return userPreference;
	}		
	/**
	 * Maps each division object to a KnowOurWorkDivision. The id is parsed from a string, and a
	 * failure returns the divisions read so far.
	 */
	static List<KnowOurWorkDivision> parseDivisions(JSONArray jsonArrayDivisions)
	{
		List<KnowOurWorkDivision> divisionList = new ArrayList<KnowOurWorkDivision>();
		
		try
		{
			for (int i=0;i<jsonArrayDivisions.length();i++)
			{
				JSONObject jsonObjectDivision = jsonArrayDivisions.getJSONObject(i);
				
				KnowOurWorkDivision division = new KnowOurWorkDivision();
				division.Id = Integer.parseInt(jsonObjectDivision.getString("id"));
				division.DivisionName = jsonObjectDivision.getString("division_name");				
				
				divisionList.add(division);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return divisionList;
	}
	
	/**
	 * Builds a PropertyTax from the root object of the reply. Unlike the list parsers, any failure
	 * resets the result to null, so callers never get a partly filled bill.
	 */
	static PropertyTax parsePropertyTax(String jsonStr)
	{
		PropertyTax propertyTax = null;
		
		try
		{
			JSONObject jsonObjectMain = new JSONObject(jsonStr);
			propertyTax = new PropertyTax();
			
			propertyTax.IndexNo = jsonObjectMain.getString("index_no");
			propertyTax.HouseNo = jsonObjectMain.getString("houseno");
			propertyTax.OwnerName = jsonObjectMain.getString("ownername");
			propertyTax.Address = jsonObjectMain.getString("address");
			propertyTax.BillNo = jsonObjectMain.getString("billno");
			propertyTax.BillDate = jsonObjectMain.getString("billdate");
			propertyTax.SubWard = jsonObjectMain.getString("subward");
			propertyTax.Sollar = jsonObjectMain.getString("sollar");
			// Amount fields are parsed as float. For example "1250.50" gives 1250.5f. A blank or
			// non-numeric amount throws, and the whole object becomes null.
			propertyTax.ArrearsOutstanding = Float.parseFloat(jsonObjectMain.getString("arrears_oust"));
			propertyTax.CurrentOutstanding = Float.parseFloat(jsonObjectMain.getString("current_oust"));
			propertyTax.TotalBalance = Float.parseFloat(jsonObjectMain.getString("total_bal"));
			propertyTax.Shasti = jsonObjectMain.getString("shasti");
			propertyTax.Excess = jsonObjectMain.getString("excess");
			propertyTax.NetOutStanding = Float.parseFloat(jsonObjectMain.getString("net_oust"));
			propertyTax.DueDate = jsonObjectMain.getString("duedate");
			propertyTax.BeforeDueDate = Float.parseFloat(jsonObjectMain.getString("befordue"));
			propertyTax.AfterDueDate = Float.parseFloat(jsonObjectMain.getString("afterduedate"));
			propertyTax.SolarRebate = jsonObjectMain.getString("solar_rebate");
			propertyTax.Rebate = jsonObjectMain.getString("rebate");
			propertyTax.OnlineDiscount = Float.parseFloat(jsonObjectMain.getString("onlinedis"));
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
			propertyTax = null;
		}  	
		
		return propertyTax;
	}	
	
	/**
	 * Maps each department object to a KnowOurWorkDepartment with an integer id parsed from a
	 * string. A failure returns the departments read so far.
	 */
	static List<KnowOurWorkDepartment> parseDepartments(JSONArray jsonArrayDepartments)
	{
		List<KnowOurWorkDepartment> departmentList = new ArrayList<KnowOurWorkDepartment>();
		
		try
		{
			for (int i=0;i<jsonArrayDepartments.length();i++)
			{
				JSONObject jsonObjectDepartment = jsonArrayDepartments.getJSONObject(i);
				
				KnowOurWorkDepartment department = new KnowOurWorkDepartment();
				department.Id = Integer.parseInt(jsonObjectDepartment.getString("id"));
				department.DepartmentName = jsonObjectDepartment.getString("department_name");				
				
				departmentList.add(department);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return departmentList;
	}
	
	/**
	 * Builds a WaterTax from the reply. It reads fewer fields than parsePropertyTax and follows
	 * the same rule: any missing key or non-numeric amount returns null.
	 */
	static WaterTax parseWaterTax(String jsonStr)
	{
		WaterTax waterTax = null;
		
		try
		{
			JSONObject jsonObjectMain = new JSONObject(jsonStr);
			waterTax = new WaterTax();
			
			waterTax.IndexNo = jsonObjectMain.getString("index_no");
			waterTax.OwnerName = jsonObjectMain.getString("ownername");
			waterTax.Address = jsonObjectMain.getString("address");
			waterTax.SubWard = jsonObjectMain.getString("subward");
			waterTax.ArrearsOutstanding = Float.parseFloat(jsonObjectMain.getString("arrears_oust"));
			waterTax.CurrentOutstanding = Float.parseFloat(jsonObjectMain.getString("current_oust"));
			waterTax.TotalBalance = Float.parseFloat(jsonObjectMain.getString("total_bal"));
			waterTax.Excess = jsonObjectMain.getString("excess");
			waterTax.OnlineDiscount = Float.parseFloat(jsonObjectMain.getString("onlinedis"));			
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
			waterTax = null;
		}  		
		
		return waterTax;
	}
	
	/**
	 * Maps each site object to a Site. The numeric "id" is kept apart from the string "site_id",
	 * and the string "site_id" is what GetSiteDetails and GetSiteHistory send.
	 */
	static List<Site> parseSites(JSONArray jsonArraySites)
	{
		List<Site> siteList = new ArrayList<Site>();
		
		try
		{
			for (int i=0;i<jsonArraySites.length();i++)
			{
				JSONObject jsonObjectSite = jsonArraySites.getJSONObject(i);
				
				Site site = new Site();
				site.ID = jsonObjectSite.getInt("id");
				site.SiteID = jsonObjectSite.getString("site_id");
				site.SiteName = jsonObjectSite.getString("site_name");				
				
				siteList.add(site);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return siteList;
	}
	
	/**
	 * Copies every field of the birth-certificate reply into a BirthCertificate. All keys are
	 * required, and one missing key resets the result to null.
	 */
	static BirthCertificate parseBirthCertificate(String jsonStr)
	{
		BirthCertificate birthCert = null;
		
		try 
		{	
			JSONObject jsonObjectMain = new JSONObject(jsonStr);
			
			birthCert = new BirthCertificate();
			
			birthCert.RegistrationNo = jsonObjectMain.getString("REGISTRATION_NO_ENGLISH");
			birthCert.RegistrationNoMarathi = jsonObjectMain.getString("REGISTRATION_NO_MARATHI");
			birthCert.RegistrationDate = jsonObjectMain.getString("REGISTRATION_DATE_ENGLISH");
			birthCert.RegistrationDateMarathi = jsonObjectMain.getString("REGISTRATION_DATE_MARATHI");
			birthCert.FatherName = jsonObjectMain.getString("FATHER_NAME");
			birthCert.FatherFirstName = jsonObjectMain.getString("FATHER_FIRST");
			birthCert.FatherMiddleName = jsonObjectMain.getString("FATHER_MIDDLE");
			birthCert.FatherLastName = jsonObjectMain.getString("FATHER_LAST");
			birthCert.FatherFirstNameMarathi = jsonObjectMain.getString("FATHER_FIRST_MARATHI");
			birthCert.FatherMiddleNameMarathi = jsonObjectMain.getString("FATHER_MIDDLE_MARATHI");
			birthCert.FatherLastNameMarathi = jsonObjectMain.getString("FATHER_LAST_MARATHI");
			birthCert.MotherName = jsonObjectMain.getString("MOTHER_NAME");
			birthCert.MotherFirstName = jsonObjectMain.getString("MOTHER_FIRST");
			birthCert.MotherMiddleName = jsonObjectMain.getString("MOTHER_MIDDLE");
			birthCert.MotherLastName = jsonObjectMain.getString("MOTHER_LAST");
			birthCert.MotherFirstNameMarathi = jsonObjectMain.getString("MOTHER_FIRST_MARATHI");
			birthCert.MotherMiddleNameMarathi = jsonObjectMain.getString("MOTHER_MIDDLE_MARATHI");
			birthCert.MotherLastNameMarathi = jsonObjectMain.getString("MOTHER_LAST_MARATHI");
			birthCert.ChildName = jsonObjectMain.getString("CHILD_NAME");
			birthCert.ChildNameMarathi = jsonObjectMain.getString("CHILD_NAME_MARATHI");
			birthCert.Gender = jsonObjectMain.getString("SEX_ENGLISH");
			birthCert.GenderMarathi = jsonObjectMain.getString("SEX_MARATHI");
			birthCert.BirthDate = jsonObjectMain.getString("BIRTH_DATE_ENGLISH");
			birthCert.BirthDateMarathi = jsonObjectMain.getString("BIRTH_DATE_MARATHI");
			birthCert.BirthPlace = jsonObjectMain.getString("BIRTH_PLACE_ENGLISH");
			birthCert.BirthPlaceMarathi = jsonObjectMain.getString("BIRTH_PLACE_MARATHI");
			birthCert.BirthTimeAddress = jsonObjectMain.getString("BIRTHTIME_ADDRESS");
			birthCert.BirthTimeAddressMarathi = jsonObjectMain.getString("BIRTHTIME_ADDRESS_MARATHI");
			birthCert.PermanentAddress = jsonObjectMain.getString("PERMANANT_ADDRESS");
			birthCert.PermanentAddressMarathi = jsonObjectMain.getString("PERMANANT_ADDRESS_MARATHI");					
		} 
		catch (Exception e) 
		{
			AppLogging.Log(e);
			birthCert = null;
		}
		
		return birthCert;
	}
	
	/**
	 * Maps each history object to a SiteHistory. A media_type of "video" (case is ignored) gives
	 * MediaType 2 with its URL from video_title. Any other value gives 1 with its URL from
	 * image_title.
	 */
	static List<SiteHistory> parseSiteHistory(JSONArray jsonArrayHistory)
	{
		List<SiteHistory> siteHistoryList = new ArrayList<SiteHistory>();		
		// The "#.#" pattern limits only formatting, not parsing. Parsing keeps every digit:
		// "19.9975" gives 19.9975, and "20" gives 20.0.
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		
		try
		{
			for (int i=0;i<jsonArrayHistory.length();i++)
			{
				JSONObject jsonObjectSiteHistory = jsonArrayHistory.getJSONObject(i);
				
				SiteHistory siteHistory = new SiteHistory();				
				String mediaType = jsonObjectSiteHistory.getString("media_type");
				
				if (mediaType.equalsIgnoreCase("video"))
				{					
					siteHistory.MediaType = 2;
					siteHistory.MediaURL = jsonObjectSiteHistory.getString("video_title");
				}
				else
				{
					siteHistory.MediaType = 1;
					siteHistory.MediaURL = jsonObjectSiteHistory.getString("image_title");
				}
				
				String longitude = jsonObjectSiteHistory.getString("longitude");
				// A blank coordinate becomes 0.0. A text that parse cannot read throws, and the
				// loop stops with the entries collected so far.
				if (!(ValidationHelper.isNullOrBlank(longitude)))
				{					
					siteHistory.Longitude = decimalFormat.parse(longitude).doubleValue();
				}
				else
				{
					siteHistory.Longitude = 0.0;
				}
				
				String latitude = jsonObjectSiteHistory.getString("latitude");				
				if (!(ValidationHelper.isNullOrBlank(latitude)))
				{					
					siteHistory.Latitude = decimalFormat.parse(latitude).doubleValue();
				}
				else
				{
					siteHistory.Latitude = 0.0;
				}
					
				siteHistoryList.add(siteHistory);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return siteHistoryList;
	}
	
	/**
	 * Copies every field of the death-certificate reply into a DeathCertificate. All keys are
	 * required, and one missing key resets the result to null.
	 */
	static DeathCertificate parseDeathCertificate(String jsonStr)
	{
		DeathCertificate deathCert =  null;
		
		try 
		{	
			JSONObject jsonObjectMain = new JSONObject(jsonStr);
			
			deathCert = new DeathCertificate();
			
			deathCert.RegistrationNo = jsonObjectMain.getString("REGISTRATION_NO_ENGLISH");
			deathCert.RegistrationNoMarathi = jsonObjectMain.getString("REGISTRATION_NO_MARATHI");
			deathCert.RegistrationDate = jsonObjectMain.getString("REGISTRATION_DATE_ENGLISH");
			deathCert.RegistrationDateMarathi = jsonObjectMain.getString("REGISTRATION_DATE_MARATHI");
			deathCert.FatherName = jsonObjectMain.getString("FATHER_NAME");
			deathCert.FatherFirstName = jsonObjectMain.getString("FATHER_FIRST");
			deathCert.FatherMiddleName = jsonObjectMain.getString("FATHER_MIDDLE");
			deathCert.FatherLastName = jsonObjectMain.getString("FATHER_LAST");
			deathCert.FatherFirstNameMarathi = jsonObjectMain.getString("FATHER_FIRST_MARATHI");
			deathCert.FatherMiddleNameMarathi = jsonObjectMain.getString("FATHER_MIDDLE_MARATHI");
			deathCert.FatherLastNameMarathi = jsonObjectMain.getString("FATHER_LAST_MARATHI");
			deathCert.MotherName = jsonObjectMain.getString("MOTHER_NAME");
			deathCert.MotherFirstName = jsonObjectMain.getString("MOTHER_FIRST");
			deathCert.MotherMiddleName = jsonObjectMain.getString("MOTHER_MIDDLE");
			deathCert.MotherLastName = jsonObjectMain.getString("MOTHER_LAST");
			deathCert.MotherFirstNameMarathi = jsonObjectMain.getString("MOTHER_FIRST_MARATHI");
			deathCert.MotherMiddleNameMarathi = jsonObjectMain.getString("MOTHER_MIDDLE_MARATHI");
			deathCert.MotherLastNameMarathi = jsonObjectMain.getString("MOTHER_LAST_MARATHI");
			deathCert.PersonName = jsonObjectMain.getString("DEATH_NAME");
			deathCert.PersonFirstName = jsonObjectMain.getString("DEATH_FIRST");
			deathCert.PersonMiddleName = jsonObjectMain.getString("DEATH_MIDDLE");
			deathCert.PersonLastName = jsonObjectMain.getString("DEATH_LAST");
			deathCert.PersonFirstNameMarathi = jsonObjectMain.getString("DEATH_FIRST_MARATHI");
			deathCert.PersonMiddleNameMarathi = jsonObjectMain.getString("DEATH_MIDDLE_MARATHI");
			deathCert.PersonLastNameMarathi = jsonObjectMain.getString("DEATH_LAST_MARATHI");
			deathCert.Gender = jsonObjectMain.getString("SEX_ENGLISH");
			deathCert.GenderMarathi = jsonObjectMain.getString("SEX_MARATHI");
			deathCert.DeathDate = jsonObjectMain.getString("DEATH_DATE_ENGLISH");
			deathCert.DeathDateMarathi = jsonObjectMain.getString("DEATH_DATE_MARATHI");
			deathCert.DeathPlace = jsonObjectMain.getString("DEATH_PLACE_ENGLISH");
			deathCert.DeathPlaceMarathi = jsonObjectMain.getString("DEATH_PLACE_MARATHI");
			deathCert.DeathTimeAddress = jsonObjectMain.getString("DEATHTIME_ADDRESS");
			deathCert.DeathTimeAddressMarathi = jsonObjectMain.getString("DEATHTIME_ADDRESS_MARATHI");
			deathCert.PermanentAddress = jsonObjectMain.getString("PERMANANT_ADDRESS");
			deathCert.PermanentAddressMarathi = jsonObjectMain.getString("PERMANANT_ADDRESS_MARATHI");				
		} 
		catch (Exception e) 
		{
			AppLogging.Log(e);
			deathCert = null;
		}
		
		return deathCert;
	}
	
	/**
	 * Maps each message object to an NMCMessage. The message, image_url and link keys are
	 * required, and message_date is optional.
	 */
	static List<NMCMessage> parseMessages(JSONArray jsonArrayMessages)
	{
		List<NMCMessage> lstMessage = new ArrayList<NMCMessage>();
		
		try
		{
			for (int k=0;k<jsonArrayMessages.length();k++)
			{
				JSONObject jsonObjectMessage = jsonArrayMessages.getJSONObject(k);
				
				NMCMessage objMessage = new NMCMessage();
				objMessage.Message = jsonObjectMessage.getString("message");
				objMessage.ImageURL = jsonObjectMessage.getString("image_url");
				objMessage.Link = jsonObjectMessage.getString("link");
				
				if (jsonObjectMessage.has("message_date") && !(ValidationHelper.isNullOrBlank(jsonObjectMessage.getString("message_date"))))
				{
					// message_date holds whole seconds, so it is multiplied by 1000 to get the
					// milliseconds that Date expects. For example 90 becomes 90000 ms.
					long value = Long.parseLong(jsonObjectMessage.getString("message_date"));
					
					// A zero or negative timestamp leaves MessageDate unset rather than formatting
					// the epoch.
					if (value>0)
					{
						Date date = new Date(value*1000);		
						// SimpleDateFormat built this way uses the device's default locale and
						// time zone, with a 12-hour clock and an AM/PM marker from "hh" and "aa".
						SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
						String msgDate = sdf.format(date);					
						
						objMessage.MessageDate = msgDate;
			        }
				}
				
				lstMessage.add(objMessage);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return lstMessage;
	}
	
	/**
	 * Builds a ComplaintResponse from one complaint object, including its decoded image URL and
	 * optional reply list. Any failure, such as a missing key, bad coordinates or invalid Base64,
	 * resets the result to null.
	 */
	static ComplaintResponse parseComplaintDetail(String jsonStr)
	{
		ComplaintResponse complaintResponse = null;
		
		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			complaintResponse = new ComplaintResponse();
			complaintResponse.ComplaintId = jsonObject.getString("complaint_id");
			complaintResponse.ComplaintTitle = jsonObject.getString("complaint_title");
			complaintResponse.Description = jsonObject.getString("description");
			complaintResponse.Status = jsonObject.getString("status");
			complaintResponse.ComplaintFrom = jsonObject.getString("complaint_from");
			complaintResponse.Landmark = jsonObject.getString("landmark");
			complaintResponse.Address = jsonObject.getString("address");
			complaintResponse.Pincode = jsonObject.getString("zip");
			complaintResponse.FeedbackFlag = jsonObject.getString("feedbackratingflag");
			complaintResponse.Longitude = jsonObject.has("longitude") && !(ValidationHelper.isNullOrBlank(jsonObject.getString("longitude"))) ? Double.parseDouble(jsonObject.getString("longitude")) : 0.0;
			complaintResponse.Latitude = jsonObject.has("latitude") && !(ValidationHelper.isNullOrBlank(jsonObject.getString("latitude"))) ? Double.parseDouble(jsonObject.getString("latitude")) : 0.0;
			
			String imageUrlBytesString = jsonObject.getString("image_url");
			
			// image_url arrives Base64-encoded; text that is not valid Base64 throws
			// IllegalArgumentException, and the outer catch turns that into a null result.
			byte[] imageUrlBytes = Base64.decode(imageUrlBytesString, Base64.DEFAULT);
			
			String imageUrl = "";
			
			// UTF-8 is supported on every Java platform. This catch exists only because the String
			// constructor declares a checked exception; if it ever ran, ImageURL would stay empty.
			try 
			{
				imageUrl = new String(imageUrlBytes, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				AppLogging.Log(e);
			}
			
			complaintResponse.ImageURL = imageUrl;
			
			// Replies are optional. Without a "reply" key, lstReply keeps whatever value
			// ComplaintResponse gives it by default.
			if (jsonObject.has("reply"))
			{
				JSONArray jsonArrayReply = jsonObject.getJSONArray("reply");
				List<Reply> lstReply = new ArrayList<Reply>();
				for (int i=0;i<jsonArrayReply.length();i++)
				{
					Reply reply = new Reply();
					JSONObject jsonObjectReply = jsonArrayReply.getJSONObject(i);
					reply.ReplyBy = jsonObjectReply.getString("reply_by");
					reply.ReplyComment = jsonObjectReply.getString("reply_text");
					
					// Each reply must contain a reply_date key, even an empty one. A blank value
					// or one of zero or less leaves RepltDate unset. Otherwise the seconds are
					// multiplied by 1000 and formatted day/month/year.
					if(!(ValidationHelper.isNullOrBlank(jsonObjectReply.getString("reply_date"))))
					{
						long value = Long.parseLong(jsonObjectReply.getString("reply_date"));
						
						if (value>0)
						{
							Date date = new Date(value*1000);		
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							String strReplyDate = sdf.format(date);					
							reply.RepltDate = strReplyDate;						
						}
					}
					
					lstReply.add(reply);
				}	
				
				complaintResponse.lstReply = lstReply;
			}	
		}
		catch (Exception e)
		{
			AppLogging.Log(e);
			complaintResponse = null;
		}
		
		return complaintResponse;
	}
	
	/**
	 * Maps each status object to a ProjectStatus with an integer id parsed from a string. A
	 * failure returns the statuses read so far.
	 */
	static List<ProjectStatus> parseProjectStatuses(JSONArray jsonArrayStatuses)
	{
		List<ProjectStatus> projectStatusList = new ArrayList<ProjectStatus>();
		
		try
		{
			for (int i=0;i<jsonArrayStatuses.length();i++)
			{
				JSONObject jsonObjectStatus = jsonArrayStatuses.getJSONObject(i);
				
				ProjectStatus status = new ProjectStatus();
				status.ID = Integer.parseInt(jsonObjectStatus.getString("id"));
				status.Status = jsonObjectStatus.getString("project_status");
				
				projectStatusList.add(status);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return projectStatusList;
	}
	
	/**
	 * Maps each building-plan object to a BuildingPlan. Every listed key is required, and a
	 * failure returns the plans read so far.
	 */
	static List<BuildingPlan> parseBuildingPlans(JSONArray jsonArrayBuildingPlans)
	{
		List<BuildingPlan> buildingPlanList = new ArrayList<BuildingPlan>();
		
		try
		{
			for (int i=0;i<jsonArrayBuildingPlans.length();i++)
			{
				JSONObject jsonObjectBp = jsonArrayBuildingPlans.getJSONObject(i);
				
				BuildingPlan buildingPlan = new BuildingPlan();
				buildingPlan.BuildingPlanId = jsonObjectBp.getInt("id");
				buildingPlan.ArchitectName = jsonObjectBp.getString("architect_name");
				buildingPlan.GPAHolderName = jsonObjectBp.getString("gpa_holder_name");
				buildingPlan.OwnerName = jsonObjectBp.getString("owners_name");
				buildingPlan.PermissionNo = jsonObjectBp.getString("permission_no");
				buildingPlan.PermissionDate = jsonObjectBp.getString("permission_date");
				buildingPlan.SurveyNo = jsonObjectBp.getString("survey_no");
				buildingPlan.ShivarName = jsonObjectBp.getString("shivar_name");
				buildingPlan.CompletionNo = jsonObjectBp.getString("comple_no");
				buildingPlan.CompletionDate = jsonObjectBp.getString("comple_date");
				buildingPlan.BuildingPlanURL = jsonObjectBp.getString("bp_plan");
				buildingPlan.CertificateURL = jsonObjectBp.getString("bp_certificate");
				
				buildingPlanList.add(buildingPlan);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return buildingPlanList;
	}	
	
	/**
	 * Maps each key/value pair to a Shivar. The key is parsed as an integer, so a non-numeric key
	 * stops the loop and returns the Shivars read so far.
	 */
	static List<Shivar> parseShivars(JSONArray jsonArrayShivars)
	{
		List<Shivar> shivarList = new ArrayList<Shivar>();
		
		try
		{
			// add shivars
			for (int shivarIndex=0;shivarIndex<jsonArrayShivars.length();shivarIndex++)
			{
				JSONObject jsonObjectShivar = jsonArrayShivars.getJSONObject(shivarIndex);
				
				Shivar shivar = new Shivar();
				shivar.ShivarId = Integer.parseInt(jsonObjectShivar.getString("key"));
				shivar.ShivarName = jsonObjectShivar.getString("value");				
				
				shivarList.add(shivar);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return shivarList;
	}
	
	/**
	 * Maps each ward object to a Ward. The id, ward number and division id are all parsed from
	 * strings, and a failure returns the wards read so far.
	 */
	static List<Ward> parseWards(JSONArray jsonArrayData)
	{
		List<Ward> wardList = new ArrayList<Ward>();
		
		try
		{
			for (int i=0;i<jsonArrayData.length();i++)
			{
				JSONObject jsonObjectWard = jsonArrayData.getJSONObject(i);
				
				Ward ward = new Ward();
				ward.WardId = Integer.parseInt(jsonObjectWard.getString("id"));
				ward.WardNo = Integer.parseInt(jsonObjectWard.getString("ward_no"));
				ward.WardName = jsonObjectWard.getString("ward_name");
				ward.DivisionId = Integer.parseInt(jsonObjectWard.getString("division_id"));
				ward.DivisionName = jsonObjectWard.getString("division_name");
				
				wardList.add(ward);
			}
		}
		catch (Exception ex)
		{
			AppLogging.Log(ex);
		}
		
		return wardList;
	}

	/**
	 * Sends the user's support for a complaint and returns the reply body as the count, unchecked.
	 * The result is "0" if the request fails, including when AppUserData is null.
	 */
	public static String getComplaintSupport(String id)
	{
		String count = "0";
		
		try
		{ 
			// Only the mobile number is URL-encoded; the id is joined into the query as given.
			String mobileNo = URLEncoder.encode(Variables.AppUserData.ContactNumber, "utf-8");
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://complaints.civicportal.example/public/android/index.php?option=support_comp&compid=" + id + "&mobileno="+mobileNo);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Whatever text the service sends, even blank or non-numeric, becomes the return
			// value.
			count = EntityUtils.toString(httpEntity);
		}
		catch (Exception ex) 
		{
			AppLogging.Log(ex);
		}  	     
		
		return count;
	}
}

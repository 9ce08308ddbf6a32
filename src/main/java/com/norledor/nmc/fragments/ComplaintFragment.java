/*
 * Lists the complaints registered under the app user's mobile number and lets the user rate a
 * closed complaint or reopen one, all through Volley requests to one PHP endpoint. onCreateView
 * builds the list, adapter and progress dialog once, and every onResume reloads the list through
 * refreshComplaints and LoadComplaints, whose JSON goes through GetDetails into the adapter.
 * Feedback runs showFeedbackDialog, then the dialog's dismiss listener, ComplaintFeedback and
 * RegisterFeedback; reopening runs through the two ReopenComplaint overloads. Both pass the
 * complaint through the shared Variables.ComplaintId and end by calling LoadComplaints, whose
 * callbacks close the progress dialog on every path.
 */
package com.norledor.nmc.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norledor.nmc.adapter.ComplaintListAdapter;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.dialogs.FeedbackDialog;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.singletons.VolleySingleton;
import com.norledor.nmc.smartnashik.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintFragment extends Fragment  {

	/**
	 * Kept across onCreateView calls so the list, adapter and dialog are built only once per
	 * fragment instance.
	 */
	View rootView;
	TextView noComplaintText;
	ListView complaintListView;
	
	ComplaintListAdapter complaintAdapter;
	
	/**
	 * Shown by the feedback and reopen paths and dismissed by every Volley callback in this class,
	 * including those of the follow-up LoadComplaints.
	 */
	private CircularProgressDialog circularProgressDialog; 
	
	public ComplaintFragment()
	{
	}
	
	/**
	 * Reads the reply and rating the user left in the dialog; a blank reply, as when the dialog is
	 * closed without text, sends nothing.
	 */
	OnDismissListener feedbackDismissListener = new OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			FeedbackDialog feedbackDialog = (FeedbackDialog)dialog;
			if (!ValidationHelper.isNullOrBlank(feedbackDialog.Reply)){
				ComplaintFeedback(feedbackDialog.Reply,feedbackDialog.Rating);
			}
		}
	};
	
	/**
	 * Sends feedback for the complaint in Variables.ComplaintId, which showFeedbackDialog set from
	 * the first list item; the dialog is shown first so the request's callbacks have one to
	 * dismiss, and offline any open dialog is closed and only a toast appears.
	 */
	public void ComplaintFeedback(String Remark , double rating) {
		if (Connectivity.isConnectingToInternet(getActivity())){

			circularProgressDialog.show();
			RegisterFeedback(Variables.ComplaintId, Remark,rating);
			  
		}
		else{
			if (circularProgressDialog !=null)
				circularProgressDialog.dismiss();
			    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show(); 
		}
	}
	
	/**
	 * Turns the server's JSON array into Complaint objects. id, complaint_no, complaint_title,
	 * complaint_date, status and feedbackratingflag are required: one missing key in any element
	 * makes getString throw, and the whole call logs the error and returns null rather than a
	 * partial list. A non-numeric longitude or latitude does the same.
	 */
	public List<Complaint> GetDetails(String result)
	{
		try{
		JSONArray jsonArray = new JSONArray(result);
		
		List<Complaint> lstComplaints = new ArrayList<Complaint>();
		Complaint oComplaint = null;
		
		for (int i = 0, size = jsonArray.length(); i < size; i++) 
		{
		     JSONObject objectInArray = jsonArray.getJSONObject(i);
		     oComplaint = new Complaint();
		     oComplaint.ComplaintId = objectInArray.getString("id");
		     oComplaint.ComplaintNumber = objectInArray.getString("complaint_no");
		     oComplaint.ComplaintTitle =objectInArray.getString("complaint_title");
		     oComplaint.ComplaintDate =objectInArray.getString("complaint_date");
		     oComplaint.Status =objectInArray.getString("status");
		     // Missing or blank coordinates become 0.0, which the map treats as no position; for
		     // example "12.5" parses to 12.5 while "" gives 0.0.
		     oComplaint.Longitude = objectInArray.has("longitude") && 
		    		 !ValidationHelper.isNullOrBlank(objectInArray.getString("longitude"))
	                   ? Double.parseDouble(objectInArray.getString("longitude")) : 0.0;
		     oComplaint.Latitude =objectInArray.has("latitude") && 
		    		 !ValidationHelper.isNullOrBlank(objectInArray.getString("latitude"))
		    		 ? Double.parseDouble(objectInArray.getString("latitude")) : 0.0;
		     // img_url falls back to an empty string only when the key is absent; support also
		     // falls back to "0" when its value is blank.
		     oComplaint.ImageURL = objectInArray.has("img_url")
		                         ? objectInArray.getString("img_url") : "";
		     oComplaint.Support = objectInArray.has("support") && !ValidationHelper.isNullOrBlank(objectInArray.getString("support")) ?
		    		              objectInArray.getString("support") : "0";
		     oComplaint.FeedbackFlag = objectInArray.getString("feedbackratingflag");
		     lstComplaints.add(oComplaint);
		}
		return lstComplaints;
		}catch(Exception e)
		{
			AppLogging.Log(getActivity(), e);
		}
		return null;
	}
	
	/**
	 * Fetches the user's complaints by GET. The callbacks dismiss the progress dialog on every
	 * path (list shown, empty body, parse failure, network error), so callers that showed it rely
	 * on this to close it.
	 */
	public void LoadComplaints()
	{
		if (!Connectivity.isConnectingToInternet(getActivity())){
		    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show(); 
		    return;
	    }
	    String url = "";		
		try
		{
			// The mobile number is URL-encoded as UTF-8 so characters such as '+' survive in the
			// query string; if building the URL throws, url keeps its empty initial value.
			String requestUrl = "?option=get_complaints_by_mobile&mobile_number="
			                     + URLEncoder.encode(Variables.AppUserData.ContactNumber,"utf-8");
			
			url = "https://services.example/public/android/index.php" + requestUrl;
	
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
		
	    StringRequest request = new StringRequest(Request.Method.GET,url, new Response.Listener<String>(){
	    	@Override
	    	public void onResponse(String json) {
		    		try {
			    		if (!ValidationHelper.isNullOrBlank(json))
			    		{
			    			List<Complaint> lstComplaint = GetDetails(json);
			    			// A null from GetDetails (unparseable JSON) and an empty array both
			    			// lead to the "no complaints" text in place of the list.
			    			if (lstComplaint!=null && lstComplaint.size() > 0){
			    				noComplaintText.setVisibility(View.GONE);
			    				complaintAdapter.addNewItems(lstComplaint);
			    				complaintListView.setVisibility(View.VISIBLE);
			    			}
			    			else{
			    				noComplaintText.setVisibility(View.VISIBLE);
			    				complaintListView.setVisibility(View.GONE);
			    		    }
		    				circularProgressDialog.dismiss();
			    		}
			    		else
			    			circularProgressDialog.dismiss();
		    		}catch(Exception ex)
			    	{
			    		ex.printStackTrace();
			    		circularProgressDialog.dismiss();
			    	}
		    	}
	    	}, new Response.ErrorListener() {
    	        @Override
    	        public void onErrorResponse(VolleyError error) {
    	        	circularProgressDialog.dismiss();
    	        }
    	    });
	    	// Volley's DefaultRetryPolicy with a 60000 ms timeout and one retry; with multiplier
	    	// 1.0 the retry's timeout grows by 60000 × 1.0 to 120000 ms.
	    	request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	    	VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	   }
	
	/**
	 * POSTs the feedback as form fields from getParams; Volley calls getParams when it builds the
	 * body after this method has returned, which is why the arguments are final and the contact
	 * number is read at that later time.
	 */
	public void RegisterFeedback(final String ComplaintId, final String remark,final double rating)
	{
		if (!Connectivity.isConnectingToInternet(getActivity())){
		    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show(); 
		    return;
	    }
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://services.example/public/android/index.php");
		urlBuilder.append("?option=send_feedback"); 
		
	    StringRequest request = new StringRequest(Request.Method.POST, urlBuilder.toString(), 
	    		new Response.Listener<String>() {
	    	@Override
	    	public void onResponse(String json) {
		    	 try {
		    		// Any non-blank reply, "1" or not, reloads the list, and that reload's
		    		// callbacks close the progress dialog; only a blank reply or an exception
		    		// dismisses it here.
		    		if (!ValidationHelper.isNullOrBlank(json)){
		    			if (json.equalsIgnoreCase("1")){
	                        }

                            	LoadComplaints();
                        }
		    			else
		    				circularProgressDialog.dismiss();
		    		}catch(Exception ex)
			    	{
			    		ex.printStackTrace();
			    		circularProgressDialog.dismiss();
			    	}
		    	}
	    	}, new Response.ErrorListener() {
    	        @Override
    	        public void onErrorResponse(VolleyError error) {
    	        	circularProgressDialog.dismiss();
    	        }
    	    }){
    	    	@SuppressLint("DefaultLocale")
				@Override
    	    	public Map<String,String> getParams(){
    	    		Map<String,String> params = new HashMap<String, String>();
    	    		params.put("mobile", Variables.AppUserData.ContactNumber);
    	    		params.put("compid", String.valueOf(ComplaintId));
    	    		params.put("remark",remark);
    	    		// The rating is sent as Java's double text, so 4 becomes "4.0".
    	    		params.put("rating",String.valueOf(rating));
    	    		return params;
    	    	}
    	    };
	    	// Same 60 s timeout and single retry as LoadComplaints.
	    	request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	    	VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	   }
	
	/**
	 * Reopens the complaint held in Variables.ComplaintId with the user's remark, after showing
	 * the progress dialog that the request's callbacks or the following reload will dismiss.
	 */
	public void ReopenComplaint(String Remark) {
		if (Connectivity.isConnectingToInternet(getActivity())){
			circularProgressDialog.show();
			ReopenComplaint(Variables.ComplaintId, Remark);
		}
		else{
			if (circularProgressDialog !=null)
				circularProgressDialog.dismiss();
			    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show(); 
		}
	}

	public void ReopenComplaint(final String ComplaintId, final String reply)
	{
		if (!Connectivity.isConnectingToInternet(getActivity())){
		    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show(); 
		    return;
	    }

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://services.example/public/android/index.php");
		urlBuilder.append("?option=reopen");
		
	    StringRequest request = new StringRequest(Request.Method.POST, 
	                       urlBuilder.toString(),new Response.Listener<String>() {
	    	@Override
	    	public void onResponse(String json) {
		    	 try {
		    		if (!ValidationHelper.isNullOrBlank(json)){
		    			if (json.equalsIgnoreCase("1")){
		    				
		    			}
		    			else if (json.equalsIgnoreCase("403"))
		    			{
		    				Toast.makeText(getActivity(),getResources().getString(R.string.not_reopen),
		    						       Toast.LENGTH_LONG).show();
		    			}
		    			// refresh the complaint List 
                        LoadComplaints();
		    		}
		    		else
		    			circularProgressDialog.dismiss();
		    			
		    		}catch(Exception ex)
			    	{
			    		ex.printStackTrace();
			    		circularProgressDialog.dismiss();
			    	}
		    	}
	    	}, new Response.ErrorListener() {
    	        @Override
    	        public void onErrorResponse(VolleyError error) {
    	        	circularProgressDialog.dismiss();
    	        }
    	    }){
    	    	@SuppressLint("DefaultLocale")
				@Override
    	    	public Map<String,String> getParams(){
    	    		Map<String,String> params = new HashMap<String, String>();
    	    		// Server expects user_name, mobile_number, id and reply as POST form fields,
    	    		// read when Volley builds the body.
    	    		params.put("user_name", Variables.AppUserData.Name);
    	    		params.put("mobile_number", Variables.AppUserData.ContactNumber);
    	    		params.put("id",ComplaintId);
    	    		params.put("reply",reply);
    	    		return params;
    	    	}
    	    };
	    	request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	    	VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	   }
	
	   /**
	    * Runs on every onResume; offline it shows the empty-list text and hides the list, even if
	    * items were loaded before.
	    */
	   void refreshComplaints(){
			if (Connectivity.isConnectingToInternet(getActivity())){
				LoadComplaints();
			}
			else 
			{
			    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
				noComplaintText.setVisibility(View.VISIBLE);
				complaintListView.setVisibility(View.GONE);
			}
		}
	   

        /**
         * Needs at least one item in the adapter, since getItem(0) is read unchecked; needFeedback
         * tests the same first item and returns false when it is missing. The id goes into
         * Variables.ComplaintId here because the dismiss listener later sends feedback for
         * whatever that holds.
         */
        public void showFeedbackDialog(){
		   Complaint oComplaint = (Complaint)complaintAdapter.getItem(0);
		   Variables.ComplaintId = oComplaint.ComplaintId;
		   FeedbackDialog feedbackDialog = new FeedbackDialog(getActivity());
		   feedbackDialog.setTitle(getActivity().getResources().getString(R.string.caption_complaint_feedback));
		   feedbackDialog.setCanceledOnTouchOutside(false);
		   feedbackDialog.setOnDismissListener(feedbackDismissListener);
		   feedbackDialog.show();
	   } 
	   
	   /**
	    * True only when the first listed complaint has status "close" in any letter case and a
	    * feedback flag of exactly "0"; a null or empty adapter gives false.
	    */
	   public boolean needFeedback(){
		  if (complaintAdapter !=null && complaintAdapter.getCount() > 0) { 
		   Complaint oComplaint = (Complaint)complaintAdapter.getItem(0);
		   if (oComplaint.Status.equalsIgnoreCase("close") 
			   && oComplaint.FeedbackFlag.equals("0"))
		   return true;
		  }
		   return false;
	   }
	  
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                    Bundle savedInstanceState) {
		
		// The view, dialog and adapter are created only on the first call; later calls detach the
		// cached view from the container and return it, since a View can have only one parent and
		// adding it again would throw.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_complaint, container, false);
			
			circularProgressDialog = new CircularProgressDialog(getActivity());
			noComplaintText = rootView.findViewById(R.id.noComplaintTextView);
			complaintListView = rootView.findViewById(R.id.registeredComplaintListView);
			

			complaintAdapter = new ComplaintListAdapter(this,new ArrayList<Complaint>());
			complaintListView.setAdapter(complaintAdapter);
		}
		else 
        {
           if (container != null)
             container.removeView(rootView);
        }  
		
	     return rootView;
	  }
	  
	 @Override
	 public void onResume()
	 {
		super.onResume();
		refreshComplaints();
	 }
}

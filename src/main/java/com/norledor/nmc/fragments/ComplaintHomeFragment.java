/*
 * Shows a two-option complaint menu; the register option loads the complaint departments into
 * Variables.lstComplaintDepartments and then asks WelcomeViewActivity to show view 19. Online, the
 * departments are downloaded on a worker thread, falling back to the bundled XML asset when the
 * download gives null or an empty list; offline, the asset is parsed at once on the UI thread and
 * navigation still happens, followed by a toast.
 */
package com.norledor.nmc.fragments;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.ComplaintDepartmentXMLParser;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.ComplaintDepartment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ComplaintHomeFragment extends Fragment {

	public ComplaintHomeFragment(){		
	}

	void registerComplaint(){
		if (Connectivity.isConnectingToInternet(getActivity())){
			// Shown on the UI thread and dismissed from the worker after the try block, so it
			// closes whether loading succeeded or threw.
			Variables.ProgressDialog.show();
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						List<ComplaintDepartment> lstDepartments =  DataDownloadServiceHelper.LoadComplaintDepartments();
						if (lstDepartments == null || lstDepartments.size() <= 0)
								lstDepartments = loadDepartmentsFromAsset();
						
						Variables.lstComplaintDepartments = lstDepartments;
						
						// Navigation has to run on the UI thread; it is skipped when the host
						// activity is not WelcomeViewActivity.
						getActivity().runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	if (getActivity() instanceof WelcomeViewActivity)
							           ((WelcomeViewActivity)getActivity()).displayView(19,true);           
							   }
						});
					}
					catch(Exception ex)
					{
						AppLogging.Log(getActivity(), ex);
					}
					
			        	Variables.ProgressDialog.dismiss();
				}};
				
			t.start();
		}
		else
		{
			if (Variables.ProgressDialog !=null)
			   Variables.ProgressDialog.dismiss();
			// Offline, the departments come only from the asset, and the screen still switches.
			Variables.lstComplaintDepartments = loadDepartmentsFromAsset();
        	if (getActivity() instanceof WelcomeViewActivity)
               ((WelcomeViewActivity)getActivity()).displayView(19,true);
        	
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show(); 
		}
	}
	
	void trackComplaints(){
	}
	
	/**
	 * Parses the bundled departments file with a SAX handler that collects the entries; returns
	 * null after logging if parsing throws, and the handler's result without parsing when no
	 * AssetManager is available.
	 */
	List<ComplaintDepartment> loadDepartmentsFromAsset(){
		List<ComplaintDepartment> lstComplaintDept = null;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp =spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();		    
		    ComplaintDepartmentXMLParser myXMLHandler = new ComplaintDepartmentXMLParser();
		    xr.setContentHandler(myXMLHandler);
		    
		    AssetManager am = getActivity().getAssets();
		    if (am != null){
		        InputStream is = am.open("xml_complaint_departments.xml");
		        xr.parse(new InputSource(is));
		    }
		    lstComplaintDept = myXMLHandler.getComplaintDepartments();
		}
		catch(Exception ex){
			AppLogging.Log(getActivity(), ex);
		}
		
		return lstComplaintDept;
	}

	/**
	 * Clicks act only while hosted in WelcomeViewActivity; views with other ids are ignored.
	 */
	OnClickListener categoryClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		   if (getActivity() instanceof WelcomeViewActivity) {
			   switch(v.getId()){
			      case R.id.registerComplaintLayout:
					   registerComplaint();
					   break;
				   case R.id.trackComplaintLayout:
					   trackComplaints();
					   break;
			   }
		   }
			   
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_complaint_home, container, false);
			rootView.findViewById(R.id.registerComplaintLayout).
			                  setOnClickListener(categoryClickListener);
			rootView.findViewById(R.id.trackComplaintLayout).
			                  setOnClickListener(categoryClickListener);
			return rootView;
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Records index 1 as the selected fragment in shared state each time this screen becomes
    	// visible, then has the host show its back icon.
    	Variables.SelectedFragmentIndex = 1;
       if (getActivity() instanceof WelcomeViewActivity)
           ((WelcomeViewActivity)getActivity()).setBackIcon();   
    }
	
}

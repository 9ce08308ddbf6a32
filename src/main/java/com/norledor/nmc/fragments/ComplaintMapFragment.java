package com.norledor.nmc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.smartnashik.MainComplaintDetailsActivity;
import com.norledor.nmc.smartnashik.R;

public class ComplaintMapFragment extends Fragment {

	View mapRootView;
	MapView mapView;
	GoogleMap googleMap;
	
	void openComplaintDetails(){
		   Variables.complaintResponse = DataDownloadServiceHelper.GetComplaintDetail(Variables.ComplaintId, false);
			
		   if (Variables.complaintResponse !=null){
			   getActivity().runOnUiThread(new Runnable() {
			   @Override
			   public void run() {
					   Activity complaintActivity = getActivity();
				       Intent complaintIntent = new Intent(complaintActivity, MainComplaintDetailsActivity.class);
				       complaintActivity.startActivity(complaintIntent);
				       complaintActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
				       Variables.ProgressDialog.dismiss();
			    }
			 });
		 }
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {


			if (mapRootView == null) {
			mapRootView = inflater.inflate(R.layout.fragment_pest_control_map_view, container, false);


				mapView.onCreate(savedInstanceState);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				googleMap.setMyLocationEnabled(true);

				try {
					MapsInitializer.initialize(getActivity());
				} catch (Exception e) {
					AppLogging.Log(getActivity(), e);
				}



				LatLng cordNashik = new LatLng(20.00160789489746, 73.78055572509766);

				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cordNashik, 13);
				googleMap.moveCamera(cameraUpdate);
			}
			else
				{
			   container.removeView(mapRootView);
			}


			return mapRootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
	  super.onLowMemory();
	  mapView.onLowMemory();
	}
	  
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	
}

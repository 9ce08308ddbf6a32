/*
 * Complaints reach the map through addComplaints, which may run before the asynchronous map is
 * ready: the list keeps them and onMapReady draws them all, while later additions are drawn at
 * once. Each marker is mapped back to its complaint, so a tapped info window yields the id that
 * MapDetailsThread uses to fetch details off the UI thread before MainComplaintDetailsActivity
 * opens. The MapView needs this fragment's lifecycle calls forwarded to it.
 */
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.entities.Complaint;
import com.norledor.nmc.smartnashik.MainComplaintDetailsActivity;
import com.norledor.nmc.smartnashik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows complaints on a map, one marker each coloured by its status; a tap on a marker's window
 * opens the complaint's details.
 */
public class ComplaintMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

	View mapRootView;
	MapView mapView;
	GoogleMap googleMap;
	/** Every complaint given, kept for the markers until the map is ready. */
	List<Complaint> complaints = new ArrayList<Complaint>();
	/**
	 * Lets onInfoWindowClick find the complaint behind a tapped marker; only complaints that got a
	 * marker have entries.
	 */
	Map<Marker, Complaint> markerComplaints = new HashMap<Marker, Complaint>();

	/**
	 * Adds the complaints to the map; those without a position (0) get no marker.
	 */
	public void addComplaints(List<Complaint> newComplaints) {
		complaints.addAll(newComplaints);
		// Once the map exists only the new complaints get markers, so earlier ones are not drawn
		// twice.
		if (googleMap != null) {
			addMarkers(newComplaints);
		}
	}

	void addMarkers(List<Complaint> newComplaints) {
		for (Complaint complaint : newComplaints) {
			// Both coordinates must be non-zero, so a complaint with latitude 0 but a real
			// longitude is skipped as well.
			if (complaint.Latitude != 0 && complaint.Longitude != 0) {
				// Status picks the colour, ignoring letter case: open green, reopen orange, close
				// red, any other status yellow.
				int icon = complaint.Status.equalsIgnoreCase("open") ? R.drawable.ic_map_green
						: complaint.Status.equalsIgnoreCase("reopen") ? R.drawable.ic_map_orange
						: complaint.Status.equalsIgnoreCase("close") ? R.drawable.ic_map_red : R.drawable.ic_map_yellow;
				Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(complaint.Latitude, complaint.Longitude))
						.title(complaint.ComplaintTitle).icon(BitmapDescriptorFactory.fromResource(icon)));
				markerComplaints.put(marker, complaint);
			}
		}
	}

	/**
	 * Fetches the tapped complaint's details off the UI thread; as in the nearby list, they show
	 * without number and sender.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Variables.ComplaintId = markerComplaints.get(marker).ComplaintId;
		Variables.isAllComplaints = true;
		// Dismissed by openComplaintDetails on every path, on the UI thread after a successful
		// fetch.
		Variables.ProgressDialog.show();
		MapDetailsThread thread = new MapDetailsThread();
		thread.fragment = this;
		thread.start();
	}
	
	/**
	 * Runs on MapDetailsThread, so the network fetch stays off the UI thread and only the activity
	 * start goes back to it. The activity is read once into a final local; when the fragment is
	 * detached (null) or the fetch returns null, the dialog is dismissed and nothing opens.
	 */
	void openComplaintDetails(){
		   Variables.complaintResponse = DataDownloadServiceHelper.GetComplaintDetail(Variables.ComplaintId, false);
		   final Activity complaintActivity = getActivity();
			
		   if (Variables.complaintResponse !=null && complaintActivity != null){
			   complaintActivity.runOnUiThread(new Runnable() {
			   @Override
			   public void run() {
				       Intent complaintIntent = new Intent(complaintActivity, MainComplaintDetailsActivity.class);
				       complaintActivity.startActivity(complaintIntent);
				       complaintActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
				       Variables.ProgressDialog.dismiss();
			    }
			 });
		 }
		 else {
			   Variables.ProgressDialog.dismiss();
		 }
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {


			// mapView gets onCreate and the async map request only on first inflation; later calls
			// detach and return the same view.
			if (mapRootView == null) {
			mapRootView = inflater.inflate(R.layout.fragment_complaint_map, container, false);

				mapView = mapRootView.findViewById(R.id.mapView);
				mapView.onCreate(savedInstanceState);
				mapView.getMapAsync(this);
			}
			else
				{
			   container.removeView(mapRootView);
			}


			return mapRootView;

	}

	@Override
	public void onMapReady(GoogleMap map) {
				googleMap = map;
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				// Requires the location permission to be granted already; the maps library throws
				// SecurityException otherwise.
				googleMap.setMyLocationEnabled(true);

				// Initialised before addMarkers below, because BitmapDescriptorFactory can be used
				// only after the maps library is initialised.
				try {
					MapsInitializer.initialize(getActivity());
				} catch (Exception e) {
					AppLogging.Log(getActivity(), e);
				}



				LatLng cordNashik = new LatLng(20.00160789489746, 73.78055572509766);

				// The camera starts on a fixed point at zoom level 13, before any markers are
				// drawn.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cordNashik, 13);
				googleMap.moveCamera(cameraUpdate);
				googleMap.setOnInfoWindowClickListener(this);
				addMarkers(complaints);
	}

	/**
	 * MapView does not follow the fragment lifecycle on its own, so destroy, low-memory and resume
	 * are passed on here.
	 */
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

/*
 * Calls ComplaintMapFragment.openComplaintDetails off the UI thread; fragment must be set before
 * start().
 */
package com.norledor.nmc.fragments;

	class MapDetailsThread extends Thread{
		
		ComplaintMapFragment fragment =null;
		@Override
		public void run()
		{
			fragment.openComplaintDetails();
		}
	}

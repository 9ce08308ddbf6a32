/*
 * Runs fragment.fetchComplaintDetail on its own thread, so fragment must be set before start.
 */
package com.norledor.nmc.fragments;

class FetchComplaintDetailThread extends Thread
{
    DisplayComplaintDetailsFragment fragment;

    @Override
    public void run()
    {
        fragment.fetchComplaintDetail();
    };
}

/*
 * Shows four tappable rows that lead to member screens opened through
 * WelcomeViewActivity.displayView. Three rows look up a corporator with
 * CorporationManager.GetCorporator using keys 1, 2 and 3, store it in Variables.SelectedCorporator
 * and ask the activity for view 27. The ward row asks for view 28 with no lookup. The fragment
 * itself is the click listener for all four rows, and the views are rebuilt on every onCreateView.
 */
package com.norledor.nmc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norledor.nmc.bl.CorporationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class ElectedMemberFragment extends Fragment implements View.OnClickListener
{
    CorporationManager corporationManager = new CorporationManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_elected_member, container, false);

        LinearLayout mayorLayout = rootView.findViewById(R.id.mayorLayout);
        mayorLayout.setOnClickListener(this);

        LinearLayout deputyMayorLayout = rootView.findViewById(R.id.deputyMayorLayout);
        deputyMayorLayout.setOnClickListener(this);

        LinearLayout stadingLayout = rootView.findViewById(R.id.stadingLayout);
        stadingLayout.setOnClickListener(this);
        
        LinearLayout wardLayout = rootView.findViewById(R.id.wardLayout);
        wardLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Records this screen's index in shared state and, only under WelcomeViewActivity, calls
        // the activity's setBackIcon.
        Variables.SelectedFragmentIndex = 7;

        if (getActivity() instanceof WelcomeViewActivity)
        {
            WelcomeViewActivity mainActivity = (WelcomeViewActivity) getActivity();
            mainActivity.setBackIcon();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks do nothing unless the host is WelcomeViewActivity, because navigation goes
        // through its displayView.
        if (getActivity() instanceof WelcomeViewActivity)
        {
            WelcomeViewActivity mainActivity = (WelcomeViewActivity) getActivity();
            
            switch (v.getId())
            {
            case R.id.mayorLayout:
                Variables.SelectedCorporator = corporationManager.GetCorporator(1);

                // A failed lookup leaves SelectedCorporator null, shows a message and stays on
                // this screen instead of opening view 27.
                if (Variables.SelectedCorporator == null)
                {
                    Toast.makeText(mainActivity, getString(R.string.validation_msg_mayor), Toast.LENGTH_LONG).show();
                    return;
                }

                mainActivity.displayView(27, true);
                break;

            case R.id.deputyMayorLayout:
                Variables.SelectedCorporator = corporationManager.GetCorporator(2);

                if (Variables.SelectedCorporator == null)
                {
                    Toast.makeText(mainActivity, getString(R.string.validation_msg_deputy_mayor), Toast.LENGTH_LONG).show();
                    return;
                }

                mainActivity.displayView(27, true);
                break;
                
            case R.id.stadingLayout:
                Variables.SelectedCorporator = corporationManager.GetCorporator(3);

                if (Variables.SelectedCorporator == null)
                {
                    Toast.makeText(mainActivity, getString(R.string.validation_msg_standing_committee), Toast.LENGTH_LONG).show();
                    return;
                }

                mainActivity.displayView(27, true);
                break;    
                
            // As the last case it needs no break. It navigates without touching
            // SelectedCorporator.
            case R.id.wardLayout:
                mainActivity.displayView(28, true);
            }
        }
    }
}

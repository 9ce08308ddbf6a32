/*
 * Shows Variables.lstBuildingPlans as cards of owner, architect and survey number, read live from
 * that shared list. Tapping a card stores that plan in Variables.SelectedBuildingPlan. When the
 * host activity is a WelcomeViewActivity, it is then asked to display view 40.
 */
package com.norledor.nmc.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.BuildingPlan;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;

public class BuildingPlanRecycleViewAdapter extends
        RecyclerView.Adapter<BuildingPlanRecycleViewAdapter.BuildingPlanViewHolder> {

    /** The fragment. */
    Fragment fragment;

    /**
     * Instantiates a new building plan recycle view adapter.
     *
     * @param fragment the fragment
     */
    public BuildingPlanRecycleViewAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return Variables.lstBuildingPlans.size();
    }

    @Override
    public void onBindViewHolder(BuildingPlanViewHolder holder, int position) {
        BuildingPlan bp = Variables.lstBuildingPlans.get(position);

        holder.ownerNameText.setText(bp.OwnerName);
        holder.architectNameText.setText(bp.ArchitectName);
        holder.surveyNoText.setText(bp.SurveyNo);

        // The position is stored in the card's tag at bind time and read back on click, so the
        // listener does not rely on a captured variable.
        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(String.valueOf(v.getTag()));

                // The selection is stored before displayView, so it is in place when the next view
                // is shown.
                Variables.SelectedBuildingPlan = Variables.lstBuildingPlans.get(position);

                if (fragment.getActivity() instanceof WelcomeViewActivity) {
                    ((WelcomeViewActivity) fragment.getActivity()).displayView(40, true);
                }
            }
        });
    }

    @Override
    public BuildingPlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but attachToRoot false gives the view the parent's layout
        // params while leaving RecyclerView to attach it.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.building_plan_card_view, viewGroup, false);

        return new BuildingPlanViewHolder(itemView);
    }

    public class BuildingPlanViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView ownerNameText;
        protected TextView architectNameText;
        protected TextView surveyNoText;

        /**
         * The four child views are looked up once per holder, so binding needs no further
         * findViewById calls.
         */
        public BuildingPlanViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.parentCardView);
            ownerNameText = (TextView) v.findViewById(R.id.ownerNameTextView);
            architectNameText = (TextView) v.findViewById(R.id.architectNameTextView);
            surveyNoText = (TextView) v.findViewById(R.id.surveyNoTextView);
        }
    }
}

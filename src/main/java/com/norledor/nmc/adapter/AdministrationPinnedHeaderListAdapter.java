/*
 * Supplies a pinned-header sectioned list from the shared Variables.lstAdministration. Each entry
 * is a section whose header shows its category, and each of its lstAdministrationContacts is a row
 * showing designation and department. Counts, items and views are all read live from that shared
 * list, so it must keep its shape between the list asking for counts and asking for views. A row
 * click reads its section and position back from the row view, stores that contact in
 * Variables.adminContact, and then shows AdministrationContactDetailFragment from the host
 * fragment's child fragment manager.
 */
package com.norledor.nmc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.AdministrationContact;
import com.norledor.nmc.fragments.AdministrationContactDetailFragment;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class AdministrationPinnedHeaderListAdapter extends SectionedBaseAdapter {

    /**
     * Instantiates a new administration pinned header list adapter.
     *
     * @param fragment the fragment
     */
    public AdministrationPinnedHeaderListAdapter(Fragment fragment) {
        // The fragment supplies the activity used to inflate views and the child fragment manager
        // used for the detail dialog, so it must be attached whenever views are built or rows are
        // clicked.
        this.fragment = fragment;
    }

    /**
     * The fragment.
     */
    Fragment fragment;

    @Override
    public int getCountForSection(int section) {
        // Section indexes run from 0 to getSectionCount()-1 and index straight into
        // Variables.lstAdministration.
        return Variables.lstAdministration.get(section).lstAdministrationContacts.size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Only negative indexes are screened and give null; any other value goes straight to
        // List.get.
        if (section >= 0 && position >= 0)
            return Variables.lstAdministration.get(section).lstAdministrationContacts.get(position);
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        if (section >= 0 && position >= 0)
            return Variables.lstAdministration.get(section).lstAdministrationContacts.get(position).Id;
        // The id is the contact's own Id, and 0 is returned for a negative section or position.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return Variables.lstAdministration.size();
    }

    /** The colors. */
    final int[] colors = {
            R.color.blue_color, R.color.purple_color, R.color.light_purple_color,
            R.color.pink_color, R.color.light_pink_color, R.color.orange_color,
            R.color.light_orange_color, R.color.yellow_color
    };

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.administration_list_item, null);
        }

        // Views are bound only for non-negative indexes; otherwise the view is returned as
        // inflated or recycled.
        if (section >= 0 && position >= 0) {

            AdministrationContact contact = Variables.lstAdministration.get(section).lstAdministrationContacts
                    .get(position);

            String desgn = "", dept = "";
            // For "en" the base fields are used. For "hi" the Marathi-named fields are used,
            // falling back to the base ones when blank. Any other language leaves both texts
            // empty.
            if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
                desgn = contact.Designation;
                dept = contact.Department;
            } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
                desgn = contact.DesignationMarathi;
                dept = contact.DepartmentMarathi;

                if (ValidationHelper.isNullOrBlank(desgn)) {
                    desgn = contact.Designation;
                }
                if (ValidationHelper.isNullOrBlank(dept)) {
                    dept = contact.Department;
                }
            }

            ImageView imgCategory = (ImageView) convertView.findViewById(R.id.categoryPreviewImageView);
            // Colour resources cycle by position within the section. With 8 entries, position 9
            // gets index 9 % 8 = 1, which is purple_color.
            imgCategory.setImageResource(colors[position % colors.length]);

            TextView designationTextView = (TextView) convertView
                    .findViewById(R.id.categoryTitleTextView);
            designationTextView.setText(desgn);
            designationTextView.setTextSize(20);

            TextView departmentTextView = (TextView) convertView
                    .findViewById(R.id.departmentTextView);
            departmentTextView.setText(dept);
            departmentTextView.setTextSize(14);

            // The section goes in the content description and the position in the tag, both as
            // strings. A recycled view has no other link to its contact, and itemClickListener
            // parses these back.
            convertView.setContentDescription(String.valueOf(section));
            convertView.setTag(String.valueOf(position));
            convertView.setOnClickListener(itemClickListener);
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.administration_header_layout, null);
        }

        // Headers follow the same language rule as rows, so a language other than en or hi gives
        // an empty header.
        String category = "";
        if (Variables.SelectedLanguage.equalsIgnoreCase("en")) {
            category = Variables.lstAdministration.get(section).Category;
        } else if (Variables.SelectedLanguage.equalsIgnoreCase("hi")) {
            category = Variables.lstAdministration.get(section).CategoryMarathi;

            if (ValidationHelper.isNullOrBlank(category)) {
                category = Variables.lstAdministration.get(section).Category;
            }
        }

        ((TextView) convertView.findViewById(R.id.headerTextView))
                .setText(category);

        convertView.setOnClickListener(headerClickListener);

        return convertView;
    }

    /** The header click listener. */
    View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /** The item click listener. */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both strings were written by getItemView in the same block that attached this
            // listener, so every row carrying this listener has them.
            int section = Integer.parseInt(String.valueOf(v.getContentDescription()));
            int position = Integer.parseInt(String.valueOf(v.getTag()));

            if (section >= 0 && position >= 0) {
                // The chosen contact is published in the shared Variables.adminContact before the
                // dialog is shown.
                Variables.adminContact = Variables.lstAdministration.get(section).lstAdministrationContacts
                        .get(position);

                if (Variables.adminContact != null) {
                    AdministrationContactDetailFragment detailFragment = new AdministrationContactDetailFragment();
                    detailFragment.setCancelable(true);
                    // The child fragment manager ties the dialog to the host fragment, under the
                    // tag "AdminContact".
                    detailFragment.show(fragment.getChildFragmentManager(), "AdminContact");
                }
            }

        }
    };

}

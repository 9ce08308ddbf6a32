/*
 * Shows the app description as a translucent dialog near the top of the screen, sized from the
 * display. It holds HTML-formatted text and a floating close button that dismisses it.
 */
package com.norledor.nmc.fragments;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norledor.nmc.smartnashik.R;

public class AppDescriptionFragment extends DialogFragment {

    View rootView;

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, so the result is rounded
     * rather than truncated. For example, 20 dp at density 2.625 gives 52.5, plus 0.5 is 53.0,
     * cast to 53.
     */
    public int dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setGravity(Gravity.TOP);

        // The dialog is sized from the full display. On a 1080x1920 screen at density 3, the width
        // is 1080-60=1020, the height is 1920-330=1590, and the top offset is 210 px.
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int displayWidth = size.x;
        int displayHeight = size.y;

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = displayWidth - dipToPixels(20);
        params.height = displayHeight - dipToPixels(110);
        params.windowAnimations = R.style.DialogAnimation;
        params.y = dipToPixels(70);


        getDialog().getWindow().setAttributes(params);
        // The background colour comes from a resource, and the 0.15 dim amount darkens the screen
        // behind only lightly.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_description_color)));
        getDialog().getWindow().setDimAmount(0.15f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Called before inflating, because window features must be requested before the content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.app_description_layout, container, false);

        TextView descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
        // The three string resources are joined before parsing, so they render as one HTML block.
        descriptionTextView.setText(Html.fromHtml(getString(R.string.thank_you_description) + getString(R.string.app_description) + getString(R.string.app_information)));

        FloatingActionButton closeButton = rootView.findViewById(R.id.closeFloatButton);
        closeButton.setOnClickListener(closeClickListener);

        TextView initiativeTextView = rootView.findViewById(R.id.initiativeTextView);
        initiativeTextView.setText(Html.fromHtml(getString(R.string.caption_development_description)));

        return rootView;
    }

    /**
     * Closing only dismisses the dialog; nothing else is saved or changed.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}

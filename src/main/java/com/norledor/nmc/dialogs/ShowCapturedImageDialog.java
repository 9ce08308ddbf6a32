/*
 * Previews the bitmap held in the public capturedBitmap field and lets the user accept it or
 * retry. The field must be set before the first show, since onCreate puts it into the ImageView.
 * After dismissal the field still holds the image on OK and is null on retry, which lets a caller
 * tell the two apart. The window is centred and sized to the screen width minus 40dp.
 */
package com.norledor.nmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norledor.nmc.smartnashik.R;

public class ShowCapturedImageDialog extends Dialog implements View.OnClickListener {

    /*
     * Instance variables
     * */
    ImageView capturedImageView;
    public Bitmap capturedBitmap;
    Context context;

    /*
     * Constructors
     * */
    public ShowCapturedImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * Other Methods
     * */
    int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 40dp at density
        // 1.33 is 53.2px, plus 0.5 gives 53.7, which casts to 53.
        return (int) (dp * density + 0.5f);
    }

    void configureWindow(){
        getWindow().setGravity(Gravity.CENTER);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // On a 1080px-wide screen at density 2.0, this gives 1080 - 80 = 1000px.
        layoutParams.width = screenWidth-dpToPx(40);
        layoutParams.windowAnimations = R.style.DialogAnimation;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retryButton:
                capturedBitmap = null;
                // falls through: retry also closes the dialog
            case R.id.okButton:
                dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_captured_image);
        setCanceledOnTouchOutside(false);
        // With back also blocked, retry and OK are the only ways to close the dialog.
        setCancelable(false);
        configureWindow();

        capturedImageView = (ImageView) findViewById(R.id.capturedImageView);
        capturedImageView.setImageBitmap(capturedBitmap);

        findViewById(R.id.retryButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
    }
}

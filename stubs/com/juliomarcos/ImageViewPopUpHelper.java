// Small replacement for the ImageViewPopUpHelper library (com.juliomarcos), written from its callers;
// not the library itself. After enablePopUpOnClick, a tap on the image shows its current picture
// enlarged in a dialog.
package com.juliomarcos;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

public class ImageViewPopUpHelper {

    public static void enablePopUpOnClick(final Activity activity, final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView popUp = new ImageView(activity);
                popUp.setImageDrawable(imageView.getDrawable());
                popUp.setAdjustViewBounds(true);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(popUp);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }
}

/*
 * Decodes the whole file named by the intent's path, on the main thread during onCreate, and sets
 * the bitmap on final_image.
 */
package com.midevex.facemask;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the picture that the editor saved, from the path in the extra "final_image_path".
 */
public class FinalScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_screen);
        ImageView finalImage = (ImageView) findViewById(R.id.final_image);
        // If the file cannot be decoded, decodeFile returns null and the view shows no image.
        finalImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("final_image_path")));
    }
}

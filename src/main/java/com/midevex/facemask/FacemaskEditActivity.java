/*
 * Screen where a person photo gets mask images and one text image laid over it, and the result is
 * then saved as a JPEG. Mask thumbnails and the text panel each add overlay views to
 * maskImageHolder, which sits above the photo. On save, maskImageHolder is flattened through its
 * drawing cache, written into an app-named folder on external storage and handed to the media
 * scanner. Depending on connectivity, loaded ads and the rating prompt, the final screen is then
 * opened with the saved path. The static layouts and bottomNavigation are assigned in onCreate,
 * and the static helpers read them, so those helpers only work after onCreate has run.
 */
package com.midevex.facemask;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midevex.facemask.utils.ConnectionDetector;
import com.midevex.facemask.utils.PersonImageHolder;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FacemaskEditActivity extends AppCompatActivity {

    /**
     * Read from PersonImageHolder's static field in onCreate, not from the launching intent.
     */
    private Bitmap personBitmap;
    private ImageView personView;
    /**
     * Pixel size of the default display, set in onCreate; every view sized in this class is a
     * fraction of these values.
     */
    public static int screenWidth, screenHeight;
    /**
     * Height left for the photo area after the toolbar and bottom bar allowance; computed in
     * onCreate.
     */
    private int maskAreaHeight;

    /**
     * Parent of the photo and of every ClipArt and ClipArt1 overlay; its drawing cache becomes the
     * saved image. It is static so the static disable helpers can walk its children.
     */
    private static RelativeLayout maskImageHolder;
    public static RelativeLayout maskVisibleLayout;

    /**
     * Text editing panel. It is shown or hidden against maskVisibleLayout, so at most one of the
     * two is opened by a navigation tap.
     */
    public static LinearLayout textFunctionLayout;
    private Bitmap resultBitmap;
    RelativeLayout doneButtonLayout, cancelButtonLayout;

    Spinner fontSpinner, styleSpinner;
    RecyclerView colorRecycler;

    EditText textInput;

    /**
     * Rendered text from the last Done tap, wrapped into textClipArt.
     */
    private Bitmap textBitmap;
    /**
     * The single text overlay currently on maskImageHolder; each Done tap replaces it.
     */
    ClipArt1 textClipArt;

    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Back goes through the confirmation dialog instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * Builds a title-less dialog from R.layout.dialog_title with Cancel and Exit buttons; Exit
     * finishes this activity and Cancel only closes the dialog.
     */
    public void exitDialog() {

        final Dialog dialog = new Dialog(FacemaskEditActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_title);
        // The width comes from screenHeight, not screenWidth: a 1920-pixel-high screen gives a
        // 960-pixel-wide dialog.
        dialog.getWindow().setLayout(screenHeight / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
        dialog.show();
        // Non-cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        dialog.setCancelable(false);
        TextView Txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        Txt_title.setText("Do you want to exit?");
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText("Cancel");
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setText("Exit");
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    private RecyclerView maskRecycler;
    private MaskAdapter maskAdapter;
    /**
     * Position in the mask strip maps directly to this array: tapping item i decodes
     * maskImageIds[i]. The length also sets the item count and the view cache size.
     */
    private int[] maskImageIds = {R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4, R.drawable.mask5,
            R.drawable.mask6, R.drawable.mask7, R.drawable.mask8, R.drawable.mask9, R.drawable.mask10,
            R.drawable.mask11, R.drawable.mask12, R.drawable.mask13, R.drawable.mask14, R.drawable.mask15,
            R.drawable.mask16, R.drawable.mask17, R.drawable.mask18, R.drawable.mask19, R.drawable.mask20,
            R.drawable.mask21, R.drawable.mask22, R.drawable.mask23, R.drawable.mask24, R.drawable.mask25,
            R.drawable.mask26, R.drawable.mask27, R.drawable.mask28, R.drawable.mask29, R.drawable.mask30,
            R.drawable.mask31, R.drawable.mask32, R.drawable.mask33, R.drawable.mask34, R.drawable.mask35,
            R.drawable.mask36, R.drawable.mask37, R.drawable.mask38, R.drawable.mask39, R.drawable.mask40,
            R.drawable.mask41};
    public static BottomNavigationView bottomNavigation;

    /**
     * Order must match the switch in the style spinner listener: 0 NORMAL, 1 BOLD, 2 ITALIC, 3
     * BOLD_ITALIC.
     */
    String[] styleNames = {"Regular", "Bold", "Italic", "BoldItalic"};
    /**
     * Asset paths indexed by font spinner position; the spinner opens on defaultFontIndex 5, which
     * is "font/f6.ttf".
     */
    String[] fontFiles = {"font/f1.otf", "font/f2.otf", "font/f3.ttf", "font/f4.ttf", "font/f5.ttf",
            "font/f6.ttf", "font/f7.ttf", "font/f8.ttf", "font/f9.ttf", "font/f10.ttf", "font/f11.ttf",
            "font/f12.ttf", "font/f13.ttf", "font/f14.ttf", "font/f15.ttf", "font/f17.ttf", "font/f18.otf",
            "font/f19.ttf", "font/f20.otf"};

    /**
     * Entry 0 is never parsed: that swatch draws R.drawable.color and opens the color picker.
     * Entries 1 to 10 go through Color.parseColor both for the swatch and for the text color.
     */
    String[] colorHexes = {"#0000", "#293375", "#4f70b0", "#489ebf", "#87ccde",
            "#a4cde3", "#ef5a24", "#f5911e", "#000000", "#333333", "#65b200",};

    /**
     * Current text color, shared by the swatches, the color picker and textAsBitmap on Done.
     */
    int textColor = Color.BLACK;
    ColorAdapter colorAdapter;

    /**
     * Makes textRegister run only on the first Text tap, so the panel's listeners and adapters are
     * bound once.
     */
    boolean firstTextOpen = true;

    int defaultFontIndex = 5;
    /**
     * Last position reported by the font spinner; the style listener reloads this font when it
     * applies a new style.
     */
    int fontIndex = 2;
    int stylePosition = 1;
    /**
     * Holds a Typeface style constant, but it is also passed to styleSpinner.setSelection as a
     * position. This works because Typeface.NORMAL is 0, so the spinner opens on "Regular".
     */
    int styleIndex = Typeface.NORMAL;


    ConnectionDetector connectionDetector;
    boolean isOnline;
    private File tempDir;
    File saveDir, savedFile;
    String fileName;
    FileOutputStream outputStream;
    /**
     * Counts saves made while online. The rating prompt is considered only when no ad is ready and
     * the count equals 3, and the count then returns to 0.
     */
    int saveCount;
    boolean adShown = false;
    /**
     * Interstitial created here only when SplashScreen has none; save shows it when it is loaded.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_mask);

        // Fills screenWidth and screenHeight before any layout sizing below uses them.
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Connectivity at start decides whether a local interstitial is created at all; save
        // checks again when it runs.
        isOnline = connectionDetector.isConnectingToInternet();
        // The file name is the package name, and "never_show" is stored here.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Replaces the detector with one built on the activity context; save uses this one.
        connectionDetector = new ConnectionDetector(FacemaskEditActivity.this);

        if (isOnline) {
            // Only one ad source is prepared: SplashScreen's shared ad takes priority in save, and
            // a local one is made only when that is null.
            if (SplashScreen.interstitialAd == null) {
                interstitialAd = new InterstitialAd(FacemaskEditActivity.this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd_entry_save));
                loadInterstitialAd();
                interstitialAd.setAdListener(new AdListener() {

                    // Clearing the field makes the save check see null afterward, so this ad is
                    // shown once; closing it continues to the final screen.
                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        interstitialAd = null;
                        startIntent();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });

            }
        }

        //Create temp directory
        tempDir = new File(Environment.
                getExternalStorageDirectory() + File.separator + ".tempararyfile" + File.separator);
        // The mkdirs result is ignored; it returns false when the folder already exists.
        tempDir.mkdirs();

        //Create save directory
        String saveFilePath = Environment.
                getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name);
        // Saved images go to a folder named after the app_name string at the root of external
        // storage.
        saveDir = new File(saveFilePath);

        if (!saveDir.isDirectory()) {
            saveDir.mkdirs();
        }


        toolbar = (Toolbar) findViewById(R.id.edittoolbar);
        // Toolbar stretched to the full pixel width of the display.
        toolbar.getLayoutParams().width = screenWidth;

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Title rendered white through an HTML font tag.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Edit</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toolbar's up arrow asks for exit confirmation, the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        maskVisibleLayout = (RelativeLayout) findViewById(R.id.mask_visiblelayout);

        // Subtracts 62 dp plus a tenth and a fortieth of the height. On a 1920-pixel screen with
        // xdpi 480: 62 dp is 186, 1920/10 is 192 and 192/4 is 48, so the mask area is 1920 - 426 =
        // 1494 pixels.
        maskAreaHeight = screenHeight - (dpToPx(62) + screenHeight / 10 + screenHeight / 10 / 4);

        maskImageHolder = (RelativeLayout) findViewById(R.id.maskimage_holder_layout);
        personView = (ImageView) findViewById(R.id.person_image);
        personBitmap = PersonImageHolder.personBitmap;
        personView.setImageBitmap(personBitmap);
        // FIT_XY stretches the photo to the holder's size without keeping its aspect ratio.
        personView.setScaleType(ImageView.ScaleType.FIT_XY);

        maskImageHolder.getLayoutParams().width = screenWidth;
        maskImageHolder.getLayoutParams().height = maskAreaHeight;

        // Touching empty holder space calls disableAll on every overlay of both kinds; returning
        // true consumes the touch.
        maskImageHolder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableAllClipArts();
                disableall2();
                return true;
            }
        });


        textFunctionLayout = (LinearLayout) findViewById(R.id.textfucnt);

        colorRecycler = (RecyclerView) findViewById(R.id.colorrecyclerview);
        // The color strip gets its adapter only in textRegister, so no swatch can be tapped before
        // textInput is assigned there.
        colorRecycler.addOnItemTouchListener(new ColorItemTouchListener
                (getApplicationContext(), colorRecycler, new ColorItemTouchListener.ColorClickListener() {

            @Override
            public void onClick(View view, int position) {

                // Swatches 1 and up set the color directly; swatch 0 opens the picker seeded with
                // the current color.
                if (position > 0) {
                    textInput.setTextColor(Color.parseColor(colorHexes[position]));
                    textColor = Color.parseColor(colorHexes[position]);
                } else {
                    showColorPicker(view);
                }
            }
        }));

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        // Besides the shift-mode change, this hides both panels, which is why the mask panel is
        // shown again afterward.
        disableShiftMode(bottomNavigation);

        bottomNavigation.getMenu().findItem(R.id.imgmask).setTitle("Mask");
        bottomNavigation.getMenu().findItem(R.id.imgtext).setTitle("Text");
        bottomNavigation.getMenu().findItem(R.id.imgsave).setTitle("Save");

        // The mask panel opens visible while its item stays unchecked.
        bottomNavigation.getMenu().findItem(R.id.imgmask).setChecked(false);

        maskVisibleLayout.setVisibility(View.VISIBLE);

        // Returning false keeps the view from marking the item selected on its own; each case sets
        // the checked state it wants.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {

                    // Toggles the mask panel; opening it hides the text panel.
                    case R.id.imgmask:
                        if (maskVisibleLayout.getVisibility() == View.VISIBLE) {
                            maskVisibleLayout.setVisibility(View.GONE);
                            bottomNavigation.getMenu().findItem(R.id.imgmask).setChecked(false);
                        } else {
                            maskVisibleLayout.setVisibility(View.VISIBLE);
                            textFunctionLayout.setVisibility(View.GONE);
                            bottomNavigation.getMenu().findItem(R.id.imgmask).setChecked(true);
                        }
                        break;
                    // Toggles the text panel and disableAll runs on mask overlays either way; the
                    // first open also binds the panel's controls.
                    case R.id.imgtext:
                        if (textFunctionLayout.getVisibility() == View.VISIBLE) {
                            textFunctionLayout.setVisibility(View.GONE);
                            bottomNavigation.getMenu().findItem(R.id.imgtext).setChecked(false);
                        } else {
                            textFunctionLayout.setVisibility(View.VISIBLE);
                            maskVisibleLayout.setVisibility(View.GONE);
                            bottomNavigation.getMenu().findItem(R.id.imgtext).setChecked(true);
                        }
                        disableAllClipArts();
                        if (firstTextOpen) {
                            textRegister();
                            firstTextOpen = false;
                        }
                        break;
                    // Hides both panels, then saves; the item stays checked.
                    case R.id.imgsave:
                        bottomNavigation.getMenu().findItem(R.id.imgsave).setChecked(true);
                        textFunctionLayout.setVisibility(View.GONE);
                        maskVisibleLayout.setVisibility(View.GONE);
                        save();
                        break;
                }
                return false;
            }
        });

        maskRecycler = (RecyclerView) findViewById(R.id.maskrecyclerView);
        // One row, scrolling sideways.
        StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        maskRecycler.setLayoutManager(layoutmanager);
        maskAdapter = new MaskAdapter();
        maskRecycler.setAdapter(maskAdapter);
        // Cache size equals the item count, so every bound thumbnail view is kept instead of being
        // rebound while scrolling.
        maskRecycler.setItemViewCacheSize(maskImageIds.length);
        // Each tap decodes the full resource and adds a new ClipArt, so tapping the same mask
        // twice adds two overlays. disableAll runs on the existing ones first.
        maskRecycler.addOnItemTouchListener(new MaskItemTouchListener(getApplicationContext(), maskRecycler, new MaskItemTouchListener.MaskClickListener() {

            @Override
            public void onClick(View view, final int position) {
                disableAllClipArts();
                ClipArt clipArt = new ClipArt(FacemaskEditActivity.this, BitmapFactory.decodeResource(getResources(), maskImageIds[position]));
                maskImageHolder.addView(clipArt);
                // Clicking a placed mask calls disableAll on every overlay of both kinds.
                clipArt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disableall2();
                        disableAllClipArts();
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Saves the flattened holder, registers it with the media scanner, then picks what comes next.
     * If writing fails, it returns before any ad, prompt or final screen.
     */
    public void save() {
        // disableAll runs on every ClipArt and ClipArt1 before the capture, so the capture shows
        // them in that state.
        disableClipArtsOnCanvas();
        disableall2();

        maskImageHolder.setDrawingCacheEnabled(true);
        // The cache is copied into resultBitmap before caching is switched off, because switching
        // it off lets the view drop its cache.
        resultBitmap = Bitmap.createBitmap(maskImageHolder.getDrawingCache());
        maskImageHolder.setDrawingCacheEnabled(false);

        // Name built from day, month, two-digit year, an underscore, then 24-hour hours, minutes
        // and seconds. Two saves in the same second share a name, and the delete below replaces
        // the earlier file.
        fileName = "Image-" + new SimpleDateFormat("ddMMyy_HHmmss").format(Calendar.getInstance().getTime()) + ".jpg";
        savedFile = new File(saveDir, fileName);

        if (savedFile.exists())
            savedFile.delete();
        outputStream = null;

        // A failure is logged and shown, and the save ends here, so the final screen never gets
        // the path of a file that was not written.
        try {
            outputStream = new FileOutputStream(savedFile);
            // Quality 90 of 100; the JPEG format keeps no alpha channel.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(FacemaskEditActivity.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
            // The scanner is told about the file only after the stream is closed, so it reads the
            // complete file.
            addImageToGallery(savedFile.getAbsolutePath(), this);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FacemaskEditActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }


        // Connectivity is read again at save time; offline saves skip ads, the counter and the
        // prompt.
        isOnline = connectionDetector.isConnectingToInternet();
        if (isOnline) {
            saveCount += 1;
            // The shared splash ad is tried first. Its listener is set after show; on close it
            // opens the final screen and clears the static field so the ad is not reused.
            if (SplashScreen.interstitialAd != null && SplashScreen.interstitialAd.isLoaded()) {
                SplashScreen.interstitialAd.show();
                SplashScreen.interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        startIntent();
                        SplashScreen.interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // Reached only when no ad is ready. With saveCount at exactly 3 and no rating tap
                // in this activity, the count resets and the stored "never_show" flag decides
                // between the prompt and the final screen.
                if (saveCount == 3 && !rated) {
                    saveCount = 0;
                    boolean neverShow = prefs.getBoolean("never_show", false);
                    if (!neverShow) {
                        showRatusDialog();
                    } else {
                        startIntent();
                    }
                } else {
                    startIntent();
                }


            }
        } else {
            startIntent();
        }


    }

    /**
     * Opened in onCreate; holds only the "never_show" flag written by the rating dialog.
     */
    private SharedPreferences prefs;
    /**
     * Set when Rate is tapped. It lives only in this activity instance, unlike "never_show", which
     * persists.
     */
    boolean rated = false;

    /**
     * Shows the rating dialog with close, rate, never-show and later choices. Any exception while
     * building it is caught and reported with a toast.
     */
    public void showRatusDialog() {
        try {
            Log.e("Nvalue", " Value**___________****====  " + saveCount);
            Dialog dialog = new Dialog(FacemaskEditActivity.this);
            dialog.setContentView(R.layout.rateus_dialog_layout);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();


            Toast.makeText(getApplicationContext(), "dialog", Toast.LENGTH_SHORT).show();
            Log.e("Nvalue", " Value**_display__________****====  " + saveCount);


            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            // A missing "roboto.ttf" asset throws here, and the outer catch handles it.
            Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");
            tvTitle.setTypeface(tf);
            RelativeLayout ratusImgLayout = (RelativeLayout) dialog.findViewById(R.id.ratusImgLayout);
            RelativeLayout ratusTvLayout = (RelativeLayout) dialog.findViewById(R.id.ratusTvLayout);

            // Heights scale with the width: on a 1080-pixel-wide screen, 180 for the text row and
            // 120 for the image row.
            ratusTvLayout.getLayoutParams().height = screenWidth / 6;
            ratusImgLayout.getLayoutParams().height = screenWidth / 9;
            final ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
            ImageView ivRateUs = (ImageView) dialog.findViewById(R.id.ivRateUs);
            TextView tvNeverShow = (TextView) dialog.findViewById(R.id.tvNeverShow);
            TextView tvWillDoLater = (TextView) dialog.findViewById(R.id.tvWillDoLater);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ivRateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving, so later saves in this activity skip the prompt.
                    rated = true;
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Opens this app's store page through the market scheme; if no app handles it,
                    // the ActivityNotFoundException is caught and only printed.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            tvNeverShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply writes the flag asynchronously. From then on the count-3 branch goes
                    // straight to the final screen.
                    prefs.edit().putBoolean("never_show", true).apply();
                    dialog.dismiss();
                }
            });

            tvWillDoLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "dialog catch", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens FinalScreenActivity with the saved file's absolute path under "final_image_path". Each
     * call is reached through save, which sets savedFile first.
     */
    public void startIntent() {
        Intent finalIntent = new Intent(FacemaskEditActivity.this, FinalScreenActivity.class);
        finalIntent.putExtra("final_image_path", savedFile.getAbsolutePath());
        startActivity(finalIntent);
    }

    /**
     * Thumbnail strip for maskImageIds. Taps are handled by the MaskItemTouchListener added in
     * onCreate, not by the views bound here.
     */
    class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskViewHolder> {

        LayoutInflater inflater;

        public MaskAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return maskImageIds.length;
        }

        @Override
        public void onBindViewHolder(final MaskViewHolder holder, final int position) {
            // Square thumbnails a fifth of the screen width: 216 pixels on a 1080-pixel-wide
            // screen.
            holder.image.getLayoutParams().width = screenWidth / 5;
            holder.image.getLayoutParams().height = screenWidth / 5;
            // Glide shows ic_stub while loading and ic_launcher if the drawable fails to load.
            Glide.with(getApplicationContext())
                    .load(maskImageIds[position])
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_launcher)
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View card = inflater.inflate(R.layout.custom_adapter_port_honeycomb, parent, false);
            return new MaskAdapter.MaskViewHolder(card);
        }

        class MaskViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            public MaskViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image1);
            }
        }
    }

    /**
     * Scales by horizontal dpi over 160 instead of the display density: at xdpi 480 the scale is
     * 3, so 62 dp becomes 186 pixels.
     */
    private int dpToPx(int dp) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().xdpi / 160f;
        return Math.round(dp * scale);
    }

    /**
     * Covers only ClipArt children; disableall2 handles ClipArt1, so callers that want every
     * overlay call both.
     */
    static void disableAllClipArts() {
        disableClipArtsOnCanvas();
    }

    /**
     * Walks maskImageHolder's direct children only; it must run after onCreate has assigned the
     * holder.
     */
    private static void disableClipArtsOnCanvas() {
        for (int i = 0; i < maskImageHolder.getChildCount(); i++) {
            if (maskImageHolder.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) maskImageHolder.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Tells the scanner the file is image/jpeg; no completion callback is passed, so the result is
     * not observed.
     */
    public static void addImageToGallery(final String filePath, final Context context) {

        // The media store refuses an entry whose DATA path the app sets, so the media scanner
        // reads the file just written and makes the gallery entry point at it.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Swatch adapter for colorHexes; swatch 0 shows a drawable instead of a parsed color.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        Context context;
        String[] colors;

        public ColorAdapter(FacemaskEditActivity facemaskEditActivity, String[] colors) {
            this.colors = colors;
            context = facemaskEditActivity;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_color, parent, false);
            return new ColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {

            // Square swatches a seventeenth of the width: 63 pixels on a 1080-pixel-wide screen.
            holder.colorView.getLayoutParams().width = screenWidth / 17;
            holder.colorView.getLayoutParams().height = screenWidth / 17;

            if (position > 0)
                holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
            else
                holder.colorView.setBackgroundResource(R.drawable.color);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    /**
     * Turns off shifting mode through the support library's private "mShiftingMode" field and on
     * each item. It then hides both panels; those two lines sit inside the try, so if the field is
     * missing or inaccessible they are skipped and the exception is swallowed.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated

                //noinspection RestrictedApi
                item.setChecked(false);
                // Unchecking and then restoring the item's real checked state makes each item
                // refresh after its shifting mode changes.
                item.setChecked(item.getItemData().isChecked());
            }

            textFunctionLayout.setVisibility(View.GONE);
            maskVisibleLayout.setVisibility(View.GONE);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * ClipArt1 counterpart of disableClipArtsOnCanvas, covering the text overlay.
     */
    public static void disableall2() {
        for (int i = 0; i < maskImageHolder.getChildCount(); i++) {
            if (maskImageHolder.getChildAt(i) instanceof ClipArt1) {
                ((ClipArt1) maskImageHolder.getChildAt(i)).disableAll();
            }
        }
    }


    /**
     * Opens the picker seeded with textColor; both callback forms store the picked color and apply
     * it to the input field.
     */
    private void showColorPicker(View v) {
        ColorPickerDialog dialog = new ColorPickerDialog(FacemaskEditActivity.this, textColor, new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                textColor = color;
                textInput.setTextColor(textColor);
            }

            @Override
            public void onColorSelected(int color, Boolean positiveResult) {
                textColor = color;
                textInput.setTextColor(textColor);
            }
        });
        dialog.show();
    }

    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view.
     */
    public void keypadHide() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sends a default ad request for the local interstitial; any exception is printed and the
     * activity continues without an ad.
     */
    private void loadInterstitialAd() {
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font spinner rows, each previewing its font. The typeface is loaded from assets again on
     * every getView call.
     */
    class FontAdapter extends BaseAdapter {
        Context context;

        public FontAdapter(FacemaskEditActivity facemaskEditActivity) {
            this.context = facemaskEditActivity;
        }

        @Override
        public int getCount() {
            return fontFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent, so layout params from the row's root are not
                // applied.
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_spinner, null);
                FontViewHolder fv = new FontViewHolder();
                fv.label = (TextView) convertView.findViewById(R.id.fontstext);
                convertView.setTag(fv);
            }

            FontViewHolder holder = (FontViewHolder) convertView.getTag();
            holder.label.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[position]));
            return convertView;
        }

        class FontViewHolder {
            TextView label;
        }
    }

    /**
     * Style spinner rows show only the style name, with no style preview.
     */
    class StyleAdapter extends BaseAdapter {
        Context context;

        public StyleAdapter(FacemaskEditActivity facemaskEditActivity) {
            this.context = facemaskEditActivity;
        }

        @Override
        public int getCount() {
            return styleNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_spinner, null);
                StyleViewHolder fv = new StyleViewHolder();
                fv.label = (TextView) convertView.findViewById(R.id.fontstext);
                convertView.setTag(fv);
            }

            StyleViewHolder holder = (StyleViewHolder) convertView.getTag();
            holder.label.setText(styleNames[position]);
            return convertView;
        }

        class StyleViewHolder {
            TextView label;
        }
    }

    /**
     * Draws the text in one line at a fixed 20-pixel size into a bitmap fitted to it. If ascent is
     * -18.5 and descent 4.9, the baseline is 18.5 and the height is (int)(23.4 + 0.5) = 23. Empty
     * text would measure 0 wide, which createBitmap rejects, so the Done handler substitutes a
     * default string first.
     */
    public Bitmap textAsBitmap(String text, int textColor, Typeface typeface) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSize = 20;

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);

        return image;
    }

    /**
     * Binds the text panel once, on the first Text tap: it sizes the buttons, attaches the spinner
     * and color adapters, and wires Cancel and Done.
     */
    public void textRegister() {
        colorRecycler.getLayoutParams().height = screenWidth / 12;

        fontSpinner = (Spinner) findViewById(R.id.fontspinner);
        styleSpinner = (Spinner) findViewById(R.id.stylespinner);

        textInput = (EditText) findViewById(R.id.edittext);
        doneButtonLayout = (RelativeLayout) findViewById(R.id.doneimg);
        doneButtonLayout.getLayoutParams().height = screenWidth / 15;
        doneButtonLayout.getLayoutParams().width = screenWidth / 15;
        cancelButtonLayout = (RelativeLayout) findViewById(R.id.cancelimg);
        cancelButtonLayout.getLayoutParams().height = screenWidth / 15;
        cancelButtonLayout.getLayoutParams().width = screenWidth / 15;
        FontAdapter fontAdapter = new FontAdapter(FacemaskEditActivity.this);

        fontSpinner.setAdapter(fontAdapter);
        // The initial selection is set before the listener is attached.
        fontSpinner.setSelection(defaultFontIndex);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                fontIndex = position;
                textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        StyleAdapter styleAdapter = new StyleAdapter(FacemaskEditActivity.this);

        styleSpinner.setAdapter(styleAdapter);
        styleSpinner.setSelection(styleIndex);

        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                stylePosition = position;
                switch (position) {
                    case 0:
                        styleIndex = Typeface.NORMAL;
                        break;
                    case 1:
                        styleIndex = Typeface.BOLD;
                        break;
                    case 2:
                        styleIndex = Typeface.ITALIC;
                        break;
                    case 3:
                        styleIndex = Typeface.BOLD_ITALIC;
                        break;
                }
                // Applies the chosen style to the font last picked in the font spinner.
                textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]), styleIndex);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Eleven columns for the eleven colorHexes entries, so all swatches fit in one row.
        GridLayoutManager glm = new GridLayoutManager(getApplicationContext(), 11);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        colorRecycler.setLayoutManager(glm);
        colorAdapter = new ColorAdapter(FacemaskEditActivity.this, colorHexes);
        colorRecycler.setAdapter(colorAdapter);

        textInput.setTextColor(textColor);

        // Moves the caret to the end of any text already in the field.
        textInput.setSelection(textInput.getText().length());

        // Cancel closes the panel and keyboard without changing any overlay; disableShiftMode also
        // hides the mask panel.
        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keypadHide();
                textFunctionLayout.setVisibility(View.GONE);
                bottomNavigation.getMenu().findItem(R.id.imgtext).setChecked(false);
                disableShiftMode(bottomNavigation);
            }
        });

        // Done turns the typed text, or the textstyltext string when the field is empty, into a
        // bitmap and swaps it in as the only text overlay.
        doneButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                disableAllClipArts();
                textFunctionLayout.setVisibility(View.GONE);
                bottomNavigation.getMenu().findItem(R.id.imgtext).setChecked(false);
                disableShiftMode(bottomNavigation);
                String text = textInput.getText().toString();

                if (text.length() == 0)
                    text = getApplicationContext().getString(R.string.textstyltext);

                // The input's current typeface carries both the chosen font and the chosen style
                // into the bitmap.
                textBitmap = textAsBitmap(text, textColor, textInput.getTypeface());

                keypadHide();

                // Only above API 10 is the overlay replaced; on older versions the bitmap is made
                // but nothing is added.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    try {
                        // Only the latest text overlay is kept, so the previous one is removed
                        // before the new one is added. On the first Done, textClipArt is still
                        // null, and any exception here is ignored.
                        maskImageHolder.removeViewInLayout(textClipArt);
                    } catch (Exception e) {

                    }

                    textClipArt = new ClipArt1(FacemaskEditActivity.this, textBitmap);
                    maskImageHolder.addView(textClipArt);
                    textFunctionLayout.setVisibility(View.GONE);
                    textClipArt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disableAllClipArts();
                            disableall2();
                        }
                    });
                }


            }
        });
    }
}

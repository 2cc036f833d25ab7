/*
 * Reads text with an on-device text recognizer, either live from the camera preview or from a
 * still image that is taken with the camera, picked from the gallery or shared into the activity,
 * and shows it with each underlined word tappable. Live frames pass from the camera source to the
 * recognizer's processor, which lets through at most one pass per second, keeps only words inside
 * a fixed box and posts them to the UI thread. Still images are copied, decoded and retried at 0,
 * 90, 180 and 270 degrees until text is found. Both paths end in manageTextBlockes, whose click
 * spans call onWordClicked to look the word up and fill the pop-up. Text-to-speech is created only
 * after the voice-data check passes, and banner or native ads are loaded by index, falling back to
 * other unit ids when one fails.
 */
package com.eltefen.km;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.items.UnifiedNativeAdViewHolder;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as its own surface callback, so the camera source starts and stops with the preview
 * surface. It is also its own TTS init listener, and showSharedText calls onInit directly to pick
 * the voice again for a new word.
 */
public class OCRDepActivity extends AppCompatActivity implements SurfaceHolder.Callback, TextToSpeech.OnInitListener {

    /**
     * Preference key that holds the last zoom set on the seek bar; it is read back as the starting
     * zoom the next time the camera parameters are applied.
     */
    private static final String KEY_ZOOM_LEVEL = "KEY_ZOOM_LEVEL";
    /**
     * Request code for the voice-data check launched in onCreate; only a pass result in
     * onActivityResult creates the TextToSpeech instance.
     */
    private static final int CHECK_TTS = 3125;
    /**
     * Used as both requested width and height when decoding camera and gallery images, which
     * bounds the size of the bitmap handed to the recognizer.
     */
    private static final int REQUEST_DECODER_DIMEN = 2000;
    /**
     * Shared by both paths: inspectFromBitmap calls detect on it directly for still images, while
     * the camera source feeds it preview frames whose results reach the processor set in
     * initialiseDetectorsAndSources.
     */
    private TextRecognizer textRecognizer;
    /**
     * Stays null until the voice-data check passes; the speak button, showSharedText and onDestroy
     * all check it before use.
     */
    private TextToSpeech sTts = null;
    private SurfaceView surfaceView;
    private TextView tv;
    private CameraSource cameraSource;
    private SeekBar sbZoom;
    private Camera camera;
    /**
     * While unchecked, receiveDetections drops live results, so text read from a still image is
     * not replaced by camera frames.
     */
    private SwitchCompat swithScan;
    private SharedPreferences sharedPreferences;
    private View topLayout;
    /**
     * Time of the last live pass that was let through; it is set when the source is built, so
     * frames in the first second are skipped as well.
     */
    private long lastDetectionTime;
    /**
     * Request code for a capture into imageUri.
     */
    private final static int GET_IMAGE_FROM_CAMERA = 2001;
    /**
     * Request code for the image chooser started by pickFromGallery.
     */
    private final static int GET_IMAGE_FROM_GALLERY = 2002;
    /**
     * MediaStore entry created before the camera is launched. It is read back when the result
     * carries no URI, and deleted when the capture is cancelled.
     */
    private Uri imageUri;
    /**
     * Background choice read once in onCreate; indices 18 and 20 select the dark native ad layout.
     */
    private int backgroundIndex;

    private View mainPopupView;
    private TextView tvWord;
    private TextView tvMeaning;
    private View buttonSpeak;
    private View buttonCopy;
    private View buttonDisableCopyScanner;
    /**
     * Meanings joined by showSharedText; read by the copy button.
     */
    private String meaning;
    /**
     * Word shown in the pop-up; the speak, details and copy buttons read it when tapped.
     */
    private String word;
    private DatabaseAccessor databaseAccessor;
    /**
     * Set from the looked-up word in showSharedText; when true, onInit looks for an English voice
     * instead of the language taken from the package name.
     */
    private boolean isEnglishMode;
    /**
     * Voice chosen by onInit. When it is null the speak button is hidden and a tap does nothing.
     */
    private Locale toLocale;

    private LinearLayout adContainer;
    private String ADMOB_APP_ID;
    /**
     * Native unit ids, tried in index order; loadNativeAds does nothing for an index past the end.
     */
    private String NATIVE_EXPANDABLE_AD_UNIT_IDS[];
    /**
     * Banner unit ids, tried in index order; loadBannerAd does nothing for an index past the end.
     */
    private String BANNER_AD_UNIT_IDS[];
    /**
     * Set on any banner load. At the end of a fallback chain the container is hidden only if this
     * flag and the native flag are both still false.
     */
    private boolean isBannerAdLoaded;
    private boolean isNativeAdLoaded;
    /**
     * Kept so that onDestroy can destroy the last native ad that was shown.
     */
    private UnifiedNativeAd unifiedNativeAd;
    /**
     * Which kind is tried first; both failure listeners branch on it to pick the fallback order.
     */
    private int adType;

    @Override
    public void onCreate(Bundle savedState) {
        // Setup runs in one try, so an exception at any step skips all later steps and only prints
        // the trace.
        try {
            super.onCreate(savedState);
            setContentView(R.layout.ocr_dep_activity);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            isBannerAdLoaded = false;

            textRecognizer = new TextRecognizer.Builder(this).build();
            // If the recognizer is not operational, a dialog whose OK button finishes the activity
            // is shown, but setup carries on underneath it.
            if (!textRecognizer.isOperational()) {
                Utils.showAlertMessage(this, "Text recognizer could not be set up on your device", getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
            databaseAccessor = new DatabaseAccessor(this);
            // The flag is committed before the message is shown, so the info appears only on the
            // first opening.
            if (!sharedPreferences.getBoolean("KEY_ORC_MESSAGE_SHOWN", false)) {
                sharedPreferences.edit().putBoolean("KEY_ORC_MESSAGE_SHOWN", true).commit();
                Utils.showAlertMessage(this, getString(R.string.ocr_info));
            }
            backgroundIndex = sharedPreferences.getInt("KEY_BACKGROUND_INDEX_20", Constants.DEFAULT_BACKGROUND_INDEX);
            topLayout = findViewById(R.id.top_layout);
            surfaceView = findViewById(R.id.surfaceView);
            tv = findViewById(R.id.textView);
            sbZoom = findViewById(R.id.sb_zoom);
            swithScan = findViewById(R.id.switch_scan);
            swithScan.setTextOn("STOP");
            swithScan.setTextOff("START");
            // Scanning starts on; the listener is attached after this call, so setting the initial
            // state does not run it.
            swithScan.setChecked(true);
            swithScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Only visibility changes here; receiveDetections checks the switch state
                        // separately to stop live results.
                        surfaceView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                        sbZoom.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Scanning is switched off first so that live results cannot replace the
                        // text the picked image will produce; the camera button below does the
                        // same.
                        swithScan.setChecked(false);
                        surfaceView.setVisibility(View.INVISIBLE);
                        sbZoom.setVisibility(View.INVISIBLE);
                        pickFromGallery();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        swithScan.setChecked(false);
                        surfaceView.setVisibility(View.INVISIBLE);
                        sbZoom.setVisibility(View.INVISIBLE);
                        pickUsingCamera();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            swithScan.setVisibility(View.VISIBLE);

            // pop-up dictionary related
            mainPopupView = findViewById(R.id.view_popup);

            adContainer = findViewById(R.id.linearLayout);
            tvWord = findViewById(R.id.tv_word);
            tvMeaning = findViewById(R.id.tv_meaning);
            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonCopy = findViewById(R.id.button_copy);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);
            // The disable-copy-scanner button is hidden here, so its listener below runs only if
            // the view is made visible again.
            buttonDisableCopyScanner.setVisibility(View.GONE);
            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });
            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current word to DictionaryActivity as a text share, using the
                    // same action and extra style that processImage reads for images.
                    Intent intent = new Intent(OCRDepActivity.this, DictionaryActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, word);
                    startActivity(intent);
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });
            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showAlertMessage(OCRDepActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // commit writes synchronously, so the flag is already stored when
                                // Utils.manageClipboardAndNotificationbar runs.
                                sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                Utils.manageClipboardAndNotificationbar(OCRDepActivity.this);
                            } catch (Exception ex) {

                            }
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Needs both the engine and a chosen locale. Before the voice check
                        // passes, or when onInit found no voice, a tap does nothing.
                        if (null != sTts && null != toLocale) {
                            int localeAvailability = sTts.isLanguageAvailable(toLocale);
                            if (localeAvailability == TextToSpeech.LANG_AVAILABLE || localeAvailability == TextToSpeech.LANG_COUNTRY_AVAILABLE || localeAvailability == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                sTts.setLanguage(toLocale);
                                AudioManager audioManager = (AudioManager) OCRDepActivity.this.getSystemService(AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // Raises media volume to half of its maximum only when it is
                                // lower. For example, with a max of 15 the target is 7 by integer
                                // division: a current volume of 5 becomes 7, and 10 is left as it
                                // is.
                                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume / 2) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                                }
                                // The four-argument speak with an utterance id exists from
                                // Lollipop on; older versions use the three-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
                                } else {
                                    sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });

            // The screen stays on while this activity is alive; onDestroy clears the flag.
            keepScreenOn(true);
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The result comes back to onActivityResult under CHECK_TTS, where the engine is
            // created.
            startActivityForResult(checkTTSIntent, CHECK_TTS);
            // Builds the camera source and registers the surface callback before the surface
            // exists, then handles any image shared in the launching intent.
            initialiseDetectorsAndSources();
            processImage(getIntent());
            boolean deviceOnline = Utils.isDeviceOnline(this);
            boolean isShowAdsInOCR = Constants.isShowAdsInOCR(sharedPreferences);
            boolean isShowAdsActive = !Utils.isPurchased(sharedPreferences);
            // Ads load only when the device is online, ads are enabled for this screen and nothing
            // has been purchased; otherwise the container is hidden.
            if (deviceOnline && isShowAdsInOCR && isShowAdsActive) {
                ADMOB_APP_ID = Constants.getAdmobAppId(sharedPreferences);
                BANNER_AD_UNIT_IDS = Constants.getBannerAdUnitIds(sharedPreferences);
                NATIVE_EXPANDABLE_AD_UNIT_IDS = Constants.getNativeExpandableAdUnitIds(sharedPreferences);
                MobileAds.initialize(this, ADMOB_APP_ID);
                adType = Utils.getAdType(sharedPreferences);
                if (adType == Constants.AD_TYPE_BANNER) {
                    loadBannerAd(0);
                } else {
                    // Any ad type other than banner is treated as native, so the failure listeners
                    // only ever see one of the two values.
                    adType = Constants.AD_TYPE_NATIVE;
                    loadNativeAds(0);
                }
            } else {
                Utils.hideAd(adContainer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // While this screen is hidden, the floating and clipboard service runs if the icon
            // option is on and overlay permission is not pending; onResume stops it again, so the
            // two methods work as a pair.
            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS)) {
                if (!Utils.shouldStartOverlayPermissionActivity(this)) {
                    boolean isClipboardServiceRunning = Utils.isServiceRunning(this, FloatingViewAndClipboardService.class);
                    if (!isClipboardServiceRunning) {
                        startService(new Intent(this, FloatingViewAndClipboardService.class));
                    }
                }
            }
            super.onPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // Mirrors onPause: the service is stopped while this screen is in front.
            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS)) {
                if (!Utils.shouldStartOverlayPermissionActivity(this)) {
                    boolean isClipboardServiceRunning = Utils.isServiceRunning(this, FloatingViewAndClipboardService.class);
                    if (isClipboardServiceRunning) {
                        stopService(new Intent(this, FloatingViewAndClipboardService.class));
                    }
                }
            }
            super.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An image shared while the activity is already running goes through the same path as the
        // launching intent.
        Intent shareIntent = intent;
        processImage(shareIntent);
    }

    @Override
    public void onDestroy() {
        // Each release step has its own try, so a failure in one, such as a source that was never
        // built, does not skip the others.
        try {
            cameraSource.release();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        try {
            if (null != textRecognizer) {
                textRecognizer.release();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        try {
            keepScreenOn(false);
            if (null != databaseAccessor) {
                databaseAccessor.closeDB();
                // Cleared after closing so later paths see no open accessor.
                databaseAccessor = null;
            }
        } catch (Exception ex3) {

        }
        try {
            if (null != sTts) {
                sTts.shutdown();
                // Shut down and cleared so that no late callback speaks through a released engine.
                sTts = null;
            }
            if (null != unifiedNativeAd) {
                // Destroys the last native ad kept by the load listener.
                unifiedNativeAd.destroy();
            }
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * Runs the recognizer synchronously on one bitmap, copies the blocks in SparseArray order into
     * a list, and returns whether manageTextBlockes found non-empty text. Any exception gives
     * false, so callers move on to the next rotation.
     */
    private boolean inspectFromBitmap(Bitmap bitmap) {
        boolean textBlocksFoundInBitmap = false;
        try {
            Frame frame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();
            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
            // pick block values
            List<Text> list = new ArrayList<Text>();
            for (int i = 0; i < textBlocks.size(); i++) {
                list.add(textBlocks.valueAt(i));
            }
            textBlocksFoundInBitmap = manageTextBlockes(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return textBlocksFoundInBitmap;
    }

    /**
     *
     * @param list
     * @return true if valid text blocks found
     */
    private boolean manageTextBlockes(List<Text> list) {
        // Starts true and becomes false only when the joined text is empty; an exception while
        // building the spans still returns true.
        boolean textBlocksFoundInList = true;
        StringBuilder sb;
        try {
            sb = new StringBuilder();
            for (int j = 0; j < list.size(); j++) {
                Text block = list.get(j);
                // Null blocks and null values are skipped; a space goes before every appended
                // value after the first. For example, values "Hello" and "world" give "Hello
                // world".
                if (null == block || null == block.getValue()) continue;
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(block.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            final String sbString = sb.toString();
            // Empty text, because there were no blocks or all were skipped, leaves the text view
            // as it was and returns false, which makes still-image callers try another rotation.
            if (null != sbString && sbString.length() > 0) {
                // The Utils.getModifiedLinkedString output is parsed as HTML, and each
                // UnderlineSpan range in the result becomes a tappable word.
                String hyPerLinkedString = Utils.getModifiedLinkedString(sbString);
                final SpannableStringBuilder strBuilder = new SpannableStringBuilder(Utils.fromHtml(hyPerLinkedString));
                UnderlineSpan[] underSpans = strBuilder.getSpans(0, sbString.length(), UnderlineSpan.class);
                for (final UnderlineSpan underSpan : underSpans) {
                    int start = strBuilder.getSpanStart(underSpan);
                    int end = strBuilder.getSpanEnd(underSpan);
                    int flags = strBuilder.getSpanFlags(underSpan);
                    // The click span covers the same range with the same flags as the underline,
                    // and the captured start and end make a tap pass exactly that substring to
                    // onWordClicked.
                    strBuilder.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            try {
                                OCRDepActivity.this.onWordClicked(strBuilder.subSequence(start, end).toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, start, end, flags);
                }
                tv.setText(strBuilder);
                // LinkMovementMethod is what lets ClickableSpans in a TextView receive taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setVisibility(View.VISIBLE);
            } else {
                textBlocksFoundInList = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return textBlocksFoundInList;
    }

    private void onWordClicked(String clickedText) {
        JSONArray arr = null;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // A P_ENG match decides the lookup order. Matching text is tried with the word lookup
            // first and falls back to the other-word lookup when the result has at most one
            // element, that is the word with no meaning. Other text uses only the other-word
            // lookup.
            boolean isRequestForEnglish = WordDetailsViewController.P_ENG.matcher(clickedText).find();
            int maxHistoryEntry = sp.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);
            if (isRequestForEnglish) {
                arr = databaseAccessor.getDataFromWordForPopup(clickedText, maxHistoryEntry);
                if (arr.length() <= 1) {
                    arr = databaseAccessor.getDataFromOtherWordForPopup(clickedText, maxHistoryEntry);
                }
            } else {
                arr = databaseAccessor.getDataFromOtherWordForPopup(clickedText, maxHistoryEntry);
            }
        } catch (Exception ex) {
            try {
                // A failed lookup is only logged; arr keeps whatever it held, so a null arr ends
                // in the not-found toast below.
                Log.i("DREG", Utils.getException(ex));
            } catch (Exception ex1) {
                Utils.showAlertMessage(this, Utils.getException(ex1));
                ex1.printStackTrace();
                return;
            }
        }
        try {
            // A length above 1 means the word plus at least one meaning, which is the layout
            // showSharedText expects.
            if (arr != null && arr.length() > 1) {
                //get meanings
                mainPopupView.setVisibility(View.VISIBLE);
                showSharedText(arr);
            } else {
                mainPopupView.setVisibility(View.INVISIBLE);
                Utils.showToast(this, "'" + clickedText + "' is not found!", Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            Utils.showAlertMessage(this, Utils.getException(ex));
            ex.printStackTrace();
        }
    }

    @Override
    public File getDatabasePath(String dbName) {
        Application application = getApplication();
        return application.getDatabasePath(dbName);
    }

    private void processImage(Intent intent) {
        try {
            // Only ACTION_SEND with an image MIME type is handled. Any other intent, including one
            // whose type throws here, is ignored through the catch below.
            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType().toLowerCase().startsWith("image/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // Scanning is turned off and the preview hidden so that live frames do not
                    // overwrite the result of the shared image.
                    swithScan.setChecked(false);
                    surfaceView.setVisibility(View.INVISIBLE);
                    sbZoom.setVisibility(View.INVISIBLE);
                    processUri(uri);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void pickUsingCamera() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "captured");
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
            // Inserts an empty MediaStore image entry and passes its URI as EXTRA_OUTPUT, so the
            // camera app writes the picture there. The URI is kept in imageUri for
            // onActivityResult.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent caintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            caintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(caintent, GET_IMAGE_FROM_CAMERA);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pickFromGallery() {
        try {
            // Asks for any image through ACTION_GET_CONTENT inside a chooser; the result comes
            // back as GET_IMAGE_FROM_GALLERY.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), GET_IMAGE_FROM_GALLERY);
        } catch (Exception ex) {
            Log.i("DREG", Utils.getException(ex));
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If the superclass call throws, the camera, gallery and TTS branches are all skipped.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            /**
             * process picked image from camera
             */
            if (requestCode == GET_IMAGE_FROM_CAMERA && resultCode == RESULT_OK) {

                File selectedFile= null;
                // When the result carries no URI, the image is read from the imageUri set before
                // launch; otherwise the returned URI is used.
                if(data==null || data.getData()==null){
                    selectedFile= ImageUtils.convertImageUriToFile (imageUri,getApplicationContext());

                }else{
                    Uri uri=data.getData();
                    selectedFile= ImageUtils.convertImageUriToFile (uri,getApplicationContext());
                }

                Bitmap selectedBitmap = ImageUtils.decodeSampledBitmapFromFile(selectedFile.getAbsolutePath(), REQUEST_DECODER_DIMEN, REQUEST_DECODER_DIMEN);
                boolean foundText = inspectFromBitmap(selectedBitmap);
                // Tries the orientations in the order 0, 90, 180 and 270, rerunning the recognizer
                // on each, and stops at the first that yields non-empty text, which has already
                // been shown. The alert appears only when all four fail.
                if (foundText) {
                    // no post processing required
                } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 90))) {
                    // completed
                } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 180))) {
                    // completed
                } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 270))) {
                    // completed
                } else {
                    Utils.showAlertMessage(this, "Nothing recognized");
                }
            } else if (requestCode == GET_IMAGE_FROM_CAMERA && resultCode == RESULT_CANCELED && imageUri != null) {
                // A cancelled capture removes the empty entry made for it.
                getContentResolver().delete(imageUri, null, null);
            }
        } catch (Exception ex) {
            try {
                // If logging itself throws, the method returns before the gallery and TTS
                // branches.
                Log.i("DREG", ex.getMessage());
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return;
            }
        }
        try {
            // image picked from gallery
            if (null != data && requestCode == GET_IMAGE_FROM_GALLERY && resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    processUri(uri);
                } catch (Exception e) {
                    Log.i("DREG", "DREG:" + Utils.getException(e));
                    // A failure here is shown to the user as a long toast as well as being logged.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // text to speech related
        try {
            // The engine is created only when voice data passes the check, with this activity as
            // listener, so onInit runs once the engine is ready.
            if (requestCode == CHECK_TTS) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    sTts = new TextToSpeech(this, this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processUri(Uri uri) {
        try {
            // The stream is copied into one fixed cache file so that decodeSampledBitmapFromFile
            // can work from a path. The file is deleted right after decoding, so every call reuses
            // the same name.
            File file = new File(getCacheDir(), "temp.png");
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // try-with-resources closes both streams before decoding, even when the copy throws.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(file)) {
                // 1024 * 2 gives a 2048-byte buffer; each read writes only the len bytes actually
                // returned.
                byte buf[] = new byte[1024 * 2];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            Bitmap selectedBitmap = ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), REQUEST_DECODER_DIMEN, REQUEST_DECODER_DIMEN);
            file.delete();
            boolean foundText = inspectFromBitmap(selectedBitmap);
            // Same rotation fallback as the camera result: 0, then 90, 180 and 270 degrees, with
            // an alert only when all four give nothing.
            if (foundText) {
                // no post processing required
            } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 90))) {
                // completed
            } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 180))) {
                // completed
            } else if (inspectFromBitmap(ImageUtils.rotateBitmap(selectedBitmap, 270))) {
                // completed
            } else {
                Utils.showAlertMessage(this, "Nothing recognized");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showSharedText(JSONArray arr) {
        // Element 0 of arr is the word and the following elements are its meanings, the layout
        // onWordClicked checks with its length test.
        try {
            //get definition
            word = arr.getString(0);
            // isEnglishMode is decided from the looked-up word, and the voice is chosen again for
            // it once TTS has started.
            isEnglishMode = WordDetailsViewController.P_ENG.matcher(word).find();
            // Clearing toLocale and rerunning onInit with SUCCESS picks the voice again for the
            // new isEnglishMode; if none is found, the speak button is hidden.
            if (null != sTts) {
                toLocale = null;
                onInit(TextToSpeech.SUCCESS);
            }
            // The loop reads indices 1 to 19, so at most 19 meanings are shown. For example, an
            // arr of length 5 gives "a, b, c, d" from indices 1 to 4.
            final int numberOfMeaning = 20;
            meaning = "";
            for (int i = 1; i < Math.min(arr.length(), numberOfMeaning); i++) {
                // The empty-string test means an empty meaning does not start the text with a
                // separator; the next meaning simply replaces it.
                if ("".equals(meaning)) {
                    meaning = arr.getString(i);
                } else {
                    meaning = meaning.concat(", ").concat(arr.getString(i));
                }
            }
            tvWord.setText(Utils.initCap(word));
            tvMeaning.setText(meaning);
            // The listener is set again on each call and reads the fields when tapped, copying
            // "word : meaning" for the word shown most recently.
            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        copyText(word + " : " + meaning);
                        Toast.makeText(OCRDepActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.log(OCRDepActivity.this, ex);
        }
    }

    private void copyText(String text) throws Exception {
        // LAST_COPY_TIME is committed before the clip is placed; the clip label is empty.
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS leaves toLocale and the speak button as they are.
        if (status == TextToSpeech.SUCCESS) {
            try {
                Locale currentEnglishLocale = Locale.getDefault();
                Locale[] locales = Locale.getAvailableLocales();
                String packageName = this.getPackageName();
                // The language code is the last package-name segment, so a package ending in ".xy"
                // gives "xy". English mode replaces it with "en", and "ne" is replaced with "hi".
                String langCode = packageName.substring(packageName.lastIndexOf(".") + 1);
                int deviceSupportedTTS = TextToSpeech.LANG_NOT_SUPPORTED;
                if (isEnglishMode) {
                    langCode = "en";
                } else if ("ne".equals(langCode)) {
                    langCode = "hi";
                }
                boolean hasNotifiedForCurrentEnglishLocale = true;
                // Goes through every available locale with that language. Each one the engine
                // supports overwrites toLocale, so the last supported one wins, unless the flag
                // stops the checks earlier.
                for (int i = 0; i < locales.length; i++) {
                    if (langCode.equalsIgnoreCase(locales[i].getLanguage())) {
                        // The flag turns false once a locale equal to the device default returns
                        // exactly LANG_AVAILABLE, and no later locale is checked. For example,
                        // with a default of en_US and the locales en, en_US, en_GB: en sets
                        // toLocale, en_US returning LANG_AVAILABLE sets it and stops the checks,
                        // and en_GB is never tried.
                        if (hasNotifiedForCurrentEnglishLocale) {
                            deviceSupportedTTS = sTts.isLanguageAvailable(locales[i]);
                            if (deviceSupportedTTS == TextToSpeech.LANG_AVAILABLE || deviceSupportedTTS == TextToSpeech.LANG_COUNTRY_AVAILABLE || deviceSupportedTTS == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                toLocale = locales[i];
                                if (deviceSupportedTTS == TextToSpeech.LANG_AVAILABLE) {
                                    if (currentEnglishLocale.equals(locales[i])) {
                                        hasNotifiedForCurrentEnglishLocale = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // The speak button is shown only when some locale was chosen.
                if (null != toLocale) {
                    buttonSpeak.setVisibility(View.VISIBLE);
                } else {
                    buttonSpeak.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void keepScreenOn(boolean enable) {
        try {
            if (enable) {
                // FLAG_KEEP_SCREEN_ON holds only while this window is visible; onDestroy clears
                // it.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Without the CAMERA permission the preview is not started, but the parameter step
            // below is still posted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }
            // The parameters are applied in a posted runnable, after start has returned, so that
            // the Camera held inside the source exists by then.
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    setCameraParameters();
                }
            });
        } catch (Exception ex) {
            Log.i("DREG", Utils.getException(ex));
        }
    }

    // CameraSource keeps its Camera in a private field, so it is read by reflection
    private Camera getCamera() {
        // Takes the first declared field whose type is Camera. It returns null when there is none
        // or the reflection throws, and setCameraParameters then changes nothing.
        Camera camera = null;
        try {
            Class<?> claz = CameraSource.class;
            Field[] arr = claz.getDeclaredFields();
            int i = 0;
            for (i = 0; i < arr.length; i++) {
                if (arr[i].getType() == Camera.class) {
                    Field field = arr[i];
                    field.setAccessible(true);
                    camera = (Camera) field.get(cameraSource);
                    return camera;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return camera;
    }

    private void setCameraParameters() {
        try {
            // Stored in the field so that the zoom slider's listener drives this same Camera.
            camera = getCamera();
            if (null != camera) {
                final Camera.Parameters params = camera.getParameters();
                // Each setting has its own try, so a mode the device rejects does not stop the
                // remaining settings.
                try {
                    params.setColorEffect(Camera.Parameters.EFFECT_MONO);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    boolean autoFocus = sharedPreferences.getBoolean("KEY_AUTO_FOCUS_OCR", true);
                    boolean isZoomNotSupoorted = !params.isZoomSupported();
                    // Manual zoom is used only when the auto-focus preference is off and zoom is
                    // supported. Otherwise continuous-picture focus is set and the slider is
                    // hidden.
                    if (!autoFocus && !isZoomNotSupoorted) {
                        // The default is two thirds of the maximum by integer math: a max of 30
                        // gives 20, and a max of 10 gives 6.
                        final int zoom = sharedPreferences.getInt(KEY_ZOOM_LEVEL, params.getMaxZoom() * 2 / 3);
                        params.setZoom(zoom);
                        sbZoom.setMax(params.getMaxZoom());
                        sbZoom.setKeyProgressIncrement(1);
                        sbZoom.setProgress(params.getZoom());
                        sbZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                // Progress 0 is ignored, so moving the slider to its far left
                                // neither saves nor applies a zoom.
                                if (i < 1) return;
                                try {
                                    sharedPreferences.edit().putInt(KEY_ZOOM_LEVEL, i).commit();
                                    // Smooth zoom is used when the device supports it; otherwise
                                    // the zoom parameter is set and the whole parameter set
                                    // applied again.
                                    if (params.isSmoothZoomSupported()) {
                                        camera.startSmoothZoom(i);
                                    } else {
                                        params.setZoom(i);
                                        camera.setParameters(params);
                                    }
                                } catch (Exception ex) {
                                    Log.i("DREG", Utils.getException(ex));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        sbZoom.setVisibility(View.VISIBLE);
                    } else {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        sbZoom.setVisibility(View.INVISIBLE);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // All changes go to the camera in one setParameters call; if it throws, the
                    // camera keeps its earlier settings.
                    camera.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Log.i("DREG", Utils.getException(ex));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            // Stops the camera when the preview surface goes away; surfaceCreated starts it again
            // when the surface comes back.
            cameraSource.stop();
        } catch (Exception ex) {
            Log.i("DREG", Utils.getException(ex));
        }
    }

    private void initialiseDetectorsAndSources() {
        try {
            lastDetectionTime = System.currentTimeMillis();
            // Requests a 1920x1080 preview with auto focus; frames are fed to the same
            // textRecognizer used for still images.
            cameraSource = new CameraSource.Builder(this, textRecognizer)
                    .setRequestedPreviewSize(1920, 1080)
                    .setAutoFocusEnabled(true)
                    .build();
            // Registering the callback ties camera start and stop to the lifecycle of the preview
            // surface.
            surfaceView.getHolder().addCallback(this);
            textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<TextBlock> detections) {
                    try {
                        // Live results are dropped while scanning is switched off, so still-image
                        // text stays on screen.
                        if (!swithScan.isChecked()) return;
                        // Drops a pass that comes within 1000 ms of the last one. For example,
                        // with the last pass at 10000, a pass at 10800 is skipped and a pass at
                        // 11001 is handled and becomes the new timestamp.
                        if (System.currentTimeMillis() - lastDetectionTime <= 1000) return;
                        lastDetectionTime = System.currentTimeMillis();
                        final SparseArray<TextBlock> items = detections.getDetectedItems();
                        if (items.size() > 0) {
                            // pick block values
                            List<Text> list = new ArrayList<Text>();
                            for (int i = 0; i < items.size(); i++) {
                                list.add(items.valueAt(i));
                            }
                            final List<Text> filteredBlock = new ArrayList<Text>();
                            // keep only the words inside the scan area
                            for (int j = 0; j < list.size(); j++) {
                                // Goes from block to line to word components and keeps each word
                                // whose bounding box lies fully inside the fixed pixel bounds; a
                                // word with a left edge of 100, for instance, is dropped.
                                TextBlock block = (TextBlock) list.get(j);
                                Iterator<? extends Text> iterator = block.getComponents().iterator();
                                while (iterator.hasNext()) {
                                    Text textBlock = iterator.next();
                                    List<? extends Text> lines = textBlock.getComponents();
                                    Iterator iterator2 = lines.iterator();
                                    while (iterator2.hasNext()) {
                                        Text word = (Text) iterator2.next();
                                        Rect bb = word.getBoundingBox();
                                        if (bb.left >= 108 && bb.right <= 972 && bb.top >= 768 && bb.bottom <= 1152) {
                                            filteredBlock.add(word);
                                        }
                                    }
                                }
                            }

                            // Views may only be changed on the UI thread. An empty filtered list
                            // is posted too, and manageTextBlockes then returns false and leaves
                            // the text as it was.
                            topLayout.post(new Runnable() {    // UI thread
                                @Override
                                public void run() {
                                    manageTextBlockes(filteredBlock);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            Log.i("DREG", Utils.getException(ex));
        }
    }

    public final void loadBannerAd(final int index) {
        try {
            // An index past the banner list does nothing, which is how a fallback chain ends.
            if (index < BANNER_AD_UNIT_IDS.length) {
                // 1. Create the adView.
                AdView adView = new AdView(this);
                adView.setAdUnitId(BANNER_AD_UNIT_IDS[index]);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isBannerAdLoaded = true;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        try {
                            // Once the activity is finishing, no further fallback load is started.
                            if(OCRDepActivity.this.isFinishing()) return;
                            // In native-first mode a failed banner goes on to native index+1, then
                            // banner index+1. In banner-first mode it goes to native at the same
                            // index, then banner index+1. When neither applies, the container is
                            // hidden if nothing has loaded.
                            if (adType == Constants.AD_TYPE_NATIVE) {
                                if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAds(index + 1);
                                } else if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                } else {
                                    if (!isBannerAdLoaded && !isNativeAdLoaded) Utils.hideAd(adContainer);
                                }
                            } else {
                                // For example, in banner-first mode with 2 banner ids and 1 native
                                // id: banner 0 fails, then native 0, then banner 1; when that
                                // fails no index is left and the container is hidden.
                                if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAds(index);
                                } else if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                } else {
                                    if (!isBannerAdLoaded && !isNativeAdLoaded) Utils.hideAd(adContainer);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // The container is cleared before each attempt so that it holds only one ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The ad size is set before loadAd, which an AdView needs before loading.
                adView.setAdSize(Utils.getAdSize(this));
                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadNativeAds(final int index) {
        try {
            // An index past the native list does nothing, ending the chain on this side.
            if (index < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                AdLoader.Builder builder = new AdLoader.Builder(this, NATIVE_EXPANDABLE_AD_UNIT_IDS[index]);
                AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            // Show the ad.
                            isNativeAdLoaded = true;
                            OCRDepActivity.this.unifiedNativeAd = unifiedNativeAd;
                            View view;
                            // Background indices 18 and 20 take the dark layout; every other index
                            // takes the light one.
                            if (backgroundIndex == 18 || backgroundIndex == 20) {
                                view = getLayoutInflater().inflate(R.layout.ad_unified_dark, null);
                            } else {
                                view = getLayoutInflater().inflate(R.layout.ad_unified_light, null);
                            }
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                            // The view holder gets the UnifiedNativeAdView from the inflated
                            // layout, and Utils.populateNativeAdView binds the loaded ad to it.
                            UnifiedNativeAdView adView = new UnifiedNativeAdViewHolder(view).getAdView();
                            Utils.populateNativeAdView(OCRDepActivity.this.unifiedNativeAd, adView);
                        } catch (Exception ex) {
                            Log.i("DREG", Utils.getException(ex));
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        try {
                            if(OCRDepActivity.this.isFinishing()) return;
                            // In native-first mode a failed native goes to banner at the same
                            // index, then native index+1. For example, with one id of each: native
                            // 0 fails, then banner 0; when that fails there is nothing left and
                            // the container is hidden.
                            if (adType == Constants.AD_TYPE_NATIVE) {
                                // native is called first and then failed to load, so load whatever available
                                if (index < BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index);
                                } else if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAds(index + 1);
                                } else {
                                    if (!isBannerAdLoaded && !isNativeAdLoaded)
                                        Utils.hideAd(adContainer);
                                }
                            } else {
                                // banner is called first and then failed to load, so load whatever available
                                if (index + 1 < BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                } else if (index + 1 < NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAds(index + 1);
                                } else {
                                    if (!isBannerAdLoaded && !isNativeAdLoaded)
                                        Utils.hideAd(adContainer);
                                }
                            }
                        } catch (Exception ex) {
                            Log.i("DREG", Utils.getException(ex));
                        }
                    }
                }).build();
                // Loading is asynchronous; success and failure arrive through the two listeners
                // built above.
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }catch(Exception ex){
            Log.i("DREG",Utils.getException(ex));
        }
    }
}

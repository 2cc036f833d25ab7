/*
 * Runs the OCR screen with native graphics, so pictures drawn in the test are real bitmaps that
 * the recognizer can read. picture draws black text on a white 900 by 240 image and saves it as a
 * PNG in the cache folder. The tests feed that picture in through a gallery result, an ACTION_SEND
 * share or the camera's output uri, then wait until the text view shows the recognized words. The
 * first test also taps a recognized word and checks the popup, its meaning and the English voice.
 */
package com.eltefen.km;

import static com.eltefen.km.StartApp.settle;
import static com.eltefen.km.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * OCR: from the home screen's OCR button, a picture with printed English words gives those words,
 * and a tapped word shows its meaning.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {

    @Test
    public void printedWordsOfAPictureAreRecognizedAndATappedWordShowsItsMeaning() throws Exception {
        // Camera permission is granted before the start, and the OCR button is then expected to be
        // visible and to start OCRDepActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DictionaryActivity home = StartApp.start();
        View ocrButton = home.findViewById(R.id.button_ocr);
        assertEquals(View.VISIBLE, ocrButton.getVisibility());
        ocrButton.performClick();
        Intent ocr = shadowOf(home).getNextStartedActivity();
        assertEquals(OCRDepActivity.class.getName(), ocr.getComponent().getClassName());

        // The scanner is built from the intent the home screen sent.
        OCRDepActivity activity = Robolectric.buildActivity(OCRDepActivity.class, ocr).setup().get();
        SwitchCompat scan = activity.findViewById(R.id.switch_scan);
        assertEquals("STOP", scan.getTextOn().toString());
        assertEquals("START", scan.getTextOff().toString());
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("km"));
        // Text to speech is prepared as on the home screen: both languages are made available, the
        // data check passes and init is reported as a success.
        shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        activity.findViewById(R.id.btn_gallery).performClick();
        // The gallery pick returns a file uri to a drawn picture of WATER BOOK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("WATER BOOK"))));
        TextView text = activity.findViewById(R.id.textView);
        waitFor(() -> text.getText().toString().contains("BOOK"));
        // trim allows for whitespace around the recognized text.
        assertEquals("WATER BOOK", text.getText().toString().trim());

        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] words = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first span covers WATER, so tapping it is expected to open the popup with Water and
        // a meaning that starts with ទឹក.
        words[0].onClick(text);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_popup).getVisibility());
        assertEquals("Water", ((TextView) activity.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_meaning)).getText().toString().startsWith("ទឹក"));
        // An English word is spoken with the English voice.
        activity.findViewById(R.id.button_text_to_speech).performClick();
        assertEquals("Water", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
    }

    @Test
    public void aPictureSharedToTheScannerOrTakenWithTheCameraIsRead() throws Exception {
        // The home activity is started once and finished before the scanner is built on its own
        // from a share intent.
        StartApp.start().finish();
        Intent share = new Intent(RuntimeEnvironment.getApplication(), OCRDepActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture("WATER BOOK")));
        OCRDepActivity activity = Robolectric.buildActivity(OCRDepActivity.class, share).setup().get();
        TextView text = activity.findViewById(R.id.textView);
        waitFor(() -> text.getText().toString().contains("BOOK"));
        assertEquals("WATER BOOK", text.getText().toString().trim());

        // The camera app writes the picture where it was asked to and returns no data.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri that the app asked for is made to return the DOG picture, and the result
        // carries an empty intent, so the app has to read from its own output uri.
        shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(picture("DOG")));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitFor(() -> text.getText().toString().contains("DOG"));
        assertEquals("DOG", text.getText().toString().trim());
    }

    private static File picture(String words) throws Exception {
        // Text of size 90 drawn at x 40 with its baseline at 160 fits inside the 240 pixel height
        // with a margin on each side.
        Bitmap picture = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        new Canvas(picture).drawText(words, 40, 160, paint);
        File file = File.createTempFile("page", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

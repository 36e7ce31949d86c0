/*
 * Takes a camera picture, finds its text lines and sends them off for translation, then paints
 * each translation over its original line in the same bitmap and shows the result. A successful
 * autofocus or the shutter button starts a capture. The camera listener turns the picture into a
 * bitmap, and the bitmap callback copies it into the static field bitmap, recognizes text and
 * builds a JSON object keyed by a running line index. image_translate sends that object through
 * helper and decodes a reply keyed the same way. It then runs recognition again on bitmap to get
 * the line boxes, fills each box with its dominant color and draws the translated line sized to
 * fit. Because the reply draws on whatever bitmap holds when it arrives, bitmap is state shared
 * across these steps.
 */
package com.pelvilor.aitranslate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.markers.AutoFocusMarker;
import com.otaliastudios.cameraview.markers.AutoFocusTrigger;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.pelvilor.aitranslate.permission.PermissionUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CameraActivity extends ComponentActivity {

    public static Bitmap finalBitmap;
    Context context;
    public Helper helper;
    /**
     * Set once a captured picture is shown; onBackPressed then saves imgText and returns
     * RESULT_OK.
     */
    boolean preview = false;

    /**
     * Mutable copy of the latest capture; recognition reads it and the translation step paints
     * straight into it, so it has to stay mutable.
     */
    public static Bitmap bitmap;
    public static Bitmap myBitmap;

    /**
     * Refreshed on every setFlash call from the characteristics of camera id "0".
     */
    boolean isFlashSupported;
    /**
     * Recognized block texts joined by newlines, reset for each picture and handed back through
     * the "imgText" preference.
     */
    String imgText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        helper = new Helper(this);
        context = this;

        CameraView cameraView = findViewById(R.id.camera_view);
        cameraView.setLifecycleOwner(this);

        // Starts with the torch off and the button unselected, so the button's selected state
        // tracks the torch from the start.
        setFlash(false);

        findViewById(R.id.flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state is the toggle state; setFlash changes it only when
                // the camera reports a flash.
                if(view.isSelected()){
                    setFlash(false);
                }else{
                    setFlash(true);
                }
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Supplies no marker view (onAttach returns null) and is used only for its focus
        // callbacks.
        AutoFocusMarker autoFocusMarker = new AutoFocusMarker() {
            @Nullable
            @Override
            public View onAttach(@NonNull Context context, @NonNull ViewGroup viewGroup) {
                return null;
            }

            @Override
            public void onAutoFocusStart(@NonNull AutoFocusTrigger autoFocusTrigger, @NonNull PointF pointF) {
                Log.d("TAG", "onAutoFocusStart: ok");
            }

            @Override
            public void onAutoFocusEnd(@NonNull AutoFocusTrigger autoFocusTrigger, boolean successful, @NonNull PointF pointF) {
                Log.d("TAG", "onAutoFocusEnd: "+successful);
                // A successful focus switches to picture mode at the smallest size and requests a
                // capture; every capture the listener receives goes through onPictureTaken and the
                // bitmap callback.
                if(successful) {
                    ((CameraView)findViewById(R.id.camera_view)).setMode(Mode.PICTURE);
                    ((CameraView)findViewById(R.id.camera_view)).setPictureSize(SizeSelectors.smallest());
                    ((CameraView)findViewById(R.id.camera_view)).takePicture();
                    ((CameraView)findViewById(R.id.camera_view)).takePictureSnapshot();
                }
            }
        };

        cameraView.setAutoFocusMarker(autoFocusMarker);

        // The shutter button takes a snapshot, which also arrives in onPictureTaken.
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraView)findViewById(R.id.camera_view)).takePictureSnapshot();
            }
        });

        // Runs for every captured picture: shows it with the loading view, recognizes its lines
        // and starts the translation request.
        BitmapCallback bitmapCallback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bmp) {
                // copy needs a config; when the source reports none, ARGB_8888 is used instead.
                Bitmap.Config bmConfig = bmp.getConfig();
                if(bmConfig == null)
                    bmConfig = Bitmap.Config.ARGB_8888;

                // Save a mutable copy of the passed value
                bitmap = bmp.copy(bmConfig, true);

                // Everything below works on the copy, never on bmp, so the later painting has a
                // mutable target.
                if(bitmap!=null) {
                    findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_prev)).setImageBitmap(bitmap);
                    findViewById(R.id.img_prev).setVisibility(View.VISIBLE);
                    preview = true;
                    // Cleared so text from an earlier picture is not returned with this one.
                    imgText = "";

                    TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

                    // With no recognizer available the picture stays shown as taken, the loading
                    // view hides and no request is sent.
                    if (!textRecognizer.isOperational()) {
                        findViewById(R.id.loading_container).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Text recognition is not available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();

                    // The recognizer is built and released for each picture; detect has to finish
                    // before release.
                    SparseArray<TextBlock> items = textRecognizer.detect(frame);
                    textRecognizer.release();
                    // Built by hand as a JSON object, for example lines "Hello" and "my world"
                    // give {"0":"Hello","1":"my+world"}; URL encoding turns quotes and backslashes
                    // into %22 and %5C, so a value cannot end its string early.
                    String ids = "{";
                    boolean is_first = true;
                    // Line keys run across all blocks, matching the order used when drawing the translations
                    int lineIndex = 0;
                    for (int i = 0; i < items.size(); i++) {
                        imgText += items.valueAt(i).getValue() + "\n";

                        TextBlock item = items.valueAt(i);

                        List<? extends Text> textComponents = item.getComponents();
                        for(Text currentText : textComponents) {
                            String str = currentText.getValue();
                            // Newlines are removed before encoding so each value stays one line.
                            str = str.replace("\n","");
                            try {
                                // If encoding fails, the raw text is sent as it is.
                                str = URLEncoder.encode(str, StandardCharsets.UTF_8.name());
                            } catch (Exception exception){}

                            // A comma goes only between entries, so an image with no text sends
                            // "{}".
                            if(is_first){
                                ids += "\""+lineIndex+"\":\""+str+"\"";
                                is_first = false;
                            }else{
                                ids += ",\""+lineIndex+"\":\""+str+"\"";
                            }
                            lineIndex++;

                        }
                    }

                    ids += "}";

                    // Source language defaults to the device's display language and target to
                    // "English" when the preferences are unset.
                    String from = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("firstLanguage", Locale.getDefault().getDisplayLanguage()).toString();
                    String to = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("secondLanguage", "English").toString();

                    String username = helper.getUsername();
                    image_translate(username,from,to,ids);
                }
            }

        };

        // onPictureTaken decodes the result asynchronously into bitmapCallback; the other
        // overrides only pass through to super.
        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                result.toBitmap(bitmapCallback);
            }

            @Override
            public void onPictureShutter() {
                super.onPictureShutter();
            }


        };

        cameraView.addCameraListener(cameraListener);

        // Without media permission this only asks for it, and onRequestPermissionsResult opens the
        // gallery once it is granted; either way the "imgok" preference is cleared.
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionUtils.isMediaPermissionGranted(CameraActivity.this)) {
                    PermissionUtils.requestMediaPermission(CameraActivity.this);
                } else {
                    startActivity(new Intent(context, GalleryActivity.class));
                    finish();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("imgok", "").apply();
                }
            }
        });
    }

    /**
     * With a preview shown, saves imgText, sets RESULT_OK and finishes; preview is cleared so a
     * second back press does not save again.
     */
    @Override
    public void onBackPressed() {
        if(preview) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("imgText", imgText).apply();
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            preview = false;
        }
        super.onBackPressed();
    }

    /**
     * Sends the encoded lines in the background, then on the main thread paints the returned
     * translations onto bitmap in the same line order that built content.
     */
    public void image_translate(String username, String firstLanguage, String secondLanguage, String content) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Argument order is action name, username, source language, target language and
                // the JSON content.
                return helper.getApiRequest(new String[]{"img_translate", username, firstLanguage, secondLanguage, content});
            }

            @Override
            protected void onPostExecute(String arrayInfoString) {
                // An empty reply draws nothing and leaves the preview as captured.
                if(!arrayInfoString.isEmpty()) {
                    try {
                        List<String> translations = new ArrayList<>();

                        // Expects {"status":"OK","info":{"content":...}}, where content is Base64
                        // of a JSON object with the same "0", "1", ... keys as the request.
                        JSONObject j_obj = (JSONObject) new JSONParser().parse(arrayInfoString);
                        if(((String)j_obj.get("status")).equals("OK")) {
                            String text = (String) ((JSONObject) j_obj.get("info")).get("content");
                            byte[] data = Base64.decode(text, Base64.DEFAULT);
                            String decoded_str = new String(data, StandardCharsets.UTF_8);
                            JSONObject ids = (JSONObject) new JSONParser().parse(decoded_str);

                            // Looks keys up as "0" to size-1 so list position equals line index; a
                            // missing key throws on toString and adds "" to keep later positions
                            // aligned.
                            for (int i = 0; i < ids.size(); i++) {
                                try {
                                    translations.add(ids.get(Integer.toString(i)).toString());
                                } catch (Exception exception) {
                                    translations.add("");
                                }
                            }

                            // Recognition runs again on the same bitmap to get the bounding boxes,
                            // walked block by block and line by line as when the request was
                            // built.
                            TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

                            if (!textRecognizer.isOperational()) {
                                return;
                            }

                            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                            SparseArray<TextBlock> items = textRecognizer.detect(frame);
                            textRecognizer.release();

                            // All boxes are filled before any text is drawn, so the second pass's
                            // getDominantColor reads the fill color rather than freshly drawn
                            // letters.
                            for (int i_out = 0; i_out < items.size(); i_out++) {
                                List<? extends Text> textComponents = items.valueAt(i_out).getComponents();
                                for(Text currentText : textComponents) {
                                    Canvas canvas = new Canvas(bitmap);

                                    Paint paint = new Paint();

                                    // fix_bounds clamps the box to the bitmap in place so getPixel
                                    // stays inside it.
                                    Rect rect =fix_bounds(currentText.getBoundingBox());
                                    int color = getDominantColor(bitmap,rect,4);
                                    int red = Color.red(color);
                                    int green = Color.green(color);
                                    int blue = Color.blue(color);

                                    // Alpha is forced to 255 so the fill fully hides the original
                                    // text.
                                    paint.setColor(Color.argb(255, red, green, blue)); // Set color to fill the rectangle
                                    RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

                                    // Set blend mode to source over
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                                    canvas.drawRect(rectF, paint);
                                }
                            }

                            // Counts lines in the same order as lineIndex; a translation index
                            // past the list end is caught and leaves the line untranslated.
                            int textIndex = 0;
                            for (int i_out = 0; i_out < items.size(); i_out++) {
                                List<? extends Text> textComponents = items.valueAt(i_out).getComponents();
                                for(Text currentText : textComponents) {
                                    textIndex++;


                                    String translated = "";
                                    try {
                                         translated = translations.get(textIndex-1);
                                    } catch (Exception exception) {}
                                    try {
                                        // Decoding turns "+" back into spaces, for example
                                        // "my+world" becomes "my world"; underscores and any
                                        // literal "%20" left over also become spaces.
                                        translated = URLDecoder.decode(translated, StandardCharsets.UTF_8.name()).replace("_"," ").replace("%20"," ");
                                    } catch (Exception exception) {}

                                    if(translated!="") {

                                        Canvas canvas = new Canvas(bitmap);

                                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                                        // Calculate the text width to fit
                                        Rect rect = fix_bounds(currentText.getBoundingBox());
                                        Rect textBounds = new Rect();

                                        // Starts at three quarters of the box height, then scales
                                        // by box width over measured width three times because
                                        // width does not grow exactly in step with size. For
                                        // example, a 200 by 40 box starts at 30, and a measured
                                        // 300 px gives 30 * 200 / 300 = 20; the integer arithmetic
                                        // rounds down.
                                        int fontSize = (rect.bottom-rect.top) / 4 * 3;
                                        textPaint.setTextSize(fontSize);
                                        textPaint.getTextBounds(translated, 0, translated.length(), textBounds);
                                        if(textBounds.width() != 0)
                                            fontSize = fontSize * rect.width() / textBounds.width();
                                        textPaint.setTextSize(fontSize);
                                        textPaint.getTextBounds(translated, 0, translated.length(), textBounds);
                                        if(textBounds.width() != 0)
                                            fontSize = fontSize * rect.width() / textBounds.width();
                                        textPaint.setTextSize(fontSize);
                                        textPaint.getTextBounds(translated, 0, translated.length(), textBounds);
                                        if(textBounds.width() != 0)
                                            fontSize = fontSize * rect.width() / textBounds.width();

                                        textPaint.setTextSize(fontSize);
                                        textPaint.getTextBounds(translated, 0, translated.length(), textBounds);
                                        // After fitting the width, text still taller than the box
                                        // is shrunk by the height ratio and measured again.
                                        if(textBounds.height() != 0)
                                            if(textBounds.height()>rect.height()){
                                                fontSize =  fontSize * rect.height() / textBounds.height();
                                                textPaint.setTextSize(fontSize);
                                                textPaint.getTextBounds(translated, 0, translated.length(), textBounds);
                                            }

                                        textPaint.setShadowLayer(1.0f,
                                                0.0f, 1.0f, Color.DKGRAY);

                                        // Offsets that center the text bounds in the box; drawText
                                        // takes a baseline, so y is placed at rect.bottom minus
                                        // the vertical offset.
                                        int x1 = (rect.width() - textBounds.width()) / 2;
                                        int y1 = (rect.height() - textBounds.height()) / 2;

                                        //opposite color
                                        int color = getDominantColor(bitmap, rect, 4);
                                        // Picks whichever of light gray (230) or dark gray (80)
                                        // lies farther from the fill. A fill of (200,200,200) is
                                        // about 52 from light and about 208 from dark, so dark
                                        // text is used.
                                        double distanceWithWhite = calculateColorDistance(color, Color.rgb(230,230,230));
                                        double distanceWithBlack = calculateColorDistance(color, Color.rgb(80,80,80));

                                        if (distanceWithWhite > distanceWithBlack) {
                                            textPaint.setColor(Color.rgb(230,230,230));
                                        } else {
                                            textPaint.setColor(Color.rgb(80,80,80));
                                        }

                                        textPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

                                        // Draw the translated text onto the canvas
                                        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                                        canvas.drawText(translated, rect.left+x1, rect.bottom-y1, textPaint);
                                    }
                                }
                            }

                            // Shows the painted bitmap and hides the loading view once every line
                            // is drawn.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((ImageView) findViewById(R.id.img_prev)).setImageBitmap(bitmap);
                                    } catch (Exception exception){}
                                    findViewById(R.id.img_prev).setVisibility(View.VISIBLE);

                                    findViewById(R.id.loading_container).setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception exception) {
                        // Any parse, cast or drawing failure ends the step here without updating
                        // the preview.
                        DriverManager.println("ERR_OUT: " + exception.toString());
                    }
                }
            }
        }.execute();
    }

    /**
     * Clamps each edge of the given Rect in place and returns the same object; negative edges
     * become 0 and edges past the bitmap become size - 1, so a right edge of 120 on a 100 px wide
     * bitmap becomes 99.
     */
    public Rect fix_bounds(Rect rect){
        if(rect.top<0)
            rect.top = 0;
        if(rect.top>bitmap.getHeight())
            rect.top = bitmap.getHeight()-1;

        if(rect.bottom<0)
            rect.bottom = 0;
        if(rect.bottom>bitmap.getHeight())
            rect.bottom = bitmap.getHeight()-1;

        if(rect.left<0)
            rect.left = 0;
        if(rect.left>bitmap.getWidth())
            rect.left = bitmap.getWidth()-1;

        if(rect.right<0)
            rect.right = 0;
        if(rect.right>bitmap.getWidth())
            rect.right = bitmap.getWidth()-1;

        return rect;
    }


    /**
     * Euclidean distance over red, green and blue, ignoring alpha; results range from 0 to about
     * 441.7.
     */
    public static double calculateColorDistance(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);

        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        return Math.sqrt(Math.pow(r2 - r1, 2) + Math.pow(g2 - g1, 2) + Math.pow(b2 - b1, 2));
    }

    /**
     * Puts a channel into precision-wide bins and returns the bin middle; with precision 4, 201
     * becomes 200 + 2 = 202 and 255 becomes 254, so the result stays within 0 to 255.
     */
    private static int roundColor(int color, int precision) {
        return (color / precision) * precision + (precision / 2);
    }

    /**
     * Samples a grid inside bounds, counts the binned colors and returns the most frequent one.
     * Ties go to the first entry the HashMap yields, since only a strictly larger count replaces
     * the current best.
     */
    public static int getDominantColor(Bitmap bitmap, Rect bounds, int precision) {
        Map<Integer, Integer> colorMap = new HashMap<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The y step equals the box height, so each column samples only its top row; a zero-height
        // box samples nothing because y < bottom fails at once.
        int step = (bounds.bottom-bounds.top) == 0 ? 1 : (bounds.bottom-bounds.top);

        // The x step is a twentieth of the box width plus one, so a 200 px wide box is sampled
        // every 11 px, about 20 columns.
        for (int x = bounds.left; x < width; x += (bounds.right-bounds.left)/20+1) {
            for (int y = bounds.top; y < bounds.bottom && y < height; y += step) {
                int pixel = bitmap.getPixel(x, y);

                int red = roundColor(Color.red(pixel), precision);
                int green = roundColor(Color.green(pixel), precision);
                int blue = roundColor(Color.blue(pixel), precision);

                int color = Color.rgb(red, green, blue);
                colorMap.put(color, colorMap.getOrDefault(color, 0) + 1);
            }
            // The first column at or past the right edge is still sampled
            if (x >= bounds.right) break;
        }

        // With no samples the result is -1, which as a color int is opaque white.
        int dominantColor = -1;
        int maxCount = 0;
        for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                dominantColor = entry.getKey();
            }
        }

        return dominantColor;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Any grant in the first result opens the gallery and clears "imgok", as the gallery
        // button does.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startActivity(new Intent(context, GalleryActivity.class));
            finish();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("imgok", "").apply();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads FLASH_INFO_AVAILABLE for camera id "0". When a flash exists, it sets torch or off and
     * mirrors that in the button's selected state; otherwise nothing changes. An access error is
     * only printed.
     */
    public void setFlash(boolean state){

        try {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics("0");
            isFlashSupported = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            if(isFlashSupported) {
                if (state) {
                    ((CameraView) findViewById(R.id.camera_view)).setFlash(Flash.TORCH);
                    findViewById(R.id.flash).setSelected(true);

                } else {
                    ((CameraView) findViewById(R.id.camera_view)).setFlash(Flash.OFF);
                    findViewById(R.id.flash).setSelected(false);

                }
                return;
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}

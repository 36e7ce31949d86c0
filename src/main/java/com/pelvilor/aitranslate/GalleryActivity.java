/*
 * Lets the user pick a picture from a device image folder, reads its text lines with on-device
 * recognition and draws their translations onto the picture in place. onCreate lists image folders
 * through MediaStore, onResume fills a three-column grid with the chosen folder's JPEG and PNG
 * files, and a tap hands the decoded picture to onBitmapReady. That method copies it into the
 * shared static bitmap and sends the recognized lines as a numbered JSON map through
 * Helper.getApiRequest on an AsyncTask. image_translate's callback then paints over each line's
 * box and writes the matching translation there. The recognized text is kept in imgText and stored
 * in preferences when the user backs out of the preview.
 */
package com.pelvilor.aitranslate;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.pelvilor.aitranslate.adapter.AdapterGallery;
import com.pelvilor.aitranslate.adapter.GalleryListActivity;
import com.pelvilor.aitranslate.model.ModelPhotoAlbum;

import java.io.File;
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

public class GalleryActivity extends ComponentActivity {
    
    /**
     * Set to this in onCreate; used as the grid layout manager's context and to start
     * GalleryListActivity.
     */
    Context context;
    /**
     * Image paths of the open album; grid positions index into this list, and it is cleared and
     * refilled on every onResume.
     */
    ArrayList<String> mList = new ArrayList<>();
    /**
     * Index into list of the album that onResume shows.
     */
    public static int pos;
    /**
     * Albums found by getImageDirectories in onCreate, one per folder that holds images.
     */
    public static ArrayList<ModelPhotoAlbum> list;
    /**
     * Static mutable copy of the picked picture; the box clearing and text drawing in
     * image_translate write into it, and fix_bounds clamps boxes against its size.
     */
    public static Bitmap bitmap;
    public Helper helper;
    /**
     * True once a picture is shown; onBackPressed only stores imgText and returns a result when it
     * is set.
     */
    boolean preview = false;
    /**
     * Text of every recognized block, each followed by a newline; reset for each new picture.
     */
    String imgText = "";
    
    @Override
    public void onResume() {
        // Runs after onCreate and each time the activity comes back, so the album is re-read and
        // files added meanwhile show up; with no albums the grid is left untouched.
        super.onResume();
        Log.d("FadeMove","onResume: Ok");
        if (!list.isEmpty()) {
            File directory = new File(list.get(pos).imagePath).getParentFile();
            // listFiles returns null when the directory cannot be read or is gone; the album then
            // shows no images.
            File[] files = directory.listFiles();
            if (files == null) files = new File[0];
            ((TextView)findViewById(R.id.text_title)).setText(list.get(pos).folderName);
            getFiles(files);
        }
    }
    
    public void onBitmapReady(Bitmap bitmap) {
        // A null picture, such as a file that could not be decoded, ends the activity with
        // RESULT_OK and an empty result intent.
        if (bitmap == null) {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
            return;
        } else {
            ((TextView)findViewById(R.id.text_title)).setText("Gallery");
            findViewById(R.id.img_done).setVisibility(View.GONE);
        }
        
        // bitmap is ready to use
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        this.bitmap = bitmap.copy(bitmapConfig, true);
        
        // copy returns null when the copy cannot be made; the method then stops before the loading
        // view is shown.
        if (this.bitmap == null) return;
        findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.img_prev)).setImageBitmap(this.bitmap);
        findViewById(R.id.img_prev).setVisibility(View.VISIBLE);
        preview=true;
        imgText = "";
        TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        
        // If the recognizer is not operational, the picture stays as it is, the loading view
        // hides and no request is sent.
        if (!textRecognizer.isOperational()) {
            findViewById(R.id.loading_container).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Text recognition is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        Frame frame = new Frame.Builder().setBitmap(this.bitmap).build();
        SparseArray<TextBlock> textBlockSparseArray = textRecognizer.detect(frame);
        // The recognizer is released right after the one detect call and rebuilt in
        // image_translate.
        textRecognizer.release();
        // The request map is built by hand; lines "Hello world" and "Exit" give
        // {"0":"Hello+world","1":"Exit"}.
        StringBuilder stringBuilder = new StringBuilder("{");
        boolean isFirst = true;
        // Line keys run across all blocks, in the order the translations are drawn back
        int lineIndex = 0;
        for (int i = 0; i < textBlockSparseArray.size(); i++) {
            // imgText takes whole block text, while the request takes each line of the block
            // separately.
            imgText+=textBlockSparseArray.valueAt(i).getValue()+"\n";
            
            TextBlock textBlock = textBlockSparseArray.valueAt(i);
            for (Text component : textBlock.getComponents()) {
                
                // Newlines are dropped and URL encoding turns spaces into '+' and escapes quotes
                // and backslashes, so each value stays a valid JSON string.
                String encoded = component.getValue().replace("\n", "");
                try {
                    encoded = URLEncoder.encode(encoded, StandardCharsets.UTF_8.name());
                } catch (Exception e) {
                
                }
                if (isFirst) {
                    stringBuilder.append("\"" + String.valueOf(lineIndex) + "\":\"").append(encoded).append("\"");
                    isFirst = false;
                } else {
                    stringBuilder.append(",\"" + String.valueOf(lineIndex) + "\":\"").append(encoded).append("\"");
                }
                lineIndex++;
            }
            
        }
        
        stringBuilder.append("}");
        
        // Source language falls back to the device locale's display name, target language to
        // English.
        String language1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("firstLanguage", Locale.getDefault().getDisplayLanguage()).toString();
        
        String language2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("secondLanguage", "English").toString();
        // The username from Helper is sent as the request id.
        image_translate(helper.getUsername(), language1, language2, stringBuilder.toString());
    }
    
    public void image_translate(String id, String lang1, String lang2, String text) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return helper.getApiRequest(new String[]{"img_translate", id, lang1, lang2, text});
            }
            
            @Override
            protected void onPostExecute(String result) {
                // Handle the result here
                if (!result.isEmpty()) {
                    try {
                        List<String> values = new ArrayList<String>();
                        int wordIndex = 0;
                        JSONParser jsonParser = new JSONParser();
                        // The reply is expected as {"status":"OK","info":{"content":...}} where
                        // content is Base64 of UTF-8 JSON; any other status does nothing further,
                        // and parse or cast failures fall to the catch below.
                        JSONObject jsonObject = (JSONObject) jsonParser.parse(result);
                        String status = (String) jsonObject.get("status");
                        if (status.equals("OK")) {
                            JSONObject infoObject = (JSONObject) jsonObject.get("info");
                            String jsons = (String) infoObject.get("content");
                            byte[] decodedBytes = Base64.decode(jsons, 0);
                            String decodedValue = new String(decodedBytes, StandardCharsets.UTF_8);
                            
                            jsonParser = new JSONParser();
                            jsonObject = (JSONObject) jsonParser.parse(decodedValue);
                            
                            // Builds values so that values[i] holds the decoded entry under key
                            // "i"; a missing key makes get return null, toString throws and "" is
                            // stored, keeping positions aligned. Keys "0", "1" and "3" give size 3
                            // and the list [v0, v1, ""].
                            for (int i = 0; i < jsonObject.size(); i++) {
                                try {
                                    
                                    values.add(jsonObject.get(Integer.toString(i)).toString());
                                } catch (Exception e) {
                                    values.add("");
                                    
                                }
                            }
                            
                            // Recognition runs again on the same bitmap; translations are matched
                            // by position only, so the lines must come back in the same order and
                            // number as in onBitmapReady.
                            TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
                            
                            if (!textRecognizer.isOperational()) {
                                return;
                            }
                            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                            SparseArray<TextBlock> textBlockSparseArray = textRecognizer.detect(frame);
                            textRecognizer.release();
                            
                            // paint over the original words with their background color
                            for (int i = 0; i < textBlockSparseArray.size(); i++) {
                                
                                TextBlock textBlock = textBlockSparseArray.valueAt(i);
                                for (Text component : textBlock.getComponents()) {
                                    
                                    // All boxes are filled first with their own dominant color,
                                    // fully opaque, which hides the original words before any
                                    // translation is drawn.
                                    Canvas canvas = new Canvas(bitmap);
                                    
                                    Rect rect_text = component.getBoundingBox();
                                    rect_text = fix_bounds(rect_text);
                                    int dominantColor = getDominantColor(bitmap, rect_text, 4);
                                    
                                    int red = Color.red(dominantColor);
                                    int green = Color.green(dominantColor);
                                    int blue = Color.blue(dominantColor);
                                    
                                    Paint paint = new Paint();
                                    paint.setColor(Color.argb(255, red, green, blue));
                                    RectF rectangle = new RectF(rect_text.left, rect_text.top, rect_text.right, rect_text.bottom);
                                    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
                                    paint.setXfermode(mode);
                                    canvas.drawRect(rectangle, paint);
                                    
                                }
                            }
                            wordIndex = 0;
                            
                            // draw the translated words into the cleared boxes
                            for (int i = 0; i < textBlockSparseArray.size(); i++) {
                                
                                TextBlock textBlock = textBlockSparseArray.valueAt(i);
                                for (Text component : textBlock.getComponents()) {
                                    String translated = component.getValue();
                                    try {
                                        // wordIndex counts every line across all blocks, as the
                                        // keys that were sent do. When wordIndex runs past the end
                                        // of values, get throws and the line is skipped.
                                        translated = values.get(wordIndex);
                                        try {
                                            // Decoding turns '+' back into spaces; underscores and
                                            // any literal "%20" that survive are then turned into
                                            // spaces too.
                                            translated = URLDecoder.decode(translated, StandardCharsets.UTF_8.name());
                                            translated = translated.replace("_", " ");
                                            translated = translated.replace("%20", " ");
                                        } catch (Exception e) {
                                        }
                                    } catch (Exception e) {
                                        translated = "";
                                    }
                                    // The index moves on even for skipped lines, so later lines
                                    // still get their own translation.
                                    wordIndex = wordIndex + 1;
                                    if (translated == "") {
                                        continue;
                                    }
                                    
                                    Canvas canvas = new Canvas(bitmap);
                                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    
                                    Rect rect_text = component.getBoundingBox();
                                    rect_text = fix_bounds(rect_text);
                                    Rect bounds = new Rect();
                                    // Starts at three quarters of the box height, then scales by
                                    // box width over measured width three times, because integer
                                    // sizes and glyph metrics do not scale exactly. A 200x40 box
                                    // starts at 30; text measured 300 wide gives 30*200/300 = 20.
                                    int textSize = (rect_text.bottom - rect_text.top) / 4 * 3;
                                    textPaint.setTextSize(textSize);
                                    textPaint.getTextBounds(translated, 0, translated.length(), bounds);
                                    if (bounds.width() != 0) {
                                        textSize = textSize * rect_text.width() / bounds.width();
                                    }
                                    textPaint.setTextSize(textSize);
                                    textPaint.getTextBounds(translated, 0, translated.length(), bounds);
                                    if (bounds.width() != 0) {
                                        textSize = textSize * rect_text.width() / bounds.width();
                                    }
                                    textPaint.setTextSize(textSize);
                                    textPaint.getTextBounds(translated, 0, translated.length(), bounds);
                                    if (bounds.width() != 0) {
                                        textSize = textSize * rect_text.width() / bounds.width();
                                    }
                                    textPaint.setTextSize(textSize);
                                    textPaint.getTextBounds(translated, 0, translated.length(), bounds);
                                    
                                    // If the width fit leaves the text taller than the box, the
                                    // size is scaled down to the box height as well.
                                    if (bounds.height() != 0 && bounds.height() > rect_text.height()) {
                                        textSize = textSize * rect_text.height() / bounds.height();
                                        textPaint.setTextSize(textSize);
                                        textPaint.getTextBounds(translated, 0, translated.length(), bounds);
                                        
                                    }
                                    
                                    textPaint.setShadowLayer(1, 0, 1, Color.DKGRAY);
                                    // Centers the text in the box: a 200x40 box with 180x20 text
                                    // gives an x offset of 10 and a baseline 10 above the bottom.
                                    int translateX_Center = (rect_text.width() - bounds.width()) / 2;
                                    int translateY_Center = (rect_text.height() - bounds.height()) / 2;
                                    
                                    // The box now holds the solid fill from the first pass, so
                                    // this yields that fill color.
                                    int dominantColor = getDominantColor(bitmap, rect_text, 4);
                                    // Use the text color that lies farther from the background color
                                    
                                    double whiteDistance = calculateColorDistance(dominantColor, Color.rgb(230, 230, 230));
                                    double blackDistance = calculateColorDistance(dominantColor, Color.rgb(80, 80, 80));
                                    
                                    
                                    // Picks the text shade farther from the background: a fill of
                                    // (250,250,250) is about 34.6 from the light shade and 294.4
                                    // from the dark one, so dark text is used.
                                    if (whiteDistance > blackDistance) {
                                        textPaint.setColor(Color.rgb(230, 230, 230));
                                    } else {
                                        textPaint.setColor(Color.rgb(80, 80, 80));
                                    }
                                    
                                    textPaint.setShadowLayer(1, 0, 1, Color.DKGRAY);
                                    // SRC writes the glyph pixels straight over the fill instead
                                    // of blending with it.
                                    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                                    textPaint.setXfermode(mode);
                                    canvas.drawText(translated, rect_text.left + translateX_Center, rect_text.bottom - translateY_Center, textPaint);
                                    
                                    
                                }
                            }
                            
                            // Shows the finished picture and hides the loading view.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try{
                                    ((ImageView)findViewById(R.id.img_prev)).setImageBitmap(bitmap);
                                    }catch(Exception e){}
                                    findViewById(R.id.img_prev).setVisibility(View.VISIBLE);
                                    findViewById(R.id.loading_container).setVisibility(View.GONE);
                                }
                            });
                            
                        }
                    } catch (Exception e) {
                        DriverManager.println("ERR_OUT: " + e.toString());
                    
                    }
                    
                }
            }
        }.execute();
    }
    
    /**
     * Clamps the box into the bitmap by changing the given Rect in place and returning it;
     * negatives become 0 and values past the size become size minus one, so for width 800 a left
     * of -5 becomes 0 and a right of 820 becomes 799. A value exactly equal to the size is kept.
     */
    public Rect fix_bounds(Rect rect_text) {
        if (rect_text.top < 0) {
            rect_text.top = 0;
        }
        if (rect_text.top > bitmap.getHeight()) {
            rect_text.top = bitmap.getHeight() - 1;
        }
        if (rect_text.bottom < 0) {
            rect_text.bottom = 0;
        }
        if (rect_text.bottom > bitmap.getHeight()) {
            rect_text.bottom = bitmap.getHeight() - 1;
        }
        if (rect_text.left < 0) {
            rect_text.left = 0;
        }
        if (rect_text.left > bitmap.getWidth()) {
            rect_text.left = bitmap.getWidth() - 1;
        }
        if (rect_text.right < 0) {
            rect_text.right = 0;
        }
        if (rect_text.right > bitmap.getWidth()) {
            rect_text.right = bitmap.getWidth() - 1;
        }
        return rect_text;
    }
    
    /**
     * Euclidean distance in RGB with alpha ignored; results range from 0 to about 441.7 for black
     * against white.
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
     * Round colors to their nearest cluster center.
     *
     * @param color     The color value.
     * @param threshold The threshold value for rounding.
     * @return The rounded color value.
     */
    private static int roundColor(int color, int threshold) {
        // Maps a channel to the center of its bucket of width threshold by integer division; with
        // threshold 4, 130 gives 128+2=130, 255 gives 254 and 1 gives 2.
        return ((color / threshold) * threshold) + (threshold / 2);
    }
    
    /**
     * Get the dominant color from a bitmap within a given rectangle.
     *
     * @param bitmap The bitmap to analyze.
     * @param rect   The rectangle of the bitmap to analyze.
     * @return The dominant color as a 32-bit ARGB integer.
     */
    public static int getDominantColor(Bitmap bitmap, Rect rect, int threshold) {
        // Counts sampled pixels by rounded color and returns the most frequent, always fully
        // opaque; ties go to whichever the HashMap yields first. With no samples, such as a
        // zero-height box, it returns -1, which as ARGB is opaque white.
        Map<Integer, Integer> colorFrequencyMap = new HashMap<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step;
        int maxFrequency = 0;
        int dominantColor = -1;
        
        int rectHeight = rect.bottom - rect.top;
        int rectWidth = rect.right - rect.left;
        // The step is the full box height, so each column is sampled once, at rect.top; for a
        // zero-height box the step is 1 but the inner loop never runs.
        step = rectHeight == 0 ? 1 : rectHeight;
        // Columns are spaced rectWidth/20+1 apart, so a box 100 wide is sampled every 6 pixels;
        // the loop stops after the first column at or past rect.right, or at the bitmap's width.
        for (int x = rect.left; x < width; x += (rectWidth / 20) + 1) {
            for (int y = rect.top; y < rect.bottom && y < height; y += step) {
                int pixel = bitmap.getPixel(x, y);
                int red = roundColor(Color.red(pixel), threshold);
                int green = roundColor(Color.green(pixel), threshold);
                int blue = roundColor(Color.blue(pixel), threshold);
                int roundedColor = Color.rgb(red, green, blue);
                
                colorFrequencyMap.put(roundedColor, colorFrequencyMap.getOrDefault(roundedColor, 0) + 1);
            }
            if (x >= rect.right) {
                break;
            }
        }
        
        for (Map.Entry<Integer, Integer> entry : colorFrequencyMap.entrySet()) {
            if (entry.getValue() > maxFrequency) {
                maxFrequency = entry.getValue();
                dominantColor = entry.getKey();
            }
        }
        
        return dominantColor;
    }
    
    private void getFiles(File[] files) {
        // Keeps only paths ending in .jpg, .png or .jpeg, in any letter case, in the order
        // listFiles returns them.
        mList.clear();
        for (File file : files) {
            if (file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".png") || file.getPath().toLowerCase().endsWith(".jpeg")) {
                Log.d("FadeMove", "getFiles: " + file.getPath());
                mList.add(file.getPath());
            }
        }
        
        ((RecyclerView)findViewById(R.id.recycler_view)).setAdapter(new AdapterGallery(mList, new AdapterGallery.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile returns null for a file it cannot decode, which makes onBitmapReady
                // end the activity.
                onBitmapReady(BitmapFactory.decodeFile(mList.get(pos), options));
            }
        }));
        
        ((RecyclerView)findViewById(R.id.recycler_view)).setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper must exist before a picture is picked, since onBitmapReady and image_translate
        // both use it.
        helper = new Helper(this);
        setContentView(R.layout.activity_gallery);
        context = this;
        
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
                onBackPressed();
            }
        });
        
        findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
                startActivity(new Intent(context, GalleryListActivity.class));
            }
        });
        // Albums are loaded here, before onResume first reads list and pos.
        list = getImageDirectories(context);
        
    }
    
    @Override
    public void onBackPressed() {
        // With a preview shown, the recognized text and an "imgok" flag are stored in default
        // preferences, and the activity finishes with RESULT_OK.
        if (preview) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("imgText",imgText).apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("imgok","OK").apply();
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
            preview = false;
            
        }
        super.onBackPressed();
    }
    
    public ArrayList<ModelPhotoAlbum> getImageDirectories(Context context) {
        ArrayList<ModelPhotoAlbum> directories = new ArrayList<>();
        ArrayList<String> directoryPaths = new ArrayList<>();
        
        String[] projection = {MediaStore.Images.Media.DATA};
        
        // Selects every image MIME type except the GIF ones; no sort order is passed, so album
        // order follows the provider's default.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%'  AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/gif'  AND " + MediaStore.Images.Media.MIME_TYPE + " != 'image/giff' ", null, null);
        
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The DATA column holds the image's file path, from which the folder is taken.
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                File imageFile = new File(imagePath);
                String folderName = imageFile.getParentFile().getName();
                
                // Albums are keyed by the folder's full path and named by the folder's name, so
                // two folders with the same name stay two albums. An album's cover is its first
                // image, provided that file exists.
                if (!directoryPaths.contains(imageFile.getParent())) {
                    directoryPaths.add(imageFile.getParent());
                    // The folder path is recorded even when its first image is missing, so such a
                    // folder gets no album even if later images exist.
                    if (imageFile.exists()) {
                        directories.add(new ModelPhotoAlbum(folderName, imagePath));
                        Log.d("TAG", "getImageDirectories: " + folderName);
                        Log.d("TAG", "getImageDirectories: " + imagePath);
                    }
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it held any rows.
        if (cursor != null) cursor.close();
        
        return directories;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

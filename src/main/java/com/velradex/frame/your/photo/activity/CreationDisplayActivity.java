/*
 * Scans the app folder on external storage for PNG files, sorts them newest first into the static
 * creations list and binds a grid adapter to that list. The grid decodes a downsampled thumbnail
 * on every bind. onCreate wires the click listener and then loads the list. A tap hands the path,
 * a creation flag and the grid position to ShareActivityMain and waits for a result. Because the
 * list is static and shared, a reload clears and refills the same list object, and then replaces
 * the adapter so the grid's count follows it.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "My Creations": the PNGs saved in the app folder on external storage, newest first, as a grid
 * of thumbnails. A tap opens ShareActivityMain in creation mode on that image; a delete there
 * comes back as a result and the grid is rebuilt.
 */
public class CreationDisplayActivity extends Activity {

    /**
     * The saved images, newest first. ShareActivityMain adds one flipper child per entry, so a
     * grid position is also a flipper child index.
     */
    public static List<File> creations = new ArrayList<>();
    /**
     * Request code checked in onActivityResult. Results for other requests, or results other than
     * RESULT_OK, leave the grid as it is.
     */
    private static final int SHARE_REQUEST = 1;
    /**
     * Thumbnails are decoded at the smallest power-of-two sample keeping both sides at or above
     * this size.
     */
    private static final int THUMB_SIZE = 200;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creations);
        setTitle("My Creations");
        // The grid must be found before loadCreations runs, since loadCreations sets the adapter
        // on it.
        grid = (GridView) findViewById(R.id.creations_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(CreationDisplayActivity.this, ShareActivityMain.class);
                // position indexes creations. It stays valid because the adapter is always rebuilt
                // right after the list changes.
                intent.putExtra("share_path", creations.get(position).getAbsolutePath());
                intent.putExtra("isCreation", true);
                intent.putExtra("position", position);
                startActivityForResult(intent, SHARE_REQUEST);
            }
        });
        loadCreations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShareActivityMain reports a delete with the removed file's path in "deleted_path".
        if (requestCode == SHARE_REQUEST && resultCode == RESULT_OK && data != null
                && data.getStringExtra("deleted_path") != null) {
            loadCreations();
        }
    }

    /**
     * Refills creations from the folder PhotoFrameActivity.saveBitmap writes to, newest first by
     * last modified time, and gives the grid a new adapter on it.
     */
    private void loadCreations() {
        // The list is cleared in place rather than replaced, so anything holding the static list
        // sees the new contents.
        creations.clear();
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.defaultTitle);
        // listFiles returns null when the folder is missing or cannot be listed. The list then
        // stays empty and the grid shows no cells.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // The extension check ignores case, so .PNG counts too. Subfolders and files of
                // other types are skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    creations.add(file);
                }
            }
        }
        Collections.sort(creations, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a gives descending order, newest first. Long.compare avoids
                // the overflow that subtracting the two times could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // A new adapter makes the grid re-read the count and rebind every visible cell.
        grid.setAdapter(new CreationAdapter());
    }

    /**
     * Returns the image decoded at a reduced size for a thumbnail, or null if it cannot be read.
     */
    private static Bitmap decodeThumbnail(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the dimensions are read and no pixels are allocated. When
        // the file cannot be decoded, the loop below does not run and scale stays 1.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        // For a 1600x1200 image: the halves 800 and 600 are both at least 200, so scale becomes 2.
        // Then 400 and 300 pass, so scale becomes 4. Then 200 and 150 fail. The result is scale 4,
        // a 400x300 bitmap.
        while (bounds.outWidth / scale / 2 >= THUMB_SIZE && bounds.outHeight / scale / 2 >= THUMB_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        // A fresh Options object is used so inJustDecodeBounds is off and real pixels are decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * One square thumbnail per entry of creations.
     */
    private class CreationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return creations.size();
        }

        @Override
        public Object getItem(int position) {
            return creations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells arrive as convertView and already have their size and scale type.
            // Only new cells are set up.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // 110 dp in pixels, for example 220 px at density 2.
                int size = (int) (110 * getResources().getDisplayMetrics().density);
                imageView = new ImageView(CreationDisplayActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Decoded on the UI thread on every bind, including recycled cells. A null result
            // leaves the cell blank.
            imageView.setImageBitmap(decodeThumbnail(creations.get(position)));
            return imageView;
        }
    }
}

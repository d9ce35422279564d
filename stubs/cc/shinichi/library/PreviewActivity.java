// Stand-in for an image-preview library's viewer activity: not served here. Built in code: the image
// at the index, full screen, with optional close and download buttons.
package cc.shinichi.library;

import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {

    static final String EXTRA_IMAGES = "images";
    static final String EXTRA_INDEX = "index";
    static final String EXTRA_SHOW_CLOSE = "showClose";
    static final String EXTRA_SHOW_DOWNLOAD = "showDownload";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // Only the image at the given index is shown, with no paging to the other images in the
        // list, unlike the library's viewer, which lets the user swipe through the whole list.
        image = images.get(getIntent().getIntExtra(EXTRA_INDEX, 0));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(this).load(image).into(imageView);

        if (getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE, false)) {
            ImageButton close = addButton(root, android.R.drawable.ic_menu_close_clear_cancel, Gravity.TOP | Gravity.END);
            close.setContentDescription("close");
            close.setOnClickListener(v -> finish());
        }
        if (getIntent().getBooleanExtra(EXTRA_SHOW_DOWNLOAD, false)) {
            ImageButton download = addButton(root, android.R.drawable.ic_menu_save, Gravity.BOTTOM | Gravity.END);
            download.setContentDescription("download");
            download.setOnClickListener(v -> download());
        }
        setContentView(root);
    }

    private ImageButton addButton(FrameLayout root, int icon, int gravity) {
        float density = getResources().getDisplayMetrics().density;
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density), gravity);
        int margin = (int) (16 * density);
        lp.setMargins(margin, margin, margin, margin);
        root.addView(button, lp);
        return button;
    }

    /** Copies the shown image into Pictures/inine and publishes it to the gallery. */
    private void download() {
        String name = Uri.parse(image).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String suffix = dot >= 0 ? name.substring(dot) : ".png";
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "inine");
        dir.mkdirs();
        try {
            File target = File.createTempFile("inine_", suffix, dir);
            try (InputStream in = open(image); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
            Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private InputStream open(String image) throws IOException {
        if (image.startsWith(ASSET_PREFIX)) {
            return getAssets().open(image.substring(ASSET_PREFIX.length()));
        }
        if (image.contains("://")) {
            return getContentResolver().openInputStream(Uri.parse(image));
        }
        return new FileInputStream(image);
    }
}

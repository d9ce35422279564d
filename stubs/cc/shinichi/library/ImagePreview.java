// Stand-in for the image-preview library's builder (BigImageViewPager's ImagePreview): not served here.
// It collects the images, the index and two button options, and starts PreviewActivity.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class ImagePreview {

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private final ArrayList<String> images = new ArrayList<>();
    private boolean showClose;
    private boolean showDownload;

    private ImagePreview() {
    }

    /** The shared builder. */
    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    /** The context that starts the viewer. */
    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** Index of the image shown first. */
    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    /** The images: file paths or file:///android_asset/ URLs. */
    public ImagePreview setImageList(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    /** A single image. */
    public ImagePreview setImage(String image) {
        images.clear();
        images.add(image);
        index = 0;
        return this;
    }

    /** Shows a close button. */
    public ImagePreview setShowCloseButton(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    /** Shows a download button that saves the image to the gallery. */
    public ImagePreview setShowDownButton(boolean showDownload) {
        this.showDownload = showDownload;
        return this;
    }

    /** Starts the viewer, then clears the builder for the next use. */
    public void start() {
        Intent intent = new Intent(context, PreviewActivity.class)
                .putStringArrayListExtra(PreviewActivity.EXTRA_IMAGES, new ArrayList<>(images))
                .putExtra(PreviewActivity.EXTRA_INDEX, index)
                .putExtra(PreviewActivity.EXTRA_SHOW_CLOSE, showClose)
                .putExtra(PreviewActivity.EXTRA_SHOW_DOWNLOAD, showDownload);
        context.startActivity(intent);
        context = null;
        index = 0;
        images.clear();
        showClose = false;
        showDownload = false;
    }
}

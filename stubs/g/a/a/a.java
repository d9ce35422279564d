// Stand-in for an image-preview library's builder (obfuscated g.a.a.a): not served here. It collects
// the images, the index and two button options, and starts PreviewActivity.
package g.a.a;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class a {

    private static final a INSTANCE = new a();

    private Context context;
    private int index;
    private final ArrayList<String> images = new ArrayList<>();
    private boolean showClose;
    private boolean showDownload;

    private a() {
    }

    /** The shared builder. */
    public static a l() {
        return INSTANCE;
    }

    /** The context that starts the viewer. */
    public a F(Context context) {
        this.context = context;
        return this;
    }

    /** Index of the image shown first. */
    public a I(int index) {
        this.index = index;
        return this;
    }

    /** The images: file paths or file:///android_asset/ URLs. */
    public a H(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    /** A single image. */
    public a G(String image) {
        images.clear();
        images.add(image);
        index = 0;
        return this;
    }

    /** Shows a close button. */
    public a J(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    /** Shows a download button that saves the image to the gallery. */
    public a K(boolean showDownload) {
        this.showDownload = showDownload;
        return this;
    }

    /** Starts the viewer, then clears the builder for the next use. */
    public void L() {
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

/* Stand-in for the APV PDF library's page view: a plain stand-in that only lets the app's code run.
 * Shows the provider's pages one below the other, as wide as the view (zoomWidth), as bitmaps
 * rendered by pdfbox-android (see PDF); a vertical drag scrolls. Only the pages on screen
 * are kept rendered. */
package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cx.hell.android.pdfview.Bookmark;
import cx.hell.android.pdfview.PDFPagesProvider;

public class PagesView extends View {

    private static final int GAP = 8;

    private final SparseArray<Bitmap> rendered = new SparseArray<>();
    private final GestureDetector gestures;
    private PDFPagesProvider provider;
    private int[] heights = new int[0];
    private int heightsWidth = -1;
    private float scrollY;

    public PagesView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(scrollY + dy);
                return true;
            }
        });
    }

    public void setPagesProvider(PDFPagesProvider provider) {
        this.provider = provider;
        heightsWidth = -1;
        clearRendered();
        invalidate();
    }

    /** The stand-in keeps no bookmarks: the document starts at its first page. */
    public void setStartBookmark(Bookmark bookmark, String file) {
        scrollTo(0);
    }

    /** Pages are drawn as wide as the view. */
    public void zoomWidth() {
        heightsWidth = -1;
        clearRendered();
        invalidate();
    }

    private void clearRendered() {
        for (int i = 0; i < rendered.size(); i++) {
            rendered.valueAt(i).recycle();
        }
        rendered.clear();
    }

    private void measurePages(int width) {
        if (heightsWidth == width || provider == null) {
            return;
        }
        heights = new int[provider.getPageCount()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = provider.getPageHeight(i, width);
        }
        heightsWidth = width;
    }

    private void scrollTo(float y) {
        int total = GAP;
        for (int h : heights) {
            total += h + GAP;
        }
        scrollY = Math.max(0, Math.min(y, total - getHeight()));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        zoomWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - 2 * GAP;
        if (provider == null || width <= 0) {
            return;
        }
        measurePages(width);
        float top = GAP - scrollY;
        for (int i = 0; i < heights.length; i++) {
            boolean visible = top + heights[i] > 0 && top < getHeight();
            Bitmap bitmap = rendered.get(i);
            if (visible) {
                if (bitmap == null) {
                    bitmap = provider.renderPage(i, width);
                    rendered.put(i, bitmap);
                }
                canvas.drawBitmap(bitmap, GAP, top, null);
            } else if (bitmap != null) {
                rendered.remove(i);
                bitmap.recycle();
            }
            top += heights[i] + GAP;
        }
    }
}

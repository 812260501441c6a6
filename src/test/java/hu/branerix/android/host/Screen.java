/*
 * save makes a white RGB image the size of the root view and hands it to paint. paint walks the
 * view tree depth-first, skipping hidden or zero-sized views, and draws each view's background, an
 * ImageView's drawable inside its padding, and a TextView's text, at positions from
 * getLocationInWindow. Children are painted after their parent, so they cover it. draw turns only
 * color and bitmap drawables into pixels; other drawables leave nothing.
 */
package hu.branerix.android.host;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The host's screen: paints a window's views (backgrounds, images and texts at their laid-out
 * places) into a PNG, since Robolectric's own canvas keeps no pixels.
 */
public class Screen {

    public static void save(View root, File png) throws IOException {
        // BufferedImage throws on a zero width or height, so the root must already be laid out.
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint(g, root);
        g.dispose();
        // mkdirs lets the PNG go into a folder that does not exist yet.
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
    }

    private static void paint(Graphics2D g, View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int w = view.getWidth(), h = view.getHeight();
        draw(g, view.getBackground(), at[0], at[1], w, h);
        if (view instanceof ImageView) {
            draw(g, ((ImageView) view).getDrawable(), at[0] + view.getPaddingLeft(), at[1] + view.getPaddingTop(),
                    w - view.getPaddingLeft() - view.getPaddingRight(), h - view.getPaddingTop() - view.getPaddingBottom());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            // The view's text size is in pixels; it is floored at 8 so a tiny or zero size still
            // gives a usable font.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (int) text.getTextSize())));
            // Centres the baseline vertically. With height 40, ascent 12 and descent 3, y = top +
            // (40 + 12 - 3) / 2 = top + 24.
            int y = at[1] + (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
            g.drawString(String.valueOf(text.getText()), at[0] + view.getPaddingLeft(), y);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                paint(g, group.getChildAt(i));
            }
        }
    }

    private static void draw(Graphics2D g, Drawable drawable, int x, int y, int w, int h) {
        if (drawable == null) {
            return;
        }
        // getCurrent resolves a state container to the drawable for its current state, so
        // selectors draw what they show now.
        Drawable current = drawable.getCurrent();
        if (current instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) current).getColor(), true));
            g.fillRect(x, y, w, h);
        } else if (current instanceof BitmapDrawable && ((BitmapDrawable) current).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
            // Copies the bitmap pixel by pixel into an ARGB image so alpha is kept, then scales it
            // to the target box.
            BufferedImage pixels = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int px = 0; px < bitmap.getWidth(); px++) {
                for (int py = 0; py < bitmap.getHeight(); py++) {
                    pixels.setRGB(px, py, bitmap.getPixel(px, py));
                }
            }
            g.drawImage(pixels, x, y, w, h, null);
        }
    }
}

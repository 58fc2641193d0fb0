/*
 * Renders one string with an AWT font into a grayscale image and packs its pixels into a byte
 * array with datawidth bits per pixel, MSB first. The bits either run as one continuous stream or
 * start each row on a fresh byte. The glyph keeps its width, its byte count and an offset that the
 * caller sets later. The write methods print the offset, the width and the bytes as text, and
 * instances sort by their string.
 */
package cyverix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedWriter;

/**
 * Bitmap data of one glyph
 *
 */
public class LcdGlyph implements Comparable<LcdGlyph> {

    private final String glyph;
    private final int width, height;
    private final byte[] data;
    private int offset;

    public LcdGlyph(String glyph, Font font, int datawidth, boolean packed) {
        this.glyph = glyph;

        // Breite und Höhe wie in LcdGlyphs, die Grundlinie liegt beim Ascent
        FontRenderContext context = new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
        // Bounds come from the font's string bounds at default hints; bounds.y is negative (the
        // ascent above the baseline), so drawing at -bounds.y puts the baseline at the ascent.
        Rectangle bounds = font.getStringBounds(glyph, context).getBounds();
        width = bounds.width;
        height = bounds.height;

        // BufferedImage rejects a width of zero, which an empty string produces, so the image is
        // at least one pixel wide while the loops still use width.
        BufferedImage image = new BufferedImage(Math.max(width, 1), height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        // Antialiasing is on only when a pixel has more than one bit, so 1-bit glyphs get hard
        // edges instead of grey levels that would be cut to 0.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, datawidth > 1 ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(Color.WHITE);
        g.drawString(glyph, 0, -bounds.y);
        g.dispose();

        // Pixel zeilenweise in Bytes, MSB zuerst; ungepackt beginnt jede Zeile mit einem neuen Byte
        int rowBytes = (width * datawidth + 7) / 8;
        // Example with width 6, height 7 and datawidth 1: packed needs (42+7)/8 = 6 bytes,
        // unpacked needs 7 rows × 1 byte = 7.
        data = new byte[packed ? (width * height * datawidth + 7) / 8 : height * rowBytes];
        Raster raster = image.getRaster();
        int bit = 0;
        for (int y = 0; y < height; y++) {
            if (!packed)
                bit = y * rowBytes * 8;
            for (int x = 0; x < width; x++) {
                // Keeps the top datawidth bits of the 8-bit sample, e.g. datawidth 4 and sample
                // 0xB7 give 0xB.
                int value = raster.getSample(x, y, 0) >> (8 - datawidth);
                // Emits the value's bits from most to least significant; bit 10, for instance,
                // sets 0x80 >> 2 = 0x20 in data[1].
                for (int b = datawidth - 1; b >= 0; b--, bit++) {
                    if ((value >> b & 1) != 0)
                        data[bit / 8] |= 0x80 >> (bit % 8);
                }
            }
        }
    }

    /**
     * Holds the number writeOffset prints, meant to be where this glyph's bytes begin among all
     * glyph data.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    // Liefert die Anzahl der Datenbytes
    public int getGlyphSize() {
        return data.length;
    }

    @Override
    public int compareTo(LcdGlyph o) {
        // Plain String order by UTF-16 code units, so "A" sorts before "C".
        return glyph.compareTo(o.glyph);
    }

    @Override
    public String toString() {
        return glyph;
    }

    public void writeOffset(BufferedWriter w) throws Exception {
        w.write(Integer.toString(offset));
    }

    public void writeWidth(BufferedWriter w) throws Exception {
        w.write(Integer.toString(width));
    }

    // Schreibt die Datenbytes als Hexwerte
    public void writeGlyphData(BufferedWriter w) throws Exception {
        for (int i = 0; i < data.length; i++) {
            if (i > 0)
                w.write(", ");
            // The mask turns signed bytes into 0–255, so -2 prints as 0xFE.
            w.write(String.format("0x%02X", data[i] & 0xFF));
        }
    }
}

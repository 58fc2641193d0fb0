/*
 * Builds a C header for an LCD from the characters of a glyphset string drawn in one AWT font. It
 * makes one LcdGlyph per distinct character it can build, sorts them, and gives each a running
 * byte offset. It then writes an offset table, a width table, a glyph data array and an sFont
 * struct that ties them together. The constructor fixes the glyphs, the char range and a shared
 * height before any write call. writeLcdHeaderFile writes the separate font.h that declares sFont,
 * and as an AbstractListModel the glyph list can also back a Swing list.
 */
package cyverix;

import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;

/**
 * Glyph data
 *
 */
public class LcdGlyphs extends AbstractListModel {

    /**
     * Holds the glyphs in the order Collections.sort leaves them; the list model, the offsets and
     * both get methods read this one list.
     */
    private final ArrayList<LcdGlyph> glyphs = new ArrayList<LcdGlyph>();
    private final Font font;
    private final int size;
    private final int height; // Maximale Zeichenhöhe des Glyphsets
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
    private final String filename, glyphset;
    /**
     * startGlyph and endGlyph are the lowest and highest char codes in glyphset; datawidth and
     * packed are handed unchanged to each LcdGlyph.
     */
    private final int startGlyph, endGlyph, datawidth;
    private final boolean packed;

    public LcdGlyphs(Font font, String glyphset, int datawidth, boolean packed) {
        this.font = font;
        size = font.getSize();
        this.glyphset = glyphset;
        this.datawidth = datawidth;
        this.packed = packed;

        // Spaces in the font name become underscores, so a font named Foo Bar at size 12 gives
        // font_Foo_Bar_12.h.
        filename = "font_" + font.getFontName().replace(" ", "_") + "_" + size + ".h";

        // A null transform means the identity, so bounds are measured at the font's own point size
        // with default antialias and fractional metrics.
        FontRenderContext context = new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
        // The height comes from the bounding box of the whole glyphset, not from each glyph;
        // getBounds rounds outward to whole pixels, and this one value goes into the struct for
        // every glyph.
        height = (int) font.getStringBounds(glyphset, context).getBounds().getSize().getHeight();
        System.out.println("Max Height: " + height);

        // startGlyph and endGlyph read only glyphset, so computing them after the glyphs are built
        // changes nothing; the write methods need all three to be set.
        generateGlyphs();
        startGlyph = getStartGlyph();
        endGlyph = getEndGlyph();

    }

    // Liefert das kleinste Zeichen im Font
    private int getStartGlyph() {
        // On an empty glyphset this returns Integer.MAX_VALUE and getEndGlyph returns 0, so the
        // table loops run zero times.
        int start = Integer.MAX_VALUE;

        for (int i = 0; i < glyphset.length(); i++) {
            char c = glyphset.charAt(i);
            if (c < start)
                start = c;
        }
        return start;
    }

    // Liefert das größte Zeichen im Font
    private int getEndGlyph() {
        int end = 0;

        for (int i = 0; i < glyphset.length(); i++) {
            char c = glyphset.charAt(i);
            if (c > end)
                end = c;
        }
        return end;
    }

    // Für jedes Glyph wird eine LcdGlyph Instanz erstellt
    private void generateGlyphs() {
        for (int i = 0; i < glyphset.length(); i++) {
            try {
                // A character given twice gets one glyph, as the tables write it only once.
                if (glyphset.indexOf(glyphset.charAt(i)) == i)
                    add(Character.toString(glyphset.charAt(i)));
            } catch (Exception ex) {
                // A failing character is only logged and skipped; it gets no glyph, and the tables
                // later fill its slot with 0.
                System.out.println("Ex: " + ex.getMessage());
            }
        }

        // Der Offsetwert der Glyphs muss berechnet werden
        Collections.sort(glyphs);
        // Offsets are a running sum of glyph sizes in sorted order: sizes 5, 7 and 6 give offsets
        // 0, 5 and 12, where each glyph's bytes start in the data array.
        int offset = 0;
        for (LcdGlyph g : glyphs) {
            g.setOffset(offset);
            offset += g.getGlyphSize();
        }
    }

    public String getFilename() {
        return filename;
    }

    // Liefert ein Glyph bei gegebenen Index
    public LcdGlyph get(int index) {
        return glyphs.get(index);
    }

    // Liefert ein Glyph bei gegebenem String glyph
    public LcdGlyph get(String glyph) {
        // Linear search matched on each glyph's toString; it returns null when nothing matches,
        // and the table writers rely on that null for gaps.
        for (LcdGlyph g : glyphs) {
            if (g.toString().equals(glyph))
                return g;
        }
        return null;
    }

    public void clear() {
        // The count is taken before clearing, and the event fires only when it is above zero,
        // since an empty list has no interval from 0 to -1.
        int count = glyphs.size();
        glyphs.clear();
        if (count > 0)
            fireIntervalRemoved(this, 0, count - 1);
    }

    /**
     * Only strings of length 0 or 1 pass; a longer one throws before any glyph is built, and each
     * accepted one gets a new LcdGlyph with the shared font, datawidth and packed.
     */
    public boolean add(String c) throws Exception {
        if (c.length() > 1)
            throw new Exception("Glyphlen too long");

        return glyphs.add(new LcdGlyph(c, font, datawidth, packed));
    }

    @Override
    public int getSize() {
        return glyphs.size();
    }

    @Override
    public Object getElementAt(int index) {
        return glyphs.get(index);
    }

    // Erzeugt den Header einer Fontdatei
    private void writeFontHeader(BufferedWriter w) throws Exception {
        // The include guard uses the font name upper-cased, spaces as underscores.
        w.write("#ifndef FONT_" + font.getFontName().replace(" ", "_").toUpperCase() + "_H\n");
        w.write("#define FONT_" + font.getFontName().replace(" ", "_").toUpperCase() + "_H\n\n");
        w.write("/*****************************************************************************\n");
        w.write(" * File: " + filename + " generated by FontGen 1.0\n");
        w.write(" * Author:  Alex Example <alex.example at mail.example\n");
        // The header comment carries the output file name and the current time in the dd.MM.yyyy,
        // HH:mm pattern.
        w.write(" * Date: " + dateFormat.format(new GregorianCalendar().getTime()) + "\n");
        w.write("******************************************************************************\n\n");

        // GPL-Hinweis
        w.write("*  Copyright (c) 2010, Alex Example\n\n" +
                "*  This program is free software; you can redistribute it and/or modify\n"
                +
                "*  it under the terms of the GNU General Public License as published by\n"
                +
                "*  the Free Software Foundation; either version 2 of the License, or\n"
                +
                "*  (at your option) any later version.\n\n" +
                "*  This program is distributed in the hope that it will be useful,\n" +
                "*  but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
                "*  MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +
                "*  GNU General Public License for more details.\n\n" +
                "*  You should have received a copy of the GNU General Public License\n" +
                "*  along with this program; if not, write to the Free Software\n" +
                "*  Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA */\n\n");

        // Each generated font file includes DSO_Font.h.
        w.write("#include \"DSO_Font.h\"\n\n");
    }

    // Erzeugt die font.h Datei
    public void writeLcdHeaderFile(BufferedWriter w) throws Exception {

        // Reads no glyph data; it writes the shared font.h that every font file's sFont relies on.
        w.write("#ifndef FONT_H\n");
        w.write("#define FONT_H\n\n");
        w.write("/*****************************************************************************\n");
        w.write(" * File: font.h generated by FontGen 1.0\n");
        w.write(" * Author:  Alex Example <alex.example at mail.example\n");
        w.write(" * Date: " + dateFormat.format(new GregorianCalendar().getTime()) + "\n");
        w.write("******************************************************************************\n\n");

        // GPL-Hinweis
        w.write("*  Copyright (c) 2010, Alex Example\n\n" +
                "*  This program is free software; you can redistribute it and/or modify\n"
                +
                "*  it under the terms of the GNU General Public License as published by\n"
                +
                "*  the Free Software Foundation; either version 2 of the License, or\n"
                +
                "*  (at your option) any later version.\n\n" +
                "*  This program is distributed in the hope that it will be useful,\n" +
                "*  but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
                "*  MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +
                "*  GNU General Public License for more details.\n\n" +
                "*  You should have received a copy of the GNU General Public License\n" +
                "*  along with this program; if not, write to the Free Software\n" +
                "*  Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA */\n\n\n");

        // Fontstructure

        w.write("typedef struct Font\n");
        w.write("{\n");
        // In C, start, end and height are uint8_t, which holds 0 to 255, and offsetTable is
        // uint16_t, which holds running offsets only up to 65535.
        w.write("\tuint8_t start;\n");
        w.write("\tuint8_t end;\n");
        w.write("\tuint8_t height;\n");
        w.write("\tuint16_t *offsetTable;\n");
        w.write("\tuint8_t *widthTable;\n");
        w.write("\tuint8_t *dataTable;\n");
        w.write("} sFont;\n\n");
        // Declares printChar_lcd, which takes the font struct, an x and y position, a char code
        // and a color.
        w.write("void printChar_lcd(sFont *font, uint32_t x, uint32_t y, uint8_t c, uint32_t color); \n\n");
        w.write("#endif\n");
    }

    private void writeFontStruct(BufferedWriter w) throws Exception {
        // The struct and all three tables share the suffix of the lower-cased name and the size,
        // so Foo Bar at 12 gives font_foo_bar_12 pointing at fontOffsetTable_foo_bar_12; the names
        // must agree or the C initializer fails to link.
        w.write("sFont font_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + " = \n");
        w.write("{\n");
        w.write("\t.start = " + startGlyph + ",\n");
        w.write("\t.end = " + endGlyph + ",\n");
        w.write("\t.height = " + height + ",\n");
        w.write("\t.offsetTable = fontOffsetTable_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + ",\n");
        w.write("\t.widthTable = fontWithTable_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + ",\n");
        w.write("\t.dataTable = fontData_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + "\n");
        w.write("};\n\n");
    }

    private void writeOffsetTable(BufferedWriter w) throws Exception {

        // For the glyphset "AC A", start is 32 and end is 67, so 36 entries are written, and codes
        // 33 to 64 and 66 get 0.
        w.write("uint16_t fontOffsetTable_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + "[] = \n");
        w.write("{\n");

        // The offset, width and data tables are indexed by c - start, so a char code from
        // startGlyph through endGlyph that the glyphset lacks (get returns null) gets offset 0,
        // width 0 and no data.
        for (int i = startGlyph; i <= endGlyph; i++) {
            LcdGlyph g = get(Character.toString((char) i));
            if (g != null)
                g.writeOffset(w);
            else
                w.write("0");
            // The comma is left off only on the last entry of the range.
            if (i < endGlyph)
                w.write(", // '" + Character.toString((char) i) + "'\n");
            else
                w.write(" // '" + Character.toString((char) i) + "'");
        }
        w.write("\n};\n\n\n");

    }

    private void writeWidthTable(BufferedWriter w) throws Exception {

        w.write("uint8_t fontWithTable_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + "[] = \n");
        w.write("{\n");

        // This loop uses the same range and null rule as the offset table, so entry i of both
        // tables belongs to the same character.
        for (int i = startGlyph; i <= endGlyph; i++) {
            LcdGlyph g = get(Character.toString((char) i));
            if (g != null)
                g.writeWidth(w);
            else
                w.write("0");
            if (i < endGlyph)
                w.write(", // '" + Character.toString((char) i) + "'\n");
            else
                w.write(" // '" + Character.toString((char) i) + "'");
        }
        w.write("\n};\n\n\n");

    }

    private void writeFontData(BufferedWriter w) throws Exception {

        w.write("uint8_t fontData_" +
                font.getFontName().replace(" ", "_").toLowerCase() + "_" +
                size + "[] = \n");
        w.write("{\n");

        // The data array holds only glyphs that exist, in char-code order, with no filler for
        // gaps; a character's bytes are found through its offset entry.
        for (int i = startGlyph; i <= endGlyph; i++) {
            LcdGlyph g = get(Character.toString((char) i));
            if (g == null)
                continue;
            g.writeGlyphData(w);
            // Glyphs are separated by a comma and a blank line, and the comma is left off after
            // the glyph for endGlyph.
            if (i < endGlyph)
                w.write(",\n\n");
        }
        w.write("\n};\n\n\n");
    }

    /**
     * The header opens the include guard, the three tables come before the struct because its
     * initializer names them, and the final #endif closes the guard.
     */
    public void writeFont(BufferedWriter w) throws Exception {
        writeFontHeader(w);
        writeOffsetTable(w);
        writeWidthTable(w);
        writeFontData(w);
        writeFontStruct(w);

        // Ende der defines
        w.write("#endif\n");
    }
}

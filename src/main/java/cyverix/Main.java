/*
 * Command-line entry that reads a font name, point size, glyph string, bits per pixel and packed
 * flag, and builds LcdGlyphs from them. It writes the shared font.h first and then the font's own
 * header under the name LcdGlyphs reports. Both files go to the working directory, and the two
 * names are printed.
 */
package cyverix;

import java.awt.Font;
import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Start: writes font.h and the header of one font
 *
 */
public class Main {

    // Erzeugt font.h und die Fontdatei im aktuellen Ordner
    public static void main(String[] args) throws Exception {
        // Exits with status 1 before any parsing; Integer.parseInt still throws on a non-numeric
        // size or datawidth.
        if (args.length < 5) {
            System.err.println("Usage: cyverix.Main <font name> <size> <glyphset> <datawidth> <packed>");
            System.exit(1);
        }
        Font font = new Font(args[0], Font.PLAIN, Integer.parseInt(args[1]));
        // Boolean.parseBoolean yields true only for "true" in any case; any other text means
        // unpacked.
        LcdGlyphs glyphs = new LcdGlyphs(font, args[2], Integer.parseInt(args[3]), Boolean.parseBoolean(args[4]));

        BufferedWriter w = new BufferedWriter(new FileWriter("font.h"));
        glyphs.writeLcdHeaderFile(w);
        w.close();
        // The first writer must be closed first so that font.h is flushed to disk.
        w = new BufferedWriter(new FileWriter(glyphs.getFilename()));
        glyphs.writeFont(w);
        w.close();
        System.out.println("font.h");
        System.out.println(glyphs.getFilename());
    }
}

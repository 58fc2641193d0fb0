/*
 * JUnit tests that call LcdGlyphs write methods into strings and parse the generated C text.
 * table() joins continued lines, drops line comments and splits at each "[] = " opening to get the
 * offsets, widths and data bodies. numbers() decodes their entries. The tests check sizes,
 * offsets, pixel bits, the header text, the list model and the two files Main writes.
 */
package cyverix;

import static org.junit.Assert.*;

import java.awt.Font;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class LcdGlyphsTest {

    private static final Font SANS = new Font("DejaVu Sans", Font.PLAIN, 12);

    /**
     * Lets method references such as glyphs::writeFont be passed to written().
     */
    interface Job {
        void write(BufferedWriter w) throws Exception;
    }

    // Liefert den Text, den eine write-Methode schreibt
    static String written(Job job) throws Exception {
        StringWriter s = new StringWriter();
        BufferedWriter w = new BufferedWriter(s);
        job.write(w);
        // BufferedWriter holds text until flushed; without this the StringWriter could still be
        // empty.
        w.flush();
        return s.toString();
    }

    // Liefert den Rumpf der n-ten Tabelle (1 Offsets, 2 Breiten, 3 Daten), wie ein C-Compiler ihn sieht
    static String table(String out, int n) {
        // Removing backslash-newline joins continued lines as the C preprocessor does, and
        // removing comments keeps their text out of the tables.
        String c = out.replace("\\\n", "").replaceAll("//.*", "");
        // Part 0 is the text before the first table, so n = 1 selects the offsets.
        String body = c.split("\\[\\] = \n\\{\n")[n];
        return body.substring(0, body.indexOf('}')).trim();
    }

    static int[] numbers(String body) {
        // Integer.decode reads both hex entries like 0x1F and decimal ones.
        return Arrays.stream(body.split(",\\s*")).mapToInt(Integer::decode).toArray();
    }

    @Test
    public void writeFontWritesOneEntryPerGlyphWithRealPixels() throws Exception {
        String out = written(new LcdGlyphs(SANS, "ABC", 1, true)::writeFont);
        assertEquals(3, numbers(table(out, 1)).length);
        assertEquals(3, numbers(table(out, 2)).length);
        // Glyph blocks in the data table are separated by a blank line; each must contain at least
        // one nonzero byte.
        String[] blocks = table(out, 3).split(",\n\n");
        assertEquals(3, blocks.length);
        for (String block : blocks)
            assertTrue(block.matches(".*0x(?!00)[0-9A-F]{2}.*"));

        // B fehlt und A steht doppelt: B bekommt Breite 0 ohne Daten, C folgt direkt auf A
        out = written(new LcdGlyphs(SANS, "ACA", 1, true)::writeFont);
        int[] offsets = numbers(table(out, 1));
        blocks = table(out, 3).split(",\n\n");
        assertEquals(0, numbers(table(out, 2))[1]);
        assertEquals(2, blocks.length);
        // C's offset equals A's byte count, since B adds no bytes between them.
        assertEquals(blocks[0].split(", ").length, offsets[2]);
    }

    @Test
    public void writeLcdHeaderFileWritesTheFontStruct() throws Exception {
        String out = written(new LcdGlyphs(SANS, "A", 1, true)::writeLcdHeaderFile);
        assertTrue(out.startsWith("#ifndef FONT_H\n"));
        assertTrue(out.contains("typedef struct Font\n{\n\tuint8_t start;"));
        assertTrue(out.endsWith("#endif\n"));
    }

    @Test
    public void sizesAndOffsetsFollowCharacterOrder() throws Exception {
        for (boolean packed : new boolean[] { true, false }) {
            String out = written(new LcdGlyphs(SANS, "kji", 3, packed)::writeFont);
            // Pulls the font height from the ".height = N" initializer.
            int height = Integer.parseInt(out.replaceAll("(?s).*\\.height = (\\d+).*", "$1"));
            int[] offsets = numbers(table(out, 1));
            int[] widths = numbers(table(out, 2));
            String[] blocks = table(out, 3).split(",\n\n");
            int offset = 0;
            for (int i = 0; i < 3; i++) {
                int size = blocks[i].split(", ").length;
                // The same size formula as the LcdGlyph constructor, with datawidth 3.
                int expected = packed ? (widths[i] * height * 3 + 7) / 8 : height * ((widths[i] * 3 + 7) / 8);
                assertEquals(expected, size);
                assertEquals(offset, offsets[i]);
                offset += size;
            }
        }
    }

    @Test
    public void spaceIsBlankAndDrawnPixelsSetTheirTopBits() throws Exception {
        // A space draws nothing, so its block may hold only 0x00 bytes.
        assertTrue(table(written(new LcdGlyphs(SANS, " ", 1, true)::writeFont), 3).matches("(0x00(, )?)+"));
        // In unpacked 1-bit mode each row starts a new byte, so rows of a solid block repeat the
        // same byte with its high bits set.
        String block = table(written(new LcdGlyphs(new Font("DejaVu Sans Mono", Font.PLAIN, 12), "\u2588", 1, false)::writeFont), 3);
        assertTrue(block.contains("0xFE, 0xFE, 0xFE"));
        int[] grey8 = numbers(table(written(new LcdGlyphs(SANS, "!", 8, true)::writeFont), 3));
        int[] grey4 = numbers(table(written(new LcdGlyphs(SANS, "!", 4, true)::writeFont), 3));
        // 8-bit antialiased output must contain real grey levels, not only 0 and 255.
        assertTrue(Arrays.stream(grey8).anyMatch(v -> v > 0 && v < 255));
        // In packed 4-bit data, byte i/2 holds pixel i in its high nibble for even i and its low
        // nibble for odd i; each must equal the top 4 bits of the 8-bit value.
        for (int i = 0; i < grey8.length; i++)
            assertEquals(grey8[i] >> 4, grey4[i / 2] >> (i % 2 == 0 ? 4 : 0) & 15);
    }

    @Test
    public void addGetClearAndListModel() throws Exception {
        LcdGlyphs glyphs = new LcdGlyphs(SANS, "CAB", 1, true);
        // "A" comes first although "C" was given first, because glyphs are kept sorted.
        assertEquals("A", glyphs.getElementAt(0).toString());
        try {
            // A string of two characters is rejected with this message.
            glyphs.add("AB");
            fail();
        } catch (Exception ex) {
            assertEquals("Glyphlen too long", ex.getMessage());
        }
        // The empty string is accepted as a fourth glyph with width 0, and hence zero data bytes.
        assertTrue(glyphs.add(""));
        assertEquals(4, glyphs.getSize());
        assertEquals(0, glyphs.get("").getGlyphSize());
        assertNull(glyphs.get("Z"));
        glyphs.clear();
        assertEquals(0, glyphs.getSize());
    }

    @Test
    public void printableAsciiTablesHoldEveryEntryAndGuardHasNoSpace() throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (char c = 32; c < 127; c++)
            ascii.append(c);
        String out = written(new LcdGlyphs(new Font("DejaVu Sans Mono", Font.PLAIN, 12), ascii.toString(), 1, true)::writeFont);
        // The include guard is built from the upper-cased font name, with spaces replaced by
        // underscores.
        assertTrue(out.startsWith("#ifndef FONT_DEJAVU_SANS_MONO_H\n#define FONT_DEJAVU_SANS_MONO_H\n"));
        assertEquals(95, numbers(table(out, 1)).length);
        assertEquals(95, numbers(table(out, 2)).length);
    }

    @Test
    public void mainWritesBothFiles() throws Exception {
        // Writes into the working directory; the font file name combines the font name and size,
        // as read below.
        Main.main(new String[] { "DejaVu Sans Mono", "12", "0123456789", "1", "true" });
        assertTrue(new String(Files.readAllBytes(Paths.get("font.h"))).contains("typedef struct Font"));
        String out = new String(Files.readAllBytes(Paths.get("font_DejaVu_Sans_Mono_12.h")));
        assertEquals(10, numbers(table(out, 1)).length);
        assertEquals(10, numbers(table(out, 2)).length);
        assertEquals(10, table(out, 3).split(",\n\n").length);
    }
}

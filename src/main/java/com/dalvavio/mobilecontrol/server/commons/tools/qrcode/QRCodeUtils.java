/*
 * Turns text into a QR code image without an external library. The text is encoded as UTF-8, and
 * encode picks the smallest version whose level L capacity fits it. encode then builds the bit
 * stream, splits it into Reed-Solomon protected blocks, places function patterns and codewords in
 * a QrMatrix, and keeps the mask with the lowest penalty. createPNGQRCode then scales the module
 * grid into a one-bit image and writes it as PNG.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Creates QR codes (ISO/IEC 18004, byte mode, error correction level L, smallest fitting version)
 * as PNG images.
 */
public class QRCodeUtils {

    // error correction codewords per block and number of blocks for level L, index = version
    private static final int[] ECC_CODEWORDS_PER_BLOCK = { -1, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22,
            24, 28, 30, 28, 28, 28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
    /**
     * Both tables are indexed by version, 1 to 40, and entry 0 is a placeholder. Their product is
     * the total count of error correction codewords; for example, version 10 has 4 blocks of 18.
     */
    private static final int[] NUM_ERROR_CORRECTION_BLOCKS = { -1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6,
            7, 8, 8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25 };
    // format bits of error correction level L
    private static final int ECL_L_FORMAT_BITS = 1;

    private QRCodeUtils() {
    }

    /**
     * The QR code of the content (UTF-8) as PNG of at least width x height pixels with a quiet zone
     * of margin modules; the code is scaled by a whole number and centered.
     */
    public static byte[] createPNGQRCode(final String content, final int width, final int height, final int margin) {
        // Content must be non-null. Text too long for version 40 makes encode throw
        // IllegalArgumentException.
        final boolean[][] modules = encode(content.getBytes(StandardCharsets.UTF_8));
        final int size = modules.length;
        final int inputSize = size + 2 * margin;
        final int outputWidth = Math.max(width, inputSize);
        final int outputHeight = Math.max(height, inputSize);
        // Largest whole scale that fits both dimensions. Example: version 1 (21 modules), margin 4
        // and 200 x 200 give inputSize 29, multiple 6, a 126-pixel code and left = top = 37. A
        // requested size below inputSize is raised to it, so multiple is at least 1.
        final int multiple = Math.min(outputWidth / inputSize, outputHeight / inputSize);
        // Centering leaves at least margin * multiple white pixels on each side, because the
        // output is at least inputSize * multiple wide and high.
        final int left = (outputWidth - size * multiple) / 2;
        final int top = (outputHeight - size * multiple) / 2;

        // One bit per pixel is enough for black and white. The white fill supplies both the quiet
        // zone and the light modules.
        final BufferedImage image = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_BYTE_BINARY);
        final Graphics2D graphics = image.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, outputWidth, outputHeight);
            graphics.setColor(Color.BLACK);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (modules[y][x]) {
                        graphics.fillRect(left + x * multiple, top + y * multiple, multiple, multiple);
                    }
                }
            }
        } finally {
            graphics.dispose();
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException("could not write qr code image", e);
        }
    }

    /**
     * The modules (true = dark, [y][x]) of the QR code of the data in byte mode.
     */
    static boolean[][] encode(final byte[] data) {
        int version = 1;
        // The needed bits are 4 for the mode, the count field, and 8 per byte. Example: version 1
        // holds 19 data codewords (152 bits). 17 bytes need 4 + 8 + 136 = 148 bits and fit; 18
        // bytes need 156 and move to version 2.
        while (4 + charCountBits(version) + data.length * 8 > getNumDataCodewords(version) * 8) {
            version++;
            if (version > 40) {
                throw new IllegalArgumentException("data too long for a qr code: " + data.length + " bytes");
            }
        }

        // mode indicator, character count, data, terminator, padding
        final BitBuffer bits = new BitBuffer();
        bits.append(0x4, 4);
        bits.append(data.length, charCountBits(version));
        for (byte b : data) {
            bits.append(b & 0xFF, 8);
        }
        final int capacityBits = getNumDataCodewords(version) * 8;
        // Terminator of up to four zero bits, shortened when the data ends closer than that to
        // capacity.
        bits.append(0, Math.min(4, capacityBits - bits.size()));
        bits.append(0, (8 - bits.size() % 8) % 8);
        // Fills the remaining capacity with pad bytes alternating 0xEC and 0x11; XOR with 0xEC ^
        // 0x11 flips between the two.
        for (int pad = 0xEC; bits.size() < capacityBits; pad ^= 0xEC ^ 0x11) {
            bits.append(pad, 8);
        }
        // Packs the bits most significant first. The count is a whole number of bytes here,
        // because capacity is whole codewords.
        final byte[] dataCodewords = new byte[bits.size() / 8];
        for (int i = 0; i < bits.size(); i++) {
            if (bits.get(i)) {
                dataCodewords[i >>> 3] |= (byte) (1 << (7 - (i & 7)));
            }
        }

        final QrMatrix matrix = new QrMatrix(version);
        // Function patterns go in first, so that drawCodewords skips every module marked as a
        // function module.
        matrix.drawFunctionPatterns();
        matrix.drawCodewords(addEccAndInterleave(version, dataCodewords));

        // Each mask is applied, scored with its own format bits, then removed by a second
        // applyMask, since XOR undoes itself. Ties keep the lower mask number, because only a
        // strictly smaller penalty replaces the best.
        int bestMask = 0;
        int minPenalty = Integer.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            matrix.applyMask(mask);
            matrix.drawFormatBits(mask);
            final int penalty = matrix.getPenaltyScore();
            if (penalty < minPenalty) {
                bestMask = mask;
                minPenalty = penalty;
            }
            matrix.applyMask(mask);
        }
        // Reapplies the winning mask; drawFormatBits overwrites the format bits left over from
        // mask 7.
        matrix.applyMask(bestMask);
        matrix.drawFormatBits(bestMask);
        return matrix.modules;
    }

    /**
     * 8 bits for versions 1 to 9, and 16 bits from version 10 on.
     */
    static int charCountBits(final int version) {
        return version < 10 ? 8 : 16;
    }

    /**
     * Modules left for data and error correction after all pattern, format and version areas.
     * Example: version 1 gives 144 + 64 = 208. Version 2 gives 384 minus 25 = 359, which is 44
     * codewords plus 7 leftover modules.
     */
    static int getNumRawDataModules(final int version) {
        int result = (16 * version + 128) * version + 64;
        if (version >= 2) {
            final int numAlign = version / 7 + 2;
            result -= (25 * numAlign - 10) * numAlign - 55;
            if (version >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    /**
     * Example: version 1 has 208 / 8 = 26 codewords; minus 7 for error correction leaves 19 for
     * data.
     */
    static int getNumDataCodewords(final int version) {
        return getNumRawDataModules(version) / 8 - ECC_CODEWORDS_PER_BLOCK[version] * NUM_ERROR_CORRECTION_BLOCKS[version];
    }

    // splits the data into blocks, appends the Reed-Solomon codewords and interleaves the blocks
    private static byte[] addEccAndInterleave(final int version, final byte[] data) {
        final int numBlocks = NUM_ERROR_CORRECTION_BLOCKS[version];
        final int blockEccLen = ECC_CODEWORDS_PER_BLOCK[version];
        final int rawCodewords = getNumRawDataModules(version) / 8;
        // The first numShortBlocks blocks carry one data codeword less than the rest. Example:
        // version 10 has 346 codewords in 4 blocks with 18 error correction codewords each. That
        // gives 2 short blocks with 68 data codewords and 2 long ones with 69.
        final int numShortBlocks = numBlocks - rawCodewords % numBlocks;
        final int shortBlockLen = rawCodewords / numBlocks;

        final byte[] divisor = reedSolomonComputeDivisor(blockEccLen);
        final List<byte[]> blocks = new ArrayList<>();
        for (int i = 0, k = 0; i < numBlocks; i++) {
            final int datLen = shortBlockLen - blockEccLen + (i < numShortBlocks ? 0 : 1);
            final byte[] dat = new byte[datLen];
            System.arraycopy(data, k, dat, 0, datLen);
            k += datLen;
            final byte[] ecc = reedSolomonComputeRemainder(dat, divisor);
            final byte[] block = new byte[shortBlockLen + 1];
            System.arraycopy(dat, 0, block, 0, datLen);
            // short blocks keep an unused position before their ecc codewords
            System.arraycopy(ecc, 0, block, block.length - blockEccLen, blockEccLen);
            blocks.add(block);
        }

        final byte[] result = new byte[rawCodewords];
        int index = 0;
        // Interleaves column by column across the blocks. Position shortBlockLen - blockEccLen is
        // the unused slot in short blocks, so it is taken only from long blocks, and result fills
        // exactly rawCodewords.
        for (int i = 0; i < shortBlockLen + 1; i++) {
            for (int j = 0; j < blocks.size(); j++) {
                if (i != shortBlockLen - blockEccLen || j >= numShortBlocks) {
                    result[index++] = blocks.get(j)[i];
                }
            }
        }
        return result;
    }

    /**
     * Coefficients of the product of (x - 2^i) for i from 0 to degree - 1 in GF(2^8), highest
     * power first, with the leading 1 left out. root steps through 1, 2, 4, and so on.
     */
    private static byte[] reedSolomonComputeDivisor(final int degree) {
        final byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < result.length; j++) {
                result[j] = (byte) reedSolomonMultiply(result[j] & 0xFF, root);
                if (j + 1 < result.length) {
                    result[j] ^= result[j + 1];
                }
            }
            root = reedSolomonMultiply(root, 0x02);
        }
        return result;
    }

    /**
     * Remainder of the data polynomial divided by the divisor, computed like a shift register.
     * Each byte combined with the top remainder byte gives the factor. The register then shifts
     * left, and the divisor scaled by that factor is added.
     */
    private static byte[] reedSolomonComputeRemainder(final byte[] data, final byte[] divisor) {
        final byte[] result = new byte[divisor.length];
        for (byte b : data) {
            final int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= (byte) reedSolomonMultiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    // product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1
    private static int reedSolomonMultiply(final int x, final int y) {
        // Shift-and-add multiplication. Each step doubles z, reducing with 0x11D when bit 8 would
        // be set, and adds x when the next bit of y is 1. Both inputs must be below 256.
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static final class BitBuffer {

        private final List<Boolean> bits = new ArrayList<>();

        /**
         * Appends the low length bits of value. Example: append(0x4, 4) adds 0, 1, 0, 0.
         */
        void append(final int value, final int length) {
            for (int i = length - 1; i >= 0; i--) {
                bits.add(((value >>> i) & 1) != 0);
            }
        }

        int size() {
            return bits.size();
        }

        boolean get(final int index) {
            return bits.get(index);
        }
    }

    /**
     * Square module grid for one version. isFunction marks the modules owned by patterns and by
     * format or version bits, which codeword placement and masking leave alone.
     */
    private static final class QrMatrix {

        private final int version;

        private final int size;

        final boolean[][] modules;

        private final boolean[][] isFunction;

        QrMatrix(final int version) {
            this.version = version;
            this.size = version * 4 + 17;
            this.modules = new boolean[size][size];
            this.isFunction = new boolean[size][size];
        }

        private void setFunctionModule(final int x, final int y, final boolean dark) {
            modules[y][x] = dark;
            isFunction[y][x] = true;
        }

        /**
         * The timing lines on row and column 6 are drawn first, and the finder patterns then
         * overwrite their ends.
         */
        void drawFunctionPatterns() {
            for (int i = 0; i < size; i++) {
                setFunctionModule(6, i, i % 2 == 0);
                setFunctionModule(i, 6, i % 2 == 0);
            }
            drawFinderPattern(3, 3);
            drawFinderPattern(size - 4, 3);
            drawFinderPattern(3, size - 4);

            final int[] alignPositions = getAlignmentPatternPositions();
            final int numAlign = alignPositions.length;
            for (int i = 0; i < numAlign; i++) {
                for (int j = 0; j < numAlign; j++) {
                    final boolean corner = (i == 0 && j == 0) || (i == 0 && j == numAlign - 1) || (i == numAlign - 1 && j == 0);
                    if (!corner) {
                        drawAlignmentPattern(alignPositions[i], alignPositions[j]);
                    }
                }
            }
            // reserve the format areas; the real bits are drawn per mask
            drawFormatBits(0);
            drawVersion();
        }

        /**
         * Fills a 9x9 square around the centre. The rings at distance 2 and 4 are light and the
         * rest dark; the outer ring forms the separator and is clipped at the grid edges.
         */
        private void drawFinderPattern(final int x, final int y) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    final int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    final int xx = x + dx;
                    final int yy = y + dy;
                    if (0 <= xx && xx < size && 0 <= yy && yy < size) {
                        setFunctionModule(xx, yy, dist != 2 && dist != 4);
                    }
                }
            }
        }

        /**
         * Dark centre and border with a light ring at distance 1. The positions run from 6 to size
         * - 7, so the pattern never leaves the grid.
         */
        private void drawAlignmentPattern(final int x, final int y) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    setFunctionModule(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }

        private int[] getAlignmentPatternPositions() {
            if (version == 1) {
                return new int[0];
            }
            final int numAlign = version / 7 + 2;
            // Positions are spaced evenly back from size - 7 toward 6, and the gap next to 6 takes
            // the remainder. Version 32 uses step 26, where the formula would give 28. Example:
            // version 7 (size 45) gives step 16 and positions 6, 22, 38.
            final int step = (version == 32) ? 26 : (version * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
            final int[] result = new int[numAlign];
            result[0] = 6;
            for (int i = result.length - 1, pos = size - 7; i >= 1; i--, pos -= step) {
                result[i] = pos;
            }
            return result;
        }

        void drawFormatBits(final int mask) {
            final int data = ECL_L_FORMAT_BITS << 3 | mask;
            int rem = data;
            // rem ends as the 10-bit remainder of data shifted left by 10 and divided by 0x537.
            // The 15 combined bits are then XORed with 0x5412.
            for (int i = 0; i < 10; i++) {
                rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            }
            final int bits = (data << 10 | rem) ^ 0x5412;

            // The first copy wraps around the top-left finder, skipping the timing row and column.
            for (int i = 0; i <= 5; i++) {
                setFunctionModule(8, i, getBit(bits, i));
            }
            setFunctionModule(8, 7, getBit(bits, 6));
            setFunctionModule(8, 8, getBit(bits, 7));
            setFunctionModule(7, 8, getBit(bits, 8));
            for (int i = 9; i < 15; i++) {
                setFunctionModule(14 - i, 8, getBit(bits, i));
            }
            // The second copy puts bits 0 to 7 along row 8 at the right edge and bits 8 to 14 down
            // column 8 at the bottom.
            for (int i = 0; i < 8; i++) {
                setFunctionModule(size - 1 - i, 8, getBit(bits, i));
            }
            for (int i = 8; i < 15; i++) {
                setFunctionModule(8, size - 15 + i, getBit(bits, i));
            }
            setFunctionModule(8, size - 8, true);
        }

        /**
         * From version 7 on, 6 version bits plus a 12-bit remainder fill two 3x6 blocks. One sits
         * left of the top-right finder, and its mirror sits above the bottom-left finder.
         */
        private void drawVersion() {
            if (version < 7) {
                return;
            }
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            final int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                final boolean bit = getBit(bits, i);
                final int a = size - 11 + i % 3;
                final int b = i / 3;
                setFunctionModule(a, b, bit);
                setFunctionModule(b, a, bit);
            }
        }

        /**
         * Places the bits in two-column strips from the right edge, alternating upward and
         * downward, skipping function modules. Modules left after the last bit stay light.
         */
        void drawCodewords(final byte[] data) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                // Column 6 holds the vertical timing line, so the strip shifts to columns 5 and 4.
                if (right == 6) {
                    right = 5;
                }
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        final int x = right - j;
                        final boolean upward = ((right + 1) & 2) == 0;
                        final int y = upward ? size - 1 - vert : vert;
                        if (!isFunction[y][x] && i < data.length * 8) {
                            modules[y][x] = getBit(data[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                    }
                }
            }
        }

        // XORs the mask onto the data modules; applying it twice undoes it
        void applyMask(final int mask) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    final boolean invert;
                    switch (mask) {
                        case 0: invert = (x + y) % 2 == 0; break;
                        case 1: invert = y % 2 == 0; break;
                        case 2: invert = x % 3 == 0; break;
                        case 3: invert = (x + y) % 3 == 0; break;
                        case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                        case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                        case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                        default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                    }
                    modules[y][x] ^= invert & !isFunction[y][x];
                }
            }
        }

        /**
         * Lower is better; the four terms score runs, 2x2 blocks, finder-like sequences and the
         * dark/light balance.
         */
        int getPenaltyScore() {
            int result = 0;
            // runs of five or more modules of one color, in rows and columns
            for (int a = 0; a < size; a++) {
                // Row a and column a are scanned in the same loop, which works because the grid is
                // square.
                int rowRun = 1;
                int colRun = 1;
                for (int b = 1; b < size; b++) {
                    if (modules[a][b] == modules[a][b - 1]) {
                        rowRun++;
                        // A run of five adds 3 and each further module adds 1, so a run of 7 adds
                        // 5.
                        if (rowRun == 5) {
                            result += 3;
                        } else if (rowRun > 5) {
                            result++;
                        }
                    } else {
                        rowRun = 1;
                    }
                    if (modules[b][a] == modules[b - 1][a]) {
                        colRun++;
                        if (colRun == 5) {
                            result += 3;
                        } else if (colRun > 5) {
                            result++;
                        }
                    } else {
                        colRun = 1;
                    }
                }
            }
            // 2x2 blocks of one color
            for (int y = 0; y < size - 1; y++) {
                for (int x = 0; x < size - 1; x++) {
                    final boolean color = modules[y][x];
                    if (color == modules[y][x + 1] && color == modules[y + 1][x] && color == modules[y + 1][x + 1]) {
                        result += 3;
                    }
                }
            }
            // finder-like patterns 1011101 with four light modules on one side
            for (int a = 0; a < size; a++) {
                // Each 11-module window in every row and column adds 40 per match.
                for (int b = 0; b + 11 <= size; b++) {
                    if (isFinderLike(a, b, true)) {
                        result += 40;
                    }
                    if (isFinderLike(a, b, false)) {
                        result += 40;
                    }
                }
            }
            // balance of dark and light modules
            int dark = 0;
            for (boolean[] row : modules) {
                for (boolean module : row) {
                    if (module) {
                        dark++;
                    }
                }
            }
            final int total = size * size;
            // k is the deviation of the dark share from 50 percent in 5 percent steps, rounded up,
            // minus 1. Example: 265 dark of 441 gives (890 + 440) / 441 = 3, so k = 2 and the
            // penalty is 20.
            final int k = (Math.abs(dark * 20 - total * 10) + total - 1) / total - 1;
            result += Math.max(0, k) * 10;
            return result;
        }

        /**
         * true stands for dark. AFTER is the dark-light run followed by four light modules; BEFORE
         * is four light modules followed by the run.
         */
        private static final boolean[] FINDER_LIGHT_AFTER = { true, false, true, true, true, false, true, false, false, false, false };
        private static final boolean[] FINDER_LIGHT_BEFORE = { false, false, false, false, true, false, true, true, true, false, true };

        private boolean isFinderLike(final int line, final int start, final boolean row) {
            boolean after = true;
            boolean before = true;
            for (int i = 0; i < 11; i++) {
                final boolean module = row ? modules[line][start + i] : modules[start + i][line];
                after &= module == FINDER_LIGHT_AFTER[i];
                before &= module == FINDER_LIGHT_BEFORE[i];
            }
            return after || before;
        }

        private static boolean getBit(final int value, final int index) {
            return ((value >>> index) & 1) != 0;
        }
    }
}

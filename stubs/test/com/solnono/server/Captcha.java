/*
 * Part of the test-side stand-in for the app's server (see StubServer): draws a captcha text of
 * digits into a small PNG with a built-in 3x5 pixel font, so no system fonts are needed.
 */
package com.solnono.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captcha {

    /** Rows of each digit's 3x5 glyph, top to bottom, 3 bits per row. */
    private static final String[] GLYPHS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final int SCALE = 4;

    private Captcha() {
    }

    static byte[] png(String digits, Random random) throws IOException {
        int w = (digits.length() * 4 + 1) * SCALE;
        int h = 7 * SCALE;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, random.nextInt(8) == 0 ? 0xbbbbbb : 0xffffff);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = GLYPHS[digits.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) == '1') {
                    int x0 = (1 + i * 4 + cell % 3) * SCALE;
                    int y0 = (1 + cell / 3) * SCALE;
                    for (int y = y0; y < y0 + SCALE; y++) {
                        for (int x = x0; x < x0 + SCALE; x++) {
                            img.setRGB(x, y, 0x203080);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

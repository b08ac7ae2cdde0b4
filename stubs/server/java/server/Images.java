// Stand-in for the art that the mall's content server hands out: plain solid placeholder PNGs,
// those of a control that shows no text of its own with its word across the middle.
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/** Writes one-colour PNG files (colour as RRGGBB hex). */
public final class Images {

    private Images() {
    }

    /** A one-colour PNG with the word across its middle, white on dark, dark on light; without a word, a plain one. */
    public static byte[] png(String rgb, int width, int height, String word) {
        if (word == null) {
            return png(rgb, width, height);
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = new Color(Integer.parseInt(rgb.replace("#", ""), 16));
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 5));
        FontMetrics m = g.getFontMetrics();
        g.setColor(0.299 * colour.getRed() + 0.587 * colour.getGreen() + 0.114 * colour.getBlue() > 127 ? new Color(0x202020) : Color.WHITE);
        g.drawString(word, (width - m.stringWidth(word)) / 2, (height - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] png(String rgb, int width, int height) {
        int c = Integer.parseInt(rgb.replace("#", ""), 16);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] line = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    line[1 + x * 3] = (byte) (c >> 16);
                    line[2 + x * 3] = (byte) (c >> 8);
                    line[3 + x * 3] = (byte) c;
                }
                for (int y = 0; y < height; y++) {
                    z.write(line);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(head);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(data, "IHDR", head.toByteArray());
            chunk(data, "IDAT", raw.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}

package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** PNG pictures the stand-in server draws: captcha text, plain placeholders (one solid shape and a label). */
class Images {

    static byte[] png(int w, int h, int rgb, String text, boolean noise) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        java.util.Random rnd = new java.util.Random(text == null ? 0 : text.hashCode());
        if (noise) {
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(rnd.nextInt(0xffffff)));
                g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
            }
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(h * 2 / 3, w * 3 / (2 * (text == null ? 0 : text.length()) + 1)))));
        if (text != null && !text.isEmpty() && g.getFont().canDisplayUpTo(text) == -1) { // no label where the machine has no glyphs for it
            int tw = g.getFontMetrics().stringWidth(text);
            int brightness = ((rgb >> 16 & 255) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255)) / 10;
            g.setColor(brightness > 140 ? Color.BLACK : Color.WHITE);
            g.drawString(text, (w - tw) / 2, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        }
        g.dispose();
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Reply reply(byte[] png) {
        return new Reply("image/png", png);
    }
}

// Stand-in for the map tile and DSM tile hosts: one generated solid-colour PNG per tile.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A map tile's colour comes from its z/x/y, so neighbouring tiles can be told apart; a DSM tile is
 * a grey whose brightness is the terrain's elevation at the tile's centre.
 */
final class Tiles {

    private Tiles() {
    }

    static byte[] mapTile(int z, int x, int y) throws IOException {
        int hue = (x * 31 + y * 17 + z * 7) % 12;
        return png(Color.getHSBColor(hue / 12f, 0.35f, 0.85f));
    }

    static byte[] dsmTile(int z, int x, int y) throws IOException {
        double n = Math.PI - 2 * Math.PI * (y + 0.5) / (1 << z);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        double lng = (x + 0.5) / (1 << z) * 360 - 180;
        int grey = (int) Math.max(0, Math.min(255, (GisService.elevation(lat, lng) - 50) * 2.55));
        return png(new Color(grey, grey, grey));
    }

    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

// Stand-in for the map tile and DSM tile hosts: one generated solid-colour PNG per map tile, and a
// DSM tile's elevation data computed from the stand-in's terrain.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * A map tile's colour comes from its z/x/y, so neighbouring tiles can be told apart. A DSM tile is
 * the .dsm file the app reads: a 256-byte header (zeros; the app skips it), then 256 x 256
 * little-endian floats row by row, each the terrain's elevation at its pixel's centre on the
 * web-Mercator grid.
 */
final class Tiles {

    private Tiles() {
    }

    static byte[] mapTile(int z, int x, int y) throws IOException {
        int hue = (x * 31 + y * 17 + z * 7) % 12;
        return png(Color.getHSBColor(hue / 12f, 0.35f, 0.85f));
    }

    static byte[] dsmTile(int z, int x, int y) {
        ByteBuffer data = ByteBuffer.allocate(256 + 256 * 256 * 4).order(ByteOrder.LITTLE_ENDIAN);
        data.position(256);
        double size = 256.0 * (1L << z);
        for (int row = 0; row < 256; row++) {
            double n = Math.PI - 2 * Math.PI * (y * 256 + row + 0.5) / size;
            double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
            for (int col = 0; col < 256; col++) {
                double lng = (x * 256 + col + 0.5) / size * 360 - 180;
                data.putFloat((float) GisService.elevation(lat, lng));
            }
        }
        return data.array();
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

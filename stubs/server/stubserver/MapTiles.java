package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the map tile server (GoogleV2OsmTileProvider.tileUrlFormat): {@code GET
 * tiles/<type>/<zoom>/<x>/<y>.png} answers a 256 x 256 PNG of one colour, made for the request
 * from its tile's position; the request log counts the tiles fetched.
 */
final class MapTiles {
    void addRoutes(StubServer server) {
        server.open("GET", "tiles/(\\w+)/(\\d+)/(\\d+)/(\\d+)\\.png", call -> {
            int zoom = Integer.parseInt(call.param(2));
            int x = Integer.parseInt(call.param(3));
            int y = Integer.parseInt(call.param(4));
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new Color((x * 40) % 256, (y * 40) % 256, (zoom * 15) % 256));
            graphics.fillRect(0, 0, 256, 256);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return png.toByteArray();
        });
    }
}

package stubserver;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the elevation tile relay (RTElevationTile.tileUrlFormat): {@code GET
 * <tileset>/<x>/<y>} answers the tile's 40 x 40 heights as big-endian signed 16-bit samples, 3200
 * bytes, with the header "dradatro-service: relays" by which the app knows its relay. It holds a
 * ground height per tile, set through {@code POST admin/elevation} ({@code {"tileset", "x", "y",
 * "height"}}), and serves the tile flat at that height; a tile it holds none for gets 404.
 */
final class ElevationTiles {
    private static final int SAMPLES = 40;

    private static final class Tile {
        String tileset;
        int x;
        int y;
        short height;
    }

    private final Map<String, Short> heights = new HashMap<String, Short>();

    void addRoutes(StubServer server) {
        server.open("POST", "admin/elevation", call -> {
            Tile tile = call.json(Tile.class);
            heights.put(tile.tileset + "/" + tile.x + "/" + tile.y, tile.height);
            return null;
        });
        server.open("GET", "(\\w+)/(-?\\d+)/(-?\\d+)", call -> {
            call.exchange.getResponseHeaders().set("dradatro-service", "relays");
            Short height = heights.get(call.param(1) + "/" + Integer.parseInt(call.param(2)) + "/" + Integer.parseInt(call.param(3)));
            if (height == null) {
                throw new StubServer.Status(404, "no tile " + call.path);
            }
            ByteBuffer tile = ByteBuffer.allocate(SAMPLES * SAMPLES * 2);
            while (tile.hasRemaining()) {
                tile.putShort(height);
            }
            return tile.array();
        });
    }
}

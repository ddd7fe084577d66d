// Stand-in for the images on the maker's host (ship pictures, manufacturer icons, seller avatars): a plain PNG with
// one solid ellipse whose colour comes from the image's path, so different images look different.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class PlaceholderPng {
    private PlaceholderPng() {
    }

    /** Ship pictures are wide (96x54), other images square (48x48). */
    static byte[] draw(String path) {
        int w = path.startsWith("/media/ships/") ? 96 : 48, h = path.startsWith("/media/ships/") ? 54 : 48;
        int rgb = hue((path.hashCode() & 0x7fffffff) % 360);
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // no filter
                    for (int x = 0; x < w; x++) {
                        double dx = (x + 0.5 - w / 2.0) / (w / 2.0), dy = (y + 0.5 - h / 2.0) / (h / 2.0);
                        boolean inside = dx * dx + dy * dy <= 1;
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                        z.write(inside ? 255 : 0);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 6, 0, 0, 0}); // 8 bits, RGBA, deflate, no filter, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A saturated colour of the given hue (degrees), light enough to see on dark and light screens. */
    private static int hue(int degrees) {
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
            int d = Math.abs(((degrees - i * 120) % 360 + 540) % 360 - 180); // distance to this channel's hue
            c[i] = d <= 60 ? 220 : d >= 120 ? 60 : 220 - (d - 60) * 160 / 60;
        }
        return c[0] << 16 | c[1] << 8 | c[2];
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

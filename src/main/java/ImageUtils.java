import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Görsel dosyasını açar; açılamazsa yolu yazdırıp null döner.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("path" + path);
            return null;
        }
    }

    /**
     * Görselin bir bölümünü kırpma dikdörtgeni içinde çizer.
     * Kırpma x, y noktasında width x height boyutundadır;
     * görsel sourceY kadar yukarı kaydırılarak çizilir, sonra kırpma tam ekrana (240x320) geri alınır.
     * sourceX kullanılmaz.
     */
    public static void drawClipped(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int x, int y) {
        graphics.setClip(x, y, width, height);
        // Anchor 0 is top-left. With y 100 and sourceY 40 the image top lands at 60, so only rows
        // 40 to 40+height show.
        graphics.drawImage(image, x, y - sourceY, 0);
        // This sets the full screen rather than the caller's earlier clip, so that clip is lost.
        graphics.setClip(0, 0, 240, 320);
    }
}

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {

    static {
        new Random();
        Font.getDefaultFont();
        Font.getFont(0, 0, 8);
    }

    private ImageUtils() {
    }

    /**
     * Görsel dosyasını açar; açılamazsa yolu yazdırıp null döner.
     */
    public static Image loadImage(String packagePath) {
        try {
            return Image.createImage(packagePath);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("path").append(packagePath).toString());
            return null;
        }
    }

    /**
     * Görselin bir bölümünü kırpma dikdörtgeni içinde çizer.
     * Kırpma x=42, y=actionX noktasında clipWidth x clipHeight boyutundadır;
     * görsel clipY kadar yukarı kaydırılarak çizilir, sonra kırpma tam ekrana (240x320) geri alınır.
     * clipX ve extra kullanılmaz.
     */
    public static void drawClipped(Graphics graphics, Image image, int clipX, int clipY, int clipWidth, int clipHeight, int extra, int actionX) {
        int offset = actionX - clipY;
        graphics.setClip(42, actionX, clipWidth, clipHeight);
        graphics.drawImage(image, 42, offset, 0);
        graphics.setClip(0, 0, 240, 320);
    }
}

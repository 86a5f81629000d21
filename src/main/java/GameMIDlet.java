/*
 * Runs the game's MIDlet lifecycle: the first start builds the BrickBreakerCanvas and shows it,
 * pause forwards to the canvas, and quit releases it before reporting destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private Display display;
    private BrickBreakerCanvas gameScreen;

    public GameMIDlet() {
      display = Display.getDisplay(this);
    }
   
      
    
    public void startApp() {
      // The null check keeps a single canvas, so a restart after pause reuses it.
      if(gameScreen  == null)
        try {
        	this.gameScreen = new BrickBreakerCanvas(this);
		   }
        catch(Exception ex) {
        	System.out.println(""+ex);
        }
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
      if(gameScreen != null)
        gameScreen.hideNotify();
    }

    public void destroyApp(boolean param) {
    }
    
    public final void quit() {
      // Drops the canvas reference before notifyDestroyed.
      gameScreen = null;
      System.gc();
      destroyApp(false);
      notifyDestroyed();
    }
    
}

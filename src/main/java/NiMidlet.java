/*
 * Serves as the MIDlet entry point and holds the shared screens and static helpers. The
 * constructor records Instance, seeds the random generator and creates the canvas and text
 * renderer. startApp creates and starts the game thread on its first call and resumes the canvas
 * on later calls, while pauseApp and destroyApp forward to MainCanvas. Random numbers come from a
 * seeded 48-bit generator, and loadImageRes reads packed image resources.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class NiMidlet extends MIDlet {
   private static long seed;
   public static NiMidlet Instance = null;
   private Thread gameThread = null;
   public static MainMenu MenuMain;
   public static ScoreScreen MenuHighScore;
   public static SoundMenu MenuSound;
   public static ExitConfirmMenu MenuExit;
   public static SplashScreen Splash;
   public static HelpScreen Help;
   public static CreditsScreen About;
   public static GameScreen Game;
   public static IntroScene Girl;
   public static final String PATH_IMAGE = "/240x320";
   public static final String PATH_MIDI = "/midi";
   private static int fontIndex;
   public static final int FONT_BLUE;
   public static final int FONT_COUNT;
   public static final long LEVEL_END_WAIT_TIME = 2000L;
   public static final int FLYING_TEXT_COUNT = 5;
   public static final int STAR_COUNT = 10;
   public static final int STAR_BIG_COUNT = 3;

   static {
      // Each font constant takes the next index, so FONT_BLUE is 0 and FONT_COUNT, the number of
      // fonts, is 1.
      fontIndex = 0;
      FONT_BLUE = fontIndex++;
      FONT_COUNT = fontIndex;
   }

   public NiMidlet() {
      Instance = this;
      setSeed(System.currentTimeMillis());
      new MainCanvas();
      new TextRenderer(FONT_COUNT);
   }

   public void exit() {
      try {
         // destroyApp runs first, so the canvas is told to exit before the platform is notified.
         this.destroyApp(true);
         this.notifyDestroyed();
      } catch (Exception error) {
         System.out.println("exit() Error");
         error.printStackTrace();
      }
   }

   // 48-bit linear congruential generator with the java.util.Random constants
   public static void setSeed(long newSeed) {
      // XOR with the multiplier scrambles the seed, and the mask keeps its low 48 bits.
      seed = (newSeed ^ 25214903917L) & 281474976710655L;
   }

   public static int getRandomInt() {
      return nextBits(32);
   }

   /**
    * Returns a value from 0 to bound - 1. A bound of 0 passes the power-of-two test and returns 0.
    */
   public static int getRandomInt(int bound) {
      if ((bound & -bound) == bound) {
         // For a power of two the top bits are used directly: with bound 8 the result is the top 3
         // of the 31 bits, giving 0 to 7.
         return (int)((long)bound * nextBits(31) >> 31);
      } else {
         int bits;
         int value;
         // retry while the int overflow shows the value would bias the modulo
         do {
            bits = nextBits(31);
            value = bits % bound;
         } while(bits - value + (bound - 1) < 0);

         return value;
      }
   }

   public void startApp() {
      // Nothing starts when MainCanvas has no instance, as after destroyApp.
      if (MainCanvas.instance != null) {
         if (this.gameThread == null) {
            this.gameThread = new Thread(MainCanvas.instance);
            Display.getDisplay(this).setCurrent(MainCanvas.instance);
            this.gameThread.start();
         } else {
            MainCanvas.resume();
         }
      }

   }

   public void pauseApp() {
      if (MainCanvas.instance != null) {
         MainCanvas.pause();
      }

   }

   public void destroyApp(boolean unconditional) {
      if (MainCanvas.instance != null) {
         MainCanvas.requestExit();
      }

      MainCanvas.instance = null;
      this.gameThread = null;
      Instance = null;
      System.gc();
   }

   /**
    * Advances the seed one step and returns its top bits. nextBits(31) gives seed >>> 17, and
    * nextBits(32) can be negative.
    */
   private static int nextBits(int bits) {
      seed = seed * 25214903917L + 11L & 281474976710655L;
      return (int)(seed >>> 48 - bits);
   }

   // The resource holds an image count, the byte size of each image, then the image data in order.
   public static void loadImageRes(Image[] images, boolean[] keep, String path) {
      DataInputStream stream = new DataInputStream(Instance.getClass().getResourceAsStream(path));

      try {
         int count = stream.readInt();
         int[] sizes = new int[count];

         for(int index = 0; index < count; ++index) {
            sizes[index] = stream.readInt();
         }

         // When keep is given, unwanted images are dropped and collected before any new image is
         // decoded, so their memory is freed first.
         if (keep != null) {
            for(int index = 0; index < count && index < images.length; ++index) {
               if (!keep[index] && images[index] != null) {
                  images[index] = null;
               }
            }
         }

         System.gc();

         // Only the first min(count, images.length) entries are read, and keep must be at least
         // that long. A kept image that is already loaded is skipped by its byte size.
         for(int index = 0; index < count && index < images.length; ++index) {
            if (keep != null) {
               if (keep[index]) {
                  if (images[index] != null) {
                     stream.skipBytes(sizes[index]);
                  } else {
                     images[index] = readImage(stream, sizes[index]);
                  }
               } else {
                  stream.skipBytes(sizes[index]);
                  images[index] = null;
               }
            } else {
               images[index] = readImage(stream, sizes[index]);
            }
         }

         stream.close();
      } catch (Exception error) {
         // A read failure is printed, and the images read so far stay in the array.
         error.printStackTrace();
      }

      System.gc();
   }

   /**
    * Reads exactly length bytes. An entry of 10 bytes or fewer gives null instead of an image,
    * though its bytes are still consumed.
    */
   private static Image readImage(DataInputStream stream, int length) {
      byte[] data = new byte[length];

      try {
         stream.readFully(data);
      } catch (Exception error) {
         error.printStackTrace();
      }

      if (length > 10) {
         return Image.createImage(data, 0, length);
      } else {
         return null;
      }
   }
}

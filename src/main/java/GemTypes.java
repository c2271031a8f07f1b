/**
 * Gem type ids. Each is also the gem's entry in the gem and glint animations, which GameScreen
 * fills in this order.
 */
public final class GemTypes {
   public static final int ELKA = 0;
   public static final int SAPOG = 1;
   public static final int KOLOKOL = 2;
   public static final int SHAPKA = 3;
   public static final int SHARIK = 4;
   public static final int SNOW = 5;
   public static final int TYPE_COUNT = 6;
}

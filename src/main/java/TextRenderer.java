import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap fonts, each cut from one image. A font's coordinates hold four values per character: the
 * x, y, width and height of its glyph in the image. A character the font lacks, such as the space,
 * advances by the space width without drawing.
 */
public final class TextRenderer {

	private static char[][] fontCharacters;
	private static int[][] fontCoordinates;
	private static Image[] fontImages;
	private static int[] spaceWidths;
	private static int[] letterSpacings;

	public TextRenderer(int fontCount) {
		fontCharacters = new char[fontCount][];
		fontCoordinates = new int[fontCount][];
		fontImages = new Image[fontCount];
		spaceWidths = new int[fontCount];
		letterSpacings = new int[fontCount];
	}

	public static boolean isFontLoaded(int font) {
		return fontImages[font] != null;
	}

	public static void loadFont(int font, char[] characters, int[] coordinates, Image image) {
		fontCharacters[font] = characters;
		fontCoordinates[font] = coordinates;
		fontImages[font] = image;
	}

	/**
	 * letterSpacing is the gap between two glyphs.
	 */
	public static void setSpacing(int font, int spaceWidth, int letterSpacing) {
		spaceWidths[font] = spaceWidth;
		letterSpacings[font] = letterSpacing;
	}

	/**
	 * y is the top of the text. Anchor 0 puts its left edge at x, 1 its right edge and 2 its
	 * centre.
	 */
	public static void drawText(int font, String text, int x, int y, int anchor, Graphics g) {
		int width = layOut(font, text, 0, y, null);
		if (anchor == 1) {
			x -= width;
		} else if (anchor == 2) {
			x -= width / 2;
		}
		layOut(font, text, x, y, g);
	}

	/**
	 * Walks the text from x, drawing each glyph when g is given, and returns the width covered,
	 * which leaves out the spacing after the last glyph.
	 */
	private static int layOut(int font, String text, int x, int y, Graphics g) {
		int penX = x;
		int endX = x;
		for (int i = 0; i < text.length(); i++) {
			int glyph = indexOf(fontCharacters[font], text.charAt(i)) * 4;
			if (glyph < 0) {
				penX += spaceWidths[font];
				endX = penX;
			} else {
				int[] coordinates = fontCoordinates[font];
				if (g != null) {
					g.drawRegion(fontImages[font], coordinates[glyph], coordinates[glyph + 1],
							coordinates[glyph + 2], coordinates[glyph + 3], Sprite.TRANS_NONE, penX, y,
							Graphics.TOP | Graphics.LEFT);
				}
				endX = penX + coordinates[glyph + 2];
				penX = endX + letterSpacings[font];
			}
		}
		return endX - x;
	}

	private static int indexOf(char[] characters, char c) {
		for (int i = 0; i < characters.length; i++) {
			if (characters[i] == c) {
				return i;
			}
		}
		return -1;
	}
}

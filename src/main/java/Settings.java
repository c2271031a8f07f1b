import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound setting and the tunes. A tune's id is its index among the loaded players.
 */
public final class Settings {

	public static boolean soundEnabled;
	private static Vector players = new Vector();
	private static Vector sources = new Vector();

	public static int loadMidi(String path, String type) {
		sources.addElement(new String[] { path, type });
		players.addElement(createPlayer(path, type));
		return players.size() - 1;
	}

	/**
	 * Plays the tune from its start, only while sound is on. A player that failed to load, or
	 * that closed itself at the end of its tune, is made again.
	 */
	public static void playSound(int id) {
		if (!soundEnabled) {
			return;
		}
		try {
			Player player = (Player) players.elementAt(id);
			if (player == null || player.getState() == Player.CLOSED) {
				String[] source = (String[]) sources.elementAt(id);
				player = createPlayer(source[0], source[1]);
				players.setElementAt(player, id);
			}
			if (player != null) {
				player.stop();
				player.setMediaTime(0);
				player.start();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public static void stopSound() {
		for (int i = 0; i < players.size(); i++) {
			try {
				Player player = (Player) players.elementAt(i);
				if (player != null && player.getState() == Player.STARTED) {
					player.stop();
				}
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
	}

	private static Player createPlayer(String path, String type) {
		try {
			Player player = Manager.createPlayer(
					NiMidlet.Instance.getClass().getResourceAsStream(path), type);
			player.realize();
			player.prefetch();
			return player;
		} catch (Exception error) {
			error.printStackTrace();
			return null;
		}
	}
}

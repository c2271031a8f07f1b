/*
 * Runs a one-shot burst. spawn fills every slot with a star particle at the origin, with a random
 * non-zero velocity and a lifetime near baseLife. update moves the particles with decaying
 * horizontal speed and gravity, and expired slots become null until hasParticles reports the burst
 * over.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter {
	private Animation animation;
	private Particle[] particles;

	public int originX;
	public int originY;
	public int spread;
	public long baseLife;
	public long frameDelta;

	public ParticleEmitter(int capacity, Animation animation) {
		this.animation = animation;
		if (capacity > 0) {
			particles = new Particle[capacity];
		}
	}

	/**
	 * Needs a capacity above 0, since otherwise the array is null; each call replaces any live
	 * particles.
	 */
	public final void spawn() {
		int randomType = NiMidlet.getRandomInt(GameScreen.STAR_KIND_COUNT - 1);
		for (int i = 0; i < particles.length; i++) {
			Particle particle = new Particle(this, animation);
			particle.x = originX;
			particle.y = originY;
			// the first three particles are big stars, the rest share a random kind
			if (i < NiMidlet.STAR_BIG_COUNT) {
				particle.setAnim(GameScreen.STAR_BIG);
			} else {
				particle.setAnim(randomType);
			}
			particle.layer = 3;
			do {
				particle.velocityX = NiMidlet.getRandomInt(spread* 2) - spread;
				particle.velocityY = NiMidlet.getRandomInt(spread * 2) - spread;
			} while (particle.velocityX == 0 && particle.velocityY == 0);
			particle.life = baseLife + (NiMidlet.getRandomInt(1000) - 500);
			particles[i] = particle;
		}
	}

	public final void update() {
		for (int i = 0; i < particles.length; i++) {
			Particle particle = particles[i];
			if (particle != null) {
				if (!particle.stopped) {
					particle.moveTo(particle.x + particle.velocityX,
							particle.y + particle.velocityY, frameDelta);
					// Horizontal speed drops by 1 per frame toward 0 while vertical speed grows by
					// 2; velocityX 5 gives steps of 5, 4, 3, 2 and 1, then none.
					if (particle.velocityX > 0) {
						particle.velocityX--;
					} else if (particle.velocityX < 0) {
						particle.velocityX++;
					}
					particle.velocityY += 2;
				}
				particle.update();
				// Life falls by deltaTime, at most 50 ms per update.
				particle.life -= MainCanvas.deltaTime;
				if (particle.life <= 0) {
					particles[i] = null;
				}
			}
		}
	}

	public final void render(Graphics g) {
		for (int i = 0; i < particles.length; i++) {
			Particle particle = particles[i];
			if (particle != null) {
				particle.draw(g);
			}
		}
	}

	public final boolean hasParticles() {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] != null) {
				return true;
			}
		}
		return false;
	}
}

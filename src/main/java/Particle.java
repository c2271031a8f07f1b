/**
 * One spark of a ParticleEmitter. It moves by its velocity, which the emitter changes, until its
 * life runs out.
 */
public final class Particle extends AnimatedSprite {
   public ParticleEmitter emitter;
   public int velocityX;
   public int velocityY;
   public long life;
   public boolean stopped;

   public Particle(ParticleEmitter emitter, Animation animation) {
      super(animation);
      this.emitter = emitter;
   }
}

/**
 * A role whose map body is an animation (an .ani row in role.txt's roleBody) rather than an
 * image strip.
 */
public class AnimatedRole extends Role {
	public Animation animation;

	public AnimatedRole() {
	}

	/**
	 * The animation is kept as given, not copied, so roles may share one instance.
	 */
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}
}

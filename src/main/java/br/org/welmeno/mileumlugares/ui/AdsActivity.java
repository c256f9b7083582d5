/*
 * Flips between a home panel and two content panels inside one container using a two-stage 3D
 * rotation. A click handler or the back key scrolls the target panel to its top, starts the first
 * half turn on the container and records the new state. When that half ends, DisplayNextView swaps
 * which panel is visible and runs the second half back to flat. isAnimating stays true from the
 * start of the first half to the end of the second, and the back key is swallowed during that
 * time.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.ui.helper.Rotate3dAnimation;

/**
 * This class is responsible for showing ads, it contains 3x viewGroup, two
 * animations (see xml file to know view structure).
 */
public class AdsActivity extends Activity {

	/**
	 * Set when the first half starts and cleared when the second half ends; only onKeyUp reads it.
	 */
	private boolean isAnimating;
	/**
	 * Holds one of the STATE_ constants. It is updated as soon as a rotation starts, not when it
	 * ends, so it names the panel being turned to.
	 */
	private int state;

	private ViewGroup viewCard;
	private ViewGroup viewFaq;
	private ViewGroup viewHome;
	private ViewGroup container;

	private final int STATE_HOME = 0;
	private final int STATE_CARDS = 1;
	private final int STATE_FAQ = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ads_layout_main);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		viewHome = (ViewGroup) findViewById(R.id.rootAdsHome);
		viewCard = (ViewGroup) findViewById(R.id.rootAdsCards);
		viewFaq = (ViewGroup) findViewById(R.id.rootAdsFaq);
		container = (ViewGroup) findViewById(R.id.rootAds);

		// Keep the drawing cache during the rotation animations
		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}

	public void seeCardsClick(View v) {
		viewCard.scrollTo(0, 0);
		// Turns from 0 to 90 degrees; the second half then comes in from -90, so both halves
		// rotate in the same direction.
		applyRotation(STATE_CARDS, 0, 90);
		state = STATE_CARDS;
	}

	public void seeFaqClick(View v) {
		viewFaq.scrollTo(0, 0);
		applyRotation(STATE_FAQ, 0, 90);
		state = STATE_FAQ;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAnimating) {
				return true;
			}

			// Back from a content panel turns the other way (0 to -90, then 90 to 0) and consumes
			// the key. Back on the home panel, or any other key, goes to the default handling.
			if (state != STATE_HOME) {
				viewHome.scrollTo(0, 0);

				applyRotation(STATE_HOME, 0, -90);
				state = STATE_HOME;
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * position is the state to show after the half turn. The pivot is the container's current
	 * midpoint, so a 480×800 container rotates about (240, 400).
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of image
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener carries the target state so the second half knows which panel to reveal.
		rotation.setAnimationListener(new DisplayNextView(position));

		container.startAnimation(rotation);
	}

	/**
	 * This class is the listener animation.
	 */
	private final class DisplayNextView implements Animation.AnimationListener,
			Runnable {
		/**
		 * Shadows the activity's state field; it holds the target passed to applyRotation.
		 */
		private final int state;

		private DisplayNextView(int state) {
			this.state = state;
		}

		public void onAnimationStart(Animation animation) {
			isAnimating = true;
		}

		public void onAnimationEnd(Animation animation) {
			// The panel swap and the second half are posted to the container's message queue
			// rather than run inside the animation callback.
			container.post(this);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void run() {
			final float centerX = container.getWidth() / 2.0f;
			final float centerY = container.getHeight() / 2.0f;

			Rotate3dAnimation rotation = null;
			// A non-home target hides home and shows exactly one of cards or faq. STATE_HOME hides
			// both content panels and shows home.
			if (state != STATE_HOME) {
				viewHome.setVisibility(View.GONE);

				if (state == STATE_CARDS) {
					viewCard.setVisibility(View.VISIBLE);
					viewCard.requestFocus();
				} else {
					viewFaq.setVisibility(View.VISIBLE);
					viewFaq.requestFocus();
				}

				// The second half always ends at 0 degrees and uses the opposite flag from the
				// first half.
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY,
						310.0f, false);
			} else {
				viewCard.setVisibility(View.GONE);
				viewFaq.setVisibility(View.GONE);

				viewHome.setVisibility(View.VISIBLE);
				viewHome.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
						310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only this end clears the flag, so back stays blocked across both halves and
					// the post between them.
					isAnimating = false;
				}
			});

			container.startAnimation(rotation);
		}
	}
}

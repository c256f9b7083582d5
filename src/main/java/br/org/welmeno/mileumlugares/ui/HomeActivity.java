/*
 * Full-screen slideshow of randomly chosen places that have a big photo. The frame layout holds
 * two inflated place views. The top one (index 1) fades out over 3 s while the one beneath zooms
 * from 1.5× to 1×. When the fade ends, the top view is removed and a new random view is inserted
 * at the bottom. After a 2 s pause, run sends a handler message that starts the next cycle.
 * Tapping a photo opens that place's details.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeActivity extends Activity implements Animation.AnimationListener,
		Runnable, View.OnClickListener {

	private FrameLayout frameLayout;
	private Random random;
	private Animation animation;
	private Handler handler;
	private List<Place> placesWithBigPhotos;

	private final int ANIMATION_DURATION = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		frameLayout = new FrameLayout(this);
		setContentView(frameLayout);

		// Only places with a big photo are candidates. getNextImage needs at least one, because
		// Random.nextInt throws on a size of zero.
		placesWithBigPhotos = new ArrayList<Place>();

		List<Place> allPlaces = new Repository(this).getPlaces();
		for (Place place : allPlaces) {
			if (place.hasBigPhoto()) {
				placesWithBigPhotos.add(place);
			}
		}

		handler = new AnimateHandler();
		random = new Random();

		// One shared fade animation is reused every cycle; onAnimationEnd resets it before the
		// next start.
		animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(this);

		// Adding at index 0 puts each new view underneath, so the second call's view ends up at
		// the bottom and the first call's view becomes the top at index 1.
		frameLayout.addView(getNextImage(), 0);
		frameLayout.addView(getNextImage(), 0);

		frameLayout.requestLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		animate();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removes a pending run so no new cycle starts while paused; onResume starts one again.
		handler.removeCallbacks(this);
	}

	private void animate() {
		View img = frameLayout.getChildAt(1);

		img.startAnimation(animation);

		Animation anim2 = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim2.setDuration(ANIMATION_DURATION);

		// Zooms the first child of the bottom view's root, so it starts 50% larger and settles to
		// normal size while the top view fades away.
		ViewGroup parent = (ViewGroup) frameLayout.getChildAt(0);
		View imgBack = parent.getChildAt(0);
		imgBack.startAnimation(anim2);
	}

	private View getNextImage() {

		View v = LayoutInflater.from(this).inflate(R.layout.home_layout, null);

		TextView txtCityState = (TextView) v.findViewById(R.id.txtCityState);
		TextView txtName = (TextView) v.findViewById(R.id.txtPlace);

		ImageView imgPhoto = (ImageView) v.findViewById(R.id.imagePhoto);

		Bitmap bmp;
		try {
			// The index into placesWithBigPhotos is stored as the image's tag so onClick can find
			// the place.
			int index = random.nextInt(placesWithBigPhotos.size());

			Place p = placesWithBigPhotos.get(index);

			txtCityState.setText(p.getCity() + ", " + p.getState());
			txtName.setText(p.getName());

			// Photos are read from assets as Fotos/<id>-featured.jpg. If opening fails, the view
			// is still returned with its texts set but with no image and no click listener.
			InputStream photo = getAssets().open("Fotos/" + p.getId() + "-featured.jpg");
			bmp = BitmapFactory.decodeStream(photo);
			photo.close();
			imgPhoto.setImageBitmap(bmp);
			imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			imgPhoto.setTag(index);
			imgPhoto.setOnClickListener(this);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return v;
	}

	@Override
	public void onAnimationEnd(Animation anim) {

		// The faded top view is dropped and the old bottom view, whose zoom just finished, becomes
		// the top; a fresh random view goes underneath it.
		frameLayout.removeViewAt(1);
		frameLayout.addView(getNextImage(), 0);
		frameLayout.requestLayout();
		anim.reset();

		// run only sends message 0. AnimateHandler then calls animate on the main thread, where
		// onCreate created the handler.
		handler.postDelayed(this, 2000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}

	class AnimateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			animate();
		}
	}

	@Override
	public void onClick(View v) {

		// The tag set in getNextImage is an Integer index into this same list, which is not
		// changed after onCreate.
		Place p = placesWithBigPhotos.get((Integer) v.getTag());

		Intent it = new Intent(this, PlaceDetailsActivity.class);
		it.putExtra("place", p);

		startActivity(it);
	}
}

/*
 * Runs the splash screen: onCreate inflates the layout and queues a one-time intro animation that
 * starts once the layout is measured. setupToolbar hides the two texts and attaches a
 * SplashPresenter, which receives this activity as its SplashView for background loading, the
 * update prompt and navigation. Code that must wait for the intro uses registerListener, and
 * pendingListener plus animating hand the callback to the animation's end. setupToolbar reads
 * binding, so it relies on onCreate having inflated it first.
 */
package ir.raldero.mobile.android.view.splash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.base.BaseActivity;
import app.ui.binding.SplashBinding;
import app.identity.presenter.SplashPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.login.LoginActivity;

public class SplashActivity extends BaseActivity implements SplashView {
    SplashBinding binding;
    SplashPresenter presenter;

    /**
     * Callback to run once the intro has finished; kept so finishAnimation can call it when
     * registerListener came in while the intro was still playing.
     */
    private SplashView.Callback pendingListener;
    /**
     * Starts true, so a listener registered before the layout pass, before the animation has even
     * started, waits for the intro instead of firing at once.
     */
    private boolean animating = true;
    private ViewStage viewStage = ViewStage.loading;

    @Override
    protected void setupToolbar() {
        // The text fade-ins animate alpha toward 1 from the current value, so the texts must start
        // at 0 here or they would show before the intro reaches them.
        binding.txt1.setAlpha(0f);
        binding.txt2.setAlpha(0f);
        attachPresenter(new SplashPresenter(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Only registers a layout listener; the animation itself waits until the views have sizes
        // and positions.
        startIntroAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        wasPaused = true;
    }

    /**
     * Lets the presenter continue past the version check once the optional update dialog is gone.
     */
    private void onUpdateDialogDismissed() {
        presenter.onVersionChecked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = false;
        exitRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void attachPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    /**
     * Plays the intro animation once the layout is measured: the logo pops in, then the two
     * texts slide in and fade in.
     */
    private void startIntroAnimation() {
        binding.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not replay the intro.
                binding.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Pivot at bottom centre, so the logo grows upward from its base instead of from
                // its middle.
                binding.imgLogo.setPivotY(binding.imgLogo.getMeasuredHeight());
                binding.imgLogo.setPivotX(binding.imgLogo.getMeasuredWidth() / 2f);
                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(binding.imgLogo, ImageView.SCALE_Y, 0, 1);
                scaleY.setInterpolator(new BounceInterpolator());

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(binding.imgLogo, ImageView.SCALE_X, 0, 1);
                scaleX.setInterpolator(new BounceInterpolator());

                ObjectAnimator alpha = ObjectAnimator.ofFloat(binding.imgLogo, ImageView.ALPHA, 0, 1);
                alpha.setInterpolator(new BounceInterpolator());

                // Scale and fade run together for 800 ms, with the bounce interpolator giving a
                // bounce at the end.
                AnimatorSet logoAnimator = new AnimatorSet();

                logoAnimator.playTogether(scaleY, scaleX, alpha);
                logoAnimator.setDuration(800);

                ObjectAnimator txt1Alpha = ObjectAnimator.ofFloat(binding.txt1, TextView.ALPHA, 1);
                // Both offsets are relative to txt1's laid-out top. With txt1 top 400, height 50,
                // guideText1Top bottom 380 and guideText1Bottom bottom 500, txt1 slides from 150
                // (below its place) to -20, ending level with the upper guide.
                int txt1BottomOffset = binding.guideText1Top.getBottom() - binding.txt1.getTop();
                int txt1TopOffset = binding.guideText1Bottom.getBottom() - binding.txt1.getTop() + binding.txt1.getMeasuredHeight();
                ObjectAnimator txt1Translation = ObjectAnimator.ofFloat(binding.txt1, TextView.TRANSLATION_Y, txt1TopOffset, txt1BottomOffset);
                AnimatorSet txt1Animator = new AnimatorSet();
                txt1Animator.playTogether(txt1Translation, txt1Alpha);
                // setDuration on the set gives both children 600 ms, replacing their own
                // durations; txt1Alpha's 200 ms start delay, set below, still applies, so this
                // phase lasts about 800 ms.
                txt1Animator.setInterpolator(new AccelerateInterpolator());
                txt1Animator.setDuration(600);

                // With guideText2Top bottom 600, txt2 top 580 and height 40, txt2 slides from -20
                // to 20, moving down by its own height and ending with its top on the guide.
                int txt2TopOffset = binding.guideText2Top.getBottom() - binding.txt2.getTop() - binding.txt2.getMeasuredHeight();
                int txt2BottomOffset = binding.guideText2Top.getBottom() - binding.txt2.getTop();
                ObjectAnimator txt2Translation = ObjectAnimator.ofFloat(binding.txt2, TextView.TRANSLATION_Y, txt2TopOffset, txt2BottomOffset);
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                txt2Translation.setInterpolator(interpolator);
                txt2Translation.setDuration(400);
                // The fade lasts 800 ms against the 400 ms slide, so txt2 keeps fading in after it
                // has stopped moving.
                ObjectAnimator txt2AlphaAnimator = ObjectAnimator.ofFloat(binding.txt2, TextView.ALPHA, 1);
                txt2AlphaAnimator.setDuration(800);
                txt2AlphaAnimator.setInterpolator(interpolator);
                AnimatorSet txt2Animator = new AnimatorSet();
                txt2Animator.playTogether(txt2Translation, txt2AlphaAnimator);

                txt1Alpha.setStartDelay(200);
                // Phases run one after another: logo 800 ms, txt1 about 800 ms, txt2 800 ms, so
                // roughly 2.4 s pass before onAnimationEnd.
                animatorSet.playSequentially(logoAnimator, txt1Animator, txt2Animator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    // Runs on the main handler; clears animating so that later registerListener
                    // calls fire at once, and fires a listener that arrived during the intro.
                    private void finishAnimation() {
                        animating = false;
                        if (pendingListener != null)
                            pendingListener.onFinished();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Keeps the finished intro on screen for 500 ms before the waiting
                        // callback is told.
                        App.mainHandler.postDelayed(() -> finishAnimation(), 500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }
        });
    }

    @Override
    public void registerListener(SplashView.Callback listener) {
        // Stored for finishAnimation while the intro is still playing; once it has ended, the
        // listener is called right away instead.
        pendingListener = listener;
        if (!animating)
            listener.onFinished();
    }

    @Override
    public void loadBackground() {
        // The default options set here (disk cache for everything, memory cache allowed) apply to
        // the requests made through this RequestManager.
        RequestManager requestManager = Glide.with(this);
        requestManager.setDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).skipMemoryCache(false));
        requestManager
                .load(R.drawable.bg_splash)
                .centerCrop()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        getWindow().getDecorView().setBackground(resource);
                    }
                });
    }

    @Override
    public void showUpdateDialog(String link, String newVersion) {
        // Every dismiss, OK's included, goes on through onUpdateDialogDismissed. OK also opens the
        // link and then closes the screen.
        DialogUtils.createOptionalUpdateDialog(this, link, newVersion, this::onUpdateDialogDismissed, SplashActivity.this::closeScreen).show();
    }

    @Override
    public Context asContext() {
        return this;
    }

    @Override
    public void openLoginScreen() {
        // Starts the next screen without finishing this one; closeScreen is the method that
        // finishes it.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void openHomeScreen() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void closeScreen() {
        // Fade animations replace the default transition for leaving this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}

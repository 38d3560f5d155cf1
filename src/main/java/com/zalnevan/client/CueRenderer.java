package com.zalnevan.client;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles the positioning and drawing of the cue image.
 */
public final class CueRenderer {

	private final GameClientView client;
	private final BilliardTable projection;

	/** The current cue position to draw */
	private final Vector3 aimOffset = new Vector3(0, 0);

	/** How the cue should be rotated */
	private double aimAngle;
	
	/** Offset from ball center, along angle aimed at */
	private double offset;
	
	/**
	 * cueStyle is the selected style, and loadedStyle is the style the current image was loaded
	 * for. They differ while previewing.
	 */
	private final AtomicReference cueStyle = new AtomicReference();

	/** cached reference to custom cue style for checking when to reload */
	private final AtomicReference loadedStyle = new AtomicReference();

	/** Buffered cue image */
	private final AtomicReference cueImage = new AtomicReference();
	
	/** Cache the current image height and width for rapid access */
	
	private final AtomicInteger imageHeight = new AtomicInteger();
	private final AtomicInteger imageWidth = new AtomicInteger();

	/** Whether the cue is currently visible */
	private boolean aiming;
	private boolean loadWarned;

	/** The balls and vertical spin last aimed with, kept for realign */
	private Ball lastBall;
	private Ball lastTarget;
	private double lastVertical;
	private final BufferedImage shadowImage;

	/**
	 * Creates the renderer and loads the default cue image.
	 * Nothing is drawn until the cue is aimed.
	 * @param client The client used to load images and report errors
	 * @param projection The table projection helper
	 */
	public CueRenderer(GameClientView client, BilliardTable projection) {
		this.client = client;
		this.projection = projection;
		cueStyle.set(CueStyle.DEFAULT);
		loadCueImage(CueStyle.DEFAULT);
		shadowImage = client.loadBufferedImage("cue-shadow.png", false);
	}

	/**
	 * Loads a cue image.
	 * @param style The cue style to load
	 */
	private void loadCueImage(CueStyle style) {
		// A failed custom image falls back to DEFAULT on the next pass. A DEFAULT failure
		// rethrows, so there are at most two passes.
		while (true) {

			// no change
			if (style == loadedStyle.get()) return;

			// This is marked before loading. After a failure it ends as DEFAULT, so reloading the
			// same custom style tries again, while the warning is given only once.
			loadedStyle.set(style);

			// load image
			BufferedImage im;
			try {
				im = client.loadBufferedImage(style.getFileName(), false);
			} catch (RuntimeException x) {
				if (style == CueStyle.DEFAULT) throw x;
				// report the problem once
				else if (!loadWarned) {
					final String m = "A problem occurred loading the custom cue, reverting to default";
					client.logMessage(m);
					loadWarned = true;
					client.reportError(m, x, false);
				}
				style = CueStyle.DEFAULT;
				continue;
			}

			// set
			cueImage.set(im);
			imageHeight.set(((BufferedImage) cueImage.get()).getHeight());
			imageWidth.set(((BufferedImage) cueImage.get()).getWidth());
			return;
		}
	}

	/**
	 * Preview a style of cue.
	 * @param cueIndex Index of cue to show
	 */
	public final void previewCue(final int cueIndex) {
		// Changes only the shown image, not the selection; reloadCue restores the selected style.
		// cueIndex must be a valid CueStyle index.
		loadCueImage(CueStyle.values()[cueIndex]);
	}

	/** Reloads the selected cue image. */
	public final void reloadCue() {
		loadCueImage((CueStyle) cueStyle.get());
	}

	/** @return Whether the cue is currently visible on the table */
	public final boolean isAiming() {
		return aiming;
	}

	/** Sets the cue tip visibility to false */
	public final void stopAiming() {
		aiming = false;
	}

	/** @return Whether the shown cue must still be cleared with a full repaint */
	public final boolean needsRedraw() {
		return aiming;
	}

	/** Hides the follow-through cue shown after a shot */
	public final void clearRedraw() {
		aiming = false;
	}

	/** Selects the default cue */
	public final void resetCue() {
		cueStyle.set(CueStyle.DEFAULT);
	}

	/** Aims again at the balls last aimed with, after the cue ball has moved */
	public final void realign() {
		if (lastBall != null) aim(lastBall, lastTarget, offset, lastVertical, aiming);
	}

	/** 
	 * Updates the cue position for the next time a drawing action is called.
	 * @param ball
	 * @param aimAtBall
	 * @param aimOffset Offset from ball center, along angle aimed at
	 */
	public final void aim(final Ball ball, final Ball aimAtBall, final double aimOffset, final double vertical, final boolean visible) {
		
		if (ball == null) throw new IllegalArgumentException("cueBall is null");
		if (aimAtBall == null) throw new IllegalArgumentException("cueBallTarget is null");

		double x, y;

		x = ball.getX() - aimAtBall.getX();
		y = ball.getY() - aimAtBall.getY();
		// Identical positions would give a zero vector with no direction, so x = 1 fixes one.
		if (x == 0 && y == 0) x = 1;

		this.aimOffset.setXY(x, y);
		this.aimOffset.setMagnitude(ball.getRadius());

		final double sideRotation = TrigMath.asin(vertical) * (180 / Math.PI);
		this.aimOffset.rotate(0, 0, 1, sideRotation);
		this.aimOffset.setXY(this.aimOffset.getXComponent() + ball.getX(), this.aimOffset.getYComponent() + ball.getY());

		// place cue image on aimOffset
		this.aimAngle = TrigMath.angleDegrees(x, y);
		// Graphics2D.rotate takes radians. The angle comes from the unrotated x and y, so the side
		// rotation moves the cue origin but not its direction.
		this.aimAngle *= Math.PI / 180;
		
		this.offset = aimOffset;
		this.aiming = visible;
		this.lastBall = ball;
		this.lastTarget = aimAtBall;
		this.lastVertical = vertical;
	}

	/** @return Whether the cue is currently drawn at all */
	public final boolean isVisible() {
		return this.aiming;
	}

	/**
	 * Paints the cue at the specified offset.
	 * @param g
	 */
	public final void paint(final Graphics2D g) {
		if (!this.aiming) return;
		
		final RenderingHints rh = g.getRenderingHints();
		
		final double originX = this.projection.toPixel(this.aimOffset.getXComponent());
		final double originY = this.projection.toPixel(this.aimOffset.getYComponent());
		g.translate(originX, originY);
		g.rotate(this.aimAngle);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		
		// The cue is always 444 table units long whatever the image width. For example, an image
		// 888 wide and 20 high gives scale 0.5 and a cue 10 units high, centred on the aim line.
		final double scale = 444.0 / this.imageWidth.get();

		final Composite comp = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		// The shadow is tilted 0.05 rad and drawn at 30% alpha. The tilt and composite are undone
		// before the cue is drawn.
		g.rotate(0.05);
		g.drawImage(
				this.shadowImage, 
				this.projection.toPixel(this.offset), 
				this.projection.toPixel(scale * -0.5 * this.imageHeight.get()), 
				this.projection.toPixel(444.0), 
				this.projection.toPixel(scale * this.imageHeight.get()), 
				this.projection
		);
		g.rotate(-0.05);
		g.setComposite(comp);

		// draw scaled image
		g.drawImage(
				(Image) this.cueImage.get(), 
				this.projection.toPixel(this.offset), 
				this.projection.toPixel(scale * -0.5 * this.imageHeight.get()), 
				this.projection.toPixel(444.0), 
				this.projection.toPixel(scale * this.imageHeight.get()), 
				this.projection
		);

		// Hints are restored, then the rotation and translation are undone in reverse order, so
		// the caller's transform is back as it was.
		g.setRenderingHints(rh);
		g.rotate(-this.aimAngle);
		g.translate(-originX, -originY);
	}

	/** @return Index of selected cue style */
	public final int getCueIndex() {
		for (int i = 0; i < CueStyle.values().length; i++) {
			if (CueStyle.values()[i] == cueStyle.get()) return i;
		}
		// Only reached if cueStyle holds no CueStyle value, such as null.
		throw new RuntimeException("Can not find selected cue");
	}

	/** @param n Index of new cue */
	public final void selectCue(final int n) {
		// Selecting does not load the image; reloadCue applies it.
		this.cueStyle.set(CueStyle.values()[n]);
	}
	
	/** @param cue New cue */
	public final void setCue(final CueStyle cue) {
		this.cueStyle.set(cue);
	}
	
	/** @return Selected cue */
	public final CueStyle getCue() {
		return (CueStyle) this.cueStyle.get();
	}
}

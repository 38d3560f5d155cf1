/*
 * Shows a billiard table in a Swing panel, steps ball physics during a shot and records the shot's
 * outcome. loadTable installs the table spec and the caller's ball array, applyShot clears the
 * per-shot state and strikes the real cue ball, and each updateBalls call runs one physics step
 * whose passes fill the sunk and pocketed lists, firstBallHit and the cushion counters read by the
 * getters. renderFrame composes a frame in offscreenImage over the cached background in
 * tableImage. paintFrameToScreen, which throws if no frame has been rendered yet, copies that
 * frame to the panel. The scale and offsets set by renderFrame drive every conversion between
 * table units and pixels.
 */
package com.zalnevan.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.TargetData;
import s.ShotDetails;

/**
 * Table units run left to right as a 30-unit margin holding the rack strip, the playing area of
 * getWidth units, a 5-unit gap, a 40-unit side panel with the power bar and spin spot, and another
 * 5 units, so a frame is getWidth plus 80 units wide and getHeight units tall. The cueBall field
 * is a separate preview ball used for aiming; the ball in the array whose isCueBall is true is the
 * one that moves.
 */
public final class BilliardTable extends JPanel {

    private static final long serialVersionUID = 18107L;
    private static final Color BLACK_COLOR = Color.BLACK;
    private static final Color WHITE_COLOR = Color.WHITE;
    private static final Color POCKET_SHADOW_COLOR = Color.DARK_GRAY;
    private static final Color RACK_COLOR = Color.DARK_GRAY;
    private static final Color BALL_IN_HAND_COLOR = Color.DARK_GRAY;
    protected static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Red component of each pixel of r.png, row by row with imageWidth entries per row; filled
     * once in the constructor and handed out as is by getRedChannel.
     */
    private final int[] redChannel;
    /**
     * Default screen configuration, used to create the opaque offscreen and background images in a
     * format matching the screen.
     */
    private final GraphicsConfiguration graphicsConfig;
    /**
     * Starts true; read and written through the package-private accessors at the end of the class.
     */
    protected final AtomicBoolean alternateCuePower = new AtomicBoolean(true);
    /**
     * Holds the TargetData set by loadTable; it is untyped, so each read casts it.
     */
    protected final AtomicReference tableSpec = new AtomicReference();
    /**
     * When null, renderFrame fits the table into the panel and draws the rack strip, power bar and
     * spin spot; when set, the frame fills the whole panel and this image is stretched across the
     * background instead of the tiled quarter texture. loadTable resets it to null.
     */
    private final AtomicReference backgroundImage = new AtomicReference();
    /**
     * Table-unit point where setInteraction puts the preview cue ball when the local player may
     * shoot.
     */
    protected final Vector3 aimPoint = new Vector3();
    protected final GameClientView game;
    /**
     * Radius-20 ball drawn in the side panel as the spin indicator; loadTable places it 25 units
     * above the bottom edge, and the power bar and its track both end 5 units above its top.
     */
    protected final Ball spotBall;
    /**
     * Radius-4 dot drawn over spotBall, offset from its centre by the current spin scaled by
     * spotBall's radius.
     */
    private final Ball aimDot;
    /**
     * Starts at -1 so the first renderFrame always sees a changed scale and redraws the whole
     * background and spot.
     */
    private double scale = -1;
    /**
     * Pixel offsets that centre offscreenImage in the panel; negative when the image is larger
     * than the panel at the 0.5 minimum scale.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Frame buffer drawn by renderFrame and copied to the screen by paintFrameToScreen; replaced
     * only when the frame size changes.
     */
    private BufferedImage offscreenImage;
    /**
     * Set after the first drawString failure so later failures are not reported again.
     */
    private boolean drawStringWarned;
    /**
     * Cached background the size of offscreenImage; partial redraws copy it back under moving
     * balls instead of repainting every texture.
     */
    private BufferedImage tableImage;
    /**
     * Set whenever the background is regenerated, so the next paintFrameToScreen also repaints the
     * black border strips around the image.
     */
    private boolean screenDirty;
    /**
     * Number of rack rows; the rack strip is rackRowCount times 20 units tall.
     */
    private int rackRowCount;
    /**
     * Cleared whenever the table is loaded or racked.
     */
    protected final List strokeSamples = new ArrayList();
    /**
     * Non-cue balls whose pocketing finished during the current shot, added without a duplicate
     * check; hasBallOfType searches it.
     */
    private final List sunkBalls = new ArrayList();
    /**
     * Distinct non-cue balls that during the current shot either finished pocketing or touched a
     * cushion; getPocketedCount and countPocketedOfType read it.
     */
    private final List pocketedBalls = new ArrayList();
    /**
     * Cushion counters shown as FloatingText near the cue ball when labels are enabled; cleared at
     * each load and each shot.
     */
    protected final List labels = new ArrayList();
    /**
     * Text drawn translucent across the upper part of the table background; null or empty draws
     * nothing.
     */
    private String message;
    private boolean labelsEnabled;
    private final BufferedImage moveBallImage;
    /**
     * The caller's array from loadTable, kept by reference; null until the first load, which
     * getCueBall and renderFrame check but several other methods index without a check.
     */
    private Ball[] balls;
    /**
     * Next rack slot for balls with no fixed order; reset by rack and resetRackIndex.
     */
    private int rackIndex;
    /**
     * Copy of a ball from the first collision of the shot, placed at spotBall's x so it can be
     * drawn in the side panel when showFirstBallHit is on.
     */
    protected Ball selectedBall;
    private boolean showFirstBallHit;
    protected boolean hideCue;
    /**
     * Top of the rack strip in table units, set by loadTable so the strip is centred vertically.
     */
    private double rackTop;
    /**
     * Set by applyShot to 10 units above the preview cue ball's y.
     */
    protected double cueStartY;
    /**
     * Ball from the first colliding pair of the current shot; null until a collision, and while it
     * is null cue ball cushion contacts count as before contact.
     */
    private Ball firstBallHit;
    /**
     * Preview ball that follows the aim point and shot position; it is not in balls, takes its
     * radius from the real cue ball in rack, and is drawn translucent while aimingActive is set.
     */
    protected final Ball cueBall;
    protected long lastStrokeTime;
    private Cursor savedCursor;
    protected final CueRenderer cueStick;
    /**
     * While true, renderFrame draws the preview cue ball with the shot cursor's alpha.
     */
    protected boolean aimingActive;
    protected boolean cueStickVisible;
    protected boolean draggingCueBall;
    protected final Vector3 grabOffset = new Vector3();
    /**
     * Controls how the preview cue ball is drawn: its getScale value is used as the alpha,
     * together with its textured and outlined flags.
     */
    private ShotCursorStyle shotCursor = ShotCursorStyle.DEFAULT_SHOT_CURSOR;
    protected final RenderLoop renderer;
    /**
     * Power of the last applied shot; the power bar shows it as a fraction of getMaxPower, capped
     * at full length.
     */
    protected double shotPower;
    /**
     * Top spin of the current shot, which moves the aim dot vertically within the spin spot.
     */
    protected double spinX;
    /**
     * Side spin of the current shot, which moves the aim dot horizontally within the spin spot.
     */
    protected double spinY;
    /**
     * Per-shot outcome flags and counters, all reset by applyShot and set during physics steps by
     * checkPockets, checkBallCollisions and checkCushionCollisions, and for a racked cue ball by
     * updateRackedBalls.
     */
    private boolean cueBallPocketed;
    private boolean ballContact;
    private boolean cushionHit;
    /**
     * Set when the cue ball collides again with firstBallHit; once set, later contacts no longer
     * set cueAfterContact.
     */
    private boolean cueHitTwice;
    /**
     * Set when, after the first collision, the cue ball touches a ball other than firstBallHit
     * while cueHitTwice is still false.
     */
    private boolean cueAfterContact;
    /**
     * Cue ball cushion contacts made while firstBallHit is still null.
     */
    private int cushionsBeforeContact;
    /**
     * Cue ball cushion contacts counted until cueHitTwice or cueAfterContact becomes true; it also
     * numbers the floating labels.
     */
    private int cushionCount;
    /**
     * Current mouse, motion and key listener; setInteraction removes the previous one before
     * adding a new one, so at most one is attached.
     */
    private CueInputListener inputHandler;

    /**
     * Must run on the event dispatch thread. Loads r.png to fill redChannel and loads
     * moveball.png, creates the spin spot, aim dot and preview cue ball, and creates renderer
     * last; paint and repaint check renderer for null because Swing may call them before that
     * assignment.
     */
    public BilliardTable(GameClientView clientView) {
        BufferedImage rImage;
        int pixels[];
        PixelGrabber grabber;
        GameUtil.assertEdt();
        game = clientView;
        graphicsConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        // The panel paints from its own offscreen image, so Swing's back buffer would only add a
        // second copy.
        setDoubleBuffered(false);
        setFocusable(true);

        // Preview cue ball with a placeholder radius of 1 until rack copies the real cue ball's
        // radius.
        cueBall = new Ball(1D, -1, BallType.NONE);
        cueBall.setBeingPlaced();
        cueStick = new CueRenderer(clientView, this);
        rImage = clientView.loadBufferedImage("r.png", true);
        imageWidth = rImage.getWidth();
        imageHeight = rImage.getHeight();
        pixels = new int[imageWidth * imageHeight];
        grabber = new PixelGrabber(rImage, 0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);

        try {
            // A false result from grabPixels becomes an exception carrying the grabber status; it
            // and any interrupt are rethrown unchecked with the cause kept, so construction fails
            // instead of leaving redChannel unfilled.
            if (!grabber.grabPixels()) {
                throw new Exception((new StringBuilder()).append("grabbing failed (status = ").append(grabber.status()).append(")").toString());
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage(), exception);
        }

        redChannel = new int[imageWidth * imageHeight];

        // Keeps bits 16 to 23, the red component in the default ARGB model; for example 0xFF3366CC
        // gives 0x33, which is 51.
        for (int i = 0; i < redChannel.length; i++) {
            redChannel[i] = pixels[i] >> 16 & 255;
        }

        spotBall = new Ball(20D, -1, BallType.NONE);
        aimDot = new Ball(4D, 0xff4444ff, BallType.NONE);
        moveBallImage = clientView.loadBufferedImage("moveball.png", false);
        // Assigned last; until this runs, paint and repaint skip rendering.
        renderer = new RenderLoop(clientView, this);
    }

    /**
     * Remembers the cursor so restoreCursor can put it back after another cursor has been set on
     * the panel directly.
     */
    public final void setTableCursor(Cursor cursor) {
        super.setCursor(cursor);
        savedCursor = cursor;
    }

    /**
     * Reinstates the cursor last passed to setTableCursor; before any such call savedCursor is
     * null, which makes the panel take its parent's cursor.
     */
    public final void restoreCursor() {
        super.setCursor(savedCursor);
    }

    /**
     * Theme black is baked into the cached background and the border strips, so a full refresh is
     * requested after the change.
     */
    public final void applyTheme(AbstractTheme theme) {
        setBackground(theme.getBlack());
        refreshTable();
    }

    /**
     * Installs a new table: rendering is paused while the spec, message, rack size, aim point,
     * spin spot and balls change, then resumed with a full refresh, after which rack resets the
     * cue and spin. The ball array must contain a cue ball, since rack reads its radius.
     */
    public final void loadTable(TargetData targetData, String msg, int rackRows, boolean showLabels, Ball ballArray[]) {
        renderer.setRenderEnabled(false);
        labelsEnabled = showLabels;
        tableSpec.set(targetData);
        backgroundImage.set((BufferedImage) null);
        message = msg;
        rackRowCount = rackRows;
        // The aim point starts at the table's centre in table coordinates, offset by the 30-unit left
        // margin.
        aimPoint.setXY(30 + (double) targetData.getWidth() / 2D, (double) targetData.getHeight() / 2D);
        // Centres a rack strip of rackRows times 20 units: with height 200 and 8 rows it runs from
        // 20 to 180.
        rackTop = ((double) targetData.getHeight() - 2D * ((double) rackRows * 10D)) / 2D;
        shotPower = 0.0D;
        strokeSamples.clear();
        labels.clear();
        sunkBalls.clear();
        pocketedBalls.clear();
        spinX = 0.0D;
        spinY = 0.0D;
        // Centre of the side panel: with width 400 this is (30 + 400 + 5 + 40 + 5 + 30 + 400) / 2
        // = 455, which is 30 + 400 + 25, the middle of the 40-unit panel after the 5-unit gap.
        double centerX = (30D + (double) targetData.getWidth() + 5D + 40D + 5D + 30D + (double) targetData.getWidth()) / 2D;

        selectedBall = null;
        // The spot ball's centre sits 25 units above the bottom, so its 20-unit radius leaves a
        // 5-unit gap below it.
        spotBall.placeAt(centerX, (double) targetData.getHeight() - 25D);
        aimDot.placeAt(centerX, (double) targetData.getHeight() - 25D);
        aimingActive = false;
        // Must be assigned before rack(), which looks up the cue ball in this array, and before
        // rendering resumes, so no frame shows the new table with the old balls.
        balls = ballArray;
        renderer.setRenderEnabled(true);
        refreshTable();
        rack(false);
    }

    /**
     * Clears the rack slot counter, first-ball preview, power, strokes and spin, sizes the preview
     * cue ball like the real one and stops aiming; the argument only decides whether the rack
     * sound plays.
     */
    public final void rack(boolean rackBalls) {
        rackIndex = 0;
        selectedBall = null;
        shotPower = 0.0D;
        strokeSamples.clear();
        spinX = 0.0D;
        spinY = 0.0D;
        // Fails when the array has no cue ball, because getCueBall then returns null.
        cueBall.setRadius(getCueBall().getRadius());
        resetCue();
        requestRepaint();

        if (rackBalls) {
            game.getSoundManager().play(SoundEffect.RACK_BALLS);
        }
    }

    public final Ball[] getBalls() {
        return balls;
    }

    public final BufferedImage getMoveBallImage() {
        return moveBallImage;
    }

    /**
     * Returns the first ball of the given type in array order, or null when none matches;
     * findBallById works the same way on getNumber.
     */
    public final Ball findBallByType(BallType ballType) {
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].getType() == ballType) {
                return balls[i];
            }
        }

        return null;
    }

    public final void setMessage(String msg) {
        message = msg;
        refreshTable();
    }

    public final Ball findBallById(int number) {
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].getNumber() == number) {
                return balls[i];
            }
        }

        return null;
    }

    /**
     * Starts a shot from ShotDetails: clears every per-shot flag, list and counter so the outcome
     * getters describe this shot only, places the preview ball at the shot point, strikes the real
     * cue ball from there with the shot's power and spins, and then runs the render loop. Throws
     * when the ball array has no cue ball.
     */
    public final void applyShot(ShotDetails shot) {
        if (getCueBall() == null) {
            throw new RuntimeException("Null value for cueball");
        }

        getCueBall().setHighlighted(false);
        aimingActive = false;
        firstBallHit = null;
        selectedBall = null;
        sunkBalls.clear();
        pocketedBalls.clear();
        labels.clear();
        cueBallPocketed = false;
        ballContact = false;
        cushionHit = false;
        cushionsBeforeContact = 0;
        cushionCount = 0;
        cueHitTwice = false;
        cueAfterContact = false;
        shotPower = shot.getPower();
        spinX = shot.getTopSpin();
        spinY = shot.getSideSpin();
        cueBall.shift(shot.getXValue(), shot.getYValue());
        // Ten units above the shot point: y 100 gives 90.
        cueStartY = cueBall.getY() - 20D + 10D;
        // The real cue ball receives the strike; the preview cueBall only supplies the point.
        getCueBall().strike(new Vector3(cueBall.getX(), cueBall.getY()), shotPower, spinX, spinY);

        // A power of zero or less skips both the sound and the cue stick update; otherwise power 6
        // with a maximum of 12 plays at volume 0.5.
        if (shotPower > 0.0D) {
            // Volume is power relative to getMaxPower, which also caps the power bar. Pan comes
            // from the cue ball's x.
            game.getSoundManager().playClip(SoundEffect.CUE_BALL, shotPower / ((TargetData) tableSpec.get()).getMaxPower(), toNormalizedX(getCueBall().getX()));
            cueStick.aim(getCueBall(), cueBall, 0D, spinY, true);
        }

        renderer.runLoop();
    }

    /**
     * Zeroes spin and stops aiming; rack calls it, so it also runs on every load.
     */
    public final void resetCue() {
        spinX = 0.0D;
        spinY = 0.0D;
        cueStick.stopAiming();
    }

    public final Ball getFirstBallHit() {
        return firstBallHit;
    }

    public final List getSunkBalls() {
        return sunkBalls;
    }

    /**
     * Searches sunkBalls for a ball of the given type, returning at the first match; an empty list
     * gives false.
     */
    public final boolean hasBallOfType(BallType ballType) {
        Iterator iterator = sunkBalls.iterator();

        Ball ball;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            ball = (Ball) iterator.next();
        } while (ball.getType() != ballType);

        return true;
    }

    public final boolean isCueBallPocketed() {
        return cueBallPocketed;
    }

    public final boolean hasCushionHit() {
        return cushionHit;
    }

    /**
     * True when at least three cue ball cushion contacts, counted from the start of the shot, came
     * before the cue ball touched a second, different ball. For example cushion, A, cushion,
     * cushion, B gives cushionCount 3 and cueAfterContact true; touching A again before B sets
     * cueHitTwice, which freezes the count and keeps cueAfterContact false.
     */
    public final boolean isThreeCushion() {
        if (cushionCount >= 3 && cueAfterContact) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the cue ball touched a cushion before the first collision of the shot.
     */
    public final boolean hasCushionBeforeContact() {
        if (cushionsBeforeContact > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts distinct non-cue balls that were sunk or touched a cushion during this shot.
     */
    public final int getPocketedCount() {
        return pocketedBalls.size();
    }

    /**
     * Counts balls of the given type in pocketedBalls; an empty list gives 0.
     */
    public final int countPocketedOfType(BallType ballType) {
        int count = 0;
        Iterator iterator = pocketedBalls.iterator();

        do {
            if (!iterator.hasNext()) {
                break;
            }

            Ball ball = (Ball) iterator.next();
            if (ball.getType() == ballType) {
                count++;
            }
        } while (true);

        return count;
    }

    /**
     * Returns the first ball whose isCueBall is true, or null when no array is loaded or none
     * qualifies; each call scans the array.
     */
    public final Ball getCueBall() {
        if (balls == null) {
            return null;
        }

        for (int i = 0; i < balls.length; i++) {
            if (balls[i].isCueBall()) {
                return balls[i];
            }
        }

        return null;
    }

    public final void resetRackIndex() {
        rackIndex = 0;
    }

    /**
     * Moves a ball to the rack strip at x 15, the middle of the strip spanning 5 to 25. Order -1
     * takes the next free slot; any other order is a fixed slot. Slots are 20 units apart with
     * slot 0 lowest: with 16 balls and rackTop 20, slot 15 sits at y 30 and slot 14 at y 50.
     */
    public final void placeBallInRack(Ball ball) {
        int index;

        if (ball.getOrder() == -1) {
            index = rackIndex;
            rackIndex++;
        } else {
            index = ball.getOrder();
        }

        ball.shift(15D, rackTop + ((double) (balls.length - index) * 20D - 10D));
    }

    /**
     * Racks the real cue ball and takes it out of play; does nothing when there is no cue ball.
     */
    public final void rackCueBall() {
        Ball cb = getCueBall();
        if (cb != null) {
            placeBallInRack(cb);
            cb.setOutOfPlay();
        }
    }

    /**
     * Sends every ball still on the table to the rack, flagging cueBallPocketed if the cue ball
     * was among them; these balls are not added to sunkBalls or pocketedBalls.
     */
    public final void updateRackedBalls() {
        for (Ball ball : balls) {
            if (ball.isOnTable()) {
                ball.setOutOfPlay();

                if (ball.isCueBall()) {
                    rackCueBall();
                    cueBallPocketed = true;
                } else {
                    placeBallInRack(ball);
                }
            }
        }
    }

    public final double randomPower() {
        // Math.random() is in [0, 1), so the result lies in [0.02, getMaxPower).
        return Math.random() * (((TargetData) tableSpec.get()).getMaxPower() - 0.02D) + 0.02D;
    }

    public static double getDefaultSpinX() {
        return 0D;
    }

    public static double getDefaultSpinY() {
        return 0D;
    }

    /**
     * True when any pocket of the table spec contains the real cue ball.
     */
    protected final boolean isCueBallInPocket() {
        for (Pocket pocket : (List<Pocket>) ((TargetData) tableSpec.get()).getPockets()) {

            if (pocket.containsBall(getCueBall())) {
                return true;
            }
        }

        return false;
    }

    protected final boolean isCueBallTouchingBall() {
        return isBallTouching(getCueBall());
    }

    /**
     * Compares the ball against every other array entry, skipping itself by identity; the preview
     * cueBall is not in the array and so never counts.
     */
    public final boolean isBallTouching(Ball ball) {
        for (int i = 0; i < balls.length; i++) {
            if (balls[i] != ball && Ball.isTouching(balls[i], ball)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The cue ball counts as blocked when it lies in a pocket or overlaps another ball.
     */
    public final boolean isCueBallBlocked() {
        if (isCueBallInPocket() || isCueBallTouchingBall()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Table units to offscreen-image pixels, truncated toward zero: scale 1.5 turns 15 into 22.
     * The centring offsets are not added, because drawing happens inside the offscreen image,
     * which is itself placed at those offsets.
     */
    public final int toPixel(double d) {
        return (int) (scale * d);
    }

    /**
     * Same conversion without truncation.
     */
    public final double toPixelLength(double d) {
        return scale * d;
    }

    /**
     * Panel pixels to table units, removing the centring offset first: offsetX 10 and scale 2 turn
     * pixel 70 into 30, the left edge of the playing area.
     */
    public final double toTableX(int i) {
        return (double) (i - offsetX) / scale;
    }

    public final double toTableY(int i) {
        return (double) (i - offsetY) / scale;
    }

    /**
     * Requests a full refresh from the renderer, then a repaint; used when something baked into
     * the background changes.
     */
    private void refreshTable() {
        renderer.requestFullRefresh();
        requestRepaint();
    }

    /**
     * Off the event dispatch thread the request is posted to it through RepaintTask; on it, the
     * renderer is asked directly with no Graphics.
     */
    public final void requestRepaint() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new RepaintTask(this));
        } else {
            renderer.requestRepaint(true, null);
        }
    }

    /**
     * Swing paints go through the renderer with the Graphics Swing supplies; before the renderer
     * exists nothing is drawn.
     */
    @Override
    public final void paint(Graphics graphics) {
        if (renderer != null) {
            renderer.requestRepaint(true, graphics);
        }
    }

    /**
     * Empty, so calls to update draw nothing; frames reach the panel through paint and the
     * renderer.
     */
    @Override
    public final void update(Graphics g) {
    }

    /**
     * Redirects Swing's no-argument repaint into requestRepaint once the renderer exists.
     */
    @Override
    public final void repaint() {
        if (renderer != null) {
            requestRepaint();
        }
    }

    /**
     * Builds one frame in offscreenImage. regenerateBackground rebuilds the cached background;
     * redrawSpot redraws the side panel's power bar and spin dot. With neither set, only the areas
     * under balls, the preview ball and labels are restored from the cached background before
     * everything is drawn again. A change in scale or offsets forces both flags on.
     */
    protected final void renderFrame(boolean regenerateBackground, boolean redrawSpot) {
        Dimension size = getSize();
        if (size.height <= 0 || size.width <= 0) {
            return;
        }

        Dimension normalized;
        TargetData rendered = (TargetData) tableSpec.get();
        if (backgroundImage.get() == null) {
            int tableWidthPx = rendered.getWidth();
            int tableHeightPx = rendered.getHeight();
            double maxScale = 2D;
            // Largest scale at which the frame fits both dimensions, clamped to 0.5 to 2. For a
            // panel of 800 by 400 and a 400 by 200 table the frame is 510 units wide, so min(400 /
            // 200, 800 / 510) is about 1.569, giving a frame of 800 by 313 pixels.
            double fitScale = Math.min(maxScale, Math.max(0.5D, Math.min((double) size.height / (double) tableHeightPx, (double) size.width / (double) (30 + tableWidthPx + 5.0D + 40.0D + 5.0D))));
            normalized = new Dimension((int) (fitScale * (double) (30 + tableWidthPx + 5.0D + 40.0D + 5.0D)), (int) (fitScale * (double) tableHeightPx));
        } else {
            // With a background image the frame is the whole panel, so the offsets become 0 and
            // the scale follows the panel width.
            normalized = getSize();
        }

        // The buffer is recreated only when the frame size changes; the old one is flushed first
        // to release its memory.
        if (offscreenImage == null || offscreenImage.getHeight() != normalized.height || offscreenImage.getWidth() != normalized.width) {
            if (offscreenImage != null) {
                offscreenImage.flush();
                offscreenImage = null;
            }

            offscreenImage = createCompatibleImage(normalized.width, normalized.height);
        }

        Graphics2D offscreenGraphics = offscreenImage.createGraphics();
        double scaleBefore = scale;
        int offsetXBefore = offsetX;
        int offsetYBefore = offsetY;
        // Recomputed from the truncated frame width, so it can differ slightly from fitScale; in
        // the example it is 800 / 510.
        scale = (double) normalized.width / (double) (30 + rendered.getWidth() + 5.0D + 40.0D + 5.0D);
        offsetX = (size.width - normalized.width) / 2;
        // Centring offsets: in the example offsetY is (400 - 313) / 2 = 43 and offsetX is 0.
        offsetY = (size.height - normalized.height) / 2;
        if (scale != scaleBefore || offsetX != offsetXBefore || offsetY != offsetYBefore) {
            regenerateBackground = true;
            redrawSpot = true;
        }

        boolean dirtyRedraw = false;
        // A full background draw already covers the whole frame, so the per-region restore below
        // is skipped.
        if (regenerateBackground || redrawSpot) {
            drawTableBackground(offscreenGraphics, regenerateBackground);
            dirtyRedraw = true;
        }

        List dirtyRegions = null;
        if (balls != null) {
            if (!dirtyRedraw) {
                // Collects repaint areas from every ball, the preview ball and, when shown, each
                // label.
                Shape clipBackup = offscreenGraphics.getClip();
                dirtyRegions = new ArrayList();

                int i;
                for (i = 0; i < balls.length; i++) {
                    balls[i].addRepaintArea(dirtyRegions);
                }

                cueBall.addRepaintArea(dirtyRegions);

                if (labelsEnabled) {
                    for (i = 0; i < labels.size(); i++) {
                        ((FloatingText) labels.get(i)).addBounds(dirtyRegions, this);
                    }
                }

                ClipRect clip;
                // The loop's update step redraws the cached background after each clip is set, so
                // each region is restored under its own clip; the original clip is put back
                // afterwards.
                for (Iterator iter = dirtyRegions.iterator(); iter.hasNext(); drawTableBackground(offscreenGraphics, false)) {
                    clip = (ClipRect) iter.next();
                    offscreenGraphics.setClip(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
                }

                offscreenGraphics.setClip(clipBackup);
            }

            if (labelsEnabled) {
                for (int i = 0; i < labels.size(); i++) {
                    ((FloatingText) labels.get(i)).draw(offscreenGraphics, this);
                }
            }

            // Balls go on top of labels, and the translucent preview ball on top of the balls.
            drawBalls(offscreenGraphics);
            if (aimingActive) {
                // The cursor style's scale serves as the preview ball's alpha; the previous
                // composite is restored for the drawing that follows.
                float shotCursorScale = shotCursor.getScale();
                Composite composite = offscreenGraphics.getComposite();
                offscreenGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, shotCursorScale));
                cueBall.drawBall(offscreenGraphics, BilliardTable.this, shotCursor.isTextured(), shotCursor.isOutlined());
                offscreenGraphics.setComposite(composite);
            }
        }

        // The first-ball-hit copy is drawn only once a collision has produced it and the option is
        // on.
        if (showFirstBallHit && selectedBall != null) {
            selectedBall.draw(offscreenGraphics, BilliardTable.this);
        }

        // Power bar and spin dot, drawn only without a background image and when redrawSpot is
        // set. With scale 1, a 200-unit table and the spot ball at y 175 with radius 20, spotYPx
        // is 150 and the bar can reach 150 - 0 - 8 = 142 pixels; power 5 of 10 gives a 71-pixel
        // bar ending 4 pixels above spotYPx.
        if (backgroundImage.get() == null && redrawSpot) {
            int spinRadiusPx = (int) (scale * 4D);
            double spotTopOffset = showFirstBallHit ? 33D : 0D;
            int spinTopPx = (int) (scale * spotTopOffset);
            double railGap = 5D;
            double spotYPx = spotBall.getY() - spotBall.getRadius() - railGap;
            int spotYPxInt = (int) (scale * spotYPx);
            // Bar length available between the top offset (33 when the first ball hit is shown) and the
            // spot ball, less two spin-dot radii.
            int maxCurveLength = spotYPxInt - spinTopPx - 2 * spinRadiusPx;
            // Power bar height is proportional to the shot power, capped at full length
            int curveHeight = (int) (maxCurveLength * Math.min(1D, shotPower / rendered.getMaxPower()));
            RenderingHints hints = offscreenGraphics.getRenderingHints();
            offscreenGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            offscreenGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            offscreenGraphics.setColor(WHITE_COLOR);
            offscreenGraphics.fillRoundRect((int) (scale * ((double) spotBall.getX() - 4D)), spotYPxInt - spinRadiusPx - curveHeight, (int) (scale * 8D), curveHeight, (int) (scale * 8D), (int) (scale * 8D));
            offscreenGraphics.setRenderingHints(hints);
            // The dot moves by spin times the spot radius: side spin 0.5 on a radius-20 spot
            // shifts it 10 units left, and top spin 0.5 shifts it 10 units up.
            aimDot.shift(spotBall.getX() - spinY * spotBall.getRadius(), spotBall.getY() - spinX * spotBall.getRadius());
            aimDot.drawBall(offscreenGraphics, BilliardTable.this, false, false);
        }

        // During a partial redraw the cue stick is painted once per restored region under that
        // region's clip, with the clip restored afterwards; after a full background draw it is
        // painted once without a clip.
        if (cueStick.isVisible()) {
            if (dirtyRegions != null) {
                Shape clipRestore = offscreenGraphics.getClip();
                for (Iterator iter = dirtyRegions.iterator(); iter.hasNext(); cueStick.paint(offscreenGraphics)) {
                    ClipRect clip = (ClipRect) iter.next();
                    offscreenGraphics.setClip(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
                }

                offscreenGraphics.setClip(clipRestore);
            } else {
                cueStick.paint(offscreenGraphics);
            }
        }

        // Only the Graphics created here is disposed; offscreenImage stays for paintFrameToScreen.
        offscreenGraphics.dispose();
    }

    // Draws balls from the lowest z value upward so raised balls are painted on top
    private void drawBalls(Graphics2D graphics) {
        // Works on a copy so removals leave balls untouched. Each pass finds the lowest remaining
        // z and draws every ball at exactly that z, so balls of equal height keep array order.
        List collection = new ArrayList(Arrays.asList(balls));
        while (!collection.isEmpty()) {
            double zMin = Double.MAX_VALUE;
            for (Ball e : (List<Ball>) collection) {
                if (e.getPosition().getZComponent() < zMin) {
                    zMin = e.getPosition().getZComponent();
                }
            }
            for (Iterator<Ball> it = collection.iterator(); it.hasNext(); ) {
                Ball ball = it.next();
                if (ball.getPosition().getZComponent() == zMin) {
                    ball.draw(graphics, BilliardTable.this);
                    it.remove();
                }
            }
        }
    }

    /**
     * Copies offscreenImage to the panel at the centring offsets on the event dispatch thread.
     * With no Graphics passed it uses the panel's own and disposes it afterwards; a null from
     * getGraphics ends the attempt without drawing. Exceptions are retried until they have lasted
     * over 150 ms, then reported and rethrown; an OutOfMemoryError is reported and rethrown at
     * once.
     */
    final void paintFrameToScreen(Graphics2D graphics, boolean fullRefresh) {
        GameUtil.assertEdt();
        Dimension size = getSize();
        if (size.height <= 0 || size.width <= 0) {
            return;
        }

        if (offscreenImage == null) {
            throw new RuntimeException("paintFrameToScreen called before render (offImage is null)");
        }

        boolean painted = false;
        long firstFailure = -1L;
        // Retry until painting succeeds or failures persist for more than 150 ms
        while (!painted) {
            try {
                Graphics2D target = graphics == null ? (Graphics2D) getGraphics() : graphics;
                if (target != null) {
                    // Border strips are filled only on a full refresh or after the background was
                    // regenerated, since other frames leave the area outside the image untouched.
                    // In the 800 by 400 example with a 313-pixel image at offsetY 43, the top
                    // strip is 43 pixels, the bottom 44, and the side strips are zero wide.
                    if (fullRefresh || screenDirty) {
                        target.setColor(game.getCurrentTheme().getBlack());
                        target.fillRect(0, 0, size.width, offsetY);
                        target.fillRect(0, offsetY + offscreenImage.getHeight(), size.width, size.height - (offsetY + offscreenImage.getHeight()));
                        target.fillRect(0, offsetY, offsetX, offscreenImage.getHeight());
                        target.fillRect(offsetX + offscreenImage.getWidth(), offsetY, size.width - (offsetX + offscreenImage.getWidth()), offscreenImage.getHeight());
                        screenDirty = false;
                    }

                    target.drawImage(offscreenImage, offsetX, offsetY, this);
                    if (graphics == null) {
                        target.dispose();
                    }

                    // Flushes the toolkit's pending drawing so the frame shows without delay.
                    getToolkit().sync();
                }

                painted = true;
            } catch (Exception ex) {
                // The time of the first failure is kept, so the limit measures how long failures
                // have lasted rather than how many there were.
                long now = GameUtil.getTimeMillis();
                if (firstFailure == -1L) {
                    firstFailure = now;
                }

                long elapsed = now - firstFailure;
                if (elapsed > 150L) {
                    game.reportError((new StringBuilder()).append("Problem when painting frame to screen (fullRefresh = ").append(fullRefresh).append("), attempted for ").append(elapsed).append("ms").toString(), ex, true);
                    throw new RuntimeException("Paint failed", ex);
                }
            } catch (OutOfMemoryError err) {
                game.reportError((new StringBuilder()).append("OutOfMemory when painting frame to screen (fullRefresh = ").append(fullRefresh).append(")").toString(), err, true);
                throw err;
            }
        }
    }

    /**
     * Maps the playing area to -1 to 1 for stereo pan: x 30 gives -1 and 30 plus the width gives
     * 1; with width 400, x 330 gives 0.5. Positions outside the area map beyond that range.
     */
    public final float toNormalizedX(double x) {
        return (float) ((x - 30D) / (double) ((TargetData) tableSpec.get()).getWidth() * 2D - 1D);
    }

    /**
     * Creates an opaque image in the screen's format; on OutOfMemoryError a new one naming the
     * requested size is thrown.
     */
    private BufferedImage createCompatibleImage(int width, int height) {
        try {
            return graphicsConfig.createCompatibleImage(width, height, Transparency.OPAQUE);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError((new StringBuilder()).append("Out of memory when constructing compatible image of size: ").append(width).append(",").append(height).toString());
        }
    }

    /**
     * Redraws the cached background when it is missing, forced, or a different size from the
     * frame, then copies it into graphics, which respects any clip the caller set. A new image is
     * made only for a size change; a forced redraw reuses the existing one. Layers go in order:
     * black margins, optional table colour, background image or mirrored quarter texture,
     * lighting, markings, message, then without a background image the rack strip, ball-in-hand
     * circle, bar track and spot ball.
     */
    private void drawTableBackground(Graphics2D graphics, boolean forceFullRender) {
        if (tableImage == null || forceFullRender || tableImage.getHeight() != offscreenImage.getHeight() || tableImage.getWidth() != offscreenImage.getWidth()) {
            if (tableImage == null || tableImage.getHeight() != offscreenImage.getHeight() || tableImage.getWidth() != offscreenImage.getWidth()) {
                if (tableImage != null) {
                    tableImage.flush();
                    tableImage = null;
                }

                tableImage = createCompatibleImage(offscreenImage.getWidth(), offscreenImage.getHeight());
            }

            Graphics2D g2 = tableImage.createGraphics();
            // With neither a quarter texture nor a background image the whole frame is plain theme
            // black.
            if (((TargetData) tableSpec.get()).getQuarterImageName() == null && backgroundImage.get() == null) {
                g2.setColor(game.getCurrentTheme().getBlack());
                g2.fillRect(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
            } else {
                BufferedImage tex;
                g2.setColor(game.getCurrentTheme().getBlack());
                // The black strips below the table, in the left margin and to the right of the
                // table each reach one pixel into the table edge, covering a row or column that
                // truncated coordinates could leave unpainted; the table layers drawn next paint
                // over that overlap.
                g2.fillRect(0, (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()) - 1, tableImage.getWidth(), tableImage.getHeight() - (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()) + 1);
                g2.fillRect(0, 0, (int) (scale * 30D) + 1, (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()));
                g2.fillRect((int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth())) - 1, 0, tableImage.getWidth() - (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth())) + 1, (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()));

                if (((TargetData) tableSpec.get()).getColor() != null) {
                    g2.setColor(((TargetData) tableSpec.get()).getColor());
                    g2.fillRect((int) (scale * 30D), 0, (int) (scale * (double) ((TargetData) tableSpec.get()).getWidth()), (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()));
                }

                if (backgroundImage.get() != null) {
                    g2.drawImage((Image) backgroundImage.get(), 0, 0, offscreenImage.getWidth(), offscreenImage.getHeight(), this);
                } else {
                    // The quarter texture is loaded on each rebuild and flushed after drawing.
                    tex = game.loadBufferedImage(((TargetData) tableSpec.get()).getQuarterImageName(), ((TargetData) tableSpec.get()).isColorless());
                    ((TargetData) tableSpec.get()).isAvailable();
                    drawTiledImage(g2, tex);
                    tex.flush();
                }

                // Lighting is a second mirrored quarter layer drawn over the texture.
                if (((TargetData) tableSpec.get()).getLightingImageName() != null) {
                    tex = game.loadBufferedImage(((TargetData) tableSpec.get()).getLightingImageName(), false);
                    drawTiledImage(g2, tex);
                }

                // Markings are one image stretched over the whole playing area.
                if (((TargetData) tableSpec.get()).getMarkingsImageName() != null) {
                    tex = game.loadBufferedImage(((TargetData) tableSpec.get()).getMarkingsImageName(), false);
                    g2.drawImage(tex, (int) (scale * 30D), 0, (int) (scale * (double) ((TargetData) tableSpec.get()).getWidth()), (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()), this);
                    tex.flush();
                }
            }

            if (message != null && message.length() > 0) {
                try {
                    // Font size follows the scale but never drops below 10 points: scale 0.5 gives
                    // 7, raised to 10. The text is drawn at 45% opacity, centred on the table's
                    // middle and a fifth of the way down.
                    int fontSize = Math.max(10, (int) (14D * scale));
                    Font font = new Font("SansSerif", Font.BOLD, fontSize);
                    Composite oldComposite = g2.getComposite();
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45F));
                    g2.setColor(BLACK_COLOR);
                    g2.setFont(font);
                    int pixelWidth = g2.getFontMetrics().stringWidth(message);
                    g2.drawString(message, (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth() / 2D)) - pixelWidth / 2, (int) (scale * ((double) ((TargetData) tableSpec.get()).getHeight() / 5D)));
                    g2.setComposite(oldComposite);
                } catch (RuntimeException runtimeException) {
                    if (!drawStringWarned) {
                        game.reportError("Problem during drawString", runtimeException, false);
                        drawStringWarned = true;
                    }
                }
            }

            if (backgroundImage.get() == null) {
                ((TargetData) tableSpec.get()).isCompatible();
                g2.setColor(RACK_COLOR);
                // Rack strip: 20 units wide from x 5, rackRowCount times 20 units tall from
                // rackTop.
                g2.fillRect((int) (scale * 5D), (int) (scale * rackTop), (int) (scale * 20D), (int) (scale * ((double) rackRowCount * 10D * 2D)));
                double top = 0.0D;
                // The ball-in-hand circle, 28 units across at the top of the side panel, pushes
                // the track's top down to 33, matching spotTopOffset in renderFrame.
                if (showFirstBallHit) {
                    g2.setColor(BALL_IN_HAND_COLOR);
                    g2.fillOval((int) (scale * ((double) spotBall.getX() - 14D)), (int) (scale * 0D), (int) (scale * 28D), (int) (scale * 28D));
                    top = 33D;
                }
                double centerPx = spotBall.getX();
                double bottom = spotBall.getY() - spotBall.getRadius() - 5D;
                RenderingHints hints = g2.getRenderingHints();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setColor(POCKET_SHADOW_COLOR);
                // Rounded track 16 units wide behind the power bar, from top to 5 units above the
                // spot ball.
                g2.fillRoundRect((int) (scale * (centerPx - 8D)), (int) (scale * top), (int) (scale * 16D), (int) (scale * (bottom - top)), (int) (scale * 16D), (int) (scale * 16D));
                g2.setRenderingHints(hints);
                spotBall.draw(g2, BilliardTable.this);
            }

            // Blocks until MediaTracker reports the background image complete, before it is first
            // copied.
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(tableImage, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException ex) {
                // An interrupt while waiting is ignored unless the client is logging out.
                if (game.isLoggingOut()) {
                    throw new WrappedException(ex);
                }
            }

            g2.dispose();
            // Tells paintFrameToScreen to repaint the borders on its next call.
            screenDirty = true;
        }

        graphics.drawImage(tableImage, 0, 0, this);
    }

    /**
     * Fills the playing area with one quarter image, mirrored: the destination corners passed to
     * drawImage are ordered so the top-left quarter is drawn as stored, the bottom-left flipped
     * vertically, the top-right flipped horizontally and the bottom-right both ways, all four
     * meeting at the table centre.
     */
    private void drawTiledImage(Graphics g, BufferedImage image) {
        g.drawImage(image, (int) (scale * 30D), 0, (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth() / 2D)), (int) (scale * ((double) ((TargetData) tableSpec.get()).getHeight() / 2D)), 0, 0, image.getWidth(), image.getHeight(), this);
        g.drawImage(image, (int) (scale * 30D), (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()), (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth() / 2D)), (int) (scale * ((double) ((TargetData) tableSpec.get()).getHeight() / 2D)), 0, 0, image.getWidth(), image.getHeight(), this);
        g.drawImage(image, (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth())), 0, (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth() / 2D)), (int) (scale * ((double) ((TargetData) tableSpec.get()).getHeight() / 2D)), 0, 0, image.getWidth(), image.getHeight(), this);
        g.drawImage(image, (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth())), (int) (scale * (double) ((TargetData) tableSpec.get()).getHeight()), (int) (scale * (30D + (double) ((TargetData) tableSpec.get()).getWidth() / 2D)), (int) (scale * ((double) ((TargetData) tableSpec.get()).getHeight() / 2D)), 0, 0, image.getWidth(), image.getHeight(), this);
    }

    /**
     * Advances rolling for balls on the table with the table's friction and pocket motion for
     * balls in a pocket; returns true if updateRolling reported activity or any ball is in a
     * pocket. When updatePocket returns true the ball leaves play and goes to the rack, and a
     * non-cue ball is added to sunkBalls and, once only, to pocketedBalls.
     */
    private boolean checkPockets() {
        boolean pocketActivity = false;
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            if (ball.isOnTable()) {
                if (ball.updateRolling(((TargetData) tableSpec.get()).getRollingFriction())) {
                    pocketActivity = true;
                }
            } else if (ball.isInPocket()) {
                pocketActivity = true;
                if (ball.updatePocket(BilliardTable.this, game.getSoundManager(), ((TargetData) tableSpec.get()).getMaxPower(), game)) {
                    ball.setOutOfPlay();
                    if (ball.isCueBall()) {
                        rackCueBall();
                        cueBallPocketed = true;
                    } else {
                        placeBallInRack(ball);
                        sunkBalls.add(ball);
                        if (!pocketedBalls.contains(ball)) {
                            pocketedBalls.add(ball);
                        }
                    }
                }
            }
        }
    return pocketActivity;
    }

    /**
     * Tests ball pairs for collisions using the table's restitution, playing a sound for each and
     * updating firstBallHit, cueHitTwice, cueAfterContact and ballContact. Returns true if any
     * pair collided.
     */
    private boolean checkBallCollisions() {
        boolean collisionActivity = false;
        double distance[] = new double[1];
        int ballCount = balls.length;
        for (int i = 0; i < ballCount; i++) {
            // Only balls resting on the table and active or pocketed start a pair.
            if (!balls[i].isRestingOnTable() || !balls[i].isActiveOrPocketed()) {
                continue;
            }
            for (int j = 0; j < ballCount; j++) {
                // A partner must be resting on the table. With a higher index it is tried; with a
                // lower index only when it is not active or pocketed, since such a ball never
                // starts a pair itself and its pairs would otherwise be missed. Pairs of two
                // active balls are thus tried once.
                if (!balls[j].isRestingOnTable() || j <= i && balls[j].isActiveOrPocketed() || i == j || !Ball.collide(balls[i], balls[j], ((TargetData) tableSpec.get()).getBallRestitution(), distance)) {
                    continue;
                }
                collisionActivity = true;
                // Volume is the value collide leaves in distance[0] divided by 0.3, so 0.15 plays
                // at 0.5.
                game.getSoundManager().playClip(SoundEffect.BALL_BALL, distance[0] / 0.3D, toNormalizedX(balls[i].getX()));

                // selectedBall is a copy of the first ball struck, at the spot ball's x. It is
                // drawn as the first ball hit preview.
                if (selectedBall == null) {
                    selectedBall = balls[j].cloneAt(spotBall.getX());
                }

                // firstBallHit takes the inner-loop ball of the first colliding pair; later pairs
                // involving the cue ball set cueHitTwice when the partner is firstBallHit, and
                // otherwise cueAfterContact unless cueHitTwice is already set.
                if (firstBallHit == null) {
                    firstBallHit = balls[j];
                } else if (balls[i].isCueBall()) {
                    if (balls[j] == firstBallHit) {
                        cueHitTwice = true;
                    } else if (!cueHitTwice) {
                        cueAfterContact = true;
                    }
                } else if (balls[j].isCueBall()) {
                    if (balls[i] == firstBallHit) {
                        cueHitTwice = true;
                    } else if (!cueHitTwice) {
                        cueAfterContact = true;
                    }
                }

                if (!ballContact) {
                    ballContact = true;
                }
            }

        }
        return collisionActivity;
    }

    /**
     * Moves each ball on the table and outside any inner area into the first pocket that contains
     * it; returns true if any ball fell in.
     */
    private boolean checkBoundaries() {
        boolean boundaryHit = false;
        label0: for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            // Inside the rectangle bounded by getInnerLeft..getInnerRight and getInnerTop..getInnerBottom of a
            // table with an inner area, pockets are not tested.
            if (!ball.isOnTable() || ((TargetData) tableSpec.get()).hasInnerArea() && ball.getX() >= ((TargetData) tableSpec.get()).getInnerLeft() && ball.getX() <= ((TargetData) tableSpec.get()).getInnerRight() && ball.getY() >= ((TargetData) tableSpec.get()).getInnerTop() && ball.getY() <= ((TargetData) tableSpec.get()).getInnerBottom()) {
                continue;
            }
            // Stops at the first containing pocket, so a ball enters at most one pocket per step.
            Iterator iterator = ((TargetData) tableSpec.get()).getPockets().iterator();
            do {
                if (!iterator.hasNext()) {
                    continue label0;
                }

                Pocket pocket = (Pocket) iterator.next();
                if (pocket.containsBall(ball)) {
                    boundaryHit = true;
                    ball.fallIntoPocket(pocket);
                    continue label0;
                }
            } while (true);
        }
        return boundaryHit;
    }

    /**
     * Runs cushion collisions for active balls on the table outside the inner area, returning true
     * if any ball hit a cushion, then throws when a ball lies outside the table bounds and is
     * still moving away from them.
     */
    private boolean checkEscapedBalls() {
        boolean escapeDetected = false;
        double cushionSpeed[] = new double[1];
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            if (ball.isOnTable() && ball.isActiveOrPocketed()) {
                // Cushion checks are skipped inside the same rectangle that checkBoundaries uses
                // for tables with an inner area.
                if ((!((TargetData) tableSpec.get()).hasInnerArea() || ball.getX() < ((TargetData) tableSpec.get()).getInnerLeft() || ball.getX() > ((TargetData) tableSpec.get()).getInnerRight() || ball.getY() < ((TargetData) tableSpec.get()).getInnerTop() || ball.getY() > ((TargetData) tableSpec.get()).getInnerBottom()) && checkCushionCollisions(ball, ((TargetData) tableSpec.get()).getCushionRestitution(), cushionSpeed)) {
                    escapeDetected = true;
                }

                // A ball outside the bounds but moving back in, such as x below 30 with a positive
                // x velocity, is tolerated.
                if (ball.getX() < 30D && ball.getVelocity().getXComponent() < 0.0D || ball.getX() > 30D + (double) ((TargetData) tableSpec.get()).getWidth() && ball.getVelocity().getXComponent() > 0.0D || ball.getY() < 0.0D && ball.getVelocity().getYComponent() < 0.0D || ball.getY() > (double) ((TargetData) tableSpec.get()).getHeight() && ball.getVelocity().getYComponent() > 0.0D) {
                    throw new RuntimeException("Ball escaped table area");
                }
            }
        }
    return escapeDetected;
    }

    /**
     * Tests the ball against every cushion of the spec, so one call can record several hits;
     * cushionSpeed[0] as left by collideBall sets each hit's sound volume. Returns whether any
     * cushion was hit; the local cushionHit is this return value, while this.cushionHit is the
     * per-shot field.
     */
    public final boolean checkCushionCollisions(Ball ball, double restitution, double cushionSpeed[]) {
        boolean cushionHit = false;
        Iterator iterator = ((TargetData) tableSpec.get()).getCushions().iterator();

        do {
            if (!iterator.hasNext()) {
                break;
            }

            Cushion cushion = (Cushion) iterator.next();
            if (cushion.collideBall(ball, restitution, cushionSpeed)) {
                cushionHit = true;
                game.getSoundManager().playClip(SoundEffect.BALL_CUSHION, cushionSpeed[0], toNormalizedX(ball.getX()));

                // The per-shot field is set only for cushion contacts that come after the shot's
                // first ball contact, by any ball.
                if (ballContact && !this.cushionHit) {
                    this.cushionHit = true;
                }

                // Any non-cue ball touching a cushion joins pocketedBalls once.
                if (!ball.isCueBall() && !pocketedBalls.contains(ball)) {
                    pocketedBalls.add(ball);
                }

                if (ball.isCueBall()) {
                    if (firstBallHit == null) {
                        cushionsBeforeContact++;
                    }

                    // Counting stops once the cue ball hits firstBallHit again or touches a second
                    // ball; each counted contact gets a numbered label when labels are on.
                    if (!cueHitTwice && !cueAfterContact) {
                        cushionCount++;
                        if (labelsEnabled) {
                            labels.add(new FloatingText(new Vector3(ball.getX(), ball.getY()), String.valueOf(cushionCount)));
                        }
                    }
                }
            }
        } while (true);

        return cushionHit;
    }

    /**
     * One physics step: rolling and pocket motion, ball collisions, pocket entry, then cushions
     * and the bounds check, in that order. Returns true when checkPockets or checkBoundaries
     * reported activity; collision and cushion results are not part of it. Throws if no balls are
     * loaded.
     */
    protected final boolean updateBalls() {
        if (balls == null) {
            throw new RuntimeException("updateBalls called, yet balls are null");
        }

        boolean pocketActivity = checkPockets();
        checkBallCollisions();
        boolean boundaryActivity = checkBoundaries();
        checkEscapedBalls();
        if (pocketActivity || boundaryActivity) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the input listener with one for the given messenger and subject. When
     * messenger.canPlay(subject) holds, the preview ball moves to aimPoint and aiming starts;
     * otherwise aiming is turned off if it was on. cueVisible only decides whether the old aim is
     * stopped when a previous listener exists.
     */
    public final void setInteraction(GameMessageManager messenger, Object subject, boolean cueVisible) {
        if (inputHandler != null) {
            removeMouseListener(inputHandler);
            removeMouseMotionListener(inputHandler);
            removeKeyListener(inputHandler);
            inputHandler = null;
            if (cueVisible) {
                cueStick.stopAiming();
                requestRepaint();
            }
        }

        inputHandler = new CueInputListener(BilliardTable.this, messenger, subject);
        addMouseListener(inputHandler);
        addMouseMotionListener(inputHandler);
        addKeyListener(inputHandler);

        if (messenger.canPlay(subject)) {
            // The preview cue ball starts at the aim point. The cue is hidden
            // while the hide cue option is on.
            cueBall.shift(aimPoint.getXComponent(), aimPoint.getYComponent());
            cueStick.aim(getCueBall(), cueBall, 10D, 0D, !hideCue);
            aimingActive = true;
            requestRepaint();
        } else if (aimingActive) {
            aimingActive = false;
            requestRepaint();
        }
    }

    public final CueRenderer getCueStick() {
        return cueStick;
    }

    /**
     * Moves the preview ball, re-aims the cue at it with the new side spin and stores both spins;
     * the cue is shown regardless of hideCue.
     */
    public final void placeCueBall(double x, double y, double newSpinX, double newSpinY) {
        cueBall.shift(x, y);
        cueStick.aim(getCueBall(), cueBall, 10D, newSpinY, true);
        spinX = newSpinX;
        spinY = newSpinY;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns the internal array itself, so a caller's changes alter it here too.
     */
    public final int[] getRedChannel() {
        return redChannel;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final ShotCursorStyle getShotCursor() {
        return shotCursor;
    }

    public final void setShotCursor(ShotCursorStyle shotCursor) {
        this.shotCursor = shotCursor;
    }

    /**
     * Position of the current style among ShotCursorStyle.values(); throws if none matches, such
     * as when setShotCursor was given null.
     */
    public final int getShotCursorIndex() {
        for (int i = 0; i < ShotCursorStyle.values().length; i++) {
            if (ShotCursorStyle.values()[i] == shotCursor) {
                return i;
            }
        }

        throw new RuntimeException("Can not find selected shot cursor");
    }

    /**
     * Inverse of getShotCursorIndex; an index outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setShotCursorIndex(int idx) {
        shotCursor = ShotCursorStyle.values()[idx];
    }

    public final boolean isShowFirstBallHit() {
        return showFirstBallHit;
    }

    /**
     * The ball-in-hand circle and the track's top are baked into the background, so a full refresh
     * is requested.
     */
    public final void setShowFirstBallHit(boolean showFirstBallHit) {
        this.showFirstBallHit = showFirstBallHit;
        renderer.requestFullRefresh();
        requestRepaint();
    }

    public final boolean isHideCue() {
        return hideCue;
    }

    /**
     * Hiding stops aiming at once; clearing the flag does not re-aim, and setInteraction passes
     * its inverse to the cue stick when it next aims.
     */
    public final void setHideCue(boolean hideCue) {
        this.hideCue = hideCue;
        if (hideCue) {
            cueStick.stopAiming();
        }

        requestRepaint();
    }

    /**
     * Package-private accessors for the atomic flag, which can be read and written from any
     * thread.
     */
    final boolean isAlternateCuePower(){
        return alternateCuePower.get();
    }

    final void setAlternateCuePower(boolean alternateCuePower){
        this.alternateCuePower.set(alternateCuePower);
    }

    /**
     * Returns the spec installed by loadTable, or null before the first load.
     */
    public final TargetData getTableSpec() {
        return (TargetData) tableSpec.get();
    }
}

/*
 * Builds the snooker ball set, lays it out on a BilliardTable and supplies the table geometry for
 * game logic that extends it. Every spot, the red count and the power-snooker switch come from the
 * shared MatchState field. createBalls fills an array with the reds first, then the six colours
 * from yellow to black, then the cue ball. placeRack assumes the table's ball array has that same
 * layout when it fills the red rows in index order. placeBalls, placeBall and placeColor re-spot
 * colours, and the static helpers build the D test, the cushion outline and the pockets.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.Cushion;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.TrigMath;
import com.zalnevan.client.Pocket;
import com.zalnevan.client.Vector3;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;
import com.zalnevan.engine.GameLogic;
import com.zalnevan.core.score.MatchState;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Subclasses supply getGameClass. In methods that also take a BilliardTable named table,
 * this.table means the MatchState field and the bare name means the board.
 */
public abstract class AbstractRack extends GameLogic
{
    /**
     * Source of every coordinate used here (baulk line, D radius, centre, pink and black spots,
     * right cushion) and of the red count.
     */
    protected final MatchState table;
    
    public AbstractRack(MatchState table)
    {
        this.table = table;
    }

    @Override
    public String getDescription()
    {
        return this.table.getMatchName();
    }

    @Override
    public abstract String getGameClass();

    /**
     * Reds get number 1 and -1 as their last argument. Each colour and the cue ball get their own
     * array index as the last argument. For example, with 15 reds the array holds 22 balls: reds 0
     * to 14, yellow at 15, black at 20 and the cue ball at 21.
     */
    protected final Ball[] createBalls(GameMessageManager imageLoader)
    {
        
        final int redCount = this.table.getRedCount();
        // Room for the reds plus six colours and one cue ball.
        Ball[] snookerBalls = new Ball[ redCount + 7 ];
        for (int i=0; i < redCount; i++)
        {
            // Only when isPowerSnooker() holds: red index 4 is drawn from the sprite sheet and marked;
            // every other red uses a plain colour.
            if (this.table.isPowerSnooker() && i==4)
            {
                BufferedImage img = imageLoader.loadBufferedImage("balls.png", true);
                snookerBalls[i] = new Ball(10.0, img, 2, BallType.RED, 1, -1);
                snookerBalls[i].mark();
            }
            else
            {
                snookerBalls[i] = new Ball(10.0, 0xFFB50000, BallType.RED, 1, -1);
                
            }
        }
        // Colours are numbered 2 to 7 from yellow to black, and the cue ball is numbered 0.
        // findTopmostColor relies on these numbers to pick the next colour in order.
        snookerBalls[redCount + 0] = new Ball(10.0, (0xFFE7E400), BallType.YELLOW, 2, redCount + 0);
        snookerBalls[redCount + 1] = new Ball(10.0, (0xFF2B6726), BallType.GREEN, 3, redCount + 1);
        snookerBalls[redCount + 2] = new Ball(10.0, (0xFF5C3213), BallType.BROWN, 4, redCount + 2);
        snookerBalls[redCount + 3] = new Ball(10.0, (0xFF2F2790), BallType.BLUE, 5, redCount + 3);
        snookerBalls[redCount + 4] = new Ball(10.0, (0xFFCC6798), BallType.PINK, 6, redCount + 4);
        snookerBalls[redCount + 5] = new Ball(10.0, (0xFF000000), BallType.BLACK, 7, redCount + 5);

        if (this.table.isPowerSnooker())
        {
            // Uses the same sprite sheet as the marked red, with 0 in place of 2 as the third
            // argument.
            BufferedImage img = imageLoader.loadBufferedImage("balls.png", true);
            snookerBalls[redCount + 6] = new Ball(10.0, img, 0, BallType.CUE_BALL,
                                                  0, redCount + 6);
        }
        else
        {
            snookerBalls[redCount + 6] = new Ball(10.0, 0xFFDFE0DD, BallType.CUE_BALL,
                                                  0, redCount + 6);
        }
        return snookerBalls;
    }

    

    /**
     * Puts the reds in rows of 1, 2, 3, 4 and 5 balls. Each row needs the red count to reach the
     * next triangular number (1, 3, 6, 10, 15), except in power snooker, where the rows are always
     * used. Each red gets a small offset from randomVector(generator) in both x and y. After the
     * reds, the colours go on their spots and the cue ball goes in the D. The same seed therefore
     * repeats the same layout.
     */
    protected final void placeRack(BilliardTable table, int seed, boolean playRackSound)
    {
        Ball[] snookerBalls = table.getBalls();
        
        // Row spacing of the red triangle
        final double gap = 10.0 * 2.0 * Math.sqrt(3.0) / 2.0 + 0.5;
        int ballCount = 0;
        // The apex row sits 20.001 below the pink spot's x, which is one ball diameter plus a
        // small margin. Each later row steps down by gap, which is 10·√3 + 0.5 ≈ 17.82: the row
        // height of touching balls of diameter 20, plus slack.
        double rowX = this.table.getPinkSpotX() - 20.0 - 0.001;
        // java.util.Random with a fixed seed gives the same draw sequence every time. The jitter
        // order is fixed by the order of the randomVector calls below.
        Random generator = new Random(seed);

        Vector3 apexPoint = randomVector(generator);
        if ((this.table.getRedCount() > 0) || (this.table.isPowerSnooker()))
        {
            snookerBalls[ballCount].placeAt(rowX + apexPoint.getXComponent(),
                                            this.table.getCentreY() + apexPoint.getYComponent());
            ballCount++;
        }
        if ((this.table.getRedCount() >= 3) || (this.table.isPowerSnooker()))
        {
            rowX -= gap;
            Vector3 point = randomVector(generator);
            // Balls within a row sit 20.5 apart in y, which is a diameter plus 0.5. Row two is at
            // centre ±10.25, row three at -20.5, 0 and +20.5, row four at ±10.25 and ±30.75, and
            // row five at ±20.5 and ±41.
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() - 10.0 - 0.25);
            point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() + 10.0 + 0.25);
        }
        if ((this.table.getRedCount() >= 6) || (this.table.isPowerSnooker()))
        {
            rowX -= gap;
            Vector3 point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() - 20.0 - 0.5);
            point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent());
            point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() + 20.0 + 0.5);
        }
        // When isPowerSnooker() holds, rows four and five lose their outer balls. This gives 1+2+3+2+1 =
        // 9 reds in a diamond.
        if ((this.table.getRedCount() >= 10) || (this.table.isPowerSnooker()))
        {
            rowX -= gap;
            // The outer pair of row four is skipped in power snooker, so only the ±10.25 balls are
            // placed.
            if (!this.table.isPowerSnooker())
            {
                Vector3 point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() - 30.0 - 0.75);
            }
            Vector3 point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() - 10.0 - 0.25);
            point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent() + 10.0 + 0.25);
            if (!this.table.isPowerSnooker())
            {
                point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() + 30.0 + 0.75);
            }
        }
        if ((this.table.getRedCount() >= 15) || (this.table.isPowerSnooker()))
        {
            rowX -= gap;
            // In power snooker only the middle ball of row five is placed.
            if (!this.table.isPowerSnooker())
            {
                Vector3 point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() - 40.0 - 1.0);
                point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() - 20.0 - 0.5);
            }
            Vector3 point = randomVector(generator);
            snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                              this.table.getCentreY() + point.getYComponent());
            if (!this.table.isPowerSnooker())
            {
                point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() + 20.0 + 0.5);
                point = randomVector(generator);
                snookerBalls[ballCount++].placeAt(rowX + point.getXComponent(),
                                                  this.table.getCentreY() + point.getYComponent() + 40.0 + 1.0);
            }
        }
        // This assumes exactly getRedCount() reds were placed, which means 0, 1, 3, 6, 10 or 15
        // normally and 9 in power snooker. Otherwise a red reaches placeColor and throws, or a colour is
        // laid into the rack.
        placeColor( snookerBalls[ ballCount++ ] );
        placeColor( snookerBalls[ ballCount++ ] );
        placeColor( snookerBalls[ ballCount++ ] );
        placeColor( snookerBalls[ ballCount++ ] );
        placeColor( snookerBalls[ ballCount++ ] );
        // These six calls reach array indices redCount to redCount+5, which are the six colours.
        // placeColor picks each spot by ball type, so their order here does not matter. The cue
        // ball at the next index is handled below.
        placeColor( snookerBalls[ ballCount ] );
        // With radius 10 the offset is 2.0, which keeps x strictly above getBaulkLineX() as
        // isInside requires. The point (2, -getDRadius()/2) from centre is inside the half-disc
        // whenever the D radius exceeds about 2.31.
        final double cueBallX = this.table.getBaulkLineX() + ( 2.0 * table.getCueBall().getRadius() * 0.1 );
        // The cue ball starts half a D radius below the centre line, on the low-y side.
        table.getCueBall().placeAt( cueBallX, this.table.getCentreY() - (this.table.getDRadius() / 2.0) );
        table.getCueBall().setHighlighted( true );
        // rack is called only after every ball, including the highlighted cue ball, has its
        // position.
        table.rack(playRackSound);
    }

    /**
     * Works in two passes. The first pass puts each requested colour on its own spot. A colour
     * that touches another ball is set out of play and keeps its flag, while a colour that lands
     * cleanly has its flag cleared. The second pass hands the still-flagged colours to placeBall,
     * which searches for a free position.
     */
    protected final void placeBalls(BilliardTable table, BallType mustTouchType, boolean placeBlack, boolean placePink, boolean placeBlue, boolean placeBrown, boolean placeGreen, boolean placeYellow, boolean foul)
    {
        // The colour matching mustTouchType is left off the table unless foul is
        // set.
        placeBlack = (placeBlack) && ((mustTouchType != BallType.BLACK) || (foul));
        placePink = (placePink) && ((mustTouchType != BallType.PINK) || (foul));
        placeBlue = (placeBlue) && ((mustTouchType != BallType.BLUE) || (foul));
        placeBrown = (placeBrown) && ((mustTouchType != BallType.BROWN) || (foul));
        placeGreen = (placeGreen) && ((mustTouchType != BallType.GREEN) || (foul));
        placeYellow = (placeYellow) && ((mustTouchType != BallType.YELLOW) || (foul));
        // repaint is taken after the mustTouchType filter but before the first pass clears any
        // flags. A colour that lands cleanly on its own spot therefore still causes a repaint.
        // Example: mustTouchType BLACK with foul false turns placeBlack off before this line.
        boolean repaint = (placeBlack) || (placePink) || (placeBlue) || (placeBrown) || (placeGreen) || (placeYellow);
        if (placeBlack)
        {
            Ball b = table.findBallByType(BallType.BLACK);
            placeAtFoot(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placeBlack = false;
            }
        }
        if (placePink)
        {
            Ball b = table.findBallByType(BallType.PINK);
            placeAtLeft(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placePink = false;
            }
        }
        if (placeBlue)
        {
            Ball b = table.findBallByType(BallType.BLUE);
            placeAtRight(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placeBlue = false;
            }
        }
        if (placeBrown)
        {
            Ball b = table.findBallByType(BallType.BROWN);
            placeAtCenter(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placeBrown = false;
            }
        }
        if (placeGreen)
        {
            Ball b = table.findBallByType(BallType.GREEN);
            placeAtBottom(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placeGreen = false;
            }
        }
        if (placeYellow)
        {
            Ball b = table.findBallByType(BallType.YELLOW);
            placeAtTop(b);
            if (table.isBallTouching(b))
            {
                b.setOutOfPlay();
            }
            else
            {
                placeYellow = false;
            }
        }
        // The second pass runs black, pink, blue, brown, green, yellow. A colour placed earlier in
        // this pass can occupy a spot that a later colour then finds taken.
        if (placeBlack)
        {
            placeBall(table.findBallByType(BallType.BLACK), table);
        }
        if (placePink)
        {
            placeBall(table.findBallByType(BallType.PINK), table);
        }
        if (placeBlue)
        {
            placeBall(table.findBallByType(BallType.BLUE), table);
        }
        if (placeBrown)
        {
            placeBall(table.findBallByType(BallType.BROWN), table);
        }
        if (placeGreen)
        {
            placeBall(table.findBallByType(BallType.GREEN), table);
        }
        if (placeYellow)
        {
            placeBall(table.findBallByType(BallType.YELLOW), table);
        }
        if (repaint)
        {
            table.requestRepaint();
        }
    }

    /**
     * Tries every spot in black-to-yellow order. It then steps 1.0 down in x from the ball's own
     * spot until x reaches 72 plus the radius, then steps up in x until getRightCushionX() minus the
     * radius. Throws RuntimeException if no free position is found.
     */
    private void placeBall(Ball ball, BilliardTable table)
    {
        placeAtFoot(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        placeAtLeft(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        placeAtRight(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        placeAtCenter(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        placeAtBottom(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        placeAtTop(ball);
        if (!table.isBallTouching(ball))
        {
            return;
        }
        // placeColor puts the ball back on its own spot before each scan, so both scans start
        // there. y stays at that spot's y throughout. Example: pink with radius 10 tries x = pink
        // spot, pink spot − 1, and so on, while x > 82.
        placeColor(ball);
        for (double x = ball.getX(); x > 72.0 + ball.getRadius(); x -= 1.0)
        {
            ball.shift(x, ball.getY());
            if (!table.isBallTouching(ball))
            {
                return;
            }
        }
        // The second scan again starts from the ball's own spot and moves up in x by 1.0 until it
        // comes within one radius of getRightCushionX().
        placeColor(ball);
        for (double x = ball.getX(); x < this.table.getRightCushionX() - ball.getRadius(); x += 1.0)
        {
            ball.shift(x, ball.getY());
            if (!table.isBallTouching(ball))
            {
                return;
            }
        }
        // Reached only when every spot and both scan lines are blocked.
        throw new RuntimeException("Unable to place ball color code: " + ball.getType());
    }

    /**
     * Puts a colour on its own spot by type. Any other type, such as RED, CUE_BALL or NONE, throws
     * IllegalArgumentException, so only the six colours may be passed.
     */
    final void placeColor(Ball ball)
    {
        if (ball.getType() == BallType.BLACK)
        {
            placeAtFoot(ball);
        }
        else if (ball.getType() == BallType.PINK)
        {
            placeAtLeft(ball);
        }
        else if (ball.getType() == BallType.BLUE)
        {
            placeAtRight(ball);
        }
        else if (ball.getType() == BallType.BROWN)
        {
            placeAtCenter(ball);
        }
        else if (ball.getType() == BallType.GREEN)
        {
            placeAtBottom(ball);
        }
        else if (ball.getType() == BallType.YELLOW)
        {
            placeAtTop(ball);
        }
        else
        {
            throw new IllegalArgumentException("Unable to place color code: " + ball.getType());
        }
    }

    /**
     * Yellow, green and brown share x = getBaulkLineX(), spaced getDRadius() apart in y. Blue,
     * pink and black share y = getCentreY().
     */
    private void placeAtTop(Ball ball)
    {
        ball.placeAt(this.table.getBaulkLineX(), this.table.getCentreY()
                     - this.table.getDRadius());
    }

    private void placeAtBottom(Ball ball)
    {
        ball.placeAt(this.table.getBaulkLineX(), this.table.getCentreY()
                     + this.table.getDRadius());
    }

    private void placeAtCenter(Ball ball)
    {
        ball.placeAt(this.table.getBaulkLineX(), this.table.getCentreY());
    }

    /**
     * The blue spot is the table's centre x on the centre line.
     */
    private void placeAtRight(Ball ball)
    {
        ball.placeAt(this.table.getCentreX(), this.table.getCentreY());
    }

    /**
     * The pink spot is getPinkSpotX() on the centre line.
     */
    private void placeAtLeft(Ball ball)
    {
        ball.placeAt(this.table.getPinkSpotX(), this.table.getCentreY());
    }

    /**
     * The only spot helper that subclasses can call.
     */
    protected final void placeAtFoot(Ball ball)
    {
        ball.placeAt(this.table.getBlackSpotX(), this.table.getCentreY());
    }

    /**
     * True only in the open half-disc of radius getDRadius() on the side x > getBaulkLineX().
     * Both the straight edge and the arc are excluded.
     */
    public static boolean isInside(double x, double y, MatchState table)
    {
        // Worked example with baulk x 100, centre y 200 and D radius 50. The point (120, 230)
        // gives D = √(400+900) ≈ 36.06 < 50 with x > 100, so the result is true. The point (100,
        // 220) is false because x is not above the baulk line.
        double D = Math.sqrt(TrigMath.square(x - table.getBaulkLineX())
                             + TrigMath.square(y - table.getCentreY()));
        return (x > table.getBaulkLineX()) && (D < table.getDRadius());
    }

    /**
     * Only the D geometry is checked. Other balls are not tested for overlap here.
     */
    @Override
    public boolean isValidCueBallPosition(double x, double y)
    {
        return isInside(x, y, this.table);
    }

    /**
     * Picks the on-table, non-cue ball with the lowest number. With the numbering from
     * createBalls, any red left on the table gives RED, and otherwise the first remaining colour
     * from yellow (2) to black (7). The comparison is strict, so among equal numbers the first
     * ball in array order wins. NONE means no such ball is on the table.
     */
    static BallType findTopmostColor(BilliardTable table)
    {
        Ball topMost = null;
        for (Ball b : table.getBalls())
        {
            if ((b.isOnTable()) && (!b.isCueBall())
                && ((topMost == null) || (b.getNumber() < topMost.getNumber())))
            {
                topMost = b;
            }
        }
        if (topMost == null)
        {
            return BallType.NONE;
        }
        return topMost.getType();
    }

    /**
     * points holds 23 x,y pairs for one quarter of the outline. The last eight pairs depend on
     * halfWidth, which uses integer division, so width 701 gives 350. The result is four quarters
     * of 46 values each, 184 in all, walked in order around the table before being passed to
     * Cushion.buildCushions.
     */
    static List createCushionPoints(int tableWidth, int tableHeight)
    {
        final int halfWidth = tableWidth / 2;
        // Outline of one quarter of the cushions; the loops below mirror it into the other three quarters
        double[] points = {
                56.0 - 13.0, 124.0 - 43.0,
                56.0 - 16.0, 124.0 - 55.0,
                56.0 - 19.0, 124.0 - 61.0,
                56.0 - 31.0, 124.0 - 73.0,
                56.0 - 34.0, 124.0 - 75.0,
                56.0 - 43.0, 124.0 - 86.0,
                56.0 - 42.0, 124.0 - 93.0,
                56.0 - 39.0, 124.0 - 100.0,
                56.0 - 33.0, 124.0 - 103.0,
                56.0 - 25.0, 124.0 - 105.0,
                56.0 - 17.0, 124.0 - 107.0,
                56.0 + 4.0, 124.0 - 89.0,
                62.0 + 6.0, 124.0 - 85.0,
                66.0 + 11.0, 124.0 - 82.0,
                69.0 + 14.0, 124.0 - 81.0,
                halfWidth - 42, 124.0 - 81.0,
                halfWidth - 35, 124.0 - 83.0,
                halfWidth - 27, 124.0 - 86.0,
                halfWidth - 18, 124.0 - 95.0,
                halfWidth - 17, 124.0 - 97.0,
                halfWidth - 16, 124.0 - 101.0,
                halfWidth - 8, 124.0 - 115.0,
                halfWidth - 5, 124.0 - 117.0,
        };
        double h = tableHeight;
        double w = tableWidth;
        double dx, dy;
        if (points.length % 2 == 1)
        {
            throw new IllegalArgumentException("Must be an even number of points (sent "
                                               + points.length + ")");
        }
        // Shifting left by 2 multiplies the length by four, one block per quarter.
        double[] tblPoints = new double[points.length << 2];
        int pntIdx = 0;
        for (int i = 0; i < points.length; i++)
        {
            tblPoints[pntIdx++] = points[i];
        }
        // The second quarter mirrors x (w − x) and reverses the pair order so the outline
        // continues from where the first quarter ended. Its first pair comes from the last source
        // pair (halfWidth − 5, 7) and becomes (w − halfWidth + 5, 7).
        for (int i = 0; i < points.length; i += 2)
        {
            dx = w - points[points.length - i - 2];
            dy = (points[points.length - i - 1]);
            tblPoints[pntIdx++] = dx;
            tblPoints[pntIdx++] = dy;
        }
        // The third quarter mirrors both axes in the original order. The first source pair (43,
        // 81) becomes (w − 43, h − 81).
        for (int i = 0; i < points.length; i += 2)
        {
            dx = w - points[i];
            dy = h - points[i + 1];
            tblPoints[pntIdx++] = dx;
            tblPoints[pntIdx++] = dy;
        }
        // The fourth quarter mirrors only y, in reversed order, so it ends at (43, h − 81) next to
        // the starting point (43, 81).
        for (int i = 0; i < points.length; i += 2)
        {
            dx = points[points.length - i - 2];
            dy = h - (points[points.length - i - 1]);
            tblPoints[pntIdx++] = dx;
            tblPoints[pntIdx++] = dy;
        }
        return Collections.unmodifiableList(Cushion.buildCushions(tblPoints,
                                                                  10.0));
    }

    /**
     * Returns the six pockets in order around the table: low-y corner,
     * middle, corner, then the high-y corner, middle, corner. The last two arguments flip sign
     * with the pocket's side.
     */
    static List createPockets(int tableWidth, int tableHeight)
    {
        // Middle pockets sit at x = 30 + width/2 using double division. The far corners sit at 30
        // + width − 31, which is width − 1, and the near corners at 61. For width 700 that gives
        // 61, 380 and 699. The y values are 34 or 17 on the low side and height − 35 or height −
        // 18 on the high side. Corners take 25 as the first argument and middles take 20.
        return Collections.unmodifiableList(Arrays.asList(new Pocket[] {
                new Pocket(25.0, 61.0, 34.0, 1.0, 1.0),
                new Pocket(20.0, 30.0 + tableWidth / 2.0, 17.0, 0.0, 1.0),
                new Pocket(25.0, 30.0 + tableWidth - 31.0, 34.0, -1.0, 1.0),
                new Pocket(25.0, 30.0 + tableWidth - 31.0, tableHeight - 35, -1.0, -1.0),
                new Pocket(20.0, 30.0 + tableWidth / 2.0, tableHeight - 18, 0.0, -1.0),
                new Pocket(25.0, 61.0, tableHeight - 35, 1.0, -1.0),
        }));
    }
}

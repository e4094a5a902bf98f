import javax.microedition.lcdui.Graphics;

/**
 * Santa: running on the roofs, jumping, falling and crashing.
 *
 * getX() is his front (right) edge, getY() his top.
 */
public final class Player
{
    static final int RUNNING = 1;

    private static final int RISING = 2;

    private static final int FALLING = 3;

    private static final int CRASHED = 4;

    // pixels risen a frame, pixels of height a point of jump strength, fall acceleration and top fall speed
    private static final int RISE_SPEED = 4;

    private static final int HEIGHT_PER_STRENGTH = 2;

    private static final int GRAVITY = 1;

    private static final int MAX_FALL_SPEED = 6;

    private static int state = RUNNING;

    private static int x;

    private static int y;

    private static int fallSpeed;

    private static int strength;

    private static int jumpStartY;

    private static int frame;

    private static boolean ducking;

    /**
     * @brief Stands him at (x, y), running.
     */
    public static void setPosition(int px, int py)
    {
        x = px;
        y = py;
        state = RUNNING;
        fallSpeed = 0;
        strength = 0;
    }

    public static int getX()
    {
        // x is his left edge, so the front edge adds the sprite width; collisions ahead of him are
        // measured from this.
        return x + GameResources.santaWidth;
    }

    public static int getY()
    {
        return y;
    }

    public static int getState()
    {
        return state;
    }

    public static boolean isFalling()
    {
        return state == FALLING;
    }

    /**
     * @brief Readies a jump of the given strength on a running Santa; lets a rising one rise higher.
     */
    public static void jump(int jumpStrength)
    {
        if (state == RUNNING)
        {
            strength = jumpStrength;
        }
        // While rising, only a stronger press counts, so a jump already under way never gets
        // lower.
        if (state == RISING && jumpStrength > strength)
        {
            strength = jumpStrength;
        }
    }

    /**
     * @brief Sets off the readied jump.
     */
    public static void release()
    {
        // A jump readied with strength 0 never leaves the roof.
        if (state == RUNNING && strength > 0)
        {
            state = RISING;
            // The rise is measured from this takeoff height, not from the roof he later lands on.
            jumpStartY = y;
        }
    }

    /**
     * @brief No roof under him: a running Santa starts to fall.
     */
    public static void land()
    {
        if (state == RUNNING)
        {
            state = FALLING;
            fallSpeed = 0;
        }
    }

    public static void crash()
    {
        if (state != CRASHED)
        {
            // Only the first crash resets the fall speed, so repeated crashes don't restart the
            // drop.
            state = CRASHED;
            fallSpeed = 0;
        }
    }

    public static void setDucking(boolean flag)
    {
        ducking = flag;
    }

    /**
     * @brief One frame of rising, falling and the running animation.
     */
    public static void update()
    {
        switch (state)
        {
            case RUNNING:
                // The running animation cycles frames 0, 1, 2.
                if (++frame > 2)
                {
                    frame = 0;
                }
                break;

            case RISING:
                y -= RISE_SPEED;
                // Strength 50 gives 100 pixels, reached in 25 frames of 4; strength 5 gives 10 but
                // stops at 12, since he rises 4 at a time.
                if (jumpStartY - y >= strength * HEIGHT_PER_STRENGTH)
                {
                    state = FALLING;
                    fallSpeed = 0;
                }
                break;

            // FALLING and CRASHED both fall here, so a crashed Santa keeps dropping.
            default:
                // Speeds go 1, 2 and so on to 6, then stay at 6: 21 pixels over the first six
                // frames.
                if ((fallSpeed += GRAVITY) > MAX_FALL_SPEED)
                {
                    fallSpeed = MAX_FALL_SPEED;
                }
                y += fallSpeed;
                break;
        }
    }

    public static void render(int dx, Graphics g)
    {
        // Resets a clip that earlier drawing may have narrowed, so he is never cut off.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // his shadow lies under him
        if (ducking)
        {
            GameResources.tien.setFrame(frame);
            GameResources.tien.setPosition(x + dx, y);
            GameResources.tien.paint(g);
        }
        GameResources.santa.setFrame(frame);
        GameResources.santa.setPosition(x + dx, y);
        GameResources.santa.paint(g);
    }
}

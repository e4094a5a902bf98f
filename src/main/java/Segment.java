/**
 * One 20-pixel column of the city: a house of a number of tile rows, or a gap.
 */
public final class Segment
{
    private int rows;

    private int flag;

    private int y;

    private int type;

    /**
     * @param rows the height of the house in tile rows
     * @param flag 0 for a gap, 1 for a house
     * @param y    the y of the roof
     * @param type the index of its strip in GameResources.tileStrips
     */
    public final void init(int rows, int flag, int y, int type)
    {
        this.rows = rows;
        this.flag = flag;
        this.y = y;
        this.type = type;
    }

    public final int getRows()
    {
        return rows;
    }

    public final int getFlag()
    {
        return flag;
    }

    public final int getY()
    {
        return y;
    }

    public final int getType()
    {
        return type;
    }
}

package app.renderer;

public final class AttributeIds
{
    /**
     * One attribute id, given as a raw int.
     */
    public static final int[] attributeIds = { 2130969000 };
}

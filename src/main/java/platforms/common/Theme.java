package platforms.common;

/**
 * The look a layout Container is built with. The layout passes it through and reads nothing from
 * it, so it holds nothing yet.
 */
public class Theme
{
}

/*
 * Lays out a vertical group of Button children inside a box drawn from tiles. In orientation 1
 * every child is stacked from a start offset set by the alignment, and a pointer release selects
 * the selectable child under it. In orientation 2 only the selected child is shown and hit-tested,
 * and the first selectable child added becomes selected. addChild and onFlagsChanged keep extent,
 * the content height, in step with the children; initLayout reads it once to size the box to whole
 * tile cells, which draw fills with corner, edge and centre tiles before clipping and rendering
 * the children.
 */
package app.layout;

import app.Defaults;
import platforms.Android.DrawContext;
import platforms.Android.TileMap;
import platforms.common.MapData;
import platforms.common.Theme;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemGroup extends Container {
    /**
     * Shared by all instances. initLayout reads it for cell sizes, the first draw for the grid,
     * and every draw for the tile table.
     */
    public static int style;
    private int alignment;
    private Vector children;
    /**
     * Height taken by the children, as summed in addChild; computeStartOffset and updateExtent
     * position and size the content from it.
     */
    private int extent;
    private TileMap grid;
    private boolean initialized;
    private int orientation;
    private int padding;
    /**
     * -1 means nothing is selected; getSelectedChild also returns null for any index outside the
     * children.
     */
    private int selectedIndex;
    /**
     * activeCount counts selectable children only; rows, cols and the cell sizes are set by the
     * first initLayout.
     */
    private int rows, cols, cellWidth, cellHeight, activeCount;
    private final int margin;

    public ItemGroup(int x, int y, int width, int height, int alignment, int orientation, int flags, Defaults defaults, Theme theme) {
        super(x, y, width, height, flags, defaults, theme);
        this.padding = Font.getHeight() / 3;
        this.margin = this.padding * 2;
        this.children = new Vector();
        this.selectedIndex = -1;
        this.initialized = false;
        this.rows = 0;
        this.cols = 0;
        this.alignment = alignment;
        this.orientation = orientation;
        this.extent = 0;
    }

    /**
     * Each child takes its measured height at the group's width plus padding; this is the step
     * used both when drawing and when hit-testing in orientation 1.
     */
    private int childSize(Button child) {
        switch (this.alignment) {
            case 3:
                // Bottom-aligned children stack down from computeStartOffset like the others.
            default:
                return child.measure(getWidth()) + this.padding;
        }
    }

    /**
     * Acts only on a change, deselecting the old child and selecting the new one; an index of -1
     * or one out of range deselects without selecting anything.
     */
    private void setSelectedIndex(int index) {
        if (index != this.selectedIndex) {
            if (getSelectedChild() != null) {
                getSelectedChild().deselect();
            }
            this.selectedIndex = index;
            if (getSelectedChild() != null) {
                getSelectedChild().select();
            }
        }
    }

    /**
     * Box height is the extent plus the larger of twice the padding and one cell height, e.g.
     * extent 50, padding 4 and cell height 16 give 66.
     */
    private void updateExtent() {
        setHeight(this.extent + Math.max(this.padding * 2, this.cellHeight));
    }

    /**
     * Alignment 1 starts at the top, 2 centres the content and 3 ends it at the bottom: for y 10,
     * height 80 and extent 50, alignment 2 gives 25 and alignment 3 gives 40. Any other alignment
     * yields -1.
     */
    private int computeStartOffset() {
        switch (this.alignment) {
            case 1:
                return getY();
            case 2:
                return getY() + ((getHeight() - this.extent) / 2);
            case 3:
                return (getY() + getHeight()) - this.extent;
            default:
                return -1;
        }
    }

    /**
     * Resets the counts so the next addChild starts a fresh extent and, in orientation 2, selects
     * again.
     */
    public final void clearChildren() {
        this.children.removeAllElements();
        this.extent = 0;
        this.selectedIndex = -1;
        this.activeCount = 0;
    }

    @Override
    protected final void onFlagsChanged(int changed) {
        // For a change in any bit of mask 292, the selected child's height is subtracted before
        // handleFlags and re-added after, so extent follows any size change it makes.
        if ((changed & 292) != 0) {
            Button child = getSelectedChild();
            if (child != null) {
                this.extent -= child.measure(getWidth());
                child.handleFlags(changed);
                this.extent += child.measure(getWidth());
            }
        }
    }

    @Override
    protected final void onPointerEvent(int x, int y, boolean down) {
        int hitIndex = -1;
        // A press only goes to the selected child; the selection changes on release, and only when
        // the release falls inside the group's bounds.
        if (down) {
            if (getSelectedChild() != null) {
                getSelectedChild().press();
            }
        } else if (contains(x, y, getX(), getY(), getWidth(), getHeight())) {
            int childY = computeStartOffset();
            int width = getWidth();
            if (this.orientation == 1) {
                int index = 0;
                while (true) {
                    if (index >= this.children.size()) {
                        break;
                    }
                    Button child = (Button) this.children.elementAt(index);
                    // Unselectable children are never hit, but they still advance the offset. A
                    // miss leaves hitIndex at -1, which clears the selection.
                    if (child.isSelectable() && contains(x, y, getX(), childY, width, child.measure(width) + this.padding)) {
                        hitIndex = index;
                        break;
                    } else {
                        childY += childSize(child);
                        index++;
                    }
                }
            } else {
                // Orientation 2 tests only the selected child, over its measured height without
                // padding.
                Button selectedChild = getSelectedChild();
                if (selectedChild != null && selectedChild.isSelectable() && contains(x, y, getX(), childY, width, selectedChild.measure(width))) {
                    hitIndex = this.selectedIndex;
                }
            }
            setSelectedIndex(hitIndex);
        }
    }

    @Override
    public final void onTick(long millis) {
    }

    public final void addChild(Button child) {
        int newExtent;
        this.children.addElement(child);
        if (child.isSelectable()) {
            this.activeCount++;
            // In orientation 2 the first selectable child becomes selected; every other selectable
            // child is deselected, including the first one in orientation 1.
            if (this.activeCount == 1 && this.orientation == 2) {
                setSelectedIndex(this.children.size() - 1);
            } else {
                child.deselect();
            }
        }
        // Orientation 1 adds padding between children only, so heights 20 then 30 with padding 4
        // give 20, then 54. Orientation 2 tracks just the selected child plus padding, or 0 when
        // none is selected.
        if (this.orientation == 1) {
            if (this.extent != 0) {
                this.extent += this.padding;
            }
            newExtent = this.extent + child.measure(getWidth());
        } else {
            newExtent = getSelectedChild() != null ? getSelectedChild().measure(getWidth()) + this.padding : 0;
        }
        this.extent = newExtent;
    }

    @Override
    public final void draw(DrawContext drawContext) {
        if (this.initialized) {
            // The tile map is built on the first draw, with the cols and rows set by initLayout.
            if (this.grid == null) {
                this.grid = new TileMap(style, this.cols, this.rows);
            }
            int[][] tileGrid = MapData.getTileGrid(style);
            this.grid.setOffset(getX(), getY());
            // each cell gets a corner, edge or centre tile depending on its position
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.cols; col++) {
                    // Corners are tested before edges, so a single-row grid of three columns gets
                    // the bottom-left tile, a top-edge tile and the bottom-right tile.
                    if (col == 0 && row == this.rows - 1) {
                        this.grid.setTile(col, row, tileGrid[0][0]);
                    } else if (col == this.cols - 1 && row == this.rows - 1) {
                        this.grid.setTile(col, row, tileGrid[1][0]);
                    } else if (col == 0 && row == 0) {
                        this.grid.setTile(col, row, tileGrid[2][0]);
                    } else if (col == this.cols - 1 && row == 0) {
                        this.grid.setTile(col, row, tileGrid[3][0]);
                    } else if (col == 0) {
                        this.grid.setTile(col, row, tileGrid[4][0]);
                    } else if (col == this.cols - 1) {
                        this.grid.setTile(col, row, tileGrid[5][0]);
                    } else if (row == 0) {
                        this.grid.setTile(col, row, tileGrid[6][0]);
                    } else if (row == this.rows - 1) {
                        this.grid.setTile(col, row, tileGrid[7][0]);
                    } else {
                        this.grid.setTile(col, row, tileGrid[8][0]);
                    }
                }
            }
            this.grid.draw();
        }
        // The container is drawn before the children so they render over it; the current clip
        // bounds are read first so they can be put back.
        super.draw(drawContext);
        int left = drawContext.getLeft();
        int top = drawContext.getTop();
        int bottom = drawContext.getBottom();
        int right = drawContext.getRight();
        // The children are clipped to the box less its top padding; the saved clip is put back
        // at the end.
        drawContext.clipRect(getX(), getY() + this.padding, getWidth(), getHeight() - this.padding);
        int childY = computeStartOffset();
        Enumeration elements;
        if (this.orientation == 1) {
            elements = this.children.elements();
            while (elements.hasMoreElements()) {
                Button child = (Button) elements.nextElement();
                child.render(drawContext, getX(), childY, getWidth());
                childY += childSize(child);
            }
        } else if (getSelectedChild() != null) {
            getSelectedChild().render(drawContext, getX(), childY, getWidth());
        }
        drawContext.clipRect(left, top, right - left, bottom - top);
    }

    public final Button getSelectedChild() {
        // Returns null whenever no selectable child has been added, even if selectedIndex is in
        // range.
        return (this.activeCount <= 0 || this.selectedIndex < 0 || this.selectedIndex >= this.children.size()) ? null : (Button) this.children.elementAt(this.selectedIndex);
    }

    /**
     * Runs once. Height is first set from extent, then both sides are rounded up to whole cells:
     * width 100 with cell width 24 gives 5 columns and width 120, and height 66 with cell height
     * 16 gives 5 rows and height 80. Children added later do not change the grid.
     */
    public final void initLayout() {
        if (!this.initialized) {
            this.initialized = true;
            int[] cellSizes = MapData.getCellSizes(style);
            this.cellWidth = cellSizes[2];
            this.cellHeight = cellSizes[3];
            updateExtent();
            this.cols = (this.cellWidth + (getWidth() - 1)) / this.cellWidth;
            this.rows = (this.cellHeight + (getHeight() - 1)) / this.cellHeight;
            setWidth(this.cols * this.cellWidth);
            setHeight(this.rows * this.cellHeight);
        }
    }

    static {
        style = 0;
    }
}

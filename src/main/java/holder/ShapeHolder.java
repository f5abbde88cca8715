package holder;

import app.model.ListItem;

import visualizer.shape.ShapeItem;

/**
 * The entry for a board shape in the editor's list of shapes (kind 1).
 */
public class ShapeHolder extends ListItem {

    public ShapeHolder(ShapeItem shape) {
        super(null, null);
        kind = 1;
        legacyShape = shape;
    }
}

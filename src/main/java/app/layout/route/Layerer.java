/*
 * A layering stage: process works on the given layers of nodes, with each node's layer id in the
 * map. RouterStage wraps one; the library caller hands in the wrapped stage.
 */
package app.layout.route;

import app.layout.LayoutGraph;
import app.reflect.DataMap;
import app.reflect.EdgePath;
import app.reflect.IntNodeMap;

public interface Layerer {
    void process(LayoutGraph layoutGraph, EdgePath[] layers, DataMap dataMap);

    void setLayerIds(IntNodeMap intNodeMap);

    void setMinEdgeDistance(double d);

    void setMinLayerDistance(double d);

    void setMinPortDistance(double d);

    void setMinNodeDistance(double d);
}

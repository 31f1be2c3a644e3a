package xaero.hud.minimap.world;

import xaero.hud.path.XaeroPath;

/** Stand-in for Xaero's Minimap world container (one dimension of a world): its path and sub-name. */
public class MinimapWorldContainer {

    private final XaeroPath path;
    private final String subName;

    public MinimapWorldContainer(XaeroPath path, String subName) {
        this.path = path;
        this.subName = subName;
    }

    public XaeroPath getPath() {
        return path;
    }

    public String getSubName() {
        return subName;
    }

    /** The custom name given to a world node, or null; the stand-in's worlds have none. */
    public String getName(String node) {
        return null;
    }
}

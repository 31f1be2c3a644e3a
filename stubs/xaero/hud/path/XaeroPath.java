package xaero.hud.path;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Xaero's world path: nodes from the root (the world's own name) down, shown joined by "/". */
public final class XaeroPath {

    private final List<String> nodes;

    private XaeroPath(List<String> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public static XaeroPath root(String node) {
        return new XaeroPath(List.of(node));
    }

    public XaeroPath resolve(String node) {
        List<String> more = new ArrayList<>(nodes);
        more.add(node);
        return new XaeroPath(more);
    }

    public XaeroPath getRoot() {
        return root(nodes.get(0));
    }

    public String getLastNode() {
        return nodes.get(nodes.size() - 1);
    }

    @Override
    public String toString() {
        return String.join("/", nodes);
    }
}

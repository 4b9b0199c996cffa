package cn.zalsazo.maibaoxian.base.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tree list: its id, its parent's id, the bean data and the expanded state.
 */
public class Node {
    private String id;
    private String pId;
    private int priority;
    private Object data;
    private boolean isExpand = false;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(String id, String pId, int priority, Object data) {
        this.id = id;
        this.pId = pId;
        this.priority = priority;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public int getPriority() {
        return priority;
    }

    public Object getData() {
        return data;
    }

    /** 0 for a root, one more per parent. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** Shown when it is a root or every ancestor is expanded. */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}

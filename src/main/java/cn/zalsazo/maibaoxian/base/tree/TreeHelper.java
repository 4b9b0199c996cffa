package cn.zalsazo.maibaoxian.base.tree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds tree nodes from beans whose fields carry @TreeNodeId, @TreeNodePid, @TreeNodePriority and
 * @TreeNodeData. A node whose parent id matches no id is a root. Siblings keep the input order
 * (stable by priority), and the result lists each node before its children.
 */
public class TreeHelper {
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> roots = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                roots.add(node);
            }
        }
        List<Node> result = new ArrayList<>();
        addInOrder(result, roots, defaultExpandLevel);
        return result;
    }

    /** Roots and the children of expanded visible nodes. */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        if (nodes != null) {
            for (Node node : nodes) {
                if (node.isVisible()) {
                    result.add(node);
                }
            }
        }
        return result;
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            String id = null;
            String pId = null;
            int priority = 0;
            Object data = null;
            for (Field field : t.getClass().getDeclaredFields()) {
                if (field.getAnnotation(TreeNodeId.class) != null) {
                    field.setAccessible(true);
                    id = String.valueOf(field.get(t));
                } else if (field.getAnnotation(TreeNodePid.class) != null) {
                    field.setAccessible(true);
                    pId = String.valueOf(field.get(t));
                } else if (field.getAnnotation(TreeNodePriority.class) != null) {
                    field.setAccessible(true);
                    priority = field.getInt(t);
                } else if (field.getAnnotation(TreeNodeData.class) != null) {
                    field.setAccessible(true);
                    data = field.get(t);
                }
            }
            nodes.add(new Node(id, pId, priority, data));
        }
        for (Node child : nodes) {
            for (Node parent : nodes) {
                if (child != parent && parent.getId() != null && parent.getId().equals(child.getpId())) {
                    child.setParent(parent);
                    parent.getChildren().add(child);
                    break;
                }
            }
        }
        return nodes;
    }

    private static void addInOrder(List<Node> result, List<Node> siblings, int defaultExpandLevel) {
        List<Node> sorted = new ArrayList<>(siblings);
        Collections.sort(sorted, new Comparator<Node>() {
            @Override
            public int compare(Node lhs, Node rhs) {
                return lhs.getPriority() - rhs.getPriority();
            }
        });
        for (Node node : sorted) {
            if (node.getLevel() < defaultExpandLevel) {
                node.setExpand(true);
            }
            result.add(node);
            addInOrder(result, node.getChildren(), defaultExpandLevel);
        }
    }
}

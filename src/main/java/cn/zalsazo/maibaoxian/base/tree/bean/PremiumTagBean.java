/*
 * Tree record whose fields carry the annotations for id, parent id, priority and payload, and
 * which orders siblings by their position in a fixed list of tag names. Only children of the same
 * non-root parent are compared; every other pair counts as equal.
 */
package cn.zalsazo.maibaoxian.base.tree.bean;

import cn.zalsazo.maibaoxian.base.tree.TreeNodeData;
import cn.zalsazo.maibaoxian.base.tree.TreeNodeId;
import cn.zalsazo.maibaoxian.base.tree.TreeNodePid;
import cn.zalsazo.maibaoxian.base.tree.TreeNodePriority;

public class PremiumTagBean implements Comparable<PremiumTagBean> {
    /**
     * A name's index in this array is its sort rank in compareTo.
     */
    private static String[] array = new String[]{"癌症", "癌症确诊赔付", "肝癌", "肺癌", "重疾（非癌症）", "轻度重疾确诊赔付", "重疾确诊赔付"};
    @TreeNodeId
    private String id;
    @TreeNodePid
    private String pId;
    @TreeNodePriority
    private int priority = 0;
    @TreeNodeData
    private TagBean data;

    public PremiumTagBean(String id, String pId, TagBean data) {
        this.data = data;
        this.id = id;
        this.pId = pId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    @Override
    public int compareTo(PremiumTagBean other) {
        // Gives 0 unless both share a parent other than "root"; a name missing from the array
        // ranks 0, so 肝癌 (2) against 肺癌 (3) gives -1 and an unknown name ties with 癌症.
        int distance = 0;
        if (other != null && !pId.equals("root") && !other.pId.equals("root") && pId.equals(other.pId)) {
            int index1 = 0;
            int index2 = 0;
            for (int i = 0; i < array.length; i++) {
                if (id.equals(array[i])) {
                    index1 = i;
                }
                if (other.id.equals(array[i])) {
                    index2 = i;
                }
            }
            distance = index1 - index2;
        }
        return distance;
    }
}

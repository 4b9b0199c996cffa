/*
 * Marker annotation kept at run time on fields, so reflection can find it; it has no members.
 */
package cn.zalsazo.maibaoxian.base.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodePriority {
}

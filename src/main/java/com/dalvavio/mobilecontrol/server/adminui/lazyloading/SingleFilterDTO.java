/*
 * Filter for a predicate with exactly one criteria parameter. It holds that parameter and the
 * value to bind to it, alongside the inherited predicate and global flag.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;

public class SingleFilterDTO extends FilterDTO {

  private ParameterExpression<?> param;

  /**
   * Unlike param, this field is protected, so subclasses and classes in the package can read or
   * change it directly.
   */
  protected Object               value;

  /**
   * @param value
   * @param param
   * @param predicate
   * @param global
   */
  public SingleFilterDTO(Object value, ParameterExpression<?> param, Predicate predicate, boolean global) {
    super();
    this.value = value;
    this.param = param;
    this.predicate = predicate;
    this.global = global;
  }

  public ParameterExpression<?> getParam() {
    return param;
  }

  public Object getValue() {
    return value;
  }
}

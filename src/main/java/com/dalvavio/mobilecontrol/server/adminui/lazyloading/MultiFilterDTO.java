/*
 * Filter for a predicate that uses several criteria parameters. It carries each parameter together
 * with the value to bind to it, alongside the inherited predicate and global flag.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import java.util.List;

import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;

public class MultiFilterDTO extends FilterDTO {

  /**
   * Pairs one criteria parameter with the value meant for it; both are fixed at construction.
   */
  public static class ParamValueDTO {

    private ParameterExpression<?> param;

    private Object                 value;

    /**
     * @param param
     * @param value
     */
    public ParamValueDTO(ParameterExpression<?> param, Object value) {
      super();
      this.param = param;
      this.value = value;
    }

    public ParameterExpression<?> getParam() {
      return param;
    }

    public Object getValue() {
      return value;
    }
  }

  private List<ParamValueDTO> params;

  /**
   * @param params
   * @param predicate
   * @param global
   */
  public MultiFilterDTO(List<ParamValueDTO> params, Predicate predicate, boolean global) {
    super();
    // The list is stored as given, not copied, so later changes made by the caller show up here.
    this.params = params;
    this.predicate = predicate;
    this.global = global;
  }

  public List<ParamValueDTO> getParams() {
    return params;
  }
}

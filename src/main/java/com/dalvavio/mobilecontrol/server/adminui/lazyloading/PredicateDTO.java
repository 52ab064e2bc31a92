/*
 * Filter made of a predicate alone, with no parameters to bind and global always false.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import javax.persistence.criteria.Predicate;

public class PredicateDTO extends FilterDTO {

  /**
   * @param pred
   */
  public PredicateDTO(Predicate pred) {
    super();
    this.predicate = pred;
    this.global = false;
  }
}

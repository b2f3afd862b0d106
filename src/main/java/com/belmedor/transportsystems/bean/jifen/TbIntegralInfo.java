/*
 * Plain serializable holder for one set of integral settings: a name, an upper limit and a limit,
 * the isOverdur flag with its overdurNum count, a remindNum count and an update time. Every field
 * is set and read only through its own getter and setter, and no setter validates or relates one
 * value to another.
 */
package com.belmedor.transportsystems.bean.jifen;

import java.io.Serializable;

public class TbIntegralInfo implements Serializable {

  private String id;

  private String integralName;

  /**
   * Nothing here requires integralUpperLimit to be at least integralLimit; both are boxed and may
   * each be null independently.
   */
  private Integer integralUpperLimit;

  private Integer integralLimit;

  /**
   * A string, not a boolean, so callers compare whatever text it holds; it is not tied to
   * overdurNum, which can be set whether or not this flag is.
   */
  private String isOverdur;

  private Integer overdurNum;

  /**
   * Boxed count that stays null until set.
   */
  private Integer remindNum;

  private String updateTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getIntegralName() {
    return integralName;
  }

  public void setIntegralName(String integralName) {
    this.integralName = integralName;
  }

  public Integer getIntegralUpperLimit() {
    return integralUpperLimit;
  }

  public void setIntegralUpperLimit(Integer integralUpperLimit) {
    this.integralUpperLimit = integralUpperLimit;
  }

  public Integer getIntegralLimit() {
    return integralLimit;
  }

  public void setIntegralLimit(Integer integralLimit) {
    this.integralLimit = integralLimit;
  }

  public String getIsOverdur() {
    return isOverdur;
  }

  public void setIsOverdur(String isOverdur) {
    this.isOverdur = isOverdur;
  }

  public Integer getOverdurNum() {
    return overdurNum;
  }

  public void setOverdurNum(Integer overdurNum) {
    this.overdurNum = overdurNum;
  }

  public Integer getRemindNum() {
    return remindNum;
  }

  public void setRemindNum(Integer remindNum) {
    this.remindNum = remindNum;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }
}

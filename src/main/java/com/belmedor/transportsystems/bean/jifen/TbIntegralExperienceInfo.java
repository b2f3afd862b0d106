/*
 * Plain serializable holder for five values: an id, the integer ratio, the isLevel string,
 * promotrNum and an update time, each read and written only through its getter and setter pair
 * with no checks.
 */
package com.belmedor.transportsystems.bean.jifen;

import java.io.Serializable;

public class TbIntegralExperienceInfo implements Serializable {

  private String id;

  /**
   * Boxed, so it stays null until set; unboxing a null value from the getter into an int throws.
   */
  private Integer integralRatio;

  private String isLevel;

  private Integer promotrNum;

  /**
   * Kept as the raw string it was given; nothing here parses or formats it.
   */
  private String updateTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Integer getIntegralRatio() {
    return integralRatio;
  }

  public void setIntegralRatio(Integer integralRatio) {
    this.integralRatio = integralRatio;
  }

  public String getIsLevel() {
    return isLevel;
  }

  public void setIsLevel(String isLevel) {
    this.isLevel = isLevel;
  }

  public Integer getPromotrNum() {
    return promotrNum;
  }

  public void setPromotrNum(Integer promotrNum) {
    this.promotrNum = promotrNum;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }
}

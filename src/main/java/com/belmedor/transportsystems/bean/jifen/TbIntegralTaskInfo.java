/*
 * Plain serializable holder for one task record: identifying strings (id, taskCode, taskName,
 * describe), the isEnable, isFrequency and taskPattern strings, the integralWerght,
 * incrementWerght, incrementNum and frequencyNum integers, and an update time. Each value is
 * reached only through its own getter and setter, which store and return it unchanged. No field
 * depends on another here: for example frequencyNum can be set or left null whatever isFrequency
 * holds, and incrementNum whatever incrementWerght holds.
 */
package com.belmedor.transportsystems.bean.jifen;

import java.io.Serializable;

public class TbIntegralTaskInfo implements Serializable {

  private String id;

  private String taskCode;

  private String taskName;

  private String describe;

  /**
   * Boxed integer; null until set, so unboxing the getter result needs a null check.
   */
  private Integer integralWerght;

  /**
   * Stored as text rather than a boolean; this class attaches no meaning to its value.
   */
  private String isEnable;

  private String isFrequency;

  private String taskPattern;

  private Integer incrementWerght;

  private Integer incrementNum;

  /**
   * Kept as the given string and never parsed here.
   */
  private String updateTime;

  /**
   * Declared after updateTime, but its getter and setter act like every other pair.
   */
  private Integer frequencyNum;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTaskCode() {
    return taskCode;
  }

  public void setTaskCode(String taskCode) {
    this.taskCode = taskCode;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getDescribe() {
    return describe;
  }

  public void setDescribe(String describe) {
    this.describe = describe;
  }

  public Integer getIntegralWerght() {
    return integralWerght;
  }

  public void setIntegralWerght(Integer integralWerght) {
    this.integralWerght = integralWerght;
  }

  public String getIsEnable() {
    return isEnable;
  }

  public void setIsEnable(String isEnable) {
    this.isEnable = isEnable;
  }

  public String getIsFrequency() {
    return isFrequency;
  }

  public void setIsFrequency(String isFrequency) {
    this.isFrequency = isFrequency;
  }

  public String getTaskPattern() {
    return taskPattern;
  }

  public void setTaskPattern(String taskPattern) {
    this.taskPattern = taskPattern;
  }

  public Integer getIncrementWerght() {
    return incrementWerght;
  }

  public void setIncrementWerght(Integer incrementWerght) {
    this.incrementWerght = incrementWerght;
  }

  public Integer getIncrementNum() {
    return incrementNum;
  }

  public void setIncrementNum(Integer incrementNum) {
    this.incrementNum = incrementNum;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public Integer getFrequencyNum() {
    return frequencyNum;
  }

  public void setFrequencyNum(Integer frequencyNum) {
    this.frequencyNum = frequencyNum;
  }
}

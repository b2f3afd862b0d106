/*
 * Read-only Gson target for one log row.
 */
package com.belmedor.transportsystems.bean.jifen;

import java.io.Serializable;

/**
 * One row of the user's points log or experience log, filled by Gson. A points row carries
 * integral and an experience row carries experience; the other stays null.
 */
public class TbIntegralExperienceLog implements Serializable {

  /**
   * Boxed so an absent value stays null; unboxing a null into an int throws NullPointerException.
   */
  private Integer integral;

  private Integer experience;

  private String taskName;

  /**
   * Time kept as the text the server sent; nothing here parses it.
   */
  private String updateTime;

  public Integer getIntegral() {
    return integral;
  }

  public Integer getExperience() {
    return experience;
  }

  public String getTaskName() {
    return taskName;
  }

  public String getUpdateTime() {
    return updateTime;
  }
}

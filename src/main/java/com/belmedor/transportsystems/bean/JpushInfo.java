/*
 * Stores one received notification as a row of JpushInfo_table, with its time, extra payload,
 * title and alert text kept as strings.
 */
package com.belmedor.transportsystems.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "JpushInfo_table")
public class JpushInfo {
    /**
     * Date 通知时间
     * Extra 透传消息
     * Title 消息标题
     * Alert 消息内容
     */
    @Column(name = "date")
    private String Date;
    /**
     * Field names start with capitals but the columns are lowercase, so queries must use date,
     * extra, title and alert.
     */
    @Column(name = "extra")
    private String Extra;
    /**
     * id is the only key column. The text fields carry no constraint, so two notifications with
     * identical content differ only by id.
     */
    @Column(name = "id",isId = true)
    private int id;
    @Column(name = "title")
    private String Title;
    @Column(name = "alert")
    private String Alert;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getExtra() {
        return Extra;
    }

    public void setExtra(String extra) {
        Extra = extra;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAlert() {
        return Alert;
    }

    public void setAlert(String alert) {
        Alert = alert;
    }
}
